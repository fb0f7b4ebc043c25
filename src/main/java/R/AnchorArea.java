package R;

import app.gfx.RTree;
import core.CellState;
import core.CloneContext;
import core.ColumnSet;

import drawing.escher.ClientAnchor;

/**
 * A cell range whose corners also hold an offset (m_nR1 ... m_nC2, in twips) into their row and
 * column. The client anchors of the shapes of a sheet (AnchoredObject) are kept in the sheet's
 * anchor tree, so that the shapes follow their cells when rows and columns are inserted, deleted
 * or resized: they float over the cells, move with them unless free floating, and size with them
 * unless they keep their size.
 */
public abstract class AnchorArea extends CellRange implements ClientAnchor, RangeAnchor
{
	/** The type of the client anchors of shapes in the anchor tree; they take up no cells. */
	public static final RTree.Item.EType eClientAnchor = new RTree.Item.EType(false);

	/** The sheet whose anchor tree holds the anchor. */
	private Worksheet sheet;
	private RangeAnchor nextHit;

	public void copy(CellState src, CloneContext ctx)
	{
		// src must be an AnchorArea, or the cast throws; ctx is not used.
		copy((AnchorArea) src);
	}

	public void copy(AnchorArea source)
	{
		// The twip offsets of the corners are copied as well as the cells of the range. nextHit is
		// not copied, so the copy stays off the hit lists of the source.
		super.copy(source);
		m_nR1 = source.m_nR1;
		m_nC1 = source.m_nC1;
		m_nR2 = source.m_nR2;
		m_nC2 = source.m_nC2;
	}

	// The anchors in the tree are the client anchors of shapes, whose placement AnchoredObject keeps.
	private AnchoredObject placed()
	{
		// The cast throws ClassCastException for any subclass that is not an AnchoredObject, so
		// every method that asks about placement needs one.
		return (AnchoredObject) this;
	}

	public RTree.Item.EType getType()
	{
		// Every anchor of this class has the same type, which the tree walks use to tell shapes
		// from range anchors.
		return eClientAnchor;
	}

	public Worksheet getSheet()
	{
		return sheet;
	}

	/** Ties the anchor to the sheet whose anchor tree it is put in. */
	public void setSheet(Worksheet sheet)
	{
		this.sheet = sheet;
	}

	public void insertAnchor(Worksheet sheet, boolean undo)
	{
		// The sheet is set before the insert, so the anchor already knows its sheet once it is in
		// the tree.
		this.sheet = sheet;
		sheet.m_anchors.insert(this);
	}

	public void deleteAnchor(Worksheet sheet, boolean makeEmpty)
	{
		// makeEmpty is not used, and the sheet field is kept, so the anchor still names the sheet
		// it left.
		sheet.m_anchors.delete(this);
	}

	/** A shape stays when its cells are cleared or deleted; it moves and shrinks with them instead. */
	public boolean diesWithCells(short mask)
	{
		return false;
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
		return false;
	}

	public boolean floatsOverCells()
	{
		return true;
	}

	public boolean sizesWithCells(boolean cols)
	{
		// A shape sizes with its cells only when it both moves and sizes; a free-floating shape
		// never sizes. cols is not used, so rows and columns give the same answer.
		return !placed().m_bDontMove && !placed().m_bDontSize;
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
		// Unlike sizesWithCells, this depends only on m_bDontMove.
		return !placed().m_bDontMove;
	}

	/** The shape is not copied with its cells, so neither is its anchor. */
	public boolean copiesWithCells(short mask)
	{
		return false;
	}

	public boolean replicatesWithCells(ColumnSet set)
	{
		return false;
	}

	public boolean fragmentOnPartialChange()
	{
		return false;
	}

	public CellDecoration getCellDecoration()
	{
		return null;
	}

	// A shape lets every change of its cells through.

	public void checkPartialChange(Params params)
	{
	}

	public void checkCopy(Params params)
	{
	}

	public void checkDie(Params params)
	{
	}

	public void checkMove(Params params)
	{
	}

	public void checkSize(Params params)
	{
	}

	public void checkReplicate(Params params)
	{
	}

	public void checkShear(Params params)
	{
	}

	public void checkEditCopy(Params params)
	{
	}

	public void checkEditCut(Params params)
	{
	}

	public void addSize(int nrRowsDelta, int nrColsDelta)
	{
		// Only the bottom right corner moves; negative deltas shrink the range. For example, rows
		// 2 to 5 with a delta of -1 become rows 2 to 4.
		setRow2(getRow2() + nrRowsDelta);
		setCol2(getCol2() + nrColsDelta);
	}

	public void cropLeft(int col)
	{
		// The crops move one edge each and leave the other corner and the twip offsets as they
		// were.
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

	public void offset(int rows, int cols)
	{
		// Both corners move by the same rows and columns, so the size of the range stays the same.
		add(rows, cols);
	}

	public void prepareForFixup(boolean rowsMoved, boolean colsMoved, int row, int col)
	{
		// Only the sheet reaches the placement; which rows or columns moved, and from where, is
		// not passed on.
		placed().prepareForFixup(sheet);
	}

	public void fixup(boolean rowsMoved, boolean colsMoved, int row, int col)
	{
		// Runs after the change that prepareForFixup was called for, with the same sheet.
		placed().fixup(sheet);
	}

	/** A copy of the anchor, off every hit list, moved by rows and cols onto the target sheet of context (null: this sheet). */
	public RangeAnchor cloneAtOffset(ViewContext context, int rows, int cols)
	{
		// A null context reaches copy, which does not use it; nextHit is not copied.
		AnchorArea copy = (AnchorArea) newInstance(null);
		copy.copy(this, null);
		// The copy names its destination sheet but is not put in that sheet's anchor tree; the
		// caller inserts it.
		copy.sheet = context != null ? context.getDstSheet() : sheet;
		// The offset moves both corners after the copy, so the twip offsets inside the cells stay
		// as they were.
		copy.offset(rows, cols);
		return copy;
	}

	public RangeAnchor replicate(ColumnSet set, boolean prepend)
	{
		// set and prepend are not used: the replica is an unmoved copy on the same sheet.
		return cloneAtOffset(null, 0, 0);
	}
}
