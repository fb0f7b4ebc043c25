package app.gfx;

/** A rectangle in long coordinates; left and top are inside it, right and bottom are just outside. */
public class RectD
{
	public long left;
	public long top;
	public long right;
	public long bottom;

	public void set(long left, long top, long right, long bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void set(Bounds bounds)
	{
		set(bounds.x, bounds.y, (long) bounds.x + bounds.width, (long) bounds.y + bounds.height);
	}

	public long getWidth()
	{
		return right - left;
	}

	public long getHeight()
	{
		return bottom - top;
	}
}
