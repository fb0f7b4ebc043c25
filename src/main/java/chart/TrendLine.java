package chart;

import drawing.escher.ShapeFormat;

/**
 * A trend line of a series.
 */
public class TrendLine
{
	public String getName()
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getOrder()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getPeriod()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getForecastForward()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getForecastBackward()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isAutoIntercept()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getIntercept()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isDisplayRSquared()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isDisplayEquation()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ShapeFormat getRWLine()
	{
		throw new UnsupportedOperationException("#19");
	}
}
