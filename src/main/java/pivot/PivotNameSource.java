package pivot;

import core.NumericValue;
import core.TextRun;

/**
 * The names that identify one value cell of a pivot table: the data field and, for each row and
 * column field, the field and its item.
 */
public class PivotNameSource
{
	/** Takes the names of the cell at row, col. */
	public void init(int row, int col)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** The name of the data field of the cell. */
	public TextRun getSummaryName()
	{
		throw new UnsupportedOperationException("#15");
	}

	/** The number of field and item pairs. */
	public int getNameCount()
	{
		throw new UnsupportedOperationException("#15");
	}

	public TextRun getFieldName(int index)
	{
		throw new UnsupportedOperationException("#15");
	}

	public NumericValue getItemValue(int index)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** Whether the item of pair index is a date or time. */
	public boolean isDateTime(int index)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** Whether the cell is not one that the names can identify. */
	public boolean isBadRef()
	{
		throw new UnsupportedOperationException("#15");
	}
}
