package drawing.escher;

import gfx.FillFormat;
import gfx.LineFormat;

public class ShapeFormat extends BaseShapeFormat
{
	/** Whether the format is that of a new shape: filled and outlined automatically, without shadow. */
	public boolean isDefaultFormat()
	{
		// Both fill and line must be used, and both automatic, with no shadow. Any other fill or
		// line makes the format not default.
		return m_fillUsed && m_lineUsed && m_fill.isAuto() && m_line.isAuto() && !m_shadow;
	}

	public boolean isFillUsed()
	{
		return m_fillUsed;
	}

	public FillFormat getFill()
	{
		return m_fill;
	}

	public boolean isLineUsed()
	{
		return m_lineUsed;
	}

	public LineFormat getPen()
	{
		return m_line;
	}

	public boolean isShadow()
	{
		return m_shadow;
	}

	/** The fill of the format, which changes to it go into. */
	public FillFormat fill()
	{
		// The same object as getFill returns, so changes go into the format itself.
		return m_fill;
	}
}
