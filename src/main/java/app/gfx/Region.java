/*
 * The region is built only through add and subtract, and callers read its pieces by index through
 * getNrRects and getRect. add cuts the new rectangle against each held one and appends only the
 * uncovered parts. subtract splits every held rectangle around the removed one. Both re-sort the
 * whole list after each change.
 */
package app.gfx;

import java.util.ArrayList;

/**
 * An area made of rectangles that do not overlap, kept in order of their top and then their
 * left edge.
 */
public class Region
{
	private final ArrayList<Rect> rects = new ArrayList<>();

	/** Adds the rectangle: only the parts that the region does not cover yet are added. */
	public void add(int left, int top, int right, int bottom)
	{
		ArrayList<Rect> pieces = new ArrayList<>();
		// An empty or inverted rectangle leaves pieces empty, so nothing is added.
		if (left < right && top < bottom)
			pieces.add(newRect(left, top, right, bottom));
		for (Rect r : rects)
		{
			ArrayList<Rect> rest = new ArrayList<>();
			for (Rect p : pieces)
			{
				// A piece that misses r is kept whole; shared edges count as a miss, since right
				// and bottom lie just outside.
				if (p.right <= r.left || r.right <= p.left || p.bottom <= r.top || r.bottom <= p.top)
				{
					rest.add(p);
					continue;
				}
				int midTop = Math.max(p.top, r.top);
				int midBottom = Math.min(p.bottom, r.bottom);
				// An overlapping piece splits into at most four parts: full-width bands above and
				// below r, then left and right strips over only the rows both share. For example,
				// piece (0,0,10,10) against r (5,5,20,20) gives (0,0,10,5) and (0,5,5,10).
				if (p.top < r.top)
					rest.add(newRect(p.left, p.top, p.right, r.top));
				if (r.bottom < p.bottom)
					rest.add(newRect(p.left, r.bottom, p.right, p.bottom));
				if (p.left < r.left)
					rest.add(newRect(p.left, midTop, r.left, midBottom));
				if (r.right < p.right)
					rest.add(newRect(r.right, midTop, p.right, midBottom));
			}
			// Later held rectangles cut what earlier ones left, so no final piece overlaps any of
			// them.
			pieces = rest;
		}
		rects.addAll(pieces);
		// Sorting after every change keeps getRect indices in order, but an index read before a
		// change may point to another rectangle after it.
		rects.sort((a, b) -> a.top != b.top ? Integer.compare(a.top, b.top) : Integer.compare(a.left, b.left));
	}

	public void add(Rect rect)
	{
		add(rect.left, rect.top, rect.right, rect.bottom);
	}

	/** Makes the region the one rectangle. */
	public void setRectRgn(int left, int top, int right, int bottom)
	{
		rects.clear();
		add(left, top, right, bottom);
	}

	public void setRectRgn(Rect rect)
	{
		setRectRgn(rect.left, rect.top, rect.right, rect.bottom);
	}

	/** Takes the rectangle out of the region. */
	public void subtract(int left, int top, int right, int bottom)
	{
		ArrayList<Rect> rest = new ArrayList<>();
		for (Rect p : rects)
		{
			// The same split as in add, here with the removed rectangle in the role of r.
			if (p.right <= left || right <= p.left || p.bottom <= top || bottom <= p.top)
			{
				rest.add(p);
				continue;
			}
			int midTop = Math.max(p.top, top);
			int midBottom = Math.min(p.bottom, bottom);
			if (p.top < top)
				rest.add(newRect(p.left, p.top, p.right, top));
			if (bottom < p.bottom)
				rest.add(newRect(p.left, bottom, p.right, p.bottom));
			if (p.left < left)
				rest.add(newRect(p.left, midTop, left, midBottom));
			if (right < p.right)
				rest.add(newRect(right, midTop, p.right, midBottom));
		}
		rects.clear();
		rects.addAll(rest);
		rects.sort((a, b) -> a.top != b.top ? Integer.compare(a.top, b.top) : Integer.compare(a.left, b.left));
	}

	public void subtract(Rect rect)
	{
		subtract(rect.left, rect.top, rect.right, rect.bottom);
	}

	public int getNrRects()
	{
		return rects.size();
	}

	public Rect getRect(int index)
	{
		return rects.get(index);
	}

	/** Sets box to the smallest rectangle around the region; an empty region gives all zeros. */
	public void getRgnBox(Rect box)
	{
		box.left = box.top = box.right = box.bottom = 0;
		for (int i = 0; i < rects.size(); i++)
		{
			Rect r = rects.get(i);
			// Copying the first rectangle instead of widening the zeros keeps the origin out of
			// the box of a region away from it.
			if (i == 0)
			{
				box.left = r.left;
				box.top = r.top;
				box.right = r.right;
				box.bottom = r.bottom;
			}
			else
			{
				box.left = Math.min(box.left, r.left);
				box.top = Math.min(box.top, r.top);
				box.right = Math.max(box.right, r.right);
				box.bottom = Math.max(box.bottom, r.bottom);
			}
		}
	}

	private static Rect newRect(int left, int top, int right, int bottom)
	{
		Rect r = new Rect();
		r.left = left;
		r.top = top;
		r.right = right;
		r.bottom = bottom;
		return r;
	}
}
