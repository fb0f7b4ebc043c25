package drawing.escher;

/** A shape drawn from one of the preset auto shape outlines. */
public class AutoShape extends ShapeImpl
{
	AutoShape(ShapeContainer drawing, ClientAnchor anchor, short type)
	{
		super(drawing, anchor, type);
	}
}
