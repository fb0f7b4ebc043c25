package core;

import base.CopyPolicy;
import com.mirafen.CellException;

/**
 * Base of a sheet of a book: the copy steps that a sheet goes through and the errors that its
 * methods throw. A copy is made by createCopy (a constructor that takes the source and the
 * context) and then filled by copyFrom.
 */
public abstract class SheetBase implements CellCopyable
{
	protected SheetBase()
	{
	}

	/** Starts the copy of src: the context learns that this is its copy. */
	protected SheetBase(SheetBase src, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** The base holds no state of its own, so there is nothing here to clear. */
	public void clear()
	{
	}

	/** The base holds no storage of its own, so there is nothing here to shrink. */
	public void shrink()
	{
	}

	protected abstract CellCopyable createCopy(CloneContext context);

	/** Copies the state that this base holds; subclasses copy theirs and call this. */
	protected void copyFrom(CellState state, CloneContext context, CopyPolicy policy)
	{
		throw new UnsupportedOperationException("#12");
	}

	public boolean hasDstCopy(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** The copy of this sheet in the context. */
	public CellCopyable getDstCopy(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Records dst as the copy of this sheet in the context. */
	public void setDstCopy(SheetBase dst, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	public CellCopyable newInstance(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	public void copy(CellState state, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Copies this sheet into dst, which already exists. */
	public void copyInto(SheetBase dst, CloneContext context, boolean option)
	{
		throw new UnsupportedOperationException("#12");
	}

	protected void throwBadArgument() throws BadArgumentException
	{
		Errors.throwBadArgument();
	}

	protected void throwSXException(short error) throws CellException
	{
		throw new CellException(error);
	}
}
