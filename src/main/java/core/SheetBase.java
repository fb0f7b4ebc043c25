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
		// Registering here, before copyFrom fills the copy, lets references back to src that are
		// met while copying find this sheet.
		src.setDstCopy(this, context);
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

	/** The base holds no state of its own, so there is nothing here to copy; subclasses copy theirs and call this. */
	protected void copyFrom(CellState state, CloneContext context, CopyPolicy policy)
	{
	}

	public boolean hasDstCopy(CloneContext context)
	{
		return context.findDstCopy(this) != null;
	}

	/** The copy of this sheet in the context, or null. */
	public CellCopyable getDstCopy(CloneContext context)
	{
		return (CellCopyable) context.findDstCopy(this);
	}

	/** Records dst as the copy of this sheet in the context. */
	public void setDstCopy(SheetBase dst, CloneContext context)
	{
		context.setDstCopy(this, dst);
	}

	/** A new sheet that the context knows as the copy of this one, to be filled by copy. */
	public CellCopyable newInstance(CloneContext context)
	{
		// Unlike SharedItem.newInstance, this does not look for a copy that the context already
		// has.
		return createCopy(context);
	}

	/** Makes this sheet a copy of the sheet state. */
	public void copy(CellState state, CloneContext context)
	{
		// This uses a default CopyPolicy; copyFrom takes another.
		copyFrom(state, context, new CopyPolicy());
	}

	/** Copies this sheet into dst, which already exists; register records dst as its copy first. */
	public void copyInto(SheetBase dst, CloneContext context, boolean register)
	{
		// Without register, dst must already be recorded, or references back to this sheet find no
		// copy while copying.
		if (register)
			setDstCopy(dst, context);
		dst.copy(this, context);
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
