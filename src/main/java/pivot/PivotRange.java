package pivot;

import R.ConstCellRange;
import R.PivotSource;
import R.RangeAnchor;
import R.Workbook;
import R.Worksheet;

/** A pivot table on a sheet. */
public class PivotRange
{
	private final Workbook book;
	private final Worksheet sheet;

	public PivotRange(Workbook book, Worksheet sheet)
	{
		this.book = book;
		this.sheet = sheet;
	}

	public core.TextRun getName()
	{
		throw new UnsupportedOperationException("#15");
	}

	/** Whether the page area of the table, which holds its page fields, holds range. */
	public boolean pageAreaContains(ConstCellRange range)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** Whether the table takes its data from source. */
	public boolean isUsing(PivotSource source)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** Marks the formats of the table as used by the book. */
	public void setUsed()
	{
		throw new UnsupportedOperationException("#15");
	}

	/** The table that anchor keeps on its sheet, or null for no anchor. */
	public static PivotRange fromAnchor(RangeAnchor anchor)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** The cells that the table covers. */
	public R.CellArea getBounds()
	{
		throw new UnsupportedOperationException("#15");
	}

	/** The names of the value cells of the table, for building GETPIVOTDATA formulas. */
	public PivotNameSource getBuilderNameSource()
	{
		throw new UnsupportedOperationException("#15");
	}

	/** A part of the table that can be selected, such as a field or an item. */
	public static class Area
	{
		/** The cells that show as selected when the part is. */
		public R.CellArea getSelectionArea()
		{
			throw new UnsupportedOperationException("#10");
		}
	}

	/** The number of parts of the table that are selected. */
	public int getAreaCount()
	{
		throw new UnsupportedOperationException("#10");
	}

	public Area getArea(int index)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the grid lines are hidden over the table. */
	public boolean isHidingGridlines()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** What the drop-down of a field button of the table in view does, or null when view is not one. */
	public R.ComboBoxListener getFilterControlListener(R.ComboBox.View view)
	{
		throw new UnsupportedOperationException("#10");
	}
}
