package app.gfx;

public class RTree
{
	/** Walks the items of a tree that lie in an area; release gives it back when the walk ends. */
	public static abstract class Iterator
	{
		/** Moves to the next item; false when there is none. */
		public abstract boolean next();

		/** The item that next moved to. */
		public abstract Object get();

		/** Moves to the next item and returns it, or null when there is none. */
		public abstract Object getNext();

		/**
		 * Call this after every walk, including one that stops before next returns false.
		 */
		public abstract void release();
	}
	/** What the tree holds: an object that reports its own bounds. */
	public interface Item
	{
		public static class EType
		{
			/**
			 * Fixed at construction, so a type never changes whether its items occupy cells.
			 */
			private final boolean cellOccupant;

			public EType(boolean cellOccupant)
			{
				this.cellOccupant = cellOccupant;
			}

			/** Whether the items of this type take up their cells, so that the used area of a sheet covers them. */
			public boolean isCellOccupant()
			{
				return cellOccupant;
			}
		}
	}
	/**
	 * Declares no members.
	 */
	public static class Node
	{
	}
	/** An iterator during whose walk items may be deleted from the tree and inserted again. */
	public static abstract class VolatileIterator
	{
		/**
		 * Unlike Iterator, this one has neither getNext nor release.
		 */
		public abstract boolean next();

		public abstract Object get();
	}
}
