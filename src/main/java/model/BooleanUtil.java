/*
 * Turns a boolean into an int: true gives 1, false gives 0.
 */
package model;

public class BooleanUtil
{
	public static int b2i(boolean b)
	{
		return b ? 1 : 0;
	}
}
