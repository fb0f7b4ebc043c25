package app.gfx;

/** A rectangle of whole units; left and top are inside it, right and bottom are just outside. */
public class Rect
{
	public int left;
	public int top;
	public int right;
	public int bottom;

	/**
	 * All sides start at 0, giving an empty rectangle at the origin.
	 */
	public Rect()
	{
	}

	public Rect(int left, int top, int right, int bottom)
	{
		set(left, top, right, bottom);
	}

	public void set(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void set(Bounds bounds)
	{
		set(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
	}

	public void copy(Rect rect)
	{
		set(rect.left, rect.top, rect.right, rect.bottom);
	}

	public int getWidth()
	{
		// Nothing keeps the sides in order, so this is negative when right lies left of left.
		return right - left;
	}

	public int getHeight()
	{
		return bottom - top;
	}

	/** Moves each side outwards by dx and dy; negative values shrink the rectangle. */
	public void inflate(int dx, int dy)
	{
		left -= dx;
		top -= dy;
		right += dx;
		bottom += dy;
	}

	/** Keeps only the part inside rect; returns false, leaving this rectangle empty, if none is. */
	public boolean intersect(Rect rect)
	{
		return intersectCorners(rect.left, rect.top, rect.right, rect.bottom);
	}

	/** As intersect(Rect), with the other rectangle given by its origin and size. */
	public boolean intersect(int x, int y, int width, int height)
	{
		return intersectCorners(x, y, x + width, y + height);
	}

	private boolean intersectCorners(int l, int t, int r, int b)
	{
		left = Math.max(left, l);
		top = Math.max(top, t);
		right = Math.min(right, r);
		bottom = Math.min(bottom, b);
		if (left < right && top < bottom)
			return true;
		// Collapses to zero size at the clipped top left, so width and height read 0, never
		// negative.
		right = left;
		bottom = top;
		return false;
	}

	public boolean contains(int x, int y)
	{
		// Right and bottom are exclusive: a 10 by 10 rectangle at 0 contains x 9 but not x 10.
		return x >= left && x < right && y >= top && y < bottom;
	}

	/** Whether the rectangle from (l, t) to (r, b) lies wholly inside this one. */
	public boolean contains(int l, int t, int r, int b)
	{
		return l >= left && t >= top && r <= right && b <= bottom;
	}

	public boolean contains(Rect rect)
	{
		return contains(rect.left, rect.top, rect.right, rect.bottom);
	}
}
