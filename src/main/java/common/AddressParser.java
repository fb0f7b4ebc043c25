package common;

import R.CellArea;
import R.CellRef;

/**
 * Reads A1-style references as SpreadsheetML writes them: a cell (B3, $B$3), a range (A1:C5),
 * whole rows (1:5) or whole columns (A:C). Rows and columns come back zero-based.
 */
public class AddressParser
{
	/**
	 * The last zero-based row and column of a sheet: 1048576 rows and 16384 columns.
	 */
	private static final int MAX_ROW = 1048575;
	private static final int MAX_COL = 16383;

	public CellRef getCell(String text) throws FormulaException
	{
		int[] cell = parse(text);
		// A column or a row alone, such as C or 5, is no cell.
		if (cell[0] < 0 || cell[1] < 0)
		{
			throw new FormulaException();
		}
		CellRef ref = new CellRef();
		ref.row = cell[0];
		ref.col = cell[1];
		return ref;
	}

	public CellArea getArea(String text) throws FormulaException
	{
		int colon = text.indexOf(':');
		int[] first = parse(colon < 0 ? text : text.substring(0, colon));
		int[] last = colon < 0 ? first : parse(text.substring(colon + 1));
		// Both ends must name the same kinds: 1:C5 is refused, as is a mix of whole rows and whole
		// columns.
		if ((first[0] < 0) != (last[0] < 0) || (first[1] < 0) != (last[1] < 0) || (first[0] < 0 && first[1] < 0))
		{
			throw new FormulaException();
		}
		if (first[0] < 0)
		{
			// A:C gives rows 0 to 1048575 of columns 0 to 2.
			return new CellArea(0, first[1], MAX_ROW, last[1]);
		}
		if (first[1] < 0)
		{
			return new CellArea(first[0], 0, last[0], MAX_COL);
		}
		return new CellArea(first[0], first[1], last[0], last[1]);
	}

	/**
	 * Row and column of one reference part; -1 for a part that names no row or no column.
	 */
	private static int[] parse(String text) throws FormulaException
	{
		int i = 0;
		int n = text.length();
		if (i < n && text.charAt(i) == '$')
		{
			i++;
		}
		int col = -1;
		while (i < n && Character.isLetter(text.charAt(i)))
		{
			// Columns count in base 26 without a zero digit: A is 0, Z 25, AA 26, AB 27, and XFD
			// 16383.
			col = (col + 1) * 26 + (Character.toUpperCase(text.charAt(i)) - 'A');
			i++;
		}
		if (i < n && text.charAt(i) == '$')
		{
			i++;
		}
		int row = -1;
		int digits = i;
		while (i < n && Character.isDigit(text.charAt(i)))
		{
			i++;
		}
		if (i > digits)
		{
			// Rows are one-based in the text, so row 1 gives 0 and row 0 gives -1, which is
			// refused below.
			row = Integer.parseInt(text.substring(digits, i)) - 1;
		}
		// Refuses trailing text, a part that names neither row nor column, row 0, and anything
		// past XFD1048576.
		if (i != n || (row < 0 && col < 0) || (i > digits && row < 0) || row > MAX_ROW || col > MAX_COL)
		{
			throw new FormulaException();
		}
		return new int[] { row, col };
	}
}
