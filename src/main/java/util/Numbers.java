package util;

public class Numbers
{
	/** Below 0, 0 or above 0 as a is less than, equal to or greater than b. */
	public static int compare(int a, double b)
	{
		// A NaN b compares as equal to every a.
		return a < b ? -1 : a > b ? 1 : 0;
	}

	public static long min(long a, long b)
	{
		return a < b ? a : b;
	}

	public static long max(long a, long b)
	{
		return a > b ? a : b;
	}

	/** value, moved into the range min..max. */
	public static int bound(int min, int value, int max)
	{
		// min must not exceed max.
		return value < min ? min : value > max ? max : value;
	}
}
