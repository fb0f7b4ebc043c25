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

	/** Tells the scrollbars that show the model to read it again. */
	public void changed()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the user is dragging the thumb. */
	public boolean getValueIsAdjusting()
	{
		throw new UnsupportedOperationException("#10");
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
