package base;

import core.CloneContext;
import core.NumericValue;

import java.util.Arrays;

/**
 * A list of values that is kept in order while sorting is on. Values are ordered by
 * NumericValue.compare in the list's compare context.
 */
public class SortedList
{
	private Object[] items;
	private int size;
	/**
	 * A new list starts sorted with a null context until the three-argument setSorted gives one.
	 */
	private boolean sorted = true;
	private boolean descending;
	private boolean allowDuplicates = true;
	private CompareContext context;

	public SortedList(Class<?> type)
	{
		items = (Object[]) java.lang.reflect.Array.newInstance(type, 16);
	}

	public int getSize()
	{
		return size;
	}

	public Object getObject(int index)
	{
		return items[index];
	}

	public void setAllowDuplicates(boolean allow)
	{
		allowDuplicates = allow;
	}

	public void setSorted(boolean sorted)
	{
		// Keeps the current direction and context.
		setSorted(sorted, descending, context);
	}

	/** Turning sorting on sorts the values now, stably. */
	public void setSorted(boolean sorted, boolean descending, CompareContext context)
	{
		this.sorted = sorted;
		this.descending = descending;
		this.context = context;
		if (sorted)
			Arrays.sort(items, 0, size, this::compare);
	}

	/** While sorting is on, the value goes to its place, and not at all if duplicates are refused and an equal one is there. */
	public void addItem(Object item)
	{
		int index = size;
		if (sorted)
		{
			index = search(item);
			if (index >= 0)
			{
				if (!allowDuplicates)
					return;
				// binarySearch may hit any value in a run of equal ones; stepping past the run
				// puts the new value last, so equal values keep the order they were added in.
				while (index < size && compare(items[index], item) == 0)
					index++;
			}
			else
				index = -index - 1;
		}
		if (size == items.length)
			items = Arrays.copyOf(items, 2 * size);
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = item;
		size++;
	}

	/** The index of a value equal to item, or -1. */
	public int findItem(Object item)
	{
		if (sorted)
			return Math.max(search(item), -1);
		for (int i = 0; i < size; i++)
			if (compare(items[i], item) == 0)
				return i;
		return -1;
	}

	public void delete(int index, int count)
	{
		System.arraycopy(items, index + count, items, index, size - index - count);
		// Clearing the freed tail lets its values be collected.
		Arrays.fill(items, size - count, size, null);
		size -= count;
	}

	public void clear()
	{
		Arrays.fill(items, 0, size, null);
		size = 0;
	}

	/** Takes the values and settings of src; the values themselves are shared. */
	public void copy(SortedList src, CloneContext context)
	{
		items = Arrays.copyOf(src.items, src.items.length);
		size = src.size;
		sorted = src.sorted;
		descending = src.descending;
		allowDuplicates = src.allowDuplicates;
		// The compare context is shared too, not copied.
		this.context = src.context;
	}

	private int compare(Object a, Object b)
	{
		int result = ((NumericValue) a).compare((NumericValue) b, context);
		// Descending only negates the result, so equal values stay equal.
		return descending ? -result : result;
	}

	/** Binary search: the index of an equal value, or -(insertion point) - 1. */
	private int search(Object item)
	{
		return java.util.Arrays.binarySearch(items, 0, size, item, this::compare);
	}
}
