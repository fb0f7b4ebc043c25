package ui;

/**
 * A control that takes input on its own, such as a text field; the controller hears of its keys,
 * clicks and focus.
 */
public class Widget
{
	public void requestFocus()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isFocus()
	{
		throw new UnsupportedOperationException("#10");
	}
}
