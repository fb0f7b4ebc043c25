package chart;

import chart.api.ChartFormat;
import drawing.escher.ShapeFormat;

/**
 * A line of a chart: gridlines, drop lines, high-low lines, series lines or leader lines.
 */
public class ChartLine
{
	public boolean isVisible()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setVisible(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartFormat getFormat()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setFormat(ChartFormat format)
	{
		throw new UnsupportedOperationException("#19");
	}

	public ShapeFormat getRWLine()
	{
		throw new UnsupportedOperationException("#19");
	}
}
