package core;

import engine.WeightTable;
import text.SpaceChar;

public class JustifiedRun extends TextRun
{
	/** The characters that stand for the width of another character, as _x in a number format, in order of position. */
	public SpaceChar[] m_spaceChars = new SpaceChar[0];
	/**
	 * This counts the places of m_spaceChars in use; the array may be longer.
	 */
	public int m_nSpaceChars;
	/** The character that fills the rest of the cell, as *x in a number format, or 0. */
	public char m_cFillChar;
	/** Where the fill characters go, and how many space characters come before them. */
	public int m_nFillPos;
	public int m_nFillSpaceIndex;
	/** Whether the text is a number in the General format, which may be shown with fewer digits. */
	public boolean m_bIsGeneral;
	/** The number that the General text shows, and its decimal separator. */
	public double m_nGeneralValue;
	public char m_cDecimalSeparator;
	/** Whether years are written with four digits even where the format gives two. */
	public boolean m_bAllYearsYYYY;
	/** The colour that the format gives, as [Red], when m_bIsColorIndex is set. */
	public boolean m_bIsColorIndex;
	public int m_iColor;

	/** Removes the characters. */
	public void clear()
	{
		// Only the length is reset; the character buffer is reused.
		m_nLength = 0;
	}

	/** Removes the characters and what the format said about them. */
	public void resetFormat()
	{
		clear();
		m_nSpaceChars = 0;
		m_cFillChar = 0;
		m_bIsGeneral = false;
		m_bIsColorIndex = false;
		m_iColor = 0;
	}

	public void deleteLastChar()
	{
		if (m_nLength > 0)
			m_nLength--;
	}

	/** Appends the len characters from start of this run. */
	public void appendFromSelf(int start, int len)
	{
		append(new String(m_chars, start, len));
	}

	/** Records that the character at pos stands for the width of c. */
	public void addSpaceChar(char c, int pos)
	{
		if (m_nSpaceChars == m_spaceChars.length)
			m_spaceChars = java.util.Arrays.copyOf(m_spaceChars, Math.max(4, 2 * m_nSpaceChars));
		SpaceChar space = new SpaceChar();
		space.m_cChar = c;
		space.m_nPos = pos;
		m_spaceChars[m_nSpaceChars++] = space;
	}

	/** Inserts count fill characters where the format puts them. */
	public void insertFillChar(int count)
	{
		insert(String.valueOf(m_cFillChar).repeat(count), m_nFillPos);
		// Only the space characters from the fill point on shift: with 3 fill characters, one at 5
		// moves to 8.
		for (int i = m_nFillSpaceIndex; i < m_nSpaceChars; i++)
			m_spaceChars[i].m_nPos += count;
	}

	/** Shows a General number with one digit less; false when it cannot be shortened. */
	public boolean shrinkGeneralFormattedString()
	{
		// Widths start one below the current length, or two below for a negative value, and narrow
		// until generalText gives shorter text.
		for (int width = m_nLength - (m_nGeneralValue < 0 ? 2 : 1); width > 0; width--)
		{
			String text = ValueFormat.generalText(m_nGeneralValue, width, m_cDecimalSeparator);
			// Only text strictly shorter than the current text is taken.
			if (text != null && text.length() < m_nLength)
			{
				init(text);
				return true;
			}
		}
		return false;
	}

	/**
	 * The position of the first match of pattern (from patternStart) at or after start, or -1;
	 * '*' and '?' are wildcards and '~' takes a next '*', '?' or '~' as it is. A '*' takes as
	 * many characters as it can, and a match of no characters does not count. The length of the
	 * match goes to matchLength[0].
	 */
	public int findWildcard(WeightTable weights, int start, TextRun pattern, int patternStart, boolean ignoreCase, boolean ignoreWidth, int[] matchLength)
	{
		java.util.regex.Matcher matcher = weights.matcher(pattern, patternStart, this, ignoreCase, ignoreWidth);
		// After an empty match the search starts one position further on, so no position is tried
		// twice.
		for (int from = start; from < m_nLength && matcher.find(from); from = matcher.start() + 1)
		{
			// Empty matches are skipped, so a lone '*' needs at least one character.
			if (matcher.end() > matcher.start())
			{
				matchLength[0] = matcher.end() - matcher.start();
				return matcher.start();
			}
		}
		return -1;
	}

	/** Writes every year of a formatted date with four digits. */
	public void setAllYearsYYYY()
	{
		m_bAllYearsYYYY = true;
	}
}
