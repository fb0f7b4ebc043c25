package util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CollectionUtil
{
	/** Walks a list from its last element to its first. */
	public static class ReverseIterator implements Iterator
	{
		private final ListIterator it;

		public ReverseIterator(List list)
		{
			// The iterator starts after the last element, so the first next gives the last one.
			// remove is not supported.
			it = list.listIterator(list.size());
		}

		public boolean hasNext()
		{
			return it.hasPrevious();
		}

		public Object next()
		{
			return it.previous();
		}
	}
}
