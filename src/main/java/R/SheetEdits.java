package R;

import control.UndoableEdit;

/**
 * An undo edit made from the state of a view before a change; the int arguments are the message
 * ids of the edit's name. The state is kept in copies of the sheets that the change touches, made
 * and put back through the copy of sheets in an undo context.
 */
public class SheetEdits extends UndoableEdit
{
	private final Workbook book;
	// The cells that the copies keep, or null for all; whether they keep everything but the cells.
	private final ColumnSpec region;
	private final boolean nonCell;
	// For an edit of the whole book, its sheets in their order; otherwise null.
	private Worksheet[] bookSheets;
	// The sheets whose state the edit keeps, and the copies that keep it.
	private Worksheet[] sheets;
	private Worksheet[] copies;

	SheetEdits(Workbook book, String name, Worksheet[] sheets, ColumnSpec region, boolean nonCell)
	{
		super(name);
		this.book = book;
		this.region = region;
		this.nonCell = nonCell;
		keep(sheets);
		// The book marks this edit as under way from its creation on. release clears the mark only
		// while it is still this edit.
		book.m_editUnderWay = this;
	}

	/** Saves the selected areas of the selected sheets. */
	public static SheetEdits getRegionEdit(SheetView2 view, int nameId)
	{
		ColumnSpec region = view.prepareRange(new ColumnSpec(view.getGroup()), false, true, true, false);
		return new SheetEdits(view.getBook(), getName(view, nameId), region.getSheets(), region, false);
	}

	/** Saves what is not in the cells, such as sheet names. */
	public static SheetEdits getNonCellEdit(SheetView2 view, int nameId, boolean allSheets)
	{
		Worksheet[] sheets = allSheets ? null : view.fillSelectedSheets(new ColumnSpec(view.getGroup())).getSheets();
		return new SheetEdits(view.getBook(), getName(view, nameId), sheets, null, true);
	}

	/** Saves the whole book. */
	public static SheetEdits getGlobalEdit(SheetView2 view, int nameId)
	{
		return new SheetEdits(view.getBook(), getName(view, nameId), null, null, false);
	}

	static String getName(SheetView2 view, int nameId)
	{
		return Resources.getResources(view.getBook().getGroup()).getString(nameId);
	}

	// Keeps copies of sheets; null keeps the whole book, with the order of its sheets.
	private void keep(Worksheet[] sheets)
	{
		bookSheets = null;
		if (sheets == null)
		{
			sheets = new Worksheet[book.getSheetCount()];
			for (int i = 0; i < sheets.length; i++)
				sheets[i] = book.getSheet(i);
			bookSheets = sheets;
		}
		this.sheets = sheets;
		copies = new Worksheet[sheets.length];
		for (int i = 0; i < sheets.length; i++)
			copies[i] = (Worksheet) CopyUtil.clone(sheets[i], new Context(true));
	}

	/** Whether undoing or redoing the edit puts back the cells of row of sheet, or anything of the book for a null sheet. */
	boolean keeps(Worksheet sheet, int row)
	{
		// After release nothing is kept. A null sheet asks whether anything is kept at all.
		if (copies == null || sheet == null)
			return copies != null;
		if (nonCell || !java.util.Arrays.asList(sheets).contains(sheet))
			return false;
		// Only rows are compared, so a row counts if any area spans it, whatever its columns.
		for (int i = 0; region != null && i < region.getAreaCount(); i++)
			if (row >= region.getAreaConst(i).getRow1() && row <= region.getAreaConst(i).getRow2())
				return true;
		return region == null;
	}

	@Override
	protected void swap()
	{
		// What undo and redo change is the edit's own change.
		book.m_editUnderWay = this;
		// The present state is saved into new copies before the old copies are put back, so the
		// next swap reverses this one.
		Worksheet[] keptOrder = bookSheets;
		Worksheet[] keptSheets = sheets;
		Worksheet[] keptCopies = copies;
		keep(keptOrder != null ? null : keptSheets);
		// For an edit of the whole book, the order of its sheets is put back before their
		// contents.
		if (keptOrder != null)
			book.setSheets(keptOrder);
		for (int i = 0; i < keptSheets.length; i++)
			keptSheets[i].copy(keptCopies[i], new Context(false));
		// The formulas put back are calculated again, and the views show the state put back.
		book.forceRecalc();
		book.checkRecalc();
		book.fireChanged();
		book.m_editUnderWay = null;
	}

	@Override
	protected void release()
	{
		bookSheets = sheets = copies = null;
		if (book.m_editUnderWay == this)
			book.m_editUnderWay = null;
	}

	/** The context of the copies that keep the state, and of putting it back. */
	private class Context extends ViewContext
	{
		Context(boolean save)
		{
			// Saving and putting back use the same region and nonCell, so they cover the same
			// state.
			m_bUndoSave = save;
			m_bUndoRollback = !save;
			undoRegion = region;
			undoNonCell = nonCell;
		}
	}
}
