package core;

/** Base of the copyable parts that copy themselves; also grows arrays. */
public abstract class ArrayUtil implements CellCopyable
{
	/** A part that does not override this is not copied. */
	public CellCopyable newInstance(CloneContext context)
	{
		throw new UnsupportedOperationException();
	}

	/** The base holds no state of its own, so there is nothing here to copy. */
	public void copy(CellState state, CloneContext context)
	{
	}

	/** The base holds no state of its own, so there is nothing here to clear. */
	public void clear()
	{
	}

	/** The base holds no content of its own. */
	public boolean isEmpty()
	{
		return true;
	}

	public static int[] realloc(int[] array, int length)
	{
		// Pads with zeros when growing and drops the tail when shrinking: {1, 2} at length 4 gives
		// {1, 2, 0, 0}.
		return java.util.Arrays.copyOf(array, length);
	}

	/** A copy of this part, made through newInstance and copy. */
	public CellCopyable clone(CloneContext context)
	{
		CellCopyable copy = newInstance(context);
		// newInstance makes the new part and copy fills it from this one; a part that does not
		// override newInstance throws here.
		copy.copy(this, context);
		return copy;
	}
}
