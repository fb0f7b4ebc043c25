package R;

import control.UndoableEdit;

/**
 * An undo edit of the sheet or the book of a view, named by a message id or by its text.
 */
public class UndoEdit extends UndoableEdit
{
	public static UndoEdit getSheetEdit(SheetView2 view, int nameId)
	{
		throw new UnsupportedOperationException("#20");
	}

	public static UndoEdit getSheetEdit(SheetView2 view, String name)
	{
		throw new UnsupportedOperationException("#20");
	}

	public static UndoEdit getGlobalEdit(SheetView2 view, String name)
	{
		throw new UnsupportedOperationException("#20");
	}

	/** An edit undone and redone together with this one, such as the source of a cut in another book. */
	public void setSecondaryUndo(UndoEdit edit)
	{
		throw new UnsupportedOperationException("#20");
	}
}
