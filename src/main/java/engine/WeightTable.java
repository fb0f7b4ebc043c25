package engine;

import core.LocaleSettings;

public class WeightTable
{
	/** The weight table of the group's locale. */
	public static WeightTable getWeightTable(LocaleSettings group)
	{
		throw new UnsupportedOperationException("#14");
	}
}
