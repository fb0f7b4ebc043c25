package app.gfx;

/** A line from (x1, y1) to (x2, y2). */
public class Segment
{
	/**
	 * Nothing orders the ends, so x1 may exceed x2.
	 */
	public int x1;
	public int y1;
	public int x2;
	public int y2;
}
