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
}
