package app.gfx;

public class RTree
{
	public static class Iterator
	{
	}
	public static class Item
	{
	}
	public static class Node
	{
	}
	public static class VolatileIterator
	{
	}
}
