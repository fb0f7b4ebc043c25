package core;

import drawing.escher.ShapeFormat;

/** The format of a shape as the public shape format wraps it. */
public class ShapeFormatImpl extends ShapeFormat
{
	/** The placement of the shape, as its anchor keeps it. */
	public ShapeAnchor properties()
	{
		throw new UnsupportedOperationException("#18");
	}
}
