package app.gfx;

/** A width and a height. */
public class Extent
{
	/**
	 * A plain holder; cx and cy are read and written directly.
	 */
	public int cx;
	public int cy;
}
