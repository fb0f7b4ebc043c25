package device;

import M.ClientController;
import R.ComboBox;
import R.Popup;
import client.ViewBase;
import core.LocaleSettings;

/**
 * One device shows one view and takes the input for its controller. init must run before getGroup,
 * getUILocale or createTextLayout, since each of them reads the view.
 */
public abstract class DeviceAdapter
{
	/** Opens the list of the items of a combo box, under its button, as the device shows popups. */
	public abstract Popup createComboBoxPopup(ComboBox.View view);

	/** The view that the device shows and the controller that its input goes to. */
	private ViewBase view;
	private ClientController controller;

	/** Binds the adapter to the view it shows and the controller its input goes to. */
	public void init(ViewBase view, ClientController controller)
	{
		// Both fields stay null until init, so getView and getController return null before it.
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

	/** Paints now the parts of the device that were marked for repainting, where this thread may paint. */
	public abstract void paintInvalid();

	/** The locale settings that the device shows text with: those of the model of its view. */
	public LocaleSettings getGroup()
	{
		// Before init the view is null, so this throws a NullPointerException.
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
		// A view that is not a RichText always repaints once bound; only a RichText can hold
		// painting back.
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
		// Every device returns the same static adapter; it is not held per instance.
		return shared.ClipboardSupport.s_clipboardAdapter;
	}

	/** Tells the device that a child window of the view has become active. */
	public abstract void childIsActive();

	/** The listeners to the actions of the user that the view leaves to the program. */
	private final java.util.ArrayList<ui.UIListener> uiListeners = new java.util.ArrayList<>();

	/**
	 * Listeners are kept in the order they were added, and one added twice is called twice.
	 * fireUIEvent calls the last one added first.
	 */
	public void addUIListener(ui.UIListener listener)
	{
		uiListeners.add(listener);
	}

	public void removeUIListener(ui.UIListener listener)
	{
		// Removes only the first occurrence, so a listener that was added twice stays registered
		// once.
		uiListeners.remove(listener);
	}

	/** Tells the UI listeners of evt, the newest first, until one consumes it; true if one did. */
	public boolean fireUIEvent(app.sheet.ViewEvent evt)
	{
		// An event that arrives already consumed reaches no listener and returns true.
		for (int i = uiListeners.size() - 1; i >= 0 && !evt.isConsumed(); i--)
			uiListeners.get(i).actionPerformed(evt);
		return evt.isConsumed();
	}

	/**
	 * Shows the message in a dialog; the bits of style name its buttons (1 OK, 2 Cancel, 4 Yes,
	 * 8 No) and its icon. Returns the bit of the button pressed.
	 */
	public abstract int messageBox(String message, String caption, short style);

	/** The Windows locale id of the language of the user interface. */
	public int getUILocale()
	{
		return getGroup().getUILocale();
	}

	/**
	 * Lets the user edit text in a dialog titled title, with the text selected from selStart to
	 * selEnd; null if the dialog was cancelled.
	 */
	public abstract String editText(String title, String text, int rows, int columns, int selStart, int selEnd);

	/** Whether the device has the keyboard focus. */
	public abstract boolean isFocus();

	/**
	 * The last input event as the device saw it: where the mouse was and where its button last
	 * went down, in pixels of the device; the modifier keys and the button as the bits and numbers
	 * of java.awt.event.InputEvent; the clicks counted and whether it asks for a context menu.
	 */
	protected int mouseX, mouseY, downX, downY, modifiers, button, clickCount;
	/**
	 * Subclasses fill these from each input event; the getters here only read them.
	 */
	protected boolean popupTrigger;

	/** Where the mouse was at the last mouse event, in pixels of the device. */
	public int getMouseX()
	{
		return mouseX;
	}

	/**
	 * The vertical counterpart of getMouseX.
	 */
	public int getMouseY()
	{
		return mouseY;
	}

	/** The modifier keys held at the last input event, as the extended modifiers of InputEvent. */
	public int getModifiers()
	{
		return modifiers;
	}

	/** The button of the last mouse event: 1 left, 2 middle, 3 right. */
	public int getButton()
	{
		return button;
	}

	/** The clicks counted at the last press: 2 for a double click. */
	public int getClickCount()
	{
		return clickCount;
	}

	/**
	 * Whether the last mouse event asks for a context menu, as the device reported it.
	 */
	public boolean isPopupTrigger()
	{
		return popupTrigger;
	}

	/** Whether the mouse is still where its button went down. */
	public boolean isClick()
	{
		// The positions must be exactly equal, so a move of a single pixel between press and
		// release already makes this false.
		return mouseX == downX && mouseY == downY;
	}

	/** Routes the keys, clicks and focus of edit to the controller of the device. */
	public abstract void addListeners(ui.TextEdit edit);

	/**
	 * Undoes addListeners for edit.
	 */
	public abstract void removeListeners(ui.TextEdit edit);

	/** Whether the device is on the screen. */
	public abstract boolean isShowing();

	/** Puts component on the device, over what the device paints and over the components put there before. */
	public abstract void add(java.awt.Component component);

	/**
	 * Takes back a component that was put on the device by add.
	 */
	public abstract void remove(java.awt.Component component);

	/** Lays out the components on the device again. */
	public abstract void validate();

	/** Asks for the keyboard focus for the device. */
	public abstract void requestFocus();

	/** A context for drawing on the device outside a paint, or null when it cannot be drawn on; give it back through release. */
	public abstract app.gfx.DeviceContext getDC();

	/**
	 * Gives back a context that getDC returned.
	 */
	public abstract void release(app.gfx.DeviceContext dc);

	/** The size of the device in pixels. */
	public abstract int getWidth();

	/**
	 * The height in pixels, as getWidth gives the width.
	 */
	public abstract int getHeight();
}
