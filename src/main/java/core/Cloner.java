package core;

public class Cloner
{
	/** A new copy of src in the context, or null for null; the context knows it as the copy of src. */
	public static Object newInstance(Object src, CloneContext context)
	{
		if (src == null)
			return null;
		CellCopyable copy = ((CellCopyable) src).newInstance(context);
		// The copy is registered before it is filled, so references back to src find it instead of
		// copying src again.
		context.setDstCopy(src, copy);
		copy.copy((CellState) src, context);
		return copy;
	}
}
