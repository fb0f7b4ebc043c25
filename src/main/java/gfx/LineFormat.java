package gfx;

/**
 * The line of a shape or the border of a chart element.
 */
public class LineFormat
{
	public boolean isAuto()
	{
		throw new UnsupportedOperationException("#18");
	}

	public boolean isTransparent()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The width in EMUs, 0 for the default. */
	public int getWidthEMUs()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The colour index. */
	public int getColor()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The dash style: 1 solid, 2 dot ... 9 long dash dot dot. */
	public int getStyle()
	{
		throw new UnsupportedOperationException("#18");
	}
}
