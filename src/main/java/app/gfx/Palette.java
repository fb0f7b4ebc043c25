package app.gfx;

public class Palette
{
	/** The RGB value of the colour with these red, green and blue parts (0 to 255). */
	public static int RGB(int red, int green, int blue)
	{
		return (red << 16) | (green << 8) | blue;
	}

	/** The RGB value of a colour index. */
	public int getRGB(int index)
	{
		throw new UnsupportedOperationException("#13");
	}

	public void setRGB(int index, int rgb)
	{
		throw new UnsupportedOperationException("#13");
	}

	public int getRed(int index)
	{
		throw new UnsupportedOperationException("#13");
	}

	public int getGreen(int index)
	{
		throw new UnsupportedOperationException("#13");
	}

	public int getBlue(int index)
	{
		throw new UnsupportedOperationException("#13");
	}

	/**
	 * The index, from first on, of the palette colour closest to rgb.
	 */
	public int getNearestPaletteIndex(int rgb, int first)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** The red part of an RGB value 0xRRGGBB. */
	public static int getRValue(int rgb)
	{
		return (rgb >> 16) & 0xFF;
	}

	public static int getGValue(int rgb)
	{
		return (rgb >> 8) & 0xFF;
	}

	public static int getBValue(int rgb)
	{
		return rgb & 0xFF;
	}
}
