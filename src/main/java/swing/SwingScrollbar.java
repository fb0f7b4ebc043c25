package swing;

import java.awt.Container;

import javax.swing.JScrollBar;

/**
 * A scrollbar of a view on Swing, shown as a component of the container that hosts the view.
 */
public class SwingScrollbar extends device.DeviceScrollbar
{
	private final JScrollBar bar;
	/** Set while setValues shows the values of the model: the changes then are not the user's. */
	private boolean settingValues;
	/** Whether the user was dragging the thumb at the last change. */
	private boolean adjusting;
	/** The direction of the block that the bar is moving by, 0 for none: Swing asks for its size just before it moves. */
	private int block;
	/** Whether the last change was a block, which paged the view. */
	private boolean paged;

	public SwingScrollbar(Container host, boolean vertical)
	{
		bar = new JScrollBar(vertical ? JScrollBar.VERTICAL : JScrollBar.HORIZONTAL)
		{
			@Override
			public int getBlockIncrement(int direction)
			{
				// Swing calls this just before a block move, so the direction is known when the
				// adjustment event follows.
				block = direction;
				return super.getBlockIncrement(direction);
			}
		};
		// Hidden until the view shows it; it lies in host beside the other children.
		bar.setVisible(false);
		bar.addAdjustmentListener(e -> moved(e.getValue(), e.getValueIsAdjusting()));
		host.add(bar);
	}

	/** The user moved the bar to value; a thumb that is let go ends the drag. */
	private void moved(int value, boolean valueIsAdjusting)
	{
		// Changes before a scrollbar is attached are dropped.
		if (settingValues || scrollbar == null)
			return;
		// Example: a thumb drag sends 5, 5, then 4 when adjusting turns false, and then
		// userReleased.
		boolean released = adjusting && !valueIsAdjusting;
		adjusting = valueIsAdjusting;
		// Swing tells only where the bar is. A click in the track pages the view from where it is
		// (msg 2 or 3) and the bar then follows the view, so letting go of the click moves nothing.
		if (block != 0)
			scrollbar.userMoved(scrollbar.getValue(), block > 0 ? 2 : 3);
		else if (!released || !paged)
			scrollbar.userMoved(value, valueIsAdjusting ? 5 : 4);
		paged = block != 0;
		block = 0;
		if (released)
			scrollbar.userReleased();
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
		// bar.setValues fires adjustment events at once; without the flag they would go back to
		// the model as moves of the user.
		settingValues = true;
		try
		{
			bar.setValues(value, extent, minimum, maximum);
		}
		finally
		{
			settingValues = false;
		}
	}

	public boolean getValueIsAdjusting()
	{
		return bar.getValueIsAdjusting();
	}
}
