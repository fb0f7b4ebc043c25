package R;

import app.gfx.Rect;

import ui.MFTextArea;
import ui.Widget;

/**
 * Edits the text of a textbox on the sheet in a text area laid over it.
 */
public class TextboxEditor
{
	private final CellEditController controller;
	/** The textbox being edited, or null. */
	private Textbox textbox;
	private MFTextArea textArea;

	public TextboxEditor(CellEditController controller)
	{
		this.controller = controller;
	}

	/** Opens the text area over r, in pixels of the view, with the text of textbox. */
	public void startEdit(Textbox textbox, Rect r)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Ends the edit of the textbox, if one is edited; forced stores the text even if it is not valid. */
	public void endEdit(boolean forced)
	{
		if (textbox != null)
			throw new UnsupportedOperationException("#18");
	}

	/** The text area of the edit, or null when no textbox is edited. */
	public MFTextArea getMFTextArea()
	{
		return textArea;
	}

	public boolean isEditing(Textbox textbox)
	{
		return this.textbox != null && this.textbox == textbox;
	}

	/** Whether frame is the text area that a textbox is edited in. */
	public boolean isEditing(Widget frame)
	{
		return textbox != null && frame == textArea;
	}

	/** Moves the text area to bounds, in pixels of the view. */
	public void setEditorBounds(Rect bounds)
	{
		throw new UnsupportedOperationException("#18");
	}
}
