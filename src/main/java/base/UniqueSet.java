package base;

import java.util.Arrays;
import java.util.Comparator;

/** A set of items; while sorting is on they are kept in the order of the set's comparator. */
public class UniqueSet
{
	private Object[] items;
	private int size;
	/**
	 * Starts unsorted with no comparator, so findItem falls back on equals.
	 */
	private boolean sorted;
	private boolean descending;
	private Comparator<Object> comparator;

	public UniqueSet(Class<?> type)
	{
		items = (Object[]) java.lang.reflect.Array.newInstance(type, 16);
	}

	/** Turning sorting on sorts the items now. */
	public void setSorted(boolean sorted, boolean descending, Comparator<Object> comparator)
	{
		this.sorted = sorted;
		this.descending = descending;
		this.comparator = comparator;
		if (sorted)
			Arrays.sort(items, 0, size, this::compare);
	}

	/** Adds item unless an equal item is in the set. */
	public void addItem(Object item)
	{
		int index = size;
		if (sorted)
		{
			index = search(item);
			if (index >= 0)
				return;
			index = -index - 1;
		}
		else if (findItem(item) >= 0)
			return;
		if (size == items.length)
			items = Arrays.copyOf(items, 2 * size);
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = item;
		size++;
	}

	/** The index of an item equal to item, or -1. */
	public int findItem(Object item)
	{
		if (sorted)
			return Math.max(search(item), -1);
		for (int i = 0; i < size; i++)
			if (comparator == null ? java.util.Objects.equals(items[i], item) : compare(items[i], item) == 0)
				return i;
		return -1;
	}

	private int compare(Object a, Object b)
	{
		int result = comparator.compare(a, b);
		return descending ? -result : result;
	}

	/** Binary search: the index of an equal item, or -(insertion point) - 1. */
	private int search(Object item)
	{
		return java.util.Arrays.binarySearch(items, 0, size, item, this::compare);
	}
}
