package core;

/** Text read from m_nNext on, as a parser scans it. */
public class ReferenceBuffer extends TextRun
{
	/**
	 * The read position: characters before it have been read, and getNrCharsLeft and atEnd measure
	 * the rest against m_nLength.
	 */
	public int m_nNext;
	final LocaleSettings m_group;

	public ReferenceBuffer(LocaleSettings group)
	{
		m_group = group;
	}

	/** A buffer that reads the text of src from its start. */
	public ReferenceBuffer(LocaleSettings group, TextRun src)
	{
		this(group);
		init(src);
	}

	@Override
	public void init(TextRun src)
	{
		super.init(src);
		// A new text is read from its start; a position kept from the old text could lie past its
		// end.
		m_nNext = 0;
	}

	public void clear()
	{
		m_nLength = 0;
		m_nNext = 0;
	}

	public int getNrCharsLeft()
	{
		return m_nLength - m_nNext;
	}

	/** Reads past token when the text at the read position starts with it. */
	public boolean clipToken(short[] token)
	{
		// Checking the length first keeps the loop inside the text; a token longer than what is
		// left never matches.
		if (token.length > getNrCharsLeft())
			return false;
		for (int i = 0; i < token.length; i++)
			if (m_chars[m_nNext + i] != token[i])
				return false;
		m_nNext += token.length;
		return true;
	}

	/** Reads the characters length characters of chars from start, from their start. */
	public void init(char[] chars, int start, int length)
	{
		init(new String(chars, start, length));
		m_nNext = 0;
	}

	/** Reads the text again from its start. */
	public void restart()
	{
		m_nNext = 0;
	}

	/** Reads past c when it is the character at the read position. */
	public boolean clipChar(short c)
	{
		if (m_nNext < m_nLength && m_chars[m_nNext] == c)
		{
			m_nNext++;
			return true;
		}
		return false;
	}

	/** The position of the first c at or after the read position, or -1. */
	public int findChar(short c)
	{
		return findChar(m_nNext, (char) c);
	}

	/** Whether the whole text has been read. */
	public boolean atEnd()
	{
		return m_nNext >= m_nLength;
	}

	/** Reads the next character and returns its parse weight. */
	public short getNextWeight()
	{
		// Callers check atEnd first, because the read position is not checked against the length
		// here.
		return m_group.getWeightTable().getParseWeight(m_chars[m_nNext++]);
	}

	/** Whether ch can be typed into a cell: any character but the control characters. */
	public static boolean isCellChar(char ch)
	{
		return !Character.isISOControl(ch);
	}
}
