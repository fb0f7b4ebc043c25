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
		throw new UnsupportedOperationException();
	}

	public ViewBase getView()
	{
		return view;
	}

	/** Puts in aMouser[0] the mouser that the mouse hits; false if none does. */
	protected boolean selectMouser(Mouser[] aMouser)
	{
		throw new UnsupportedOperationException("#10");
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
		if (undoAdapter != null)
			undoAdapter.discardAllEdits();
	}

	/** The device that the view is shown on. */
	public DeviceAdapter getAdapter()
	{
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
		throw new UnsupportedOperationException("#10");
	}

	/** A character was typed in source; true if it was used. */
	public boolean keyTyped(Widget source, char ch)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** A mouse button went down at x, y in source; true if it was used. */
	public boolean mouseDown(Widget source, int x, int y)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** source got the focus; true if that was handled. */
	public boolean focusGained(Widget source)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The mouse wheel turned by amount; scrollLines lines scroll for each stepSize of it. */
	public void scrollWheel(int amount, int scrollLines, int stepSize)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The state of the modifier keys in the current input event. */
	public boolean isAltDown()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isControlDown()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isShiftDown()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isScrollLock()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether an undo adapter takes the edits that this controller makes. */
	public boolean wantsUndoableEdit()
	{
		return undoAdapter != null;
	}

	/** Hands edit, which may be null, to the undo adapter. */
	public void fireUndoableEdit(UndoableEdit edit)
	{
		if (edit != null && undoAdapter != null)
			undoAdapter.undoableEditHappened(edit);
	}

	protected void throwSXException(short error) throws CellException
	{
		throw new CellException(error);
	}
}
