package core;

import engine.WeightTable;

public class JustifiedRun extends TextRun
{
	/**
	 * The position of the first match of pattern (from patternStart) at or after start, or -1;
	 * '*' and '?' are wildcards and '~' takes the next character as it is. The length of the
	 * match goes to matchLength[0].
	 */
	public int findWildcard(WeightTable weights, int start, TextRun pattern, int patternStart, boolean ignoreCase, boolean ignoreWidth, int[] matchLength)
	{
		throw new UnsupportedOperationException("#14");
	}
}
