package device;

import app.event.ActionTypes;
import app.gfx.Rect;

/** An action of the user on a view that the device passes on to the UI listeners. */
public class DeviceEvent extends app.sheet.ViewEvent
{
	/**
	 * Passes every argument on unchanged and adds no state of its own.
	 */
	public DeviceEvent(Object source, ActionTypes.EAction action, ActionTypes.EContext context, int x, int y, Rect bounds)
	{
		super(source, action, context, x, y, bounds);
	}
}
