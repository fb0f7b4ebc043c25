package device;

/** The scrollbar of a device that shows a widget.Scrollbar. */
public abstract class DeviceScrollbar
{
	/** The scrollbar of the view that this one shows, told when the user moves this one. */
	protected widget.Scrollbar scrollbar;

	/**
	 * Kept for subclasses to tell when the user moves the bar. It may be null until this is
	 * called.
	 */
	public void setScrollbar(widget.Scrollbar scrollbar)
	{
		this.scrollbar = scrollbar;
	}

	/** Places the scrollbar, in pixels of the device. */
	public abstract void setBounds(int x, int y, int width, int height);

	/**
	 * Shows or hides the scrollbar on the device.
	 */
	public abstract void setVisible(boolean visible);

	/** Shows the position value in the range minimum to maximum, with extent of it visible. */
	public abstract void setValues(int value, int extent, int minimum, int maximum);

	/** Whether the user is dragging the thumb. */
	public abstract boolean getValueIsAdjusting();
}
