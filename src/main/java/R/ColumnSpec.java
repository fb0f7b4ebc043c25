package R;

/** A selection of areas of cells. */
public class ColumnSpec
{
	private final java.util.ArrayList<ConstCellRange> areas = new java.util.ArrayList<>();

	public int getAreaCount()
	{
		return areas.size();
	}

	public ConstCellRange getAreaConst(int index)
	{
		return areas.get(index);
	}

	private final core.LocaleSettings group;

	public ColumnSpec(core.LocaleSettings group)
	{
		this.group = group;
	}

	public void add(ConstCellRange area)
	{
		areas.add(area);
	}

	public void clearAreas()
	{
		areas.clear();
	}

	/** The sheets that the range covers are changed between beginSheetRefresh and endSheetRefresh. */
	public void beginSheetRefresh()
	{
		throw new UnsupportedOperationException("#11");
	}

	public void endSheetRefresh()
	{
		throw new UnsupportedOperationException("#11");
	}

	public void clearSheets()
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Adds sheet to the sheets that the range covers. */
	public void add(Worksheet sheet)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Takes the areas of selection. */
	public void copy(Selection selection, core.CloneContext context)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** The undo adapter that changes through the range are recorded with, or null, and the view they are made in. */
	public void setInfo(M.UndoAdapter undoAdapter, SheetView2 view)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** The range object that the entries of this range are read and set through. */
	public RangeRef getRangeAPI()
	{
		throw new UnsupportedOperationException("#11");
	}

	/** The corners of the range that covers all its areas. */
	public int getRow1()
	{
		throw new UnsupportedOperationException("#11");
	}

	public int getCol1()
	{
		throw new UnsupportedOperationException("#11");
	}

	public int getRow2()
	{
		throw new UnsupportedOperationException("#11");
	}

	public int getCol2()
	{
		throw new UnsupportedOperationException("#11");
	}
}
