/*
 * Returns the basic locale information that the given locale settings hold, by asking the settings
 * themselves.
 */
package BI;

public class LocaleUtil
{
	public static core.LocaleInfo getBasicLocaleInfo(core.LocaleSettings group)
	{
		return group.getBasicLocaleInfo();
	}
}
