package util;

public class Numbers
{
	/** Below 0, 0 or above 0 as a is less than, equal to or greater than b. */
	public static int compare(int a, double b)
	{
		return a < b ? -1 : a > b ? 1 : 0;
	}
}
