package fields;

import javax.swing.text.JTextComponent;

import ui.TextEdit;

/**
 * A one-line text field outside the grid, such as a field of the edit bar.
 */
public class EntryField extends TextEdit
{
	/**
	 * Editability is read from the given component on each call, not copied here.
	 */
	public EntryField(JTextComponent text)
	{
		super(text);
	}

	/** Whether the user may type into the field. */
	public boolean isEditable()
	{
		return getTextComponent().isEditable();
	}
}
