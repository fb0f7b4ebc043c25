package gfx;

/**
 * Fixed-width upper-case hexadecimal text of colour values.
 */
public class HexUtil
{
	/**
	 * Eight digits, alpha first, e.g. 0xFF0080C0 gives FF0080C0.
	 */
	public static String toHexString8(int value)
	{
		return String.format("%08X", value);
	}

	/**
	 * The six digits of the RGB part, e.g. 0xFF0080C0 gives 0080C0.
	 */
	public static String toHexString6(int value)
	{
		// The mask drops the alpha byte first, so the result is never longer than six digits.
		return String.format("%06X", value & 0xFFFFFF);
	}
}
