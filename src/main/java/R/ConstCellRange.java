package R;

import com.mirafen.CellException;

import core.CellCopyable;
import core.CloneContext;

/** A rectangular range of cells, read through its top-left and bottom-right corners. */
public abstract class ConstCellRange implements CellCopyable
{
	protected ConstCellRange()
	{
	}

	/** Fills the new range from source through copy. */
	protected ConstCellRange(ConstCellRange source, CloneContext context)
	{
		copy(source, context);
	}

	public abstract int getRow1();

	public abstract int getCol1();

	public abstract int getRow2();

	public abstract int getCol2();

	protected void throwSXException(short error) throws CellException
	{
		throw new CellException(error);
	}
}
