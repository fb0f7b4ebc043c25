package core;

public class ValueFormat
{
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
}
