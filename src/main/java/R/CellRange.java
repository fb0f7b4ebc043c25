package R;

import core.CloneContext;
import core.CellState;

import app.gfx.PointInt;
import app.gfx.RectD;
import app.gfx.RTree;

import com.mirafen.CellException;

/**
*
* A rectangular cell range (i.e. an area of cells).
*
* <p>The range is kept as its top-left cell (startRow, startCol) and its
* bottom-right cell (endRow, endCol). A single cell is a range whose start
* and end cells coincide.
*
*/
public class CellRange extends ConstCellRange implements core.CellCopyable, AnchorTree.Item, AreaOps {

/**
* == Shifts the range by the given rows/cols. Whole columns are not shifted
* vertically and whole rows are not shifted horizontally; negative start
* values are clamped to zero, keeping the size.
*/
public void add(int numRows, int numCols) {

		// A range spanning all 1048576 rows is not moved vertically, and one spanning all 16384
		// columns is not moved horizontally. This keeps whole-column and whole-row references
		// whole.
		if (!isWholeCols()) {   
				startRow += numRows;
				endRow += numRows;
				// Clamping moves the end by the same amount, so the height is kept. For example,
				// rows 2..5 shifted by -4 give -2..1, which becomes 0..3.
				if (startRow < 0) {
						endRow += -startRow;
						startRow = 0;
				}
		}

		if (!isWholeRows()) {
				startCol += numCols;
				endCol += numCols;
				// Columns are clamped at zero the same way. Nothing limits the upper end here, so
				// a large positive shift can leave the range past column 16383, where isInvalid()
				// reports it.
				if (startCol < 0) {
						endCol += -startCol;
						startCol = 0;
				}
		}

}

/**
* == setCols(startCol, endCol) -- but throws an exception if out of range
*/
public void checkCols(int startCol, int endCol) throws CellException {

		// A start of -1 selects every column, 0..16383, whatever endCol was passed.
		if (startCol == -1) {
				startCol = 0;
				endCol = 16383;
		}

		// 16383 is the last column index, the same limit constrain() and isInvalid() use. A start
		// after the end is rejected here rather than swapped.
		if ( (startCol < 0) || (startCol > endCol) || (endCol > 16383) ) {
				throwSXException( (short) 0x7);
		}

		setCols(startCol, endCol);

}

/**
* == Same as checkCols() but for rows
*/
public void checkRows(int startRow, int endRow) throws CellException {

		// A start of -1 selects every row, 0..1048575, whatever endRow was passed.
		if (startRow == -1) {
				startRow = 0;
				endRow = 1048575;
		}

		if ( (startRow < 0) || (startRow > endRow) || (endRow > 1048575) ) {
				throwSXException( (short) 0x7);
		}

		setRows(startRow, endRow);

}

/**
 * The argument must be a CellRange; any other AreaConst fails the cast.
 */
public boolean equals(ConstCellRange other) {

		return equals((CellRange) other);

}

public boolean equals(CellRange other) {

		return (startRow == other.startRow) && (startCol == other.startCol) && (endRow == other.endRow) &&
				   (endCol == other.endCol);

}

public boolean equals(int row1, int col1, int row2, int col2) {

		return (startRow == row1) && (startCol == col1) && (endRow == row2) && (endCol == col2);

}

public void clear() {

		// do nothing

}

public void shrink() {

		// do nothing

}

public final CellState clone(CloneContext ctx) {

		return cloneWith(ctx);

}

protected CellState cloneWith(CloneContext ctx) {

		core.CellCopyable retVal = newInstance(ctx);

		retVal.copy(this, ctx);

		return retVal;

}

public core.CellCopyable newInstance(CloneContext ctx) {

		return new CellRange();

}

public void copy(CellState src, CloneContext ctx) {

		CellRange source = (CellRange) src;

		startRow = source.startRow;
		startCol = source.startCol;
		endRow = source.endRow;
		endCol = source.endCol;

}

/**
 * Returns 0 when all four corners match and 1 otherwise. It only detects a change and gives no
 * ordering.
 */
public int compare(CellState src, CloneContext ctx) {

		CellRange source = (CellRange) src;

		int retVal = ( (startRow == source.startRow) && (startCol == source.startCol) &&
									(endRow == source.endRow) && (endCol == source.endCol) ) ? 0 : 1;

		return retVal;

}

public void constrain() {	// constrain the range within the sheet limits

		// Each coordinate is clamped on its own, so start > end is not corrected. For example,
		// rows 5..-3 become 5..0 and stay invalid.
		if (startRow < 0) {
				startRow = 0;
		} else if (startRow > 1048575) {
				startRow = 1048575;
		}

		if (endRow < 0) {
				endRow = 0;
		} else if (endRow > 1048575) {
				endRow = 1048575;
		}

		if (startCol < 0) {
				startCol = 0;
		} else if (startCol > 16383) {
				startCol = 16383;
		}

		if (endCol < 0) {
				endCol = 0;
		} else if (endCol > 16383) {
				endCol = 16383;
		}

}

/**
* == The specified cell range set is contained by this cell range!
*/
public boolean contains(AreaSet set) {

		int count = set.getAreaCount();

		for (int i = 0; i < count; i++) {
				if (!contains(set.getAreaConst(i))) {
						return false;
				}
		}

		// An empty set yields false.
		return (count > 0);

}

/**
* == The specified cell range is contained by this cell range.
* Two identical cell ranges will contain each other!
*/
public boolean contains(ConstCellRange range) {

		return contains((CellRange) range);

}

/**
* == The specified cell range is contained by this cell range.
* Two identical cell ranges will contain each other!
*/
public boolean contains(CellRange range) {

		return contains(range.startRow, range.startCol, range.endRow, range.endCol);

}

/**
* == The given cell is within this range
*/
public boolean contains(CellRef cellRef) {

		return contains(cellRef.row, cellRef.col);

}

/**
* == Same as Contains(cellRange) -- except that row1/col1 is separate from row2/col2
*/
public boolean contains(int row1, int col1, int row2, int col2) {

		// A rectangle holds another when it holds both of the other's corners, so only the two
		// corners are tested.
		return contains(row1, col1) && contains(row2, col2);

}

/**
* == The given cell is within this range
*/
public boolean contains(int Row, int Col) {

		return contains(startRow, startCol, endRow, endCol, Row, Col);

}

/**
* = contains(rectangle, row, col)
* = The given cell/point is within the specified rectangle
*/
public static boolean contains(int startRow, int startCol, int endRow, int endCol, int row, int col) {

		// Bounds are inclusive at both ends.
		return (row >= startRow) && (row <= endRow) && (col >= startCol) && (col <= endCol);

}

/**
* == This range is contained by the given row/col values.
*/
public boolean isContainedBy(int row1, int col1, int row2, int col2) {

		return (startRow >= row1) && (startCol >= col1) && (endRow <= row2) && (endCol <= col2);

}

/**
* == This range is contained by the given range.
*/
public boolean isContainedBy(ConstCellRange range) {

		return isContainedBy( (CellRange) range);

}

/**
* == This range is contained by the given range.	 -- same as preceeding but faster if you have a cell range already
*/
public boolean isContainedBy(CellRange range) {

		return (startRow >= range.startRow) && (startCol >= range.startCol) && (endRow <= range.endRow) &&
				   (endCol <= range.endCol);

}

/**
* == This coordinates are fully within the range referred to by the given rows.
*/
public boolean isWithinRows(int firstRow, int endRow) {

		return (startRow >= firstRow) && (this.endRow <= endRow);

}

/**
* == This coordinates are fully within the range referred to by the given cols.
*/
public boolean isWithinCols(int firstCol, int endCol) {

		return (startCol >= firstCol) && (this.endCol <= endCol);

}

/**
* == Copies all fields from source. Same as =.
*/
public void copy(ConstCellRange source) {

		copy((CellRange) source);

}

/**
* == Copies all fields from source. Same as =.
*/
public void copy(CellRange source) {

		startRow = source.startRow;
		startCol = source.startCol;
		endRow = source.endRow;
		endCol = source.endCol;

}

/**
* = EQ(CellRef)
* = Determine equality of ranges.
* = @return true if this range represents both a single cell and that cell
* = is equal to the given cell
*/
public boolean equals(CellRef cellRef) {

		return (cellRef.row == startRow) && (startRow == endRow) && (cellRef.col == startCol) && (startCol == endCol);

}

/**
* == Returns the integer column number.
*/
public final int getCol1() {

		return startCol;

}

/**
* = getCol2()
* = Returns the integer column number of the bottom-right corner.
*/
public final int getCol2() {

		return endCol;

}

/**
* == Returns the number of columns in the cell range.
*/
public int getNrCols() {

		return endCol - startCol + 1;

}

/**
* == Returns the number of rows in the cell range.
*/
public int getNrRows() {

		return endRow - startRow + 1;

}

/**
* = getRow1()
* = Returns the integer row number of the top-left corner.
*/
public final int getRow1() {

		return startRow;

}

/**
* = getRow2()
* = Returns the integer row number of the bottom-right corner.
*/
public final int getRow2() {

		return endRow;

}

/**
* = Intersect(range)
* = Sets thie range to intersection of the ranges (i.e. within region common to both
* = ranges).  IsInvalid() will return true after this call if there is no common region.
* = @param range The range to be intersected with the destination (this) range.
* = @see Intersects
*/
public boolean intersect(ConstCellRange range) {

		return intersect(this, (CellRange) range);

}

/**
* = Intersect(range)
* = Sets thie range to intersection of the ranges (i.e. within region common to both
* = ranges).  IsInvalid() will return true after this call if there is no common region.
* = @param range The range to be intersected with the destination (this) range.
* = @see Intersects
*/
public boolean intersect(CellRange range) {

		return intersect(this, range);

}

public boolean intersect(ConstCellRange a, ConstCellRange b) {

		return intersect((CellRange) a, (CellRange) b);

}

public boolean intersect(CellRange a, CellRange b) {

		return intersect(a, b.startRow, b.startCol, b.endRow, b.endCol);

}

public boolean intersect(CellRange a, int row1, int col1, int row2, int col2) {

		// Each assignment reads from a only the field it overwrites, so a may be this, as in
		// intersect(range). When there is no overlap, this is left with a start past its end,
		// which isInvalid() reports.
		startCol = ( (a.startCol) <= col1) ? col1 : a.startCol;
		endCol = ( (a.endCol) >= col2) ? col2 : a.endCol;
		startRow = ( (a.startRow) <= row1) ? row1 : a.startRow;
		endRow = ( (a.endRow) >= row2) ? row2 : a.endRow;

		return !isInvalid();

}

/**
* = intersects(rect1, rect2)
* = Determine whether the first rectangle intersects (has an area of intersection with) the
* = second one.
* = @return true if there is an area of intersection; false if the areas do not intersect.
*/
public static boolean intersects(int startRow, int startCol, int endRow, int endCol, int row1, int col1, int row2, int col2) {

		// Bounds are inclusive, so ranges that share only one edge row or column still intersect.
		return (startRow <= row2) && (endRow >= row1) && (startCol <= col2) && (endCol >= col1);

}

public boolean intersects(int row1, int col1, int row2, int col2) {

		return intersects(startRow, startCol, endRow, endCol, row1, col1, row2, col2);

}

public boolean intersects(ConstCellRange range) {

		return intersects( (CellRange) range);

}

/**
* = intersects(range2)
* = Determine whether this instance intersects (has an area of intersection with)
* = cell range2.
*/
public boolean intersects(CellRange range2) {

		return intersects(range2.startRow, range2.startCol, range2.endRow, range2.endCol);

}

/**
* = IsInvalid
* = Determine if cell range is a valid cell range type.
* = @return true when upper left is greater than lower right, or coordinates
* = are negative or beyond the sheet limits.  This function may be used to test
* = results from intersect(), among others
*/
public boolean isInvalid() {

		return (
						startRow < 0 ||
						startRow > endRow ||
						endRow > 1048575 ||
						startCol < 0 ||
						startCol > endCol ||
						endCol > 16383
					);

}

/**
* == TRUE if rows and columns are both greater than one.
*/
public boolean isMultipleLevels() {

		return (getNrRows() > 1 && getNrCols() > 1);

}

public boolean isSingleCell() {

		return (startRow == endRow) && (startCol == endCol);

}

/**
* == TRUE if only one column is referred to.
*/
public boolean isSingleCol() {

		return (startCol == endCol);

}

/**
* == TRUE if only one row is referred to.
*/
public boolean isSingleRow() {

		return (startRow == endRow);

}

/**
* == TRUE if all columns are referred to.
*/
public boolean isWholeCols() {

		// True when the range spans all 1048576 rows, i.e. rows 0..1048575 in a valid range. add()
		// and subtract(CellRef) use this to leave row positions alone.
		return (getNrRows() == 1048576);

}

/**
* == TRUE if all rows are referred to.
*/
public boolean isWholeRows() {

		// True when the range spans all 16384 columns.
		return (getNrCols() == 16384);

}

/**
* == TRUE if the whole sheet is referred to.
*/
public boolean isWholeSheet() {

		// Both operands have no side effects, so the non-short-circuit & gives the same result as
		// &&.
		return isWholeCols() & isWholeRows();

}

/**
* = Normalize
* = Normalize cell ranges so so (startrow <= endRow), (startcol <= endcol).
*/
public void normalize() {

		if (startRow > endRow) {
				swapRows();
		}
		if (startCol > endCol) {
				swapCols();
		}

}

/**
* == Sets this range to the single cell at row and column.
*/
public void set(int row, int col) {

		startRow = endRow = row;
		startCol = endCol = col;

}

/**
* == Sets the top-left and bottom-right row and column values.
*/
public void set(int row1, int col1, int row2, int col2) {

		startRow = row1;
		startCol = col1;

		endRow = row2;
		endCol = col2;

}

public void set(CellRef cr1, CellRef cr2) {

		startRow = cr1.row;
		startCol = cr1.col;

		endRow = cr2.row;
		endCol = cr2.col;

}

/**
* == Sets row/column values from the reference.
*/
public void set(CellSource cellRef) {

		startRow = endRow = cellRef.getRow();
		startCol = endCol = cellRef.getCol();

}

/**
* == The top-left X-coordinate.
*/
public void setCol1(int startCol) {

		this.startCol = startCol;

}

/**
* == The bottom-right column X-coordinate.
*/
public void setCol2(int endCol) {

		this.endCol = endCol;

}

/**
* == Sets both X-coordinates to the same column.
*/
public void setCols(int firstCol) {

		startCol = endCol = firstCol;

}

/**
* == The top-left and bottom-right X-coordinates.
*/
public void setCols(int startCol, int endCol) {

		this.startCol = startCol;
		this.endCol = endCol;

}

/**
* == The top-left Y-coordinate.
*/
public final void setRow1(int startRow) {

		this.startRow = startRow;

}

/**
* == The bottom-right Y-coordinate.
*/
public final void setRow2(int endRow) {

		this.endRow = endRow;

}

/**
* = SetRows(row) -- sets both Y-coordinates to the same row
*/
public void setRows(int firstRow) {

		startRow = endRow = firstRow;

}

/**
* = SetRows(startRow, endRow)
*/
public void setRows(int startRow, int endRow) {

		this.startRow = startRow;
		this.endRow = endRow;

}

public int subtract(ConstCellRange range, ConstCellRange[] retVal) {

		return subtract((CellRange) range, (CellRange[]) retVal);

}

/**
* = Subtract(range, ranges)
* = Take away another range from this one, writing the pieces of this range that
* = do <b>not</b> overlap the given range into retVal (room for four is needed).
* = @param range The range to subtract from this range.
* = @param retVal Receives the remaining pieces.
* = @return The number of pieces written to retVal.
*/
public int subtract(CellRange range, CellRange[] retVal) {

		// retVal must hold at least four existing CellRange objects; they are overwritten in
		// place, not allocated. With no overlap this returns 1 with retVal[0] equal to this. If
		// this lies inside range, it returns 0.
		int index = 1;
		retVal[0].copy(this);
		CellRange loop = new CellRange(this); // unchanged copy, retVal[0] may be overwritten below

		CellRange overlap = new CellRange();

		// The pieces are a full-width top band, left and right bands limited to the overlap's
		// rows, and a full-width bottom band. For example, rows 0..9 x cols 0..9 minus rows 3..5 x
		// cols 3..5 give 0..2x0..9, 3..5x0..2, 3..5x6..9 and 6..9x0..9.
		if (overlap.intersect(loop, range)) {

				// top

				if (loop.getRow1() < overlap.getRow1()) {

						retVal[0].setRow2(overlap.getRow1() - 1);

				} else {
						// With no top band, the next piece written reuses retVal[0].
						index = 0; // no rows above the overlap
				}

				// left

				if (loop.getCol1() < overlap.getCol1()) {

						retVal[index++].set(overlap.getRow1(), loop.getCol1(), overlap.getRow2(),
																	 overlap.getCol1() - 1);

				}

				// right

				if (loop.getCol2() > overlap.getCol2()) {

						retVal[index++].set(overlap.getRow1(), overlap.getCol2() + 1, overlap.getRow2(),
																	 loop.getCol2());

				}

				// bottom

				if (loop.getRow2() > overlap.getRow2()) {

						retVal[index++].set(overlap.getRow2() + 1, loop.getCol1(), loop.getRow2(),
																	 loop.getCol2());

				}

		}

		return index;

}

/**
* = Subtract(range)
* = Take away another range from this one returning the result in an array of ranges.
* = @param range The range to subtract from this range.
* = @return The subranges of this range that do <b>not</b> overlap the given range.
*/
public CellRange[] subtract(ConstCellRange range) {

		return subtract((CellRange) range);

}

/**
* = Subtract(range)
* = Take away another range from this one returning the result in an array of ranges.
* = @param range The range to subtract from this range.
* = @return The subranges of this range that do <b>not</b> overlap the given range.
*/
public CellRange[] subtract(CellRange range) {

		CellRange[] retVal;

		// scratch is one static array shared by every caller. Its monitor serialises use, and the
		// pieces are copied out before it is released.
		synchronized (scratch) {

				final int size = subtract(range, scratch);

				retVal = new CellRange[size];

				for (int i = 0; i < size; i++) {
						retVal[i] = new CellRange(scratch[i]);
				}

		}

		return retVal;

}

/**
* == Shifts this range by subtracting the row/column of the given cell ref.
* Whole columns are not shifted vertically and whole rows are not shifted
* horizontally.
*/
public void subtract(CellRef cellRef) {

		// Unlike add(), no clamping is done, so the result may hold negative coordinates.
		if (!isWholeCols()) {
				startRow -= cellRef.row;
				endRow -= cellRef.row;
		}

		if (!isWholeRows()) {
				startCol -= cellRef.col;
				endCol -= cellRef.col;
		}

}

/**
* == Construct the given cell range.
*/
public CellRange(int row, int col) {

		startRow = endRow = row;
		startCol = endCol = col;

}

/**
* == Create cell range from another CellRef.
*/
public CellRange(CellRef cellRef) {

		startRow = endRow = cellRef.row;
		startCol = endCol = cellRef.col;

}

/**
* == Default constructor, all coordinates start at zero.
*/
public CellRange() {
}

protected CellRange(CellRange source, CloneContext ctx) {

		super(source, ctx);

}

/**
* == Construct a cell range from the general range.
*/
public CellRange(ConstCellRange area) {

		this( (CellRange) area);

}

/**
* == Construct a cell range from the general range.
*/
public CellRange(CellRange range) {

		startRow = range.startRow;
		startCol = range.startCol;
		endRow = range.endRow;
		endCol = range.endCol;

}

/**
* == Construct a range with the given top-left and bottom-right row and col coordinates
*/
public CellRange(int row1, int col1, int row2, int col2) {

		startRow = row1;
		startCol = col1;
		endRow = row2;
		endCol = col2;

}

/**
* = Transpose()
* = Flip range over diagonal, i.e. exchanging startRow/startCol and
* = endRow/endCol values.
*/
public void transpose() {

		int temp = startRow;
		startRow = startCol;
		startCol = temp;

		temp = endRow;
		endRow = endCol;
		endCol = temp;

}

/**
* = Combine(range)
*	= Combine a range with another range creating a new range that
* = encompasses the original range as well as the new range.
* = @param range The range to combine with this range.  The cell range
* = specified is added to this range.
* = @see Intersect()
*/
public void union(ConstCellRange range) {

		union(this, range);

}

/**
* = Union(range)
*	= Combine this range with another range creating a new range that
* = encompasses the original range as well as the new range.
* = @param row1 Top row of the range.
* = @param col1 Left column of the range.
* = @param row2 Bottom row of the range.
* = @param col2 Right column of the range.
* = @see Intersect()
*/
public void union(int row1, int col1, int row2, int col2) {

		union(this, row1, col1, row2, col2);

}

public void union(ConstCellRange a, ConstCellRange b) {

		union( (CellRange) a, (CellRange) b);

}

public void union(CellRange a, CellRange b) {

		union(a, b.getRow1(), b.getCol1(), b.getRow2(), b.getCol2());

}

public void union(CellRange a, int row1, int col1, int row2, int col2) {

		// As in intersect, each line reads only the field it writes, so a may be this.
		startCol = (a.getCol1() >= col1) ? col1 : a.getCol1();
		endCol = (a.getCol2() <= col2) ? col2 : a.getCol2();
		startRow = (a.getRow1() >= row1) ? row1 : a.getRow1();
		endRow = (a.getRow2() <= row2) ? row2 : a.getRow2();

}

void swapRows() {

		int temp = startRow;
		startRow = endRow;
		endRow = temp;

}

void swapCols() {

		int temp = startCol;
		startCol = endCol;
		endCol = temp;

}

/**
 * Moves cellRef to the nearest cell inside this range; the caller's reference is changed.
 */
public void putCellInRange(CellRef cellRef) {

		if (cellRef.getRow() < startRow) {
				cellRef.setRow(startRow);
		} else if (cellRef.getRow() > endRow) {
				cellRef.setRow(endRow);
		}

		if (cellRef.getCol() < startCol) {
				cellRef.setCol(startCol);
		} else if (cellRef.getCol() > endCol) {
				cellRef.setCol(endCol);
		}

}

public String toString() {

		core.TextRun buffer = new core.TextRun();

		RefFormatter.formatArea(startRow, startCol, endRow, endCol, false, false,
																							false, false, false, buffer);

		return buffer.toString();

}

public void rtOnAdd(RTree rtree) {

		// do nothing

}

public void rtOnRemove(RTree rtree) {

		// do nothing

}

protected long left() {

		return AnchorTree.makeLeft(startCol);

}

protected long top() {

		return AnchorTree.makeTop(startRow);

}

protected long right() {

		return AnchorTree.makeRight(endCol);

}

protected long bottom() {

		return AnchorTree.makeBottom(endRow);

}

public RTree.Node rtGetNode() {

		return null;

}

public RTree.Item.EType rtGetType() {

		return null;

}

public long rtGetUnionArea(RTree.Item item) {

		final CellRange range = ( (AnchorTree.Item) item).getRangeDirect();

		// Computed in long from the AnchorTree coordinates.
		final long left = Math.min(left(), range.left());
		final long top = Math.min(top(), range.top());
		final long width = Math.max(right(), range.right()) - left;
		final long height = Math.max(bottom(), range.bottom()) - top;
		final long retVal = width * height;
		return retVal;

}

public long rtGetIntersectionArea(RTree.Item item) {

		final CellRange range = ( (AnchorTree.Item) item).getRangeDirect();

		final long left = Math.max(left(), range.left());
		final long top = Math.max(top(), range.top());
		final long right = Math.min(right(), range.right());
		final long bottom = Math.min(bottom(), range.bottom());

		// Disjoint ranges give 0. Ranges that only touch also give 0, because the width or height
		// difference is zero.
		return (right < left || bottom < top) ? 0l : (right - left) * (bottom - top);

}

public long rtGetArea() {

		return (right() - left()) * (bottom() - top());

}

public void rtGetRect(RectD rect) {

		rect.left = left();
		rect.top = top();
		rect.right = right();
		rect.bottom = bottom();

}

public long rtGetUnionArea(RectD rect) {

		final long left = Math.min(left(), rect.left);
		final long top = Math.min(top(), rect.top);
		final long width = Math.max(right(), rect.right) - left;
		final long height = Math.max(bottom(), rect.bottom) - top;
		final long retVal = width * height;
		return retVal;

}

public void rtUnion(RectD rect) {

		rect.left = Math.min(rect.left, left());
		rect.top = Math.min(rect.top, top());
		rect.right = Math.max(rect.right, right());
		rect.bottom = Math.max(rect.bottom, bottom());

}

public boolean rtIntersects(RectD rect) {

		// The comparisons are strict, so rectangles that only share an edge do not intersect here,
		// unlike intersects(), which is inclusive.
		return (rect.left < right()) && (rect.top < bottom()) && (rect.right > left()) &&
					 (rect.bottom > top());

}

public boolean rtIsContainedBy(RectD rect) {

		return (rect.left <= left()) && (rect.top <= top()) && (rect.right >= right()) &&
					 (rect.bottom >= bottom());

}

public boolean rtContains(PointInt point) {

		// Half-open: a point on the right or bottom edge is outside.
		return (point.x >= left()) && (point.x < right()) && (point.y >= top()) &&
					 (point.y < bottom());

}

public final void nearestInRange(CellRef cellRef) {	// constrain cell ref within allowed range

		cellRef.row = Math.max(startRow, Math.min(endRow, cellRef.row));
		cellRef.col = Math.max(startCol, Math.min(endCol, cellRef.col));

}

public CellRange getRangeDirect() {

		return this;

}

/**
 * Returns the parts of this range outside the given rectangle, followed by the overlap itself, or
 * an empty Array when they do not overlap. Left and right pieces span this range's full height;
 * top and bottom pieces span only the overlap's columns. For example, rows 0..9 x cols 0..9 with
 * rows 3..5 x cols 3..5 give 0..9x0..2, 0..9x6..9, 0..2x3..5, 6..9x3..5 and 3..5x3..5.
 */
public Array fragment(int row1, int col1, int row2, int col2) {

		final Array retVal = new Array();
		final CellRange fragment = new CellRange(row1, col1, row2, col2);

		// intersect clips fragment to this range, so the tests below compare the overlap, not the
		// requested rectangle.
		if (fragment.intersect(this)) {

				// 1. left and right

				if (fragment.getCol1() > getCol1() && fragment.getCol1() <= getCol2()) {
						retVal.add(new CellRange(getRow1(), getCol1(), getRow2(), fragment.getCol1() - 1));
				}

				if (fragment.getCol2() >= getCol1() && fragment.getCol2() < getCol2()) {
						retVal.add(new CellRange(getRow1(), fragment.getCol2() + 1, getRow2(), getCol2()));
				}

				// 2. top and bottom

				if (fragment.getRow1() > getRow1() && fragment.getRow1() <= getRow2()) {
						retVal.add(new CellRange(getRow1(), fragment.getCol1(), fragment.getRow1() - 1,
																				 fragment.getCol2()));
				}

				if (fragment.getRow2() >= getRow1() && fragment.getRow2() < getRow2()) {
						retVal.add(new CellRange(fragment.getRow2() + 1, fragment.getCol1(), getRow2(),
																				 fragment.getCol2()));
				}

				if (contains(fragment)) {
						retVal.add(new CellRange(fragment));
				}

		}

		return retVal;

}
public static class Array extends core.CellArrayBase {

public core.CellCopyable newInstance(CloneContext ctx) {

		return new Array();

}

protected void setItems(Object[] items) {
super.setItems(items);
// A typed view of the same array, so get() needs no cast.
this.items = (CellRange[]) (items);
}

public CellRange get(int index) {
return items[index];
}
private CellRange [] items;

public Array () {
super (CellRange.class);
}


}

/**
 * Four pieces is the most subtract can produce.
 */
static private CellRange[] scratch = new CellRange[] { new CellRange(), new CellRange(), new CellRange(), new CellRange() };

public int getCellCount() {

		// The two cells are the corners: index 0 is top-left and 1 is bottom-right.
		return 2;

}

public void setRow(int index, int row) {

		// Only 0 and 1 are accepted here, while getRow and getCol treat any nonzero index as 1.
		switch (index) {
				case 0: {
						startRow = row;
						break;
				}
				case 1: {
						endRow = row;
						break;
				}
				default: {
						throw new AssertionError();
				}
		}

}

public void setCol(int index, int col) {

		switch (index) {
				case 0: {
						startCol = col;
						break;
				}
				case 1: {
						endCol = col;
						break;
				}
				default: {
						throw new AssertionError();
				}
		}

}

public int getRow(int index) {

		return index == 0 ? startRow : endRow;

}

public int getCol(int index) {

		return index == 0 ? startCol : endCol;

}

private int startCol;
private int endCol;

private int startRow;
private int endRow;

}
