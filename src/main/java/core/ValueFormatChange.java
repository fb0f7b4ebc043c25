package core;

import R.CellRange;
import R.Worksheet;

/** Gives the cells of a range of a sheet another number format. */
public class ValueFormatChange
{
	public ValueFormatChange(Worksheet sheet, CellRange range, ValueFormat format)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Applies the change; undo keeps what the cells had. */
	public void apply(boolean undo)
	{
		throw new UnsupportedOperationException("#8");
	}
}
