package core;

import client.ViewBase;

/**
 * The view of an edit bar: the field that shows and edits the content of the active cell above
 * the sheet.
 */
public abstract class EditBarView extends ViewBase
{
	/** Marks the part x, y, width, height of the bar, in its pixels, for repainting. */
	public void invalidate(int x, int y, int width, int height)
	{
		throw new UnsupportedOperationException("#10");
	}
}
