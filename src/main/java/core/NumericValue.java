package core;

import base.CompareContext;

public class NumericValue
{
	/** 0 empty, 1 number, 2 text, 3 logical, 4 error. */
	public int m_eType;
	/** The number; for a logical 1 or 0, for an error its code. */
	public double m_nNumber;
	/** The text of a text value, else null. */
	public TextRun m_text;

	public int getType()
	{
		return m_eType;
	}

	public boolean isEmpty()
	{
		return m_eType == 0;
	}

	public boolean isNumber()
	{
		return m_eType == 1;
	}

	public boolean isText()
	{
		return m_eType == 2;
	}

	public boolean isLogical()
	{
		return m_eType == 3;
	}

	/** Whether the value is the number 0. */
	public boolean isZero()
	{
		return m_eType == 1 && m_nNumber == 0;
	}

	public boolean isError()
	{
		return m_eType == 4;
	}

	public double getNumber()
	{
		return m_nNumber;
	}

	public boolean getLogical()
	{
		return m_nNumber != 0;
	}

	/** The shared value zero, read where a value is needed but nothing may change it. */
	public static final NumericValue m_zero = new NumericValue();

	static
	{
		m_zero.setValue(0.0);
	}

	public short getError()
	{
		return (short) m_nNumber;
	}

	public void setError(int error)
	{
		setExcelError(error);
	}

	public int getExcelError()
	{
		return (int) m_nNumber;
	}

	public void setEmpty()
	{
		m_eType = 0;
		m_nNumber = 0;
		m_text = null;
	}

	public void clear()
	{
		setEmpty();
	}

	public void copy(NumericValue src)
	{
		m_eType = src.m_eType;
		m_nNumber = src.m_nNumber;
		m_text = null;
		if (src.m_text != null)
		{
			m_text = new TextRun();
			m_text.copy(src.m_text);
		}
	}

	public void setZero()
	{
		setValue(0.0);
	}

	public void setValue(double value)
	{
		setEmpty();
		m_eType = 1;
		m_nNumber = value;
	}

	public void setValue(boolean value)
	{
		setEmpty();
		m_eType = 3;
		m_nNumber = value ? 1 : 0;
	}

	public void setValue(TextRun text)
	{
		setEmpty();
		m_eType = 2;
		m_text = new TextRun();
		m_text.copy(text);
	}

	public void setText(String text)
	{
		setEmpty();
		m_eType = 2;
		m_text = new TextRun(text);
	}

	public void setExcelError(int error)
	{
		setEmpty();
		m_eType = 4;
		m_nNumber = error;
	}

	/** Reads text as a number in the group's locale; on success also puts the format it implies into formatIndex[0]. */
	public boolean stringToNumber(LocaleSettings group, String text, short[] formatIndex)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Reads the text that parser has not read yet as a number, as stringToNumber(group, String, formatIndex) does. */
	public boolean stringToNumber(LocaleSettings group, ReferenceBuffer parser, short[] formatIndex)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Makes this a text value of the characters that parser has not read yet. */
	public void setValue(ReferenceBuffer parser)
	{
		setEmpty();
		m_eType = 2;
		m_text = new TextRun(new String(parser.m_chars, parser.m_nNext, parser.getNrCharsLeft()));
	}

	/** Puts the value into dest as it is entered, without its number format. */
	public void getText(TextRun dest, LocaleSettings group)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Puts the value into dest as its number format shows it. */
	public void getFormattedText(TextRun dest, LocaleSettings group)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Orders two values for sorting and matching: below 0, 0 or above 0. */
	public int compare(NumericValue other, CompareContext context)
	{
		throw new UnsupportedOperationException("#14");
	}

	/** Appends the value to text as the locale of info writes it. */
	public void appendValue(TextRun text, LocaleSettings group, LocaleInfo info)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The text of the error value error, such as #N/A, in the language lcid. */
	public static TextRun getValueErrorToken(short error, LocaleSettings group, int lcid)
	{
		throw new UnsupportedOperationException("#8");
	}
}
