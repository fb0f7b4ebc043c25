package com.mirafen;

import java.awt.print.PrinterJob;

/** Prints the book of a view through a printer job, with or without a progress dialog. */
public class PrintWindow
{
	private final View view;
	private final PrinterJob job;
	private final int mode;

	/** Mode 0 shows the progress of the job in a dialog, 1 prints without one. */
	public PrintWindow(View view, PrinterJob job, int mode)
	{
		this.view = view;
		this.job = job;
		this.mode = mode;
	}

	/** Prints; parent, if not null, is the window that owns the dialogs. */
	public void filePrint(Object parent) throws CellException
	{
		throw new UnsupportedOperationException("#16");
	}
}
