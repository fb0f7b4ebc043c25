package core;

import drawing.escher.ShapeFormat;

/** The format of a shape as the public shape format wraps it. */
public class ShapeFormatImpl extends ShapeFormat
{
	/** The format of a new shape of sheet, in the drawing group group. */
	public ShapeFormatImpl(R.Worksheet sheet, drawing.escher.DrawingGroup group)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The placement of the shape, as its anchor keeps it. */
	public ShapeAnchor properties()
	{
		throw new UnsupportedOperationException("#18");
	}
}
