package base;

import app.core.FilterComparator;

public class ComparatorUtil
{
	/** A comparator of text by the collation of the locales; context null for the default rules. */
	public static FilterComparator getStringComparator(CompareContext context, int formatLocale, int uiLocale)
	{
		throw new UnsupportedOperationException("#14");
	}
}
