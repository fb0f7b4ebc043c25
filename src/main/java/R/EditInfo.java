package R;

import ui.MFTextArea;

/**
 * What a view is editing now: a cell, or the text of a textbox on the sheet.
 */
public abstract class EditInfo
{
	/** Whether the edit is of a cell rather than of a textbox. */
	public abstract boolean isCellEdit();

	/** The text area that the text is edited in, or null. */
	public abstract MFTextArea getMFTextArea();
}
