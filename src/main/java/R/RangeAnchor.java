package R;

import app.gfx.RTree;
import core.ColumnSet;

/**
 * Something that the sheet keeps in its anchor tree over a range of cells (merged cells, pivot
 * ranges, autofilters, shapes). When cells are cleared, copied or moved, the sheet collects the
 * anchors in the range into hit lists (setNextHit), asks each one whether it moves, copies, sizes
 * or dies with the cells, lets it refuse the change (the check methods) and then updates it.
 */
public interface RangeAnchor extends AnchorTree.Item
{
	/**
	 * The types of anchor; merged cells and pivot ranges are built with true, autofilters with
	 * false.
	 */
	RTree.Item.EType eMergedCell = new RTree.Item.EType(true);
	RTree.Item.EType ePivotRange = new RTree.Item.EType(true);
	RTree.Item.EType eAutoFilter = new RTree.Item.EType(false);

	/**
	 * The corners of the range that the anchor covers.
	 */
	int getRow1();

	int getCol1();

	int getRow2();

	int getCol2();

	boolean isContainedBy(int row1, int col1, int row2, int col2);

	boolean intersects(int row1, int col1, int row2, int col2);

	RTree.Item.EType getType();

	/** The sheet whose anchor tree holds the anchor. */
	Worksheet getSheet();

	/**
	 * Puts the anchor into the anchor tree of sheet; Fragmenter passes true for an anchor it puts
	 * back and false for a new piece.
	 */
	void insertAnchor(Worksheet sheet, boolean undo);

	/**
	 * Takes the anchor out of the anchor tree of sheet.
	 */
	void deleteAnchor(Worksheet sheet, boolean makeEmpty);

	/** Whether the anchor goes when its cells go by the action in mask. */
	boolean diesWithCells(short mask);

	/** Grows the range by the rows and columns inserted inside it; negative counts shrink it. */
	void addSize(int nrRowsDelta, int nrColsDelta);

	/** The next anchor of the hit list that the anchor is on. */
	RangeAnchor getNextHit();

	/**
	 * Links next after the anchor on its hit list.
	 */
	void setNextHit(RangeAnchor next);

	/** Takes the anchor off its hit list. */
	void clearHits();

	/** Whether the anchor can not be changed by cell operations. */
	boolean isProtected();

	/** Whether the anchor floats over the cells, with its position kept apart from their size. */
	boolean floatsOverCells();

	/** Whether the anchor grows and shrinks with the columns (true) or the rows (false) it spans. */
	boolean sizesWithCells(boolean cols);

	/**
	 * Whether the anchor grows with lines inserted at its start (prepend) or its end (append).
	 */
	boolean sizesWithPrepend(boolean cols);

	boolean sizesWithAppend(boolean cols);

	boolean prependsByDefault(boolean cols);

	boolean appendsByDefault(boolean cols);

	boolean movesWithCells();

	/** Whether the anchor is copied with its cells by the copy in mask. */
	boolean copiesWithCells(short mask);

	/** Whether the anchor is repeated in the rows or columns inserted beside it. */
	boolean replicatesWithCells(ColumnSet set);

	/** Whether a change that covers only part of the anchor splits it rather than failing. */
	boolean fragmentOnPartialChange();

	CellDecoration getCellDecoration();

	/**
	 * Each check throws ShiftException to refuse the change that params describes.
	 */
	void checkPartialChange(Params params) throws ShiftException;

	void checkCopy(Params params) throws ShiftException;

	void checkDie(Params params) throws ShiftException;

	void checkMove(Params params) throws ShiftException;

	void checkSize(Params params) throws ShiftException;

	void checkReplicate(Params params) throws ShiftException;

	void checkShear(Params params) throws ShiftException;

	void checkEditCopy(Params params) throws ShiftException;

	void checkEditCut(Params params) throws ShiftException;

	/**
	 * Moves the range by rows and cols.
	 */
	void offset(int rows, int cols);

	/**
	 * Each crop moves one edge of the range to the given line; Fragmenter uses them to cut a copy
	 * down to one piece.
	 */
	void cropLeft(int col);

