package R;

import app.gfx.RTree;
import core.CloneContext;
import core.ColumnSet;

/**
 * A range of cells that the sheet keeps among its anchors, such as merged cells or the header of
 * an autofilter; it moves with its cells and is told when it does.
 */
public abstract class MergedRange extends CellRange implements RangeAnchor, Cloneable
{
	/** A flag: cell operations leave the anchor alone. */
	protected static final int PROTECTED = 0x01;
	/** A flag: the anchor is not copied with its cells. */
	protected static final int KEPT_APART = 0x04;
	/** A flag: a change over part of the anchor is let through; merged cells refuse it. */
	protected static final int PARTIAL_CHANGE = 0x08;

	private Worksheet sheet;
	private final RTree.Item.EType type;
	/**
	 * Fixed at construction from PROTECTED, KEPT_APART and PARTIAL_CHANGE, and never changed
	 * after.
	 */
	private final int flags;
	/**
	 * Links the anchor into a hit list; every copy clears it.
	 */
	private RangeAnchor nextHit;

	protected MergedRange(Worksheet sheet, int row1, int col1, int row2, int col2, RTree.Item.EType type, int flags)
	{
		super(row1, col1, row2, col2);
		this.sheet = sheet;
		this.type = type;
		this.flags = flags;
	}

	public RTree.Item.EType getType()
	{
		return type;
	}

	public Worksheet getSheet()
	{
		return sheet;
	}

	/** Takes the cells of range. */
	public void init(CellRange range)
	{
		copy(range);
	}

	/** Puts the anchor into the tree of sheet; undo says that it comes back after a change of its range. */
	public void insertAnchor(Worksheet sheet, boolean undo)
	{
		sheet.m_anchors.insert(this);
		// onRangeMoved runs only after the anchor is back in the tree, so an override finds it
		// placed.
		if (undo)
			onRangeMoved();
	}

	/** Takes the anchor out of the tree of sheet; makeEmpty says that it comes back, otherwise it is gone. */
	public void deleteAnchor(Worksheet sheet, boolean makeEmpty)
	{
		sheet.m_anchors.delete(this);
		// A removal that will be undone keeps the anchor attached; onDetached runs only when the
		// anchor is gone for good.
		if (!makeEmpty)
			onDetached();
	}

	/** The anchor that stands for this one in a copy. */
	public RangeAnchor getClonedAnchor(CloneContext context)
	{
		// The copy covers the same cells on the sheet that the context copies this one's sheet to.
		return cloneAtOffset(new ViewContext((Worksheet) CopyUtil.getDstCopy(sheet, context), sheet), 0, 0);
	}

	/** Whether the anchor goes when its cells go by the action in mask: with their formats (bit 1). */
	public boolean diesWithCells(short mask)
	{
		return (mask & 1) != 0;
	}

	/** Called after the range has moved with its cells; the base has nothing to update. */
	protected void onRangeMoved()
	{
	}

	/** Called after the anchor has left its sheet; the base has nothing to update. */
	protected void onDetached()
	{
	}

	/** Grows the range by the rows and columns inserted inside it; negative counts shrink it. */
	public void addSize(int nrRowsDelta, int nrColsDelta)
	{
		// Only the far edges move: rows 5..9 with nrRowsDelta 3 become 5..12, and -3 makes them
		// 5..6.
		setRow2(getRow2() + nrRowsDelta);
		setCol2(getCol2() + nrColsDelta);
	}

	public RangeAnchor getNextHit()
	{
		return nextHit;
	}

	public void setNextHit(RangeAnchor next)
	{
		nextHit = next;
	}

	public void clearHits()
	{
		nextHit = null;
	}

	public boolean isProtected()
	{
		return (flags & PROTECTED) != 0;
	}

	// A range of cells lies on its cells: it moves with them, grows with the lines inserted inside
	// it, keeps out the lines inserted before or after it and is never repeated or split.

	public boolean floatsOverCells()
	{
		return false;
	}

	public boolean sizesWithCells(boolean cols)
	{
		return true;
	}

	public boolean sizesWithPrepend(boolean cols)
	{
		return false;
	}

	public boolean sizesWithAppend(boolean cols)
	{
		return false;
	}

