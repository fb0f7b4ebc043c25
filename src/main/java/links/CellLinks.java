package links;

import R.Cell;
import R.CellRange;
import R.Worksheet;

/** The links of controls to the single cells of a range, which follow the cells when they move. */
public class CellLinks
{
	/** The links of sheet to single cells of range. */
	public static CellLinks getSingleCellLinks(Worksheet sheet, CellRange range)
	{
		throw new UnsupportedOperationException("#14");
	}

	/** Points the links to cell at its new place row, col. */
	public void moveLinkWithCell(Cell cell, int row, int col)
	{
		throw new UnsupportedOperationException("#14");
	}
}
