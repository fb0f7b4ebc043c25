package app.gfx;

public class RTree
{
	public static class Iterator
	{
	}
	/** What the tree holds: an object that reports its own bounds. */
	public interface Item
	{
		public static class EType
		{
		}
	}
	public static class Node
	{
	}
	public static class VolatileIterator
	{
	}
}
