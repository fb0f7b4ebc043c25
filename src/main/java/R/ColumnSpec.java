package R;

/** A selection of areas of cells. */
public class ColumnSpec
{
	/**
	 * add keeps the area object itself; copy stores new ranges.
	 */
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

	/** The sheets that the range covers, in the order of the book; while they are refreshed, the sheets that replace them. */
	private java.util.ArrayList<Worksheet> sheets = new java.util.ArrayList<>();
	private java.util.ArrayList<Worksheet> refreshed;

	/** The sheets that the range covers. */
	public Worksheet[] getSheets()
	{
		// A new array on each call.
		return sheets.toArray(new Worksheet[0]);
	}

	private M.UndoAdapter undoAdapter;
	private SheetView2 view;

	/** The sheets that the range covers are changed between beginSheetRefresh and endSheetRefresh. */
	public void beginSheetRefresh()
	{
		// Until endSheetRefresh, add and clearSheets work on the new list, while getSheets still
		// gives the old sheets.
		refreshed = new java.util.ArrayList<>();
	}

	public void endSheetRefresh()
	{
		// Sorted by sheet number, so the sheets keep the order of the book however they were
		// added.
		refreshed.sort((a, b) -> Integer.compare(a.getSheetNumber(), b.getSheetNumber()));
		sheets = refreshed;
		refreshed = null;
	}

	public void clearSheets()
	{
		(refreshed != null ? refreshed : sheets).clear();
	}

	/** Adds sheet to the sheets that the range covers. */
	public void add(Worksheet sheet)
	{
		java.util.ArrayList<Worksheet> list = refreshed != null ? refreshed : sheets;
		// A sheet is held once, however often it is added.
		if (!list.contains(sheet))
			list.add(sheet);
	}

	/** Takes the areas of selection. */
	public void copy(Selection selection, core.CloneContext context)
	{
		areas.clear();
		for (int i = 0; i < selection.getAreaCount(); i++)
			areas.add(new CellRange(selection.getAreaConst(i)));
	}

	/** The undo adapter that changes through the range are recorded with, or null, and the view they are made in. */
	public void setInfo(M.UndoAdapter undoAdapter, SheetView2 view)
	{
		this.undoAdapter = undoAdapter;
		this.view = view;
	}

	/** The range object that the entries of this range are read and set through. */
	public RangeRef getRangeAPI()
	{
		// A new RangeRef on each call, on the view given to setInfo.
		return new RangeRef(view);
	}

	/** The corners of the range that covers all its areas. */
	public int getRow1()
	{
		// With no areas, getRow1 and getCol1 give Integer.MAX_VALUE and getRow2 and getCol2 give
		// -1.
		int row = Integer.MAX_VALUE;
		for (ConstCellRange area : areas)
			row = Math.min(row, area.getRow1());
		return row;
	}

	public int getCol1()
	{
		int col = Integer.MAX_VALUE;
		for (ConstCellRange area : areas)
			col = Math.min(col, area.getCol1());
		return col;
	}

	public int getRow2()
	{
		int row = -1;
		for (ConstCellRange area : areas)
			row = Math.max(row, area.getRow2());
		return row;
	}

	public int getCol2()
	{
		int col = -1;
		for (ConstCellRange area : areas)
			col = Math.max(col, area.getCol2());
		return col;
	}
}
