package R;

public class Selection
{
	/**
	 * Selects the one range r1, c1 to r2, c2.
	 */
	public void setSelection(int row1, int col1, int row2, int col2)
	{
		throw new UnsupportedOperationException("#10");
	}

	/**
	 * Makes the cell at row, col the active cell.
	 */
	public void setActive(int row, int col)
	{
		throw new UnsupportedOperationException("#10");
	}

	private Worksheet sheet;
	private final java.util.ArrayList<ConstCellRange> areas = new java.util.ArrayList<>();
	private int activeRow;
	private int activeCol;

	public Worksheet getSheet()
	{
		return sheet;
	}

	public int getActiveRow()
	{
		return activeRow;
	}

	public int getActiveCol()
	{
		return activeCol;
	}

	public int getAreaCount()
	{
		return areas.size();
	}

	public ConstCellRange getAreaConst(int index)
	{
		return areas.get(index);
	}

	/** Whether the selection is one area of one cell. */
	public boolean isSingleCell()
	{
		if (areas.size() != 1)
			return false;
		ConstCellRange area = areas.get(0);
		return area.getRow1() == area.getRow2() && area.getCol1() == area.getCol2();
	}
}
