package app.core;

public class FilterComparator
{
	/**
	 * Prepares the pattern (its first length characters) that later compares run against, with
	 * the wildcards * ? and ~ when wildcards is set; tells whether the pattern holds a wildcard.
	 */
	public boolean preparse(char[] pattern, int length, boolean wildcards)
	{
		throw new UnsupportedOperationException("#14");
	}
}
