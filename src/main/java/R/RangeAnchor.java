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
	RTree.Item.EType eMergedCell = new RTree.Item.EType();
	RTree.Item.EType ePivotRange = new RTree.Item.EType();
	RTree.Item.EType eAutoFilter = new RTree.Item.EType();

	int getRow1();

	int getCol1();

	int getRow2();

	int getCol2();

	boolean isContainedBy(int row1, int col1, int row2, int col2);

	boolean intersects(int row1, int col1, int row2, int col2);

	RTree.Item.EType getType();

	void insertAnchor(Worksheet sheet, boolean undo);

	void deleteAnchor(Worksheet sheet, boolean makeEmpty);

	/** Whether the anchor goes when its cells go by the action in mask. */
	boolean diesWithCells(short mask);

	/** Grows the range by the rows and columns inserted inside it; negative counts shrink it. */
	void addSize(int nrRowsDelta, int nrColsDelta);

	/** The next anchor of the hit list that the anchor is on. */
	default RangeAnchor getNextHit()
	{
		throw new UnsupportedOperationException("#11");
	}

	default void setNextHit(RangeAnchor next)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Takes the anchor off its hit list. */
	default void clearHits()
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Whether the anchor can not be changed by cell operations. */
	default boolean isProtected()
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Whether the anchor floats over the cells, with its position kept apart from their size. */
	default boolean floatsOverCells()
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Whether the anchor grows and shrinks with the columns (true) or the rows (false) it spans. */
	default boolean sizesWithCells(boolean cols)
	{
		throw new UnsupportedOperationException("#11");
	}

	default boolean sizesWithPrepend(boolean cols)
	{
		throw new UnsupportedOperationException("#11");
	}

	default boolean sizesWithAppend(boolean cols)
	{
		throw new UnsupportedOperationException("#11");
	}

	default boolean prependsByDefault(boolean cols)
	{
		throw new UnsupportedOperationException("#11");
	}

	default boolean appendsByDefault(boolean cols)
	{
		throw new UnsupportedOperationException("#11");
	}

	default boolean movesWithCells()
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Whether the anchor is copied with its cells by the copy in mask. */
	default boolean copiesWithCells(short mask)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Whether the anchor is repeated in the rows or columns inserted beside it. */
	default boolean replicatesWithCells(ColumnSet set)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Whether a change that covers only part of the anchor splits it rather than failing. */
	default boolean fragmentOnPartialChange()
	{
		throw new UnsupportedOperationException("#11");
	}

	default CellDecoration getCellDecoration()
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkPartialChange(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkCopy(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkDie(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkMove(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkSize(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkReplicate(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkShear(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkEditCopy(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void checkEditCut(Params params) throws ShiftException
	{
		throw new UnsupportedOperationException("#11");
	}

	default void offset(int rows, int cols)
	{
		throw new UnsupportedOperationException("#11");
	}

	default void cropLeft(int col)
	{
		throw new UnsupportedOperationException("#11");
	}

	default void cropTop(int row)
	{
		throw new UnsupportedOperationException("#11");
	}

	default void cropRight(int col)
	{
		throw new UnsupportedOperationException("#11");
	}

	default void cropBottom(int row)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Keeps the position of a floating anchor before rows or columns change. */
	default void prepareForFixup(boolean rowsMoved, boolean colsMoved, int row, int col)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Puts a floating anchor back where prepareForFixup found it. */
	default void fixup(boolean rowsMoved, boolean colsMoved, int row, int col)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** A copy of the anchor moved by rows and cols, for a copy of its cells. */
	default RangeAnchor cloneAtOffset(ViewContext context, int rows, int cols)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** A copy of the anchor for the line inserted before (prepend) or after it. */
	default RangeAnchor replicate(ColumnSet set, boolean prepend)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** What a cell operation does: the sheet and range it works on and, for a copy or move, where to. */
	public static class Params
	{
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
		private final boolean option1;
		private final boolean option2;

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
	}

	/**
	 * Collects the anchors that a change covers only in part; fragment splits them at the edges of
	 * the change, and flushFormatChanges applies the format changes that the split leaves.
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
			throw new UnsupportedOperationException("#11");
		}

		/** Splits the waiting anchors at the edges of the source and target ranges; true if any was split. */
		public boolean fragment(ConstCellRange src, ConstCellRange dst)
		{
			throw new UnsupportedOperationException("#11");
		}

		protected void flushFormatChanges()
		{
			throw new UnsupportedOperationException("#11");
		}
	}
}
