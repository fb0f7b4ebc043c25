package R;

import core.CloneContext;

/**
 * Helpers that copy objects through a CloneContext.
 */
public class CopyUtil
{
	/** The copy of src in the context (null for null), made now if there is none yet. */
	public static Object getDstCopy(Object src, CloneContext context)
	{
		if (src == null)
			return null;
		// A copy the context already holds for src is handed back, so an object met twice gets one
		// copy.
		Object copy = context.findDstCopy(src);
		if (copy != null)
			return copy;
		// The parts that belong to a book are found in the book of the copy; the book itself is its
		// own copy unless the context copies it.
		if (src instanceof CellFormat)
			return ((CellFormat) src).getDstCopy(context);
		if (src instanceof Workbook)
			return ((Workbook) src).getDstCopy(context);
		return clone(src, context);
	}

	/** A copy of src made in the context (null for null). */
	public static Object clone(Object src, CloneContext context)
	{
		// An array gets a new array whose elements are cloned one by one, nested arrays included.
		if (src instanceof Object[])
		{
			Object[] copy = ((Object[]) src).clone();
			for (int i = 0; i < copy.length; i++)
				copy[i] = clone(copy[i], context);
			return copy;
		}
		return core.Cloner.newInstance(src, context);
	}

	/** Sets what copies of view are made for and returns what it was before. */
	public static int setCopyHint(drawing.DrawingView view, int hint)
	{
		// A view without a drawing layer has no hint, and the hint given stays as it is.
		return view == null ? hint : view.setCopyHint(hint);
	}
}
