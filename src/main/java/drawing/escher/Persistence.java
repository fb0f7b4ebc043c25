package drawing.escher;

import app.sheet.ViewEvent;

public class Persistence
{
	/** What a form control asks of the view that shows it. */
	public interface Adapter
	{
		boolean wantsUIEvents();

		int getMouseX();

		int getMouseY();

		void fireUIEvent(ViewEvent event);
	}
	public static class Stub
	{
	}
}
