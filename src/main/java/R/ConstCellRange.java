package R;

import com.mirafen.CellException;

import core.CellCopyable;
import core.CloneContext;

/** A rectangular range of cells, read through its top-left and bottom-right corners. */
public abstract class ConstCellRange implements CellCopyable
{
	/** Offsets into the first and last row and column, for points inside cells; 0 at their edges. */
	public short m_nR1;
	public short m_nC1;
	public short m_nR2;
	public short m_nC2;

	/**
	 * For subclasses that set their corners themselves.
	 */
	protected ConstCellRange()
	{
	}

	/** Fills the new range from source through copy. */
	protected ConstCellRange(ConstCellRange source, CloneContext context)
	{
		// This runs while the object is still being built, so an override of copy in a subclass
		// sees that subclass's own fields before their initializers have run.
		copy(source, context);
	}

	public abstract int getRow1();

	public abstract int getCol1();

	public abstract int getRow2();

	public abstract int getCol2();

	public abstract int getNrRows();

	public abstract int getNrCols();

	public abstract boolean isSingleCell();

	/** Whether the range spans every column of its rows. */
	public abstract boolean isWholeRows();

	/** Whether the range spans every row of its columns. */
	public abstract boolean isWholeCols();

	public abstract boolean intersects(CellRange range);

	public abstract boolean contains(ConstCellRange range);

	/** The parts of this range that lie outside range. */
	public abstract CellRange[] subtract(ConstCellRange range);

	/** Moves cellRef to the nearest cell of the range. */
	public abstract void putCellInRange(CellRef cellRef);

	/**
	 * This always throws; the range is left as it was.
	 */
	protected void throwSXException(short error) throws CellException
	{
		throw new CellException(error);
	}
}
