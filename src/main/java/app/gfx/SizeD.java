package app.gfx;

/** A width and a height. */
public class SizeD
{
	/**
	 * Sizes are doubles, unlike Rect; both start at 0.
	 */
	public double cx;
	public double cy;
}
