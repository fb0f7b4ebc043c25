package util;

import java.util.Arrays;

/** A growable list of ints. */
public class IntList
{
	private int[] array = new int[0];
	private int size;

	/** Makes room for at least capacity values. */
	public void realloc(int capacity)
	{
		// realloc never shrinks the storage.
		if (capacity > array.length)
			array = Arrays.copyOf(array, capacity);
	}

	public void add(int value)
	{
		if (size == array.length)
			array = Arrays.copyOf(array, Math.max(2 * size, 1));
		array[size++] = value;
	}

	/** Cuts the storage down to the values held. */
	public void shrink()
	{
		array = Arrays.copyOf(array, size);
	}

	/** The storage itself, which is longer than the list unless shrink was called. */
	public int[] getArray()
	{
		return array;
	}
}
