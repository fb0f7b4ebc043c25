package drawing.escher;

import core.LoadContext;

/** Shapes of kinds that are read from a file but not kept. */
public class Unsupported
{
	/** Stands for a shape that is dropped once its client data is read. */
	public static class Stub extends ShapeImpl
	{
		Stub(ShapeContainer drawing, int id, GroupShape group, LoadContext context) throws Exception
		{
			// Built with type 0, whatever kind the file named.
			super(drawing, id, group, (short)0, context);
			// It is never kept, so nothing counts on it staying.
			setTransient(true);
		}
	}
}
