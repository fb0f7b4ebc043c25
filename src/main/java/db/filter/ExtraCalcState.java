package db.filter;

import core.LocaleSettings;

/** Scratch state that functions keep across one calculation. */
public class ExtraCalcState
{
	final LocaleSettings m_group;

	public ExtraCalcState(LocaleSettings group)
	{
		// The locale settings are fixed at construction and hold for the whole calculation.
		m_group = group;
	}
}
