package app.gfx;

public class Bounds
{
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * Fits a width x height area into the size held by bounds, keeping its aspect ratio; the
	 * fitted size is left in bounds.
	 */
	public static void getAspectDimensions(Point bounds, int width, int height)
	{
		if ((long) bounds.x * height <= (long) bounds.y * width)
			bounds.y = (int) ((long) bounds.x * height / width);
		else
			bounds.x = (int) ((long) bounds.y * width / height);
	}
}
