package ui;

import app.sheet.ViewEvent;

/**
 * Hears of the actions of the user on a view that the view leaves to the program, such as a
 * right click on the cells.
 */
public interface UIListener
{
	/**
	 * Called with the action of the user on the view.
	 */
	void actionPerformed(ViewEvent evt);
}
