package base;

/**
 * Tests on strings.
 */
public class StringUtil
{
	/** True for null and for "", and with bTrim also for a string of spaces only. */
	public static boolean isNullOrEmpty(String s, boolean bTrim)
	{
		// trim removes every character up to U+0020, tabs and line breaks included.
		return s == null || (bTrim ? s.trim() : s).length() == 0;
	}

	public static boolean isNotNullOrEmpty(String s, boolean bTrim)
	{
		return !isNullOrEmpty(s, bTrim);
	}
}
