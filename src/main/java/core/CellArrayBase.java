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
		setItems((Object[]) java.lang.reflect.Array.newInstance(itemClass, 0));
	}

	protected void setItems(Object[] items)
	{
		this.items = items;
	}

	public void add(Object item)
	{
		if (size == items.length)
		{
			Object[] list = (Object[]) java.lang.reflect.Array.newInstance(itemClass, Math.max(4, 2 * size));
			System.arraycopy(items, 0, list, 0, size);
			setItems(list);
		}
		items[size++] = item;
	}

	public CellCopyable newInstance(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	public void copy(CellState state, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}
}
