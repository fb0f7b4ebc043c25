package swing;

import app.gfx.DeviceContext;
import app.gfx.Rect;
import device.DevicePanel;
import render.ImageDeviceContext;
import ui.RichText;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JOptionPane;

import javax.swing.SwingUtilities;

/**
 * The device of a view on Swing: it paints the view into the container that hosts it and passes
 * the container's input on to the controller.
 */
public abstract class AreaSet extends device.DeviceAdapter
{
	/** The container that the device paints on. */
	protected Container host;
	/** Whether text is drawn antialiased. */
	public boolean m_bTextAntialiasing;
	/**
	 * Once destroy sets it, input and focus no longer reach the controller, though the mouse is
	 * still tracked.
	 */
	private boolean destroyed;

	/** Puts the device on host, whose mouse, wheel, keys and focus go to the controller from then on. */
	public void setContainer(Container host)
	{
		// The same host again would register every listener a second time, and each event would
		// reach the controller twice.
		if (this.host == host)
			return;
		// The old host stops passing input on before the new one starts; host must not be null.
		if (this.host != null)
		{
			this.host.removeMouseListener(input);
			this.host.removeMouseMotionListener(input);
			this.host.removeMouseWheelListener(input);
			this.host.removeKeyListener(input);
			this.host.removeFocusListener(input);
		}
		this.host = host;
		host.addMouseListener(input);
		host.addMouseMotionListener(input);
		host.addMouseWheelListener(input);
		host.addKeyListener(input);
		host.addFocusListener(input);
		// Tab moves the active cell instead of the focus.
		host.setFocusTraversalKeysEnabled(false);
	}

	/** Takes the state of evt as that of the last input event. */
	private void track(InputEvent evt)
	{
		// Tracked before dispatch checks the controller, so the mouse position stays current even
		// with no controller.
		modifiers = evt.getModifiersEx();
		if (evt instanceof MouseEvent)
		{
			MouseEvent mouse = (MouseEvent) evt;
			mouseX = mouse.getX();
			mouseY = mouse.getY();
			popupTrigger = mouse.isPopupTrigger();
			// Press position, button and click count change only on a press, so a drag keeps those
			// of the press that began it.
			if (evt.getID() == MouseEvent.MOUSE_PRESSED)
			{
				downX = mouseX;
				downY = mouseY;
				button = mouse.getButton();
				clickCount = mouse.getClickCount();
			}
		}
	}

	/** What the controller does with the input of the view itself (source null) or of one of its text edits. */
	private interface Input
	{
		/** Hands the event to the controller, holding the lock; true if it was used. */
		boolean handle(M.ClientController controller);
	}

