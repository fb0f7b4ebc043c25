package drawing.escher;

import gfx.FillFormat;
import gfx.LineFormat;

public class ShapeFormat extends BaseShapeFormat
{
	public boolean isDefaultFormat()
	{
		throw new UnsupportedOperationException("#18");
	}

	public boolean isFillUsed()
	{
		throw new UnsupportedOperationException("#18");
	}

	public FillFormat getFill()
	{
		throw new UnsupportedOperationException("#18");
	}

	public boolean isLineUsed()
	{
		throw new UnsupportedOperationException("#18");
	}

	public LineFormat getPen()
	{
		throw new UnsupportedOperationException("#18");
	}

	public boolean isShadow()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The fill of the format, which changes to it go into. */
	public FillFormat fill()
	{
		throw new UnsupportedOperationException("#18");
	}
}
