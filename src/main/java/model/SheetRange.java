package model;

import R.CellRange;
import R.Formula;
import R.Worksheet;

/** A formula that names one area of one sheet, as the ranges of an advanced filter do. */
public class SheetRange extends Formula
{
	/** The sheet that the reference names. */
	public Worksheet get3dSheet()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Sets range to the area that the reference names. */
	public void getRange(CellRange range)
	{
		throw new UnsupportedOperationException("#9");
	}
}
