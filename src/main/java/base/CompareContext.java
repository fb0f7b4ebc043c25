package base;

import core.LocaleSettings;

/** What comparing values needs: the locale settings whose collation orders text. */
public class CompareContext
{
	/**
	 * Fixed at construction, so a context always compares with the same settings.
	 */
	private final LocaleSettings group;

	public CompareContext(LocaleSettings group)
	{
		this.group = group;
	}

	public LocaleSettings getGroup()
	{
		return group;
	}
}
