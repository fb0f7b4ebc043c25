package gfx;

/**
 * The fill of a shape or a chart element: automatic, none, solid, gradient or pattern.
 */
public class FillFormat
{
	public boolean isAuto()
	{
		throw new UnsupportedOperationException("#18");
	}

	public boolean isSolid()
	{
		throw new UnsupportedOperationException("#18");
	}

	public boolean isPattern()
	{
		throw new UnsupportedOperationException("#18");
	}

	public boolean isTransparent()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The gradient as a DrawingML a:gradFill element, or null for no gradient. */
	public String getGradientString()
	{
		throw new UnsupportedOperationException("#18");
	}

	public int getPattern()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The foreground colour index. */
	public int getForegroundColor()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The background colour index. */
	public int getBackgroundColor()
	{
		throw new UnsupportedOperationException("#18");
	}

	public GenericColor getForeColor()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Makes the fill solid, in the fore colour. */
	public void setSolid()
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setForeColor(GenericColor color)
	{
		throw new UnsupportedOperationException("#18");
	}
}
