package com.mirafen;

/** The position of a drawing object: its top left and bottom right corners, in points. */
public class GRObjectPos
{
	public final double x1;
	public final double y1;
	public final double x2;
	public final double y2;

	/**
	 * The values are stored as given; nothing puts the corners in order.
	 */
	public GRObjectPos(double x1, double y1, double x2, double y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
