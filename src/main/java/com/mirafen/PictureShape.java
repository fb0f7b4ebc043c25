package com.mirafen;

/** A picture on a sheet. */
public class PictureShape extends ShapeObj
{
	/**
	 * Made only within the package; the shape type is passed on to ShapeObj as given.
	 */
	PictureShape(GRObject grObject, short shapeType)
	{
		super(grObject, shapeType);
	}
}
