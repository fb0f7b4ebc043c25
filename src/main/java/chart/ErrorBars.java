package chart;

import drawing.escher.ShapeFormat;

/**
 * The error bars of a series in one direction.
 */
public class ErrorBars
{
	/** Shown; the kind of value (1 percentage, 2 fixed value, 3 standard deviation); a cap at the end; the value. */
	public boolean m_bVisible;
	/**
	 * New error bars are hidden, a fixed value of 0, with a cap.
	 */
	public short m_sSource = 2;
	public boolean m_bTeeTop = true;
	public double m_value;
	private final AreaFormat line = new AreaFormat();

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public short getSource()
	{
		return m_sSource;
	}

	public boolean isTeeTop()
	{
		return m_bTeeTop;
	}

	public double getValue()
	{
		return m_value;
	}

	public ShapeFormat getRWLine()
	{
		// A new wrapper on each call; the shape is null.
		return new ChartShapeFormat(null, line.getFill(), line.getLineStyle());
	}
}
