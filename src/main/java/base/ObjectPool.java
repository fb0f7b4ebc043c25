package base;

/**
 * Holds one object that is made on first use: createObject makes it, getObject hands it out and
 * keeps it.
 */
public abstract class ObjectPool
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
		if (object == null)
			object = createObject();
		return object;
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
}
