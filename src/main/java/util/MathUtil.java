/*
 * Static int helpers that round a double to the nearest int and pick the smaller or larger of
 * several ints.
 */
package util;

public class MathUtil
{
	/** The nearest int; halves round up. */
	public static int roundInt(double value)
	{
		// Flooring after adding 0.5 sends 2.5 to 3 and -2.5 to -2.
		return (int) Math.floor(value + 0.5);
	}

	public static int min(int a, int b)
	{
		return a < b ? a : b;
	}

	public static int min(int a, int b, int c)
	{
		return min(min(a, b), c);
	}

	public static int max(int a, int b)
	{
		return a > b ? a : b;
	}
}
