package drawing.escher;

import app.sheet.ViewEvent;
import device.DeviceAdapter;

/**
 * Holds the Adapter through which form controls reach the view that shows them.
 */
public class Persistence
{
	/** What a form control asks of the view that shows it. */
	public interface Adapter
	{
		boolean wantsUIEvents();

		int getMouseX();

		int getMouseY();

		void fireUIEvent(ViewEvent event);

		/** The device adapter of the view that shows the control. */
		DeviceAdapter getClient();
	}
	public static class Stub
	{
	}
}
