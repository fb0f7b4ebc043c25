package tools;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Iterators
{
	/** Picks the objects that an iteration keeps. */
	public interface Selector
	{
		boolean select(Object o);
	}

	/** The objects of it that selector picks, in their order. */
	public static Iterator select(final Iterator it, final Selector selector)
	{
		// remove is not overridden, so the Iterator default throws UnsupportedOperationException.
		return new Iterator()
		{
			private Object next;
			private boolean hasNext;

			public boolean hasNext()
			{
				// Reads ahead until an object is picked, calling selector once per object; a
				// picked null counts, as the flag is kept apart from it.
				while (!hasNext && it.hasNext())
				{
					Object o = it.next();
					if (selector.select(o))
					{
						next = o;
						hasNext = true;
					}
				}
				return hasNext;
			}

			public Object next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				hasNext = false;
				return next;
			}
		};
	}
}
