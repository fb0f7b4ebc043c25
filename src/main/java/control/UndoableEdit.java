package control;

/**
 * A change that the user can undo and redo. The edit keeps the state of what the change touches;
 * undo and redo each put back the state it keeps and keep the one they replace.
 */
public abstract class UndoableEdit
{
	private final String name;
	// Whether the change is in effect, so that it can be undone, and whether the edit still holds its state.
	private boolean done = true;
	private boolean alive = true;

	protected UndoableEdit(String name)
	{
		this.name = name;
	}

	/** The name of the change, as the user sees it. */
	public String getName()
	{
		return name;
	}

	public boolean canUndo()
	{
		// A dead edit can neither be undone nor redone.
		return alive && done;
	}

	public boolean canRedo()
	{
		return alive && !done;
	}

	public void undo()
	{
		if (!canUndo())
			throw new javax.swing.undo.CannotUndoException();
		// swap runs before done changes, so a swap that throws leaves the edit still undoable.
		swap();
		done = false;
	}

	public void redo()
	{
		if (!canRedo())
			throw new javax.swing.undo.CannotRedoException();
		swap();
		done = true;
	}

	/** Frees what the edit holds; it cannot be undone or redone afterwards. */
	public void die()
	{
		alive = false;
		// alive is cleared first, so the edit refuses undo and redo even when release throws.
		release();
	}

	/** Puts back the state that the edit keeps, and keeps the state that it replaces for the next call. */
	protected abstract void swap();

	/** Drops the state that the edit keeps. */
	protected abstract void release();
}
