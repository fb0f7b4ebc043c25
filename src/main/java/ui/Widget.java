package ui;

import java.awt.Component;

/**
 * A control that takes input on its own, such as a text field; the controller hears of its keys,
 * clicks and focus.
 */
public class Widget
{
	/** The component that shows the control on the device. */
	protected final Component component;

	protected Widget(Component component)
	{
		this.component = component;
	}

	/** The component that shows the control on the device. */
	public Component getNativeComponent()
	{
		return component;
	}

	public void requestFocus()
	{
		// This only asks for the focus within the window that has it; it does not bring the window
		// to the front.
		component.requestFocusInWindow();
	}

	public boolean isFocus()
	{
		return component.isFocusOwner();
	}
}
