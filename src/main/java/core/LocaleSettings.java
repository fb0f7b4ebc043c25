package core;

public class LocaleSettings
{
	/** The locale info of the group for number and formula text. */
	public LocaleInfo getBasicLocaleInfo()
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The locale info of the group with the given option bits. */
	public LocaleInfo getBasicLocaleInfo(int flags)
	{
		throw new UnsupportedOperationException("#8");
	}
}
