package R;

import core.ReferenceBuffer;

/**
 * Reads a cell or range reference, such as A1, $B$2:C3, 4:5 or D:D, into its one or two corners.
 */
public class RefParser
{
	/** The rows and columns of the corners; rows[1] and cols[1] are set for a range only. */
	public final int[] rows = new int[2];
	public final int[] cols = new int[2];
	/** The form of each corner, as to which of its row and column are absolute: 1 the column, 2 the row, 3 both. */
	public final int[] kinds = new int[2];
	/** Whether the reference is a range of two corners. */
	public boolean isRange;

	/** Reads the reference at the position of buffer; false if there is none. */
	public boolean parse(ReferenceBuffer buffer, boolean allowRange)
	{
		int start = buffer.m_nNext;
		isRange = false;
		// 3 is a full cell; 1 or 2 may still start a whole-column or whole-row range.
		int first = corner(buffer, 0);
		if (first == 3)
		{
			int end = buffer.m_nNext;
			// A range needs a full second corner with no name going on after it.
			if (allowRange && buffer.clipChar((short) ':') && corner(buffer, 1) == 3 && !nameGoesOn(buffer))
			{
				isRange = true;
				return true;
			}
			// Otherwise the first corner is read alone as a cell.
			buffer.m_nNext = end;
			if (!nameGoesOn(buffer))
				return true;
		}
		else if (first != 0 && allowRange && buffer.clipChar((short) ':') && corner(buffer, 1) == first && !nameGoesOn(buffer))
		{
			// Whole columns or whole rows: the part that is not given spans the sheet.
			isRange = true;
			if (first == 1)
			{
				rows[0] = 0;
				rows[1] = 1048575;
				// Whole columns mark their rows absolute, which is what formatArea needs to write
				// them as A:B.
				kinds[0] |= 2;
				kinds[1] |= 2;
			}
			else
			{
				cols[0] = 0;
				cols[1] = 16383;
				kinds[0] |= 1;
				kinds[1] |= 1;
			}
			return true;
		}
		buffer.m_nNext = start;
		return false;
	}

	// Reads ($)A($)1 into corner i: 3 when both parts stand there, 1 for a column alone, 2 for a
	// row alone, 0, with nothing read, for none.
	private int corner(ReferenceBuffer buffer, int i)
	{
		int start = buffer.m_nNext;
		int parts = 0;
		kinds[i] = 0;
		if (buffer.clipChar((short) '$'))
			kinds[i] |= 1;
		int col = 0;
		int letters = 0;
		// Up to four letters are read, so ABCD1 fails rather than reading as ABC.
		while (!buffer.atEnd() && letters <= 3 && isLetter(buffer.m_chars[buffer.m_nNext]))
		{
			// Letters count from 1: A is 1, Z is 26 and AA is 27; XFD is 16384, the last column.
			col = col * 26 + Character.toUpperCase(buffer.m_chars[buffer.m_nNext++]) - 'A' + 1;
			letters++;
		}
		if (letters > 0 && letters <= 3 && col <= 16384)
		{
			cols[i] = col - 1;
			parts = 1;
			if (buffer.clipChar((short) '$'))
				kinds[i] |= 2;
		}
		else if (letters > 0)
			parts = -1;
		else if ((kinds[i] & 1) != 0)
			// A $ before the row alone makes the row absolute.
			kinds[i] = 2;
		int row = 0;
		int digits = 0;
		// Reading up to eight digits keeps row at most 99,999,999, within int; row 0 and rows past
		// 1048576 fail.
		while (!buffer.atEnd() && digits <= 7 && Character.isDigit(buffer.m_chars[buffer.m_nNext]))
		{
			row = row * 10 + buffer.m_chars[buffer.m_nNext++] - '0';
			digits++;
		}
		if (digits > 0 && parts >= 0 && row >= 1 && row <= 1048576)
		{
			rows[i] = row - 1;
			parts |= 2;
		}
		else if (digits > 0 || parts == 1 && (kinds[i] & 2) != 0)
			parts = -1;
		if (parts <= 0)
		{
			buffer.m_nNext = start;
			return 0;
		}
		return parts;
	}

	private static boolean isLetter(char c)
	{
		return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
	}

	// Whether a name or a function goes on where the reference ended, so that there is none.
	private static boolean nameGoesOn(ReferenceBuffer buffer)
	{
		if (buffer.atEnd())
			return false;
		char c = buffer.m_chars[buffer.m_nNext];
		// LOG10( reads as LOG and 10 but is a function, so no reference is taken.
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '(' || c == '!';
	}
}
