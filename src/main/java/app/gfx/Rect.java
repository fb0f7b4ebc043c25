package app.gfx;

/** A rectangle of whole units; left and top are inside it, right and bottom are just outside. */
public class Rect
{
	public int left;
	public int top;
	public int right;
	public int bottom;

	public boolean contains(int x, int y)
	{
		return x >= left && x < right && y >= top && y < bottom;
	}
}
