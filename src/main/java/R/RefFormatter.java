package R;

import core.TextRun;

public class RefFormatter
{
	/**
	 * Appends the A1 text of the area to text; the four flags make the first and last row and
	 * column absolute. One cell reads as A1, absolute whole columns as A:B and whole rows as 1:2.
	 */
	public static void formatArea(int row1, int col1, int row2, int col2, boolean row1Absolute, boolean col1Absolute,
			boolean row2Absolute, boolean col2Absolute, boolean option, TextRun text)
	{
		// Whole columns read as A:B only when both rows are absolute; otherwise the full form, as
		// in A1:B1048576, is written.
		if (row1 == 0 && row2 == 1048575 && row1Absolute && row2Absolute)
		{
			formatCol(col1, col1Absolute, text);
			text.append(':');
			formatCol(col2, col2Absolute, text);
		}
		else if (col1 == 0 && col2 == 16383 && col1Absolute && col2Absolute)
		{
			formatRow(row1, row1Absolute, text);
			text.append(':');
			formatRow(row2, row2Absolute, text);
		}
		else
		{
			formatRCNr(row1, col1, row1Absolute, col1Absolute, text);
			// One cell is written once unless its two corners differ in absoluteness, as in
			// A1:$A$1.
			if (row1 != row2 || col1 != col2 || row1Absolute != row2Absolute || col1Absolute != col2Absolute)
			{
				text.append(':');
				formatRCNr(row2, col2, row2Absolute, col2Absolute, text);
			}
		}
	}

	/** Appends the text of the area with the name of its sheet in front, as in Sheet1!A1:B2. */
	public static void formatArea(Worksheet sheet, int row1, int col1, int row2, int col2, boolean row1Absolute, boolean col1Absolute,
			boolean row2Absolute, boolean col2Absolute, boolean option, TextRun text)
	{
		formatSheetNames(sheet.getName(), text);
		formatArea(row1, col1, row2, col2, row1Absolute, col1Absolute, row2Absolute, col2Absolute, option, text);
	}

	/**
	 * Appends the name of a sheet, or the names of a range of sheets as in Sheet1:Sheet3, and
	 * the !; a name that could be read as something else is put in quotes, its quotes doubled.
	 */
	static void formatSheetNames(String names, TextRun text)
	{
		// A name of letters, digits, _ and . is written bare unless it reads as a cell, such as
		// AB12 or R1C1; "Q1 Sales" becomes 'Q1 Sales'! and "It's" becomes 'It''s'!.
		if (names.matches("[\\p{L}_][\\p{L}\\d_.]*(:[\\p{L}_][\\p{L}\\d_.]*)?") && !names.matches("(?i)([A-Z]{1,3}\\d+|R\\d*C\\d*)(:.*)?"))
			text.append(names);
		else
		{
			text.append('\'');
			text.append(names.replace("'", "''"));
			text.append('\'');
		}
		text.append('!');
	}

	/** Throws unless the rows and columns lie on the sheet. */
	public static void checkRowsAndCols(int row1, int col1, int row2, int col2) throws com.mirafen.CellException
	{
		// Rows run from 0 to 1048575 and columns from 0 to 16383.
		if (row1 < 0 || row2 > 1048575 || col1 < 0 || col2 > 16383)
			core.Errors.throwBadArgument();
	}

	/** Appends the A1 text of the cell at row, col; the flags make the row and the column absolute. */
	public static void formatRCNr(int row, int col, boolean rowAbsolute, boolean colAbsolute, TextRun text)
	{
		formatCol(col, colAbsolute, text);
		formatRow(row, rowAbsolute, text);
	}

	private static void formatCol(int col, boolean absolute, TextRun text)
	{
		if (absolute)
			text.append('$');
		int start = text.getLength();
		// Letters count in base 26 with no zero digit, each inserted in front of the last: column
		// 0 is A, 25 is Z, 26 is AA and 702 is AAA.
		for (int n = col + 1; n > 0; n = (n - 1) / 26)
			text.insert((char) ('A' + (n - 1) % 26), start);
	}

	private static void formatRow(int row, boolean absolute, TextRun text)
	{
		if (absolute)
			text.append('$');
		// Rows are stored from 0 and shown from 1.
		text.append(row + 1);
	}
}
