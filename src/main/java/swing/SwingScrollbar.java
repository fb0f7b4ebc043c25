package swing;

import java.awt.Container;

/**
 * A scrollbar of a view on Swing, shown as a component of the container that hosts the view.
 */
public class SwingScrollbar extends device.DeviceScrollbar
{
	public SwingScrollbar(Container host, boolean vertical)
	{
		throw new UnsupportedOperationException("#10");
	}
}
