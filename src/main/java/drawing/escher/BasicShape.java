package drawing.escher;

import core.LoadContext;

/** A plain shape read from a file: rectangle, oval, line, arc or text. */
public class BasicShape extends ShapeImpl
{
	/**
	 * Package-private, so only code of this package makes these.
	 */
	BasicShape(ShapeContainer drawing, int id, GroupShape group, short type, LoadContext context) throws Exception
	{
		super(drawing, id, group, type, context);
	}
}
