package chart;

import chart.api.ChartFormat;
import drawing.escher.ShapeFormat;

/**
 * A line of a chart: gridlines, drop lines, high-low lines, series lines or leader lines.
 */
public class ChartLine
{
	private boolean visible;
	private ChartFormat format = new ChartFormat();

	public ChartLine(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean value)
	{
		visible = value;
	}

	public ChartFormat getFormat()
	{
		return format;
	}

	public void setFormat(ChartFormat format)
	{
		this.format = format;
	}

	public ShapeFormat getRWLine()
	{
		// A new wrapper on each call, built from the format's current fill and line; there is no
		// drawing shape.
		return new ChartShapeFormat(null, format.getFill(), format.getLineStyle());
	}
}
