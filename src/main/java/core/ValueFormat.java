package core;

public class ValueFormat
{
	public ValueFormat()
	{
	}

	/** The built-in format with this index; custom marks a format the book defines itself. */
	public ValueFormat(int index, boolean custom)
	{
		throw new UnsupportedOperationException("#8");
	}

	/**
	 * Reads a format code such as #,##0.00; errorPos, when given, receives where reading stopped.
	 */
	public void parse(LocaleSettings group, TextRun text, int[] errorPos, LocaleInfo localeInfo)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Rounds the number of value to the precision that this format shows. */
	public void setPrecisionAsDisplayed(LocaleSettings group, NumericValue value)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Appends the format code, as written in a file, to text. */
	public void unparse(LocaleSettings group, LocaleInfo localeInfo, TextRun text)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The kind of the format: 1 general, 5 percent, 8 text, and so on. */
	public short getType()
	{
		throw new UnsupportedOperationException("#8");
	}

	public boolean isDateOrTime()
	{
		throw new UnsupportedOperationException("#8");
	}

	public boolean isTime()
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Writes value, formatted, into text; true when that gives any text. */
	public boolean format(LocaleSettings group, NumericValue value, JustifiedRun text)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Whether the format is one that the lists of formats do not show. */
	public boolean isHidden()
	{
		throw new UnsupportedOperationException("#8");
	}
}
