package com.mirafen;

/**
 * The context menu of the cells of a view.
 */
public class ContextMenu
{
	/** Where a context menu was asked for. */
	public static class EContext
	{
	}

	public ContextMenu(View view)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Shows the menu at x, y, in pixels of the view. */
	public void showPopupMenu(int x, int y)
	{
		throw new UnsupportedOperationException("#10");
	}
}
