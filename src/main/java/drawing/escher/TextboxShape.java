package drawing.escher;

import core.LoadContext;

/** A text box read from a file. */
public class TextboxShape extends ShapeImpl
{
	TextboxShape(ShapeContainer drawing, int id, GroupShape group, LoadContext context) throws Exception
	{
		super(drawing, id, group, (short)3, context);
		// Called after super, so every text box read from a file gets its client text box at once.
		createClientTextbox();
	}
}
