package chart;

import drawing.escher.ShapeFormat;

/**
 * A trend line of a series.
 */
public class TrendLine
{
	/** The name, the kind (-1 linear, 0 polynomial ... 4 moving average), its order or period, the forecasts, a fixed intercept and what is shown. */
	public String m_name;
	/**
	 * A new line is linear, with order and period 2, no forecast, an automatic intercept, and
	 * neither R squared nor the equation shown.
	 */
	public short m_sType = -1;
	public int m_nOrder = 2, m_nPeriod = 2;
	public double m_forward, m_backward, m_intercept;
	public boolean m_bAutoIntercept = true, m_bDisplayRSquared, m_bDisplayEquation;
	private final AreaFormat line = new AreaFormat();

	public String getName()
	{
		return m_name;
	}

	public short getType()
	{
		return m_sType;
	}

	public int getOrder()
	{
		return m_nOrder;
	}

	public int getPeriod()
	{
		return m_nPeriod;
	}

	public double getForecastForward()
	{
		return m_forward;
	}

	public double getForecastBackward()
	{
		return m_backward;
	}

	public boolean isAutoIntercept()
	{
		return m_bAutoIntercept;
	}

	public double getIntercept()
	{
		return m_intercept;
	}

	public boolean isDisplayRSquared()
	{
		return m_bDisplayRSquared;
	}

	public boolean isDisplayEquation()
	{
		return m_bDisplayEquation;
	}

	public ShapeFormat getRWLine()
	{
		// A new wrapper on each call; the shape is null.
		return new ChartShapeFormat(null, line.getFill(), line.getLineStyle());
	}
}
