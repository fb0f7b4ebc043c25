package swing;

import java.awt.Container;

import javax.swing.JScrollBar;

/**
 * A scrollbar of a view on Swing, shown as a component of the container that hosts the view.
 */
public class SwingScrollbar extends device.DeviceScrollbar
{
	private final JScrollBar bar;

	public SwingScrollbar(Container host, boolean vertical)
	{
		bar = new JScrollBar(vertical ? JScrollBar.VERTICAL : JScrollBar.HORIZONTAL);
		bar.setVisible(false);
		host.add(bar);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		bar.setBounds(x, y, width, height);
	}

	public void setVisible(boolean visible)
	{
		bar.setVisible(visible);
	}

	public void setValues(int value, int extent, int minimum, int maximum)
	{
		bar.setValues(value, extent, minimum, maximum);
	}

	public boolean getValueIsAdjusting()
	{
		return bar.getValueIsAdjusting();
	}
}
