package control;

/**
 * A change that the user can undo and redo.
 */
public class UndoableEdit
{
	/** Frees what the edit holds; it cannot be undone or redone afterwards. */
	public void die()
	{
		throw new UnsupportedOperationException("#20");
	}
}
