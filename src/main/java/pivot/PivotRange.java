package pivot;

import java.util.ArrayList;
import java.util.List;

import R.CellArea;
import R.ConstCellRange;
import R.MergedRange;
import R.PivotSource;
import R.RangeAnchor;
import R.Workbook;
import R.Worksheet;

/** A pivot table on a sheet. */
public class PivotRange
{
	private final Workbook book;
	private final Worksheet sheet;

	core.TextRun m_name;
	/**
	 * Null when the definition has no cacheId or the registry has no cache for it; every cell then
	 * reads as a bad reference.
	 */
	PivotCache m_cache;
	/** The cells of the table among the anchors of its sheet; set when the table is read. */
	Anchor m_anchor;
	/** Where the values start, in rows and columns from the top left cell. */
	int m_firstDataRow;
	/**
	 * Offsets from the top left cell of m_anchor, not sheet coordinates.
	 */
	int m_firstDataCol;
	/** The page fields, laid out in m_colPageCount columns of m_rowPageCount rows above the table. */
	int m_pageFieldCount;
	int m_rowPageCount;
	/**
	 * Both are 0 when the definition does not give them.
	 */
	int m_colPageCount;
	/** For each field, the shared item of the cache that each of its items shows, or -1. */
	final List<int[]> m_fieldItems = new ArrayList<int[]>();
	/** The fields on the rows and on the columns; -2 stands for the data fields. */
	int[] m_rowFields = new int[0];
	/**
	 * Empty rather than null, so a table without row or column fields adds no pairs.
	 */
	int[] m_colFields = new int[0];
	final List<Item> m_rowItems = new ArrayList<Item>();
	final List<Item> m_colItems = new ArrayList<Item>();
	final List<core.TextRun> m_dataNames = new ArrayList<core.TextRun>();
	/** Whether an AutoFormat formats the cells of the table, which then draw their own lines. */
	boolean m_autoFormat;
	/** The parts of the table that are selected. */
	final List<Area> m_selectedAreas = new ArrayList<Area>();

	/** One line of the rows or the columns of the table: its kind, its data field and its items by field. */
	static class Item
	{
		String type;
		int dataIndex;
		int[] items;
	}

	/** The cells of a table among the anchors of its sheet. */
	class Anchor extends MergedRange
	{
		Anchor(int row1, int col1, int row2, int col2)
		{
			super(sheet, row1, col1, row2, col2, RangeAnchor.ePivotRange, 0);
		}

		PivotRange getPivotRange()
		{
			// The table that owns this anchor, which fromAnchor relies on.
			return PivotRange.this;
		}
	}

	public PivotRange(Workbook book, Worksheet sheet)
	{
		this.book = book;
		this.sheet = sheet;
	}

	public core.TextRun getName()
	{
		return m_name;
	}

	/** Whether the page area of the table, which holds its page fields, holds range. */
	public boolean pageAreaContains(ConstCellRange range)
	{
		if (m_pageFieldCount == 0)
			return false;
		// The page fields end one blank row above the table; each column of them is a label and a
		// value, with a blank column before the next.
		int row1 = m_anchor.getRow1() - m_rowPageCount - 1;
		int col1 = m_anchor.getCol1();
		return range.getRow1() >= row1 && range.getRow2() <= m_anchor.getRow1() - 2 && range.getCol1() >= col1
				&& range.getCol2() <= col1 + 3 * m_colPageCount - 2;
	}

	/** Whether the table takes its data from source. */
	public boolean isUsing(PivotSource source)
	{
		// Compared by identity: an equal cache that is a different object does not count.
		return source != null && source == m_cache;
	}

	/** Marks the formats of the table as used by the book. */
	public void setUsed()
	{
		// The table keeps no format of the book's table: its cells keep and mark their own.
	}

	/** The table that anchor keeps on its sheet, or null for no anchor. */
	public static PivotRange fromAnchor(RangeAnchor anchor)
	{
		// anchor must be an Anchor of a pivot table; any other kind of anchor makes the cast
		// throw.
		return anchor == null ? null : ((Anchor) anchor).getPivotRange();
	}

	/** The cells that the table covers. */
	public R.CellArea getBounds()
	{
		// Needs m_anchor, which is set only once the table has been read.
		return new CellArea(m_anchor);
	}

	/** The names of the value cells of the table, for building GETPIVOTDATA formulas. */
	public PivotNameSource getBuilderNameSource()
	{
		// Each call gives a new source, which holds no names until init is called on it.
		return new PivotNameSource(this);
	}

	/** A part of the table that can be selected, such as a field or an item. */
	public static class Area
	{
		final CellArea m_cells;

		Area(CellArea cells)
		{
			m_cells = cells;
		}

		/** The cells that show as selected when the part is. */
		public R.CellArea getSelectionArea()
		{
			return m_cells;
		}
	}

	/** The number of parts of the table that are selected. */
	public int getAreaCount()
	{
		// PivotRangeView treats a table with at least one area here as the selected one.
		return m_selectedAreas.size();
	}

	public Area getArea(int index)
	{
		return m_selectedAreas.get(index);
	}

	/** Whether the grid lines are hidden over the table. */
	public boolean isHidingGridlines()
	{
		// AutoFormat cells draw their own lines, so the grid lines under them are hidden.
		return m_autoFormat;
	}

	/** What the drop-down of a field button of the table in view does, or null when view is not one. */
	public R.ComboBoxListener getFilterControlListener(R.ComboBox.View view)
	{
		// The table is shown as it was read, with no drop-down on its fields: no combo box is one of its buttons.
		return null;
	}
}
