package R;

import control.UndoableEdit;

/**
 * An undo edit made from the state of a view before a change; the int arguments are the message
 * ids of the edit's name.
 */
public class SheetEdits extends UndoableEdit
{
	/** Saves the selected areas of the selected sheets. */
	public static SheetEdits getRegionEdit(SheetView2 view, int nameId)
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Saves what is not in the cells, such as sheet names. */
	public static SheetEdits getNonCellEdit(SheetView2 view, int nameId, boolean allSheets)
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Saves the whole book. */
	public static SheetEdits getGlobalEdit(SheetView2 view, int nameId)
	{
		throw new UnsupportedOperationException("#20");
	}
}
