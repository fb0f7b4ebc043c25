package R;

/**
 * An undo edit of the sheet or the book of a view, named by a message id or by its text.
 */
public class UndoEdit extends SheetEdits
{
	// The edit undone and redone together with this one, or null.
	private UndoEdit secondary;

	UndoEdit(Workbook book, String name, Worksheet[] sheets, ColumnSpec region)
	{
		super(book, name, sheets, region, false);
	}

	public static UndoEdit getSheetEdit(SheetView2 view, int nameId)
	{
		return getSheetEdit(view, getName(view, nameId));
	}

	public static UndoEdit getSheetEdit(SheetView2 view, String name)
	{
		return new UndoEdit(view.getBook(), name, new Worksheet[] { view.getSheet() }, null);
	}

	/** An edit that keeps the selected areas of the selected sheets. */
	public static UndoEdit getRegionEdit(SheetView2 view, String name)
	{
		ColumnSpec region = view.prepareRange(new ColumnSpec(view.getGroup()), false, true, true, false);
		return new UndoEdit(view.getBook(), name, region.getSheets(), region);
	}

	public static UndoEdit getGlobalEdit(SheetView2 view, String name)
	{
		// No sheets and no region: the edit is of the book as a whole.
		return new UndoEdit(view.getBook(), name, null, null);
	}

	/** An edit undone and redone together with this one, such as the source of a cut in another book. */
	public void setSecondaryUndo(UndoEdit edit)
	{
		// An earlier secondary is replaced here without being released.
		secondary = edit;
	}

	@Override
	protected void swap()
	{
		// Undo and redo both pass through swap, so the secondary always follows this edit, after
		// it.
		super.swap();
		if (secondary != null)
			secondary.swap();
	}

	@Override
	protected void release()
	{
		// Releasing this edit kills the secondary too; it lives only as long as this edit.
		super.release();
		if (secondary != null)
			secondary.die();
	}
}
