package R;

import base.Poolable;
import core.LoadContext;
import drawing.escher.DrawingClient;
import drawing.escher.DrawingGroup;
import drawing.escher.ShapeContainer;

/** The drawing of a sheet, as the sheet's pool keeps it. */
public class FieldHandler extends ShapeContainer implements Poolable
{
	public FieldHandler(DrawingClient client, DrawingGroup group)
	{
		super(client, group);
	}

	public FieldHandler(DrawingClient client, DrawingGroup group, int clonedKey, LoadContext context)
	{
		super(client, group, clonedKey, context);
	}
}
