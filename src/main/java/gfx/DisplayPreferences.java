package gfx;

import core.LocaleSettings;

/** What the user has chosen for the screen, such as its resolution. */
public class DisplayPreferences
{
	/** The preferences that apply to the books of group. */
	public static DisplayPreferences getPreferences(LocaleSettings group)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Dots per inch of the screen across. */
	public int getScreenResolutionX()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getScreenResolutionY()
	{
		throw new UnsupportedOperationException("#10");
	}
}
