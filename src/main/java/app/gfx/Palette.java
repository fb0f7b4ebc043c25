package app.gfx;

public class Palette
{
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
}
