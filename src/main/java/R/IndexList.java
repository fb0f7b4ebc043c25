package R;

/** A cache kept per row or per column of a sheet, which moves with the rows or columns. */
public class IndexList
{
	public void clear()
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Gives back the room that the entries no longer need. */
	public void shrink()
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Moves count entries from src to dst. */
	public void move(int src, int dst, int count)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Copies the entries srcFirst on of src over first to last, repeating every srcCount entries. */
	public void copyFrom(int first, int last, IndexList src, int srcFirst, int srcCount)
	{
		throw new UnsupportedOperationException("#11");
	}
}
