package com.mirafen;

/**
 * The menu of an autofilter button: sorting and the choices of the filter of the column.
 */
public class AutoFilterPopupMenu
{
	public AutoFilterPopupMenu(View view, AutoFilter filter)
	{
		throw new UnsupportedOperationException("#14");
	}

	/** Shows the menu at x, y, in pixels of the view. */
	public void showPopupMenu(int x, int y)
	{
		throw new UnsupportedOperationException("#14");
	}
}
