package core;

/**
 * A part of a book that copies share as long as it stays equal: sharedNewInstance and sharedCopy
 * make and fill a copy of its own, compare tells equal items apart.
 */
public abstract class SharedItem implements CellCopyable
{
	protected SharedItem()
	{
	}

	/** Starts the copy of src: the context learns that this is its copy. */
	protected SharedItem(SharedItem src, CloneContext context)
	{
		// Registering before any field is copied lets a reference back to src, met while copying,
		// find this copy.
		context.setDstCopy(src, this);
	}

	public abstract CellCopyable sharedNewInstance(CloneContext context);

	public abstract void sharedCopy(CellState src, CloneContext context);

	/** 0 when other is equal to this item, so that they can be shared. */
	public abstract int compare(CellState other);

	/** The copy of the item in the context: the one it already has there, or a new one. */
	public CellCopyable newInstance(CloneContext context)
	{
		// An item reached twice in one copy gets a single copy, so copies that shared it still
		// share it.
		Object copy = context.findDstCopy(this);
		return copy != null ? (CellCopyable) copy : sharedNewInstance(context);
	}

	public void copy(CellState src, CloneContext context)
	{
		sharedCopy(src, context);
	}
}
