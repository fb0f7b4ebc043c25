package device;

/** The component that a device paints on. */
public interface DevicePanel
{
	/** Whether the component has the keyboard focus. */
	boolean isFocus();

	/** The device that paints on the component. */
	DeviceAdapter getAdapter();
}
