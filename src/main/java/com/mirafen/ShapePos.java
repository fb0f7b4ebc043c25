package com.mirafen;

/** The position of a shape: its upper left (x1, y1) and lower right (x2, y2) corners, in points. */
public class ShapePos
{
	private final GRObjectPos pos;

	/**
	 * Reads through to the given position; each getter returns one of its coordinates.
	 */
	ShapePos(GRObjectPos pos)
	{
		this.pos = pos;
	}

	public double getX1()
	{
		return pos.x1;
	}

	public double getY1()
	{
		return pos.y1;
	}

	public double getX2()
	{
		return pos.x2;
	}

	public double getY2()
	{
		return pos.y2;
	}
}
