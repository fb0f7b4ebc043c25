package widget;

import device.DeviceAdapter;

/**
 * The range and position of a scrollbar. Subclasses read them from what the scrollbar scrolls
 * and write the position back through _setValue.
 */
public abstract class AbstractScrollbarModel
{
	/** The device of the scrollbars that show the model. */
	protected final DeviceAdapter adapter;

	protected AbstractScrollbarModel(DeviceAdapter adapter)
	{
		this.adapter = adapter;
	}

	/** The scrollbars that show the model. */
	final java.util.ArrayList<Scrollbar> scrollbars = new java.util.ArrayList<>();

	/** Tells the scrollbars that show the model to read it again. */
	public void changed()
	{
		for (Scrollbar sb : scrollbars)
			sb.update();
	}

	/** Whether the user is dragging the thumb of one of the scrollbars. */
	public boolean getValueIsAdjusting()
	{
		for (Scrollbar sb : scrollbars)
		{
			// Scrollbars not yet placed on the device have no peer and are skipped.
			if (sb.getPeer() != null && sb.getPeer().getValueIsAdjusting())
				return true;
		}
		return false;
	}

	/** While locked, changes of the scrollbars are not written back. */
	protected abstract boolean isLocked();

	public abstract int getValue();

	public abstract int getExtent();

	public abstract int getMinimum();

	public abstract int getMaximum();

	protected abstract void _setValue(int value);

	protected abstract void _setExtent(int extent);

	protected abstract void _setMinimum(int minimum);

	protected abstract void _setMaximum(int maximum);
}
