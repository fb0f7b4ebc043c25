package drawing.escher;

import core.CellArrayBase;

/** A set of shapes of one drawing. */
public class ShapeRange
{
	private final ShapeContainer drawing;
	private final CellArrayBase shapes = new CellArrayBase(ShapeImpl.class);

	public ShapeRange(ShapeContainer drawing)
	{
		this.drawing = drawing;
	}

	public void add(ShapeImpl shape)
	{
		shapes.add(shape);
	}

	public ShapeRangeApi getAPI()
	{
		throw new UnsupportedOperationException("#18");
	}
}
