package R;

/** The open list of a drop-down control. */
public class Popup
{
	/** Moves the highlight to item; select is the action that ComboBox.selChanged was given. */
	public void setSelection(int item, int select)
	{
		throw new UnsupportedOperationException("#10");
	}
}
