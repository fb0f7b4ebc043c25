package gfx;

import core.LocaleSettings;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/** What the user has chosen for the screen, such as its resolution. */
public class DisplayPreferences
{
	/** The screen of this machine; every group shows on it. */
	private static final DisplayPreferences SCREEN = new DisplayPreferences();

	/** Dots per inch of the screen; 96 where there is no screen, as headless. */
	private final int resolution = GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();

	/** The preferences that apply to the books of group. */
	public static DisplayPreferences getPreferences(LocaleSettings group)
	{
		// Every group gets this one instance, so the resolution is read once, when the class
		// loads.
		return SCREEN;
	}

	/** Dots per inch of the screen across. */
	public int getScreenResolutionX()
	{
		return resolution;
	}

	/**
	 * Dots per inch down, the same value as across, as only one resolution is kept.
	 */
	public int getScreenResolutionY()
	{
		return resolution;
	}
}
