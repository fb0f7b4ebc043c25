package M;

import base.CopyableObject;
import client.ViewBase;
import core.CellCopyable;
import core.CloneContext;

/** Turns the user's input on a view into changes of its model, through the mousers it picks. */
public abstract class ClientController extends CopyableObject
{
	protected ViewBase view;
	private UndoAdapter undoAdapter;

	protected ClientController()
	{
	}

	protected ClientController(ViewBase view)
	{
		this.view = view;
	}

	@Override
	protected CellCopyable copy(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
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
		throw new UnsupportedOperationException("#20");
	}
}
