package core;

public class TextRun implements CharSequence
{
	/** The characters of the run: m_chars[0 .. m_nLength - 1]. */
	public char[] m_chars;
	public int m_nLength;

	public TextRun()
	{
		m_chars = new char[16];
	}

	/** An empty run with room for capacity characters. */
	public TextRun(int capacity)
	{
		m_chars = new char[capacity];
	}

	/** A run of the text; no text (null) makes an empty run. */
	public TextRun(String text)
	{
		// The capacity equals the text's length, so the next insert grows the array.
		m_chars = text == null ? new char[0] : text.toCharArray();
		m_nLength = m_chars.length;
	}

	public TextRun(char c)
	{
		this(String.valueOf(c));
	}

	public TextRun(TextRun src)
	{
		this(src.toString());
	}

	public int length()
	{
		return m_nLength;
	}

	/** The character at index; at the length, 0 ends the text, as the line breaking of DeviceContext.drawText reads it. */
	public char charAt(int index)
	{
		if (index < 0 || index > m_nLength)
			throw new IndexOutOfBoundsException(index);
		return index == m_nLength ? '\0' : m_chars[index];
	}

	public CharSequence subSequence(int start, int end)
	{
		return toString().subSequence(start, end);
	}

	@Override
	public String toString()
	{
		return new String(m_chars, 0, m_nLength);
	}

	public void init(TextRun src)
	{
		m_nLength = 0;
		insert(src.toString(), 0);
	}

	public void copy(TextRun src)
	{
		init(src);
	}

	/** The position of the first c at or after start, or -1. */
	public int findChar(int start, char c)
	{
		for (int i = Math.max(start, 0); i < m_nLength; i++)
			if (m_chars[i] == c)
				return i;
		return -1;
	}

	public void insert(char c, int pos)
	{
		insert(String.valueOf(c), pos);
	}

	public void insert(String s, int pos)
	{
		int n = s.length();
		if (m_nLength + n > m_chars.length)
			m_chars = java.util.Arrays.copyOf(m_chars, Math.max(2 * m_chars.length, m_nLength + n));
		// The tail moves right before the new text is written, so nothing is overwritten; pos must
		// lie in 0..m_nLength.
		System.arraycopy(m_chars, pos, m_chars, pos + n, m_nLength - pos);
		s.getChars(0, n, m_chars, pos);
		m_nLength += n;
	}

	public void append(TextRun src)
	{
		insert(src.toString(), m_nLength);
	}

	public void append(String s)
	{
		insert(s, m_nLength);
	}

	public void append(char c)
	{
		insert(c, m_nLength);
	}

	public boolean isEmpty()
	{
		return m_nLength == 0;
	}

	public boolean equalsIgnoreCase(TextRun other)
	{
		return toString().equalsIgnoreCase(other.toString());
	}

	public boolean equalsIgnoreCase(String s)
	{
		return toString().equalsIgnoreCase(s);
	}

	/** Drops every carriage return and line feed. */
	public void removeCRLFs()
	{
		int j = 0;
		// Compacts in place: j never passes i, so no character is overwritten before it is read.
		for (int i = 0; i < m_nLength; i++)
			if (m_chars[i] != '\r' && m_chars[i] != '\n')
				m_chars[j++] = m_chars[i];
		m_nLength = j;
	}

	/** Compares by the collation of the group's locale; ignoreCase makes case differences equal. */
	public int compare(LocaleSettings group, TextRun other, boolean ignoreCase)
	{
		return group.getWeightTable().compare(toString(), other.toString(), ignoreCase ? java.text.Collator.SECONDARY : java.text.Collator.TERTIARY);
	}

	public int getLength()
	{
		return m_nLength;
	}

	public void init(String text)
	{
		m_nLength = 0;
		insert(text, 0);
	}

	/** Replaces the length characters at start with the text of with. */
	public void replace(int start, int length, TextRun with)
	{
		// The gap of the removed characters is closed first; insert then opens room for the new
		// text at start.
		System.arraycopy(m_chars, start + length, m_chars, start, m_nLength - start - length);
		m_nLength -= length;
		insert(with.toString(), start);
	}

	/** Compares as field names are compared: case differences are equal. */
	public int compare(LocaleSettings group, TextRun other)
	{
		return compare(group, other, true);
	}

	/** Appends the low digits hex digits of value, upper case, most significant first. */
	public void appendHex(int value, int digits)
	{
		// Example: 0x1A3 with 4 digits appends 01A3, and with 2 digits A3. Because of >>>, a
		// negative value gives its two's complement digits, so -1 with 4 digits gives FFFF.
		for (int i = digits - 1; i >= 0; i--)
			insert("0123456789ABCDEF".charAt((value >>> (4 * i)) & 0xF), m_nLength);
	}

	/** The position of the first CR or LF at or after start, or -1. */
	public int findCRLF(int start)
	{
		for (int i = start; i < m_nLength; i++)
		{
			if (m_chars[i] == '\r' || m_chars[i] == '\n')
				return i;
		}
		return -1;
	}

	/** Whether a character beyond Latin-1 occurs in the run. */
	public boolean usesHiByte()
	{
		for (int i = 0; i < m_nLength; i++)
		{
			if (m_chars[i] > 0xff)
				return true;
		}
		return false;
	}

	public void clear()
	{
		m_nLength = 0;
	}

	/** Appends the decimal digits of value. */
	public void append(int value)
	{
		append(Integer.toString(value));
	}

	public void deleteLastChar()
	{
		if (m_nLength > 0)
			m_nLength--;
	}

	/** Makes room for count more characters. */
	public void fastGrowSize(int count)
	{
		// Only the capacity changes; the length stays as it was.
		if (m_nLength + count > m_chars.length)
			m_chars = java.util.Arrays.copyOf(m_chars, Math.max(2 * m_chars.length, m_nLength + count));
	}
}
