package core;

/**
 * A part of a book that copies itself in two steps: makeDstCopy makes the new object (through a
 * constructor that takes the source and the context), copyStateFrom then fills it from the source.
 */
public abstract class CopyableBase implements CellCopyable, CellCloneable
{
	protected CopyableBase()
	{
	}

	/** Starts the copy of src: the context learns that this is its copy. */
	protected CopyableBase(CopyableBase src, CloneContext context)
	{
		// The copy is registered in the constructor, before copyStateFrom runs, so references back
		// to src resolve to it.
		context.setDstCopy(src, this);
	}

	/** A part that does not override this is not copied. */
	protected CellCopyable makeDstCopy(CloneContext context)
	{
		throw new UnsupportedOperationException();
	}

	/** The base holds no state of its own, so there is nothing here to copy; subclasses copy theirs and call this. */
	protected void copyStateFrom(CellState src, CloneContext context)
	{
	}

	/** The client this part belongs to; a part that a client lends out (a drawing) names it, others belong to none. */
	public BorrowingClient getBorrowingClient()
	{
		return null;
	}

	/** Makes the copy and registers it where its source is registered; the base is registered nowhere. */
	protected CellCloneable cloneAndRegister(CloneContext context)
	{
		return (CellCloneable) clone(context);
	}

	/** Pairs this copy with its source in the context. */
	protected void setDstCopyFrom(BorrowingClient srcClone, CloneContext context, boolean registrationStage)
	{
		context.setDstCopy(srcClone, this);
	}

	/** Brings the group that holds this part up to date after a change; a part in no group has none to update. */
	protected void updateGroupState()
	{
	}

	public CellCopyable newInstance(CloneContext context)
	{
		return makeDstCopy(context);
	}

	public void copy(CellState src, CloneContext context)
	{
		// copy only fills state; the object itself comes from makeDstCopy.
		copyStateFrom(src, context);
	}

	/** A new copy of this part, filled from it. */
	public CellCopyable clone(CloneContext context)
	{
		// Unlike Cloner.newInstance, this records nothing in the context itself; a copying
		// constructor does that.
		CellCopyable copy = newInstance(context);
		copy.copy(this, context);
		return copy;
	}
}