	/** Hands evt to the controller under the lock, and consumes it if the controller used it. */
	private void dispatch(InputEvent evt, Input input)
	{
		track(evt);
		M.ClientController controller = getController();
		if (controller == null || destroyed)
			return;
		getLock();
		try
		{
			// Unused events stay unconsumed, so other listeners of the container still act on
			// them.
			if (input.handle(controller))
				evt.consume();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The listener to the input on the container. */
	private final InputListener input = new InputListener(null);

	/** The listeners to the input on the text edits, by edit. */
	private final java.util.Map<ui.TextEdit, InputListener> editListeners = new java.util.HashMap<>();

	/** Passes the input on the container, or on the component of edit, to the controller. */
	private class InputListener implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, FocusListener
	{
		private final ui.TextEdit edit;

		InputListener(ui.TextEdit edit)
		{
			this.edit = edit;
		}

		public void mousePressed(MouseEvent e)
		{
			// Only a press on the view itself takes the focus to the host; an edit keeps its own.
			if (edit == null)
				host.requestFocusInWindow();
			dispatch(e, c -> c.mouseDown(edit, e.getX(), e.getY()));
		}

		public void mouseDragged(MouseEvent e)
		{
			// Only the view drags and releases; the edits have no motion listener and handle their
			// own releases.
			if (edit == null)
				dispatch(e, c -> {
					c.mouseDragged();
					return true;
				});
		}

		public void mouseReleased(MouseEvent e)
		{
			if (edit == null)
				dispatch(e, c -> {
					c.mouseUp();
					return true;
				});
		}

		public void mouseMoved(MouseEvent e)
		{
			track(e);
		}

		public void mouseClicked(MouseEvent e)
		{
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseExited(MouseEvent e)
		{
		}

		/** A notch of the wheel away from the user scrolls up; the controller counts in 120ths of a notch. */
		public void mouseWheelMoved(MouseWheelEvent e)
		{
			dispatch(e, c -> {
				// One notch toward the user has a rotation of 1 and gives -120; away gives +120.
				// The last argument is the lines per notch.
				c.scrollWheel(-e.getWheelRotation() * 120, 120, e.getScrollAmount());
				return true;
			});
		}

		public void keyPressed(KeyEvent e)
		{
			dispatch(e, c -> c.keyPressed(edit, e.getKeyCode()));
		}

		public void keyTyped(KeyEvent e)
		{
			dispatch(e, c -> c.keyTyped(edit, e.getKeyChar()));
		}

		public void keyReleased(KeyEvent e)
		{
		}

		public void focusGained(FocusEvent e)
		{
			// As dispatch, but the focus event is neither tracked nor consumed.
			M.ClientController controller = getController();
			if (controller == null || destroyed)
				return;
			getLock();
			try
			{
				controller.focusGained(edit);
			}
			finally
			{
				releaseLock();
			}
		}

		public void focusLost(FocusEvent e)
		{
		}
	}

	/** Routes the keys, clicks and focus of edit to the controller of the device. */
	public void addListeners(ui.TextEdit edit)
	{
		InputListener listener = new InputListener(edit);
		editListeners.put(edit, listener);
		java.awt.Component component = edit.getNativeComponent();
		component.addMouseListener(listener);
		component.addKeyListener(listener);
		component.addFocusListener(listener);
		// Tab and Shift+Tab reach keyPressed instead of moving the focus out of the edit.
		component.setFocusTraversalKeysEnabled(false);
	}

	public void removeListeners(ui.TextEdit edit)
	{
		// An edit that was never added, or was already removed, is left as it is.
		InputListener listener = editListeners.remove(edit);
		if (listener != null)
		{
			java.awt.Component component = edit.getNativeComponent();
			component.removeMouseListener(listener);
			component.removeKeyListener(listener);
			component.removeFocusListener(listener);
		}
	}

	/** The edit of the device that has the focus, or null. */
	private ui.TextEdit focusedEdit()
	{
		// If more than one edit reports the focus, HashMap order decides which one is returned.
		for (ui.TextEdit edit : editListeners.keySet())
		{
			if (edit.isFocus())
				return edit;
		}
		return null;
	}

	/** Puts component over what the device paints and over the components put there before. */
	public void add(java.awt.Component component)
	{
		// Index 0 is the top of the z-order, so the newest component is painted over the older
		// ones.
		host.add(component, 0);
		// The host lays out no children, so the component is laid out and painted here.
		component.validate();
		component.repaint();
	}

	public void remove(java.awt.Component component)
	{
		host.remove(component);
	}

	public void validate()
	{
		host.validate();
	}

	public void requestFocus()
	{
		host.requestFocusInWindow();
	}

	/** A child window of the view is active: a drag on the view ends, and the view shows it lost the input. */
	public void childIsActive()
	{
		// Ends a drag in progress, so no drag stays open while the child window has the input.
		if (getController() != null)
			getController().mouseUp();
		host.repaint();
	}

	/**
	 * Shows the message in a dialog over the container; the bits of style name its buttons (1 OK,
	 * 2 Cancel, 4 Yes, 8 No) and 512 the icon of an error. Returns the bit of the button pressed,
	 * Cancel, else No, else OK when the dialog is closed.
	 */
	public int messageBox(String message, String caption, short style)
	{
		java.util.ArrayList<String> names = new java.util.ArrayList<>();
		java.util.ArrayList<Integer> bits = new java.util.ArrayList<>();
		String[] labels = { "OK", "Cancel", "Yes", "No" };
		// Buttons are laid out Yes, No, OK, Cancel whatever the order of the bits, and the first
		// is the default. Example: style 12 shows Yes and No, and closing the dialog returns 8.
		for (int bit : new int[] { 4, 8, 1, 2 })
		{
			if ((style & bit) != 0)
			{
				// The bits 1, 2, 4 and 8 have 0 to 3 trailing zeros, the index of their label.
				names.add(labels[Integer.numberOfTrailingZeros(bit)]);
				bits.add(bit);
			}
		}
		// A style with no button bit, such as 512 alone, still shows OK and returns 1.
		if (names.isEmpty())
		{
			names.add(labels[0]);
			bits.add(1);
		}
		int type = (style & 512) != 0 ? JOptionPane.ERROR_MESSAGE : (style & 4) != 0 ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
		int chosen = JOptionPane.showOptionDialog(host, message, caption, JOptionPane.DEFAULT_OPTION, type, null, names.toArray(), names.get(0));
		// showOptionDialog gives -1 when the dialog is closed without a button.
		if (chosen >= 0)
			return bits.get(chosen);
		return (style & 2) != 0 ? 2 : (style & 8) != 0 ? 8 : 1;
	}

	public Container getContainer()
	{
		return host;
	}

	/** Takes the lock of the books shown, which painting and editing hold. */
	public void getLock()
	{
		getGroup().getLock();
	}

	public void releaseLock()
	{
		getGroup().releaseLock();
	}

	/** Frees the view and what the device holds. */
	public void destroy()
	{
		destroyed = true;
		getView().destroy();
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	/** Lays out the view and the components on it for the size of the container. */
	public void doLayout()
	{
		if (getView() instanceof RichText)
		{
			getLock();
			try
			{
				((RichText) getView()).onResize();
			}
			finally
			{
				releaseLock();
			}
		}
	}

	/** Paints the view on g. */
	public void paint(Graphics g)
	{
		Rectangle clip = clipOf(g);
		DeviceContext dc = getDC(g);
		try
		{
			getView().paint(dc, clip.x, clip.y, clip.width, clip.height);
		}
		finally
		{
			// The copy of g is disposed even if the view throws.
			release(dc);
		}
	}

	/**
	 * Paints the selection after the components that lie on the view: the overlays, such as the
	 * drawing layer with its selected shapes, but not over the components, such as an open list.
	 */
	public void paintSelections(Graphics g)
	{
		if (getView() instanceof RichText)
		{
			Rectangle clip = clipOf(g);
			// The free part is the clip less the bounds of every child, so overlays never cover an
			// open list or edit.
			java.awt.geom.Area free = new java.awt.geom.Area(clip);
			for (java.awt.Component component : host.getComponents())
				free.subtract(new java.awt.geom.Area(component.getBounds()));
			Graphics2D beside = (Graphics2D) g.create();
			beside.clip(free);
			// The device context draws on its own copy of beside, clip included, so beside can be
			// disposed at once.
			DeviceContext dc = getDC(beside);
			beside.dispose();
			try
			{
				((RichText) getView()).paintOverlays(dc, null, new Rect(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height));
			}
			finally
			{
				release(dc);
			}
		}
	}

	/** The part of the container that g paints, all of it when g does not clip. */
	private Rectangle clipOf(Graphics g)
	{
		Rectangle clip = g.getClipBounds();
		return clip != null ? clip : new Rectangle(0, 0, host.getWidth(), host.getHeight());
	}

	/** The tooltip for where the mouse last was. */
	public String getToolTipText()
	{
		// A made-up move event at the last tracked mouse position, with no modifiers.
		return getToolTipText(new MouseEvent(host, MouseEvent.MOUSE_MOVED, 0, 0, mouseX, mouseY, 0, false));
	}

	/** The tooltip for the place of evt, such as the target of a hyperlink. */
	public String getToolTipText(MouseEvent evt)
	{
		if (!(getView() instanceof R.SheetView2))
			return null;
		R.SheetView2 view = (R.SheetView2) getView();
		getLock();
		try
		{
			int x = evt.getX();
			int y = evt.getY();
			// A negative pane means the point lies in none of the panes, so there is no tooltip.
			return view.getPane(x, y) >= 0 && view.isHyperlink(x, y) ? view.getHyperlinkToolTipText() : null;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Selects the text from ipa to ipb of line line in the text area being edited. */
	public void setSelLine(int line, int ipa, int ipb)
	{
		ui.TextEdit edit = focusedEdit();
		if (edit == null)
			return;
		String text = edit.getText();
		int start = 0;
		for (int i = 0; i < line && start >= 0; i++)
		{
			start = text.indexOf('\n', start);
			if (start >= 0)
				start++;
		}
		// With fewer lines than line, start ends at -1 and nothing is selected.
		if (start >= 0)
			edit.select(Math.min(start + ipa, text.length()), Math.min(start + ipb, text.length()));
	}

	/** Whether this thread may open dialogs: only the event dispatch thread may. */
	protected boolean checkSafeThread()
	{
		return SwingUtilities.isEventDispatchThread();
	}

	/** Shows dialog and returns when it is closed. */
	protected void doModal(Dialog dialog)
	{
		dialog.setModal(true);
		dialog.setVisible(true);
	}
	/** A device context that draws on g; give it back through release. */
	public DeviceContext getDC(Graphics g)
	{
		// A null g, as getGraphics gives for a host that is not displayable, gives no context.
		if (g == null)
			return null;
		ImageDeviceContext dc = new ImageDeviceContext();
		// The context gets its own copy of g, which release disposes; the caller still owns g.
		dc.init(null, g.create(), this, false, getGroup());
		dc.setTextRotate(true);
		// The setting is read for each context, so a change shows from the next paint on.
		if (m_bTextAntialiasing)
			((Graphics2D) dc.getGraphics()).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return dc;
	}

	public DeviceContext getDC()
	{
		Graphics g = host.getGraphics();
		if (g == null)
			return null;
		try
		{
			return getDC(g);
		}
		finally
		{
			// Disposing g leaves the context's copy usable.
			g.dispose();
		}
	}

	public boolean isShowing()
	{
		return host.isShowing();
	}

	public void release(DeviceContext dc)
	{
		((Graphics) dc.getGraphics()).dispose();
		// Every context from getDC must come back here, or its copy of the graphics stays
		// undisposed.
		dc.dispose();
	}

	public void invalidate()
	{
		host.repaint();
	}

	public void invalidate(int x, int y, int width, int height)
	{
		host.repaint(x, y, width, height);
	}

	/** Only the event dispatch thread paints; elsewhere the repaint stays queued. */
	public void paintInvalid()
	{
		if (SwingUtilities.isEventDispatchThread())
			javax.swing.RepaintManager.currentManager(host).paintDirtyRegions();
	}

	public boolean isFocus()
	{
		// host must be a DevicePanel; another container throws ClassCastException here.
		return ((DevicePanel) host).isFocus();
	}

	public int getWidth()
	{
		return host.getWidth();
	}

	public int getHeight()
	{
		return host.getHeight();
	}
}
