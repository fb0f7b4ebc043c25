package R;

/**
 * A cell range as the readers build it: from its four corners, or as a copy.
 */
public class CellArea extends CellRange
{
	public CellArea()
	{
	}

	public CellArea(CellRange area)
	{
		super(area);
	}

	/**
	 * A ConstCellRange is taken through copy rather than the CellRange constructor.
	 */
	public CellArea(ConstCellRange area)
	{
		copy(area);
	}

	public CellArea(int row1, int col1, int row2, int col2)
	{
		set(row1, col1, row2, col2);
	}

	/**
	 * Swaps rows and columns, e.g. rows 1 to 5 become columns 1 to 5.
	 */
	public void transpose()
	{
		set(getCol1(), getRow1(), getCol2(), getRow2());
	}
}