	public boolean prependsByDefault(boolean cols)
	{
		return false;
	}

	public boolean appendsByDefault(boolean cols)
	{
		return false;
	}

	public boolean movesWithCells()
	{
		return true;
	}

	/** Copied with the formats of its cells (bit 4 of mask) unless kept apart. */
	public boolean copiesWithCells(short mask)
	{
		return (flags & KEPT_APART) == 0 && (mask & 4) != 0;
	}

	public boolean replicatesWithCells(ColumnSet set)
	{
		return false;
	}

	public boolean fragmentOnPartialChange()
	{
		return false;
	}

	/** A range of cells draws nothing over them. */
	public CellDecoration getCellDecoration()
	{
		return null;
	}

	public void checkPartialChange(Params params) throws ShiftException
	{
		// Refused only when the change touches cells and the anchor lacks PARTIAL_CHANGE.
		if ((flags & PARTIAL_CHANGE) == 0 && params.changesCells())
			throw new ShiftException(ShiftException.eMergedCellPartial);
	}

	/** A copy must keep the range on the sheet. */
	public void checkCopy(Params params) throws ShiftException
	{
		if (!fits(params))
			throw new ShiftException(ShiftException.ePasteOverflowsSheet);
	}

	public void checkMove(Params params) throws ShiftException
	{
		if (!fits(params))
			throw new ShiftException(ShiftException.eInsertShiftOffWorkbook);
	}

	// A change of the whole range (it goes, is cut or copied, grows or is repeated) is let through.

	public void checkDie(Params params)
	{
	}

	public void checkSize(Params params)
	{
	}

	public void checkReplicate(Params params)
	{
	}

	public void checkEditCopy(Params params)
	{
	}

	public void checkEditCut(Params params)
	{
	}

	/** Lines inserted inside the range split it, as a partial change does. */
	public void checkShear(Params params) throws ShiftException
	{
		checkPartialChange(params);
	}

	// Whether the range, moved as params moves the top left cell of its source, stays on the sheet.
	private boolean fits(Params params)
	{
		// The shift of the operation, from the source's top left to its destination: source row 5
		// to row 0 moves by -5.
		int rows = params.getDstRow() - params.getRow1();
		int cols = params.getDstCol() - params.getCol1();
		// Row 1048575 and column 16383 are the last of the sheet. Rows 10..20 moved by -5 give
		// 5..15, which fits; moved by -12 they give -2..8, which does not.
		return getRow1() + rows >= 0 && getRow2() + rows <= 1048575 && getCol1() + cols >= 0 && getCol2() + cols <= 16383;
	}

	public void offset(int rows, int cols)
	{
		add(rows, cols);
	}

	public void cropLeft(int col)
	{
		setCol1(col);
	}

	public void cropTop(int row)
	{
		setRow1(row);
	}

	public void cropRight(int col)
	{
		setCol2(col);
	}

	public void cropBottom(int row)
	{
		setRow2(row);
	}

	// A range of cells keeps no position apart from its cells, so there is nothing to keep or restore.

	public void prepareForFixup(boolean rowsMoved, boolean colsMoved, int row, int col)
	{
	}

	public void fixup(boolean rowsMoved, boolean colsMoved, int row, int col)
	{
	}

	/** A copy of the anchor, off every hit list, moved by rows and cols onto the target sheet of context (null: this sheet). */
	public RangeAnchor cloneAtOffset(ViewContext context, int rows, int cols)
	{
		MergedRange copy;
		try
		{
			// Object.clone copies every field, the flags and type included; the hit link and the
			// sheet are set below.
			copy = (MergedRange) clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
		// A copy that kept the link would walk the original's hit list.
		copy.nextHit = null;
		// Null keeps the source's sheet, as replicate asks.
		if (context != null)
			copy.sheet = context.getDstSheet();
		// Moves only the copy; the original stays where it is.
		copy.offset(rows, cols);
		return copy;
	}

	public RangeAnchor replicate(ColumnSet set, boolean prepend)
	{
		// An unmoved copy on the same sheet; set and prepend are not used.
		return cloneAtOffset(null, 0, 0);
	}
}
