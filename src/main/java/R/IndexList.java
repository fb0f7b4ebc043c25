package R;

/** A cache kept per row or per column of a sheet, which moves with the rows or columns. */
public class IndexList implements core.CellCopyable
{
	/** A copy starts as an empty cache. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		return new IndexList();
	}

	/** A cache fills again as it is used, so a copy takes nothing of state. */
	public void copy(core.CellState state, core.CloneContext context)
	{
	}

	public void clear()
	{
		entries = new Object[0];
	}

	/** The entries by row or column; null where there is none, and none past the end. */
	private Object[] entries = new Object[0];

	private Object get(int index)
	{
		return index < entries.length ? entries[index] : null;
	}

	private void set(int index, Object entry)
	{
		if (index >= entries.length)
		{
			// Clearing a place past the end needs no room, so the array does not grow.
			if (entry == null)
				return;
			// Grows exactly to index + 1: setting index 9 of an empty list gives length 10.
			entries = java.util.Arrays.copyOf(entries, index + 1);
		}
		entries[index] = entry;
	}

	/** Gives back the room that the entries no longer need. */
	public void shrink()
	{
		// Trailing nulls are cut: [a, null, b, null, null] becomes length 3.
		int size = entries.length;
		while (size > 0 && entries[size - 1] == null)
			size--;
		if (size < entries.length)
			entries = java.util.Arrays.copyOf(entries, size);
	}

	/** Moves count entries from src to dst; the places they leave become empty. */
	public void move(int src, int dst, int count)
	{
		// Taken out before any is written, so overlapping ranges lose nothing: moving 0..2 to 1..3
		// keeps all three.
		Object[] moved = new Object[count];
		for (int i = 0; i < count; i++)
		{
			moved[i] = get(src + i);
			set(src + i, null);
		}
		for (int i = 0; i < count; i++)
			set(dst + i, moved[i]);
	}

	/** Copies the entries srcFirst on of src over first to last, repeating every srcCount entries. */
	public void copyFrom(int first, int last, IndexList src, int srcFirst, int srcCount)
	{
		Object[] copied = new Object[srcCount];
		for (int i = 0; i < srcCount; i++)
			copied[i] = src.get(srcFirst + i);
		// srcCount must be at least 1 whenever first <= last, or the modulo throws
		// ArithmeticException. src may be this list, as its entries are read before any is
		// written.
		for (int i = first; i <= last; i++)
			set(i, copied[(i - first) % srcCount]);
	}
}
