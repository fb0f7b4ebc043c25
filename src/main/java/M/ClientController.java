package M;

import base.CopyableObject;
import client.ViewBase;
import core.CellCopyable;
import core.CloneContext;
import com.mirafen.CellException;
import control.UndoableEdit;
import device.DeviceAdapter;
import ui.Widget;

/** Turns the user's input on a view into changes of its model, through the mousers it picks. */
public abstract class ClientController extends CopyableObject
{
	protected ViewBase view;
	private UndoAdapter undoAdapter;
	protected Mouser mouser;

	protected ClientController()
	{
	}

	protected ClientController(ViewBase view)
	{
		this.view = view;
	}

	/** A controller that does not override this is not copied. */
	@Override
	protected CellCopyable copy(CloneContext context)
	{
		// A subclass that has to be copied with its view must override this; the others throw.
		throw new UnsupportedOperationException();
	}

	public ViewBase getView()
	{
		return view;
	}

	/** Puts in aMouser[0] the mouser that the mouse hits; false if none does. */
	protected boolean selectMouser(Mouser[] aMouser)
	{
		// The controllers of the layers over the view, such as its drawing, are asked, the topmost
		// first; the view itself has no mousers at this level.
		if (view instanceof ui.RichText)
		{
			// The last overlay is the topmost, so the loop runs from the end. Overlays that are
			// null, or have no controller, are skipped.
			ViewBase[] overlays = ((ui.RichText) view).getOverlays();
			for (int i = overlays.length - 1; i >= 0; i--)
				if (overlays[i] != null && overlays[i].getController() != null && overlays[i].getController().selectMouser(aMouser))
					return true;
		}
		return false;
	}

	/** Whether one of the mousers of the controller is hit by the mouse. */
	public boolean hitTest()
	{
		// The hit mouser is put in a throwaway array, so no mouser is taken or kept here.
		return selectMouser(new Mouser[1]);
	}

	public UndoAdapter getUndoAdapter()
	{
		return undoAdapter;
	}

	public void setUndoAdapter(UndoAdapter undoAdapter)
	{
		this.undoAdapter = undoAdapter;
	}

	public void clearUndoableEdits()
	{
		// Without an adapter no edits were kept, so there is nothing to discard.
		if (undoAdapter != null)
			undoAdapter.discardAllEdits();
	}

	/** The device that the view is shown on. */
	public DeviceAdapter getAdapter()
	{
		// A controller made without a view throws NullPointerException here and in everything that
		// asks for the device.
		return view.getAdapter();
	}

	/** The mouser that has the mouse while a button is down, or null. */
	public Mouser getMouser()
	{
		return mouser;
	}

	/** A key went down in source; true if it was used. */
	public boolean keyPressed(Widget source, int keyCode)
	{
		// While a mouser has the mouse, the keys wait.
		return mouser != null;
	}

	/** A character was typed in source; true if it was used. */
	public boolean keyTyped(Widget source, char ch)
	{
		// Keys are swallowed for the same reason as in keyPressed: a mouser still has the mouse.
		return mouser != null;
	}

	/**
	 * A mouse button went down at x, y in source, null for the view itself; true if it was used.
	 * On the view, the mouser that the mouse hits takes it until the button goes up.
	 */
	public boolean mouseDown(Widget source, int x, int y)
	{
		// Only presses on the view itself go to mousers; a press on a widget is left to its other
		// handlers.
		if (source != null)
			return false;
		Mouser[] hit = new Mouser[1];
		// The mouser is kept only if down() takes the press. Otherwise mouser stays null, so the
		// drags and the button release that follow are ignored.
		mouser = selectMouser(hit) && hit[0].down() ? hit[0] : null;
		return mouser != null;
	}

	/** The mouse moved with its button down; the view scrolls when the mouser drags past its edge. */
	public void mouseDragged()
	{
		if (mouser != null)
		{
			// The view scrolls before the mouser moves, so the move is made against the scrolled
			// view.
			if (view instanceof ui.RichText)
				((ui.RichText) view).checkScroll(mouser, getAdapter().getMouseX(), getAdapter().getMouseY());
			mouser.move();
		}
	}

	/** The mouse button went up: the mouser lets the mouse go. */
	public void mouseUp()
	{
		// The field is cleared before up() runs. A call back into the controller from up() then
		// finds no mouser, and an exception from up() leaves none behind.
		Mouser done = mouser;
		mouser = null;
		if (done != null)
			done.up();
	}

	/** source got the focus; true if that was handled. */
	public boolean focusGained(Widget source)
	{
		// The view shows whether it has the focus, as in the frame of its selection.
		view.invalidate();
		return false;
	}

	/** The mouse wheel turned by amount; scrollLines lines scroll for each stepSize of it. */
	public void scrollWheel(int amount, int scrollLines, int stepSize)
	{
		// A view that does not scroll lets the wheel turn.
	}

	/** The state of the modifier keys in the current input event. */
	public boolean isAltDown()
	{
		// getModifiers must give the extended modifier bits, since the *_DOWN_MASK constants test
		// those.
		return (getAdapter().getModifiers() & java.awt.event.InputEvent.ALT_DOWN_MASK) != 0;
	}

	public boolean isControlDown()
	{
		return (getAdapter().getModifiers() & java.awt.event.InputEvent.CTRL_DOWN_MASK) != 0;
	}

	public boolean isShiftDown()
	{
		return (getAdapter().getModifiers() & java.awt.event.InputEvent.SHIFT_DOWN_MASK) != 0;
	}

	/** Whether Scroll Lock is on, where the keyboard tells; off where it does not. */
	public boolean isScrollLock()
	{
		try
		{
			// Where the platform cannot read the key state, this throws
			// UnsupportedOperationException, which is caught below.
			return java.awt.Toolkit.getDefaultToolkit().getLockingKeyState(java.awt.event.KeyEvent.VK_SCROLL_LOCK);
		}
		catch (UnsupportedOperationException e)
		{
			return false;
		}
	}

	/** Whether an undo adapter takes the edits that this controller makes. */
	public boolean wantsUndoableEdit()
	{
		return undoAdapter != null;
	}

	/** Hands edit, which may be null, to the undo adapter. */
	public void fireUndoableEdit(UndoableEdit edit)
	{
		// A null edit, or an edit made with no adapter set, is dropped without a trace.
		if (edit != null && undoAdapter != null)
			undoAdapter.undoableEditHappened(edit);
	}

	protected void throwSXException(short error) throws CellException
	{
		// The short error code goes straight into the CellException that is thrown.
		throw new CellException(error);
	}
}
