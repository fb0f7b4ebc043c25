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
		// Any edit still open stores its text before the area passes to the new textbox.
		endEdit(true);
		MFTextArea area = new MFTextArea();
		// The text goes in before the fields change, so a failure here leaves no edit open.
		area.setCheckedText(textbox.getMFText().getCharBuffer().toString());
		this.textbox = textbox;
		textArea = area;
		// setEditorBounds acts only once textArea is set, so this comes after it.
		setEditorBounds(r);
		area.requestFocus();
	}

	/** Ends the edit of the textbox, if one is edited; forced stores the text even if it is not valid. */
	public void endEdit(boolean forced)
	{
		// Any text is valid in a textbox, so forced or not the text goes back into it.
		if (textbox != null)
		{
			// textbox and textArea are set and cleared together, so textArea is set here.
			textbox.getMFText().getCharBuffer().init(textArea.getText());
			textbox = null;
			textArea = null;
		}
	}

	/** The text area of the edit, or null when no textbox is edited. */
	public MFTextArea getMFTextArea()
	{
		return textArea;
	}

	public boolean isEditing(Textbox textbox)
	{
		// The null check keeps isEditing(null) false when nothing is edited.
		return this.textbox != null && this.textbox == textbox;
	}

	/** Whether frame is the text area that a textbox is edited in. */
	public boolean isEditing(Widget frame)
	{
		// Without the textbox check, a null frame would match a null textArea.
		return textbox != null && frame == textArea;
	}

	/** Moves the text area to bounds, in pixels of the view. */
	public void setEditorBounds(Rect bounds)
	{
		if (textArea != null)
			textArea.setBounds(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
	}
}
