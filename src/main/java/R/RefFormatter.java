package R;

import core.TextRun;

public class RefFormatter
{
	/**
	 * Appends the A1 text of the area to text; the four flags make the first and last row and
	 * column absolute.
	 */
	public static void formatArea(int row1, int col1, int row2, int col2, boolean row1Absolute, boolean col1Absolute,
			boolean row2Absolute, boolean col2Absolute, boolean option, TextRun text)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Appends the text of the area with the name of its sheet in front, as in Sheet1!A1:B2. */
	public static void formatArea(Worksheet sheet, int row1, int col1, int row2, int col2, boolean row1Absolute, boolean col1Absolute,
			boolean row2Absolute, boolean col2Absolute, boolean option, TextRun text)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Throws unless the rows and columns lie on the sheet. */
	public static void checkRowsAndCols(int row1, int col1, int row2, int col2) throws com.mirafen.CellException
	{
		if (row1 < 0 || row2 > 1048575 || col1 < 0 || col2 > 16383)
			core.Errors.throwBadArgument();
	}

	/** Appends the A1 text of the cell at row, col; the flags make the row and the column absolute. */
	public static void formatRCNr(int row, int col, boolean rowAbsolute, boolean colAbsolute, TextRun text)
	{
		throw new UnsupportedOperationException("#9");
	}
}
