package core;

import device.DeviceScrollbar;

/** Makes the components of a device that views place on it. */
public interface ComponentFactory
{
	/** A scrollbar on the device, hidden until it is placed. */
	DeviceScrollbar createScrollbar(boolean vertical);
}
