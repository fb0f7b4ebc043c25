package app.gfx;

public class Palette
{
	/** The RGB value of a colour index. */
	public int getRGB(int index)
	{
		throw new UnsupportedOperationException("#13");
	}
}
