package ui;

import app.gfx.Bounds;

/**
 * What sizes an in-cell text area: the area asks it for room as its text grows.
 */
public interface EditorHost
{
	/** Widens preferred to the cells the text needs; false if the bounds stay as they were. */
	boolean sizeTextArea(Bounds preferred);
}
