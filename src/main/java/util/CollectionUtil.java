package util;

public class CollectionUtil
{
	public static class ReverseIterator
	{
	}
}
