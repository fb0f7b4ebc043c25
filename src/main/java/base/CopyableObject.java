package base;

import core.CellCopyable;
import core.CellState;
import core.CloneContext;

/**
 * A part of a book that copies itself in two steps: copy makes the new object (through a
 * constructor that takes the source and the context), copyFrom then fills it from the source.
 */
public abstract class CopyableObject implements CellCopyable, Poolable
{
	protected CopyableObject()
	{
	}

	/** Starts the copy of src: the context learns that this is its copy. */
	protected CopyableObject(CopyableObject src, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	protected abstract CellCopyable copy(CloneContext context);

	/** Copies the state that this base holds; subclasses copy theirs and call this. */
	protected void copyFrom(CellState src, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** The copy of this object in the context, made now if there is none yet. */
	public CopyableObject getDstCopy(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Whether the context already holds a copy of this object. */
	public boolean hasDstCopy(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	public CellCopyable newInstance(CloneContext context)
	{
		return copy(context);
	}

	public void copy(CellState src, CloneContext context)
	{
		copyFrom(src, context);
	}

	/** A new copy of this object, filled from it. */
	public CellCopyable clone(CloneContext context)
	{
		CellCopyable copy = newInstance(context);
		copy.copy(this, context);
		return copy;
	}
}