	void cropTop(int row);

	void cropRight(int col);

	void cropBottom(int row);

	/** Keeps the position of a floating anchor before rows or columns change. */
	void prepareForFixup(boolean rowsMoved, boolean colsMoved, int row, int col);

	/** Puts a floating anchor back where prepareForFixup found it. */
	void fixup(boolean rowsMoved, boolean colsMoved, int row, int col);

	/** A copy of the anchor moved by rows and cols, for a copy of its cells. */
	RangeAnchor cloneAtOffset(ViewContext context, int rows, int cols);

	/** A copy of the anchor for the line inserted before (prepend) or after it. */
	RangeAnchor replicate(ColumnSet set, boolean prepend);

	/** What a cell operation does: the sheet and range it works on and, for a copy or move, where to. */
	public static class Params
	{
		/**
		 * Private, so a Params comes only from the factory methods below.
		 */
		private enum Action { CHECK_LOCKED, CLEAR, COPY, MOVE, EDIT_COPY, EDIT_CUT }

		private final Action action;
		private final short flags;
		private final Worksheet sheet;
		private final int row1;
		private final int col1;
		private final int row2;
		private final int col2;
		private final Worksheet dstSheet;
		private final int dstRow;
		private final int dstCol;
		/**
		 * For COPY, option1 is the move flag of a cut; for MOVE, option1 is inserting and option2
		 * deleting; for the other actions both are false.
		 */
		private final boolean option1;
		private final boolean option2;

		/**
		 * Fields that an action does not use hold null, 0 or false.
		 */
		private Params(Action action, short flags, Worksheet sheet, int row1, int col1, int row2, int col2, Worksheet dstSheet,
				int dstRow, int dstCol, boolean option1, boolean option2)
		{
			this.action = action;
			this.flags = flags;
			this.sheet = sheet;
			this.row1 = row1;
			this.col1 = col1;
			this.row2 = row2;
			this.col2 = col2;
			this.dstSheet = dstSheet;
			this.dstRow = dstRow;
			this.dstCol = dstCol;
			this.option1 = option1;
			this.option2 = option2;
		}

		public static Params getCheckLockedParams(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			return new Params(Action.CHECK_LOCKED, (short) 0, sheet, row1, col1, row2, col2, null, 0, 0, false, false);
		}

		public static Params getClearParams(short flags, Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			return new Params(Action.CLEAR, flags, sheet, row1, col1, row2, col2, null, 0, 0, false, false);
		}

		/** A copy of the range of srcSheet to dstRow, dstCol of dstSheet; move says it is a cut. */
		public static Params getCopyParams(short flags, Worksheet srcSheet, int row1, int col1, int row2, int col2,
				Worksheet dstSheet, int dstRow, int dstCol, boolean move)
		{
			return new Params(Action.COPY, flags, srcSheet, row1, col1, row2, col2, dstSheet, dstRow, dstCol, move, false);
		}

		public static Params getMoveParams(Worksheet srcSheet, int row1, int col1, int row2, int col2, Worksheet dstSheet,
				int dstRow, int dstCol, boolean inserting, boolean deleting)
		{
			return new Params(Action.MOVE, (short) 0, srcSheet, row1, col1, row2, col2, dstSheet, dstRow, dstCol, inserting, deleting);
		}

		public static Params getEditCopyParams(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			return new Params(Action.EDIT_COPY, (short) 0, sheet, row1, col1, row2, col2, null, 0, 0, false, false);
		}

		public static Params getEditCutParams(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			return new Params(Action.EDIT_CUT, (short) 0, sheet, row1, col1, row2, col2, null, 0, 0, false, false);
		}

		public int getRow1()
		{
			return row1;
		}

		public int getCol1()
		{
			return col1;
		}

		public int getRow2()
		{
			return row2;
		}

		public int getCol2()
		{
			return col2;
		}

		/** Where the top left cell of the range goes in a copy or move. */
		public int getDstRow()
		{
			return dstRow;
		}

		public int getDstCol()
		{
			return dstCol;
		}

