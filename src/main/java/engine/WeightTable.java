package engine;

import core.LocaleSettings;

public class WeightTable
{
	/** The weight table of the group's locale. */
	public static WeightTable getWeightTable(LocaleSettings group)
	{
		throw new UnsupportedOperationException("#14");
	}

	/** The weight of ch as the parser of entries reads it. */
	public short getParseWeight(char ch)
	{
		throw new UnsupportedOperationException("#14");
	}

	public boolean isDigit(short weight)
	{
		throw new UnsupportedOperationException("#14");
	}

	public boolean isLetterOrDigit(short weight)
	{
		throw new UnsupportedOperationException("#14");
	}
}
