package device;

import javax.swing.text.JTextComponent;

/**
 * A text area that lies over a cell, done with a text component of the device; editor, if not
 * null, edits text of more than one font in it, and component is then its text component.
 */
public class DeviceTextArea extends ui.MFTextArea
{
	public DeviceTextArea(DeviceAdapter adapter, JTextComponent component, swing.MultiFontEditor editor)
	{
		// The superclass gets the text component that the area is done with.
		super(component);
	}
}
