package app.gfx;

/** A point in long coordinates. */
public class PointInt
{
	/**
	 * Both coordinates start at 0; no constructor sets them.
	 */
	public long x;
	public long y;
}