		/** Whether the cells of the range change, so that an anchor they cover only in part would be split. */
		public boolean changesCells()
		{
			// CHECK_LOCKED and EDIT_COPY leave the cells as they are; CLEAR, COPY, MOVE and
			// EDIT_CUT change them.
			return action != Action.CHECK_LOCKED && action != Action.EDIT_COPY;
		}
	}

	/**
	 * Collects the anchors that a change covers only in part; fragment splits them at the edges of
	 * the change, and flushFormatChanges ends the change (a sheet updates its formats there).
	 */
	public static abstract class Fragmenter
	{
		private final java.util.ArrayList<RangeAnchor> anchors = new java.util.ArrayList<>();

		public void add(RangeAnchor anchor)
		{
			anchors.add(anchor);
		}

		/** The number of anchors waiting to be split. */
		public int getCount()
		{
			return anchors.size();
		}

		/** Splits the waiting anchors at the edges of the range; true if any was split. */
		public boolean fragment(int row1, int col1, int row2, int col2)
		{
			boolean split = false;
			// The loop walks a copy of the list, so an add made during splitting cannot disturb
			// it. Pieces are never added, so the list keeps only the anchors given to add.
			for (RangeAnchor anchor : new java.util.ArrayList<>(anchors))
				split |= split(anchor, row1, col1, row2, col2).size() > 1;
			return split;
		}

		/** Splits the waiting anchors at the edges of the source and target ranges; true if any was split. */
		public boolean fragment(ConstCellRange src, ConstCellRange dst)
		{
			boolean split = false;
			for (RangeAnchor anchor : new java.util.ArrayList<>(anchors))
			{
				// Each piece cut at the source edges is cut again at the target edges, so no piece
				// straddles either range.
				java.util.List<RangeAnchor> pieces = split(anchor, src.getRow1(), src.getCol1(), src.getRow2(), src.getCol2());
				split |= pieces.size() > 1;
				for (RangeAnchor piece : pieces)
					split |= split(piece, dst.getRow1(), dst.getCol1(), dst.getRow2(), dst.getCol2()).size() > 1;
			}
			return split;
		}

		// Cuts anchor at the edges of the range that run through it: it keeps the first piece and a
		// copy is inserted for each other one. Returns the pieces, or just anchor when none cuts it.
		private java.util.List<RangeAnchor> split(RangeAnchor anchor, int row1, int col1, int row2, int col2)
		{
			java.util.List<RangeAnchor> result = new java.util.ArrayList<>();
			result.add(anchor);
			// Fewer than two pieces means that no edge of the range runs through the anchor.
			CellRange.Array pieces = anchor.getRangeDirect().fragment(row1, col1, row2, col2);
			if (pieces.getSize() < 2)
				return result;
			Worksheet sheet = anchor.getSheet();
			// The anchor leaves the tree before its range changes and goes back after, so the tree
			// holds it under the range it ends with.
			anchor.deleteAnchor(sheet, true);
			for (int i = 1; i < pieces.getSize(); i++)
			{
				// A copy at no offset, cropped to its piece; no context is passed.
				RangeAnchor piece = anchor.cloneAtOffset(null, 0, 0);
				cropTo(piece, pieces.get(i));
				piece.insertAnchor(sheet, false);
				result.add(piece);
			}
			// The anchor itself is cropped last, since each copy is cloned from its uncropped
			// range.
			cropTo(anchor, pieces.get(0));
			anchor.insertAnchor(sheet, true);
			return result;
		}

		/**
		 * Sets each edge of anchor to the matching edge of range.
		 */
		private static void cropTo(RangeAnchor anchor, CellRange range)
		{
			anchor.cropTop(range.getRow1());
			anchor.cropLeft(range.getCol1());
			anchor.cropBottom(range.getRow2());
			anchor.cropRight(range.getCol2());
		}

		/** Ends the change: the waiting anchors have been split and are let go. */
		protected void flushFormatChanges()
		{
			// The pieces were never on the list, so clearing it lets go of the added anchors only.
			anchors.clear();
		}
	}
}
