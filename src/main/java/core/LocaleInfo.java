package core;

public class LocaleInfo
{
	/** The locale id of the user interface. */
	public int m_lcidUI;
	public char m_ctDecimalSeparator;

	/** The index of the time format the locale prefers, with or without seconds. */
	public int getPreferredTimeFormatIndex(boolean seconds)
	{
		throw new UnsupportedOperationException("#8");
	}
}
