package device;

import M.ClientController;
import R.ComboBox;
import R.Popup;
import client.ViewBase;
import core.LocaleSettings;

public abstract class DeviceAdapter
{
	public Popup createComboBoxPopup(ComboBox.View view)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The view that the device shows and the controller that its input goes to. */
	private ViewBase view;
	private ClientController controller;

	/** Binds the adapter to the view it shows and the controller its input goes to. */
	public void init(ViewBase view, ClientController controller)
	{
		this.view = view;
		this.controller = controller;
	}

	/** The controller that the input on the device goes to. */
	public ClientController getController()
	{
		return controller;
	}

	/** Marks the whole device for repainting. */
	public abstract void invalidate();

	/** Marks an area of the device, in pixels, for repainting. */
	public abstract void invalidate(int x, int y, int width, int height);

	/** The locale settings that the device shows text with: those of the model of its view. */
	public LocaleSettings getGroup()
	{
		return view.getModel().getGroup();
	}

	/** The view that the device shows. */
	public ViewBase getView()
	{
		return view;
	}

	/** Whether the device repaints now: it shows a view, and that view is not holding painting back. */
	public boolean isRepaint()
	{
		return view != null && (!(view instanceof ui.RichText) || ((ui.RichText) view).isRepaint());
	}

	/** The layout rules for text on the device, such as its reading order. */
	public app.gfx.TextLayout createTextLayout()
	{
		return app.gfx.TextLayout.getTextLayoutInfo(getGroup());
	}

	/** The system clipboard as the device reaches it, or null. */
	public ui.ClipboardAdapter getClipboardAdapter()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Tells the device that a child window of the view has become active. */
	public void childIsActive()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The listeners to the actions of the user that the view leaves to the program. */
	private final java.util.ArrayList<ui.UIListener> uiListeners = new java.util.ArrayList<>();

	public void addUIListener(ui.UIListener listener)
	{
		uiListeners.add(listener);
	}

	public void removeUIListener(ui.UIListener listener)
	{
		uiListeners.remove(listener);
	}

	/** Shows the message in a dialog; style names its buttons and icon. Returns the button pressed. */
	public int messageBox(String message, String caption, short style)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The Windows locale id of the language of the user interface. */
	public int getUILocale()
	{
		return getGroup().getUILocale();
	}

	/**
	 * Lets the user edit text in a dialog titled title, with the text selected from selStart to
	 * selEnd; null if the dialog was cancelled.
	 */
	public String editText(String title, String text, int rows, int columns, int selStart, int selEnd)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the device has the keyboard focus. */
	public abstract boolean isFocus();

	/** Where the mouse was at the last mouse event, in pixels of the device. */
	public int getMouseX()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getMouseY()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Routes the keys and focus of edit to the controller of the device. */
	public void addListeners(ui.TextEdit edit)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void removeListeners(ui.TextEdit edit)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the device is on the screen. */
	public abstract boolean isShowing();

	/** A context for drawing on the device outside a paint, or null when it cannot be drawn on; give it back through release. */
	public abstract app.gfx.DeviceContext getDC();

	public abstract void release(app.gfx.DeviceContext dc);

	/** The size of the device in pixels. */
	public abstract int getWidth();

	public abstract int getHeight();
}
