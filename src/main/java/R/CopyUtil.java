package R;

import core.CloneContext;

public class CopyUtil
{
	/** The copy of src in the context (null for null), made now if there is none yet. */
	public static Object getDstCopy(Object src, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** A copy of src made in the context (null for null). */
	public static Object clone(Object src, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Sets what copies of view are made for and returns what it was before. */
	public static int setCopyHint(drawing.DrawingView view, int hint)
	{
		throw new UnsupportedOperationException("#12");
	}
}
