package com.mirafen;

import app.gfx.Font;

/**
 * The format of cells as the public interface shows it: a wrapper around the engine's format.
 */
public class CellFormat
{
	private final R.CellFormat format;

	CellFormat(R.CellFormat format)
	{
		this.format = format;
	}

	R.CellFormat getFormat()
	{
		return format;
	}

	Font getFont()
	{
		return format.getFont();
	}
}
