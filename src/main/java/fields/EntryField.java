package fields;

import ui.TextEdit;

/**
 * A one-line text field outside the grid, such as a field of the edit bar.
 */
public class EntryField extends TextEdit
{
	/** Whether the user may type into the field. */
	public boolean isEditable()
	{
		throw new UnsupportedOperationException("#10");
	}
}
