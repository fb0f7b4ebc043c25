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
		// Registered before any field is filled, so a part that refers back to src finds this copy
		// through getDstCopy rather than cloning src again.
		context.setDstCopy(src, this);
	}

	protected abstract CellCopyable copy(CloneContext context);

	/** The base holds no state of its own, so there is nothing here to copy; subclasses copy theirs and call this. */
	protected void copyFrom(CellState src, CloneContext context)
	{
	}

	/** The copy of this object in the context, made now if there is none yet. */
	public CopyableObject getDstCopy(CloneContext context)
	{
		Object copy = context.findDstCopy(this);
		// Later calls return the same object only if the subclass's copy registered it through the
		// constructor above.
		return copy != null ? (CopyableObject) copy : (CopyableObject) clone(context);
	}

	/** Whether the context already holds a copy of this object. */
	public boolean hasDstCopy(CloneContext context)
	{
		return context.findDstCopy(this) != null;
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
		// The new object must exist, and be registered, before copy fills it from this one.
		CellCopyable copy = newInstance(context);
		copy.copy(this, context);
		return copy;
	}
}
