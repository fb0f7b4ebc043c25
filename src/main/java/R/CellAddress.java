package R;

import core.TextRun;

/** Writes row and column numbers as the headers show them. */
public class CellAddress
{
	/** Appends the letters of column col (0 is A, 26 is AA). */
	public static void formatColNr(int col, TextRun text)
	{
		// Each letter is inserted at the old end, so later, less significant letters are pushed
		// right. For col 27, n=28 gives B, then n=1 puts A before it: AB.
		int pos = text.m_nLength;
		for (int n = col + 1; n > 0; n = (n - 1) / 26)
			text.insert((char) ('A' + (n - 1) % 26), pos);
	}

	/** Appends the number of row row, counted from 1. */
	public static void formatRowNr(int row, TextRun text)
	{
		text.append(Integer.toString(row + 1));
	}
}
