package core;

/** Base of the copyable parts that copy themselves; also grows arrays. */
public abstract class ArrayUtil implements CellCopyable
{
	public static int[] realloc(int[] array, int length)
	{
		return java.util.Arrays.copyOf(array, length);
	}
}
