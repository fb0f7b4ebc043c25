package core;

/**
 * A growing array of the parts of a book. The list is always an array of the item class, so a
 * subclass can keep it typed: setItems hands it every new list.
 */
public class CellArrayBase implements CellCopyable
{
	private final Class<?> itemClass;
	private Object[] items;
	private int size;

	public CellArrayBase(Class<?> itemClass)
	{
		this.itemClass = itemClass;
		// The list starts as a zero-length array of itemClass, so add and setSize always copy into
		// a typed array.
		setItems((Object[]) java.lang.reflect.Array.newInstance(itemClass, 0));
	}

	/** A list whose copies are made the way strategy makes them. */
	public CellArrayBase(Class<?> itemClass, CopyStrategies.ArrayStrategy strategy)
	{
		this(itemClass);
		this.strategy = strategy;
	}

	/**
	 * Null means each item is copied through Cloner.
	 */
	private CopyStrategies.ArrayStrategy strategy;

	protected void setItems(Object[] items)
	{
		this.items = items;
	}

	public void add(Object item)
	{
		if (size == items.length)
		{
			// The list doubles, with at least 4 places: 0, then 4, 8, 16.
			Object[] list = (Object[]) java.lang.reflect.Array.newInstance(itemClass, Math.max(4, 2 * size));
			System.arraycopy(items, 0, list, 0, size);
			setItems(list);
		}
		items[size++] = item;
	}

	public int getSize()
	{
		return size;
	}

	/**
	 * Makes the list size items long: new places are null, items past size are dropped. When the
	 * list must grow, exact gives it room for size items only, otherwise room to grow further.
	 */
	public void setSize(int size, boolean exact)
	{
		if (size > items.length)
		{
			// Without exact the list at least doubles: a list with 10 places that is set to 12
			// gets 20.
			Object[] list = (Object[]) java.lang.reflect.Array.newInstance(itemClass, exact ? size : Math.max(size, 2 * items.length));
			System.arraycopy(items, 0, list, 0, this.size);
			setItems(list);
		}
		else if (size < this.size)
		{
			// The dropped places are cleared so that they hold no references.
			java.util.Arrays.fill(items, size, this.size, null);
		}
		this.size = size;
	}

	public Object getObject(int index)
	{
		return items[index];
	}

	/** An empty list of the same items; a subclass that is cloned makes one of its own class. */
	public CellCopyable newInstance(CloneContext context)
	{
		return new CellArrayBase(itemClass, strategy);
	}

	/** Makes this list hold copies of the items of the list state, made as its strategy makes them. */
	public void copy(CellState state, CloneContext context)
	{
		CellArrayBase src = (CellArrayBase) state;
		// The items already here stay for the strategy, which may fill them in place.
		setSize(src.size, true);
		// Without a strategy, Cloner copies each item and records the copy in the context.
		if (strategy != null)
			strategy.deepNewInstance(src.items, items, src.size, null, 1, context);
		else
			for (int i = 0; i < src.size; i++)
				items[i] = Cloner.newInstance(src.items[i], context);
	}

	/** The index of item in the list, or -1. */
	public int find(Object item)
	{
		for (int i = 0; i < size; i++)
			if (items[i] == item)
				return i;
		return -1;
	}

	/** Puts item at index; the items from index on move up by one. */
	public void insert(Object item, int index)
	{
		add(item);
		// add has already made size one larger, so size - 1 - index items move up. With size 3 and
		// index 1, add makes size 4 and items 1 and 2 move to 2 and 3.
		System.arraycopy(items, index, items, index + 1, size - 1 - index);
		items[index] = item;
	}

	/** Takes item out of the list; the items after it move down by one. */
	public void remove(Object item)
	{
		int index = find(item);
		if (index >= 0)
		{
			// Only the first item that is the same object is taken out.
			System.arraycopy(items, index + 1, items, index, size - 1 - index);
			items[--size] = null;
		}
	}

	/** Takes count items out of the list from index on; the items after them move down. */
	public void delete(int index, int count)
	{
		System.arraycopy(items, index + count, items, index, size - index - count);
		// With size 5, delete(1, 2) moves items 3 and 4 to 1 and 2, clears places 3 and 4, and
		// leaves size 3.
		java.util.Arrays.fill(items, size - count, size, null);
		size -= count;
	}

	/** Makes room for count items, so that adding them does not grow the list again. */
	public void preAllocate(int count)
	{
		if (count > items.length)
		{
			// This makes exactly count places; a smaller count never shrinks the list.
			Object[] list = (Object[]) java.lang.reflect.Array.newInstance(itemClass, count);
			System.arraycopy(items, 0, list, 0, size);
			setItems(list);
		}
	}

	public void clear()
	{
		java.util.Arrays.fill(items, 0, size, null);
		size = 0;
	}

	public void setObject(int index, Object item)
	{
		items[index] = item;
	}

	/** Makes the list at least size items long. */
	public void growSize(int size)
	{
		if (size > this.size)
			setSize(size, false);
	}

	/** Puts item at index, making the list long enough first. */
	public void growAndSetObject(int index, Object item)
	{
		growSize(index + 1);
		items[index] = item;
	}

	/** Walks the items in order. */
	public java.util.Iterator<Object> iterator()
	{
		// This reads the current array without copying it, and remove through the iterator is
		// unsupported.
		return java.util.Arrays.asList(items).subList(0, size).iterator();
	}

	/** Makes this list hold the same items as src, not copies of them. */
	public void shallowCopy(CellArrayBase src, CloneContext context)
	{
		setSize(src.size, true);
		// The items are shared, not copied, and the context records nothing.
		System.arraycopy(src.items, 0, items, 0, src.size);
	}
}
