package M;

/** Where a controller sends the undoable edits that it makes. */
public interface UndoAdapter
{
	/** Takes an edit that the controller has made. */
	void undoableEditHappened(control.UndoableEdit edit);

	/** Forgets the edits taken so far: they can no longer be undone. */
	void discardAllEdits();
}
