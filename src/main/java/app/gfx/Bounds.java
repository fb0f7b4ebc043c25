package app.gfx;

public class Bounds
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Bounds()
	{
	}

	public Bounds(int x, int y, int width, int height)
	{
		setBounds(x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBounds(Bounds bounds)
	{
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public void set(Rect rect)
	{
		setBounds(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
	}

	public void clear()
	{
		setBounds(0, 0, 0, 0);
	}

	/** The first x to the right of the area. */
	public int right()
	{
		return x + width;
	}

	/** The first y below the area. */
	public int bottom()
	{
		return y + height;
	}

	public boolean contains(int px, int py)
	{
		// Right and bottom edges lie outside; zero or negative width or height holds no point.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** Moves each side outwards by dx and dy; negative values shrink the area. */
	public void grow(int dx, int dy)
	{
		x -= dx;
		y -= dy;
		width += 2 * dx;
		height += 2 * dy;
	}

	/**
	 * Fits a width x height area into the size held by bounds, keeping its aspect ratio; the
	 * fitted size is left in bounds. Returns the fitted size in percent of the area's.
	 */
	public static int getAspectDimensions(Point bounds, int width, int height)
	{
		// Compares the ratios by cross-multiplying in long, avoiding int overflow; width and
		// height must be nonzero.
		if ((long) bounds.x * height <= (long) bounds.y * width)
			bounds.y = (int) ((long) bounds.x * height / width);
		else
			bounds.x = (int) ((long) bounds.y * width / height);
		// E.g. bounds 200, 100 and area 400, 100 give 200, 50 and 50 percent; results truncate.
		return (int) ((long) bounds.x * 100 / width);
	}
}
