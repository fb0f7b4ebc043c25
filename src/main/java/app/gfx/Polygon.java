package app.gfx;

/** A closed outline through npoints points. */
public class Polygon
{
	public int[] xpoints;
	public int[] ypoints;
	/**
	 * The arrays start null. npoints, not the arrays' length, gives the count.
	 */
	public int npoints;
}
