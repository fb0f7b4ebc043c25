package com.mirafen;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/** A Pageable of one Printable that prints every page in the same format until it answers NO_SUCH_PAGE. */
public class PrintablePageable implements Pageable
{
	private final PageFormat format;
	private final Printable painter;

	/**
	 * Both are stored as given and shared by every page.
	 */
	public PrintablePageable(PageFormat format, Printable painter)
	{
		this.format = format;
		this.painter = painter;
	}

	/** The page count is unknown: the printer stops at the first NO_SUCH_PAGE. */
	public int getNumberOfPages()
	{
		return Integer.MAX_VALUE;
	}

	/**
	 * The page index is not used: every page takes the same format and the same painter.
	 */
	public PageFormat getPageFormat(int pageIndex)
	{
		return format;
	}

	public Printable getPrintable(int pageIndex)
	{
		return painter;
	}
}
