package base;

import app.core.FilterComparator;
import core.LocaleSettings;
import engine.WeightTable;

public class ComparatorUtil
{
	/**
	 * A comparator of text by the collation of the context's locale, or with no context by that of
	 * formatLocale (a Windows locale id); the language of the user interface, uiLocale, does not
	 * change how texts order.
	 */
	public static FilterComparator getStringComparator(CompareContext context, int formatLocale, int uiLocale)
	{
		// With a context, formatLocale is not read; the context's group alone picks the collation.
		WeightTable weights = context != null ? WeightTable.getWeightTable(context.getGroup()) : WeightTable.forLocale(LocaleSettings.getLocale(formatLocale));
		return new FilterComparator(weights);
	}
}
