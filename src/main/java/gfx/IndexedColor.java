package gfx;

import app.gfx.FontIndex;

/** A colour given only by its palette index. */
public class IndexedColor extends FontIndex
{
	public IndexedColor(int index)
	{
		// The palette index is passed on unchanged; this class adds no state.
		super(index);
	}
}
