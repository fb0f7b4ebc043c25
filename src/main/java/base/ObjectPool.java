package base;

/**
 * Holds one object that is made on first use: createObject makes it, getObject hands it out and
 * keeps it.
 */
public abstract class ObjectPool implements core.CellCopyable
{
	private Poolable object;

	protected abstract Poolable createObject();

	/** The owner of the pooled object; a pool that names none has no owner. */
	protected PoolOwner getOwner()
	{
		return null;
	}

	/** The object, made now if there is none yet. */
	public Poolable getObject()
	{
		// Made on first use only; a null from createObject leaves the pool empty, and it is asked
		// again next time.
		if (object == null)
			object = createObject();
		return object;
	}

	/** Makes object, made elsewhere, the object of the pool. */
	public void setObject(Poolable object)
	{
		this.object = object;
	}

	public boolean hasObject()
	{
		return object != null;
	}

	/** The object if it has been made, otherwise null. */
	public Poolable getObjectIfThere()
	{
		return object;
	}

	/** A pool is made by its owner, with what it makes; a copy of the owner fills its own pool with copy. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		throw new UnsupportedOperationException("a pool is made by its owner");
	}

	/** Holds the copy, in the context, of the object of the pool state; none when that holds none. */
	public void copy(core.CellState state, core.CloneContext context)
	{
		// state must be an ObjectPool, or the cast throws ClassCastException.
		Poolable src = ((ObjectPool) state).object;
		// An empty source pool leaves this one empty, to be filled on first use.
		object = src == null ? null : (Poolable) R.CopyUtil.getDstCopy(src, context);
	}
}
