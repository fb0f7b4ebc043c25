package chart;

import drawing.escher.ShapeFormat;

/**
 * The error bars of a series in one direction.
 */
public class ErrorBars
{
	public boolean isVisible()
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getSource()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isTeeTop()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getValue()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ShapeFormat getRWLine()
	{
		throw new UnsupportedOperationException("#19");
	}
}
