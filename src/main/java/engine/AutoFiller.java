package engine;

import R.Worksheet;

/**
 * Finds the series that auto fill continues from the cells of a sheet, in the lists it knows.
 */
public class AutoFiller
{
	/**
	 * Looks for a list that the cell at row, col continues, reading back from fromRow, fromCol;
	 * puts the list in lists[0] and the index of the next item in items[0]. False if there is none.
	 */
	public boolean findSeries(Worksheet sheet, int row, int col, AutoFillList[] lists, int[] items, int[] counts, int fromRow, int fromCol)
	{
		throw new UnsupportedOperationException("#11");
	}
}
