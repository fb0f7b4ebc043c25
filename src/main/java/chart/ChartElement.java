package chart;

import core.LocaleSettings;
import core.ValueFormat;
import gfx.FillFormat;
import gfx.LineFormat;

/**
 * A part of a chart that has a place, a format and text: the chart area, the plot area, a title,
 * the legend, a label.
 */
public class ChartElement
{
	/** The number format of the element's values. */
	public ValueFormat m_valueFormat;

	/** The number format follows the source cells. */
	public boolean m_bValueFormatLinked;

	public LocaleSettings getGroup()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean checkLocation()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartLocation getLocation()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void clearLocation()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isDefaultValueFormat()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isDefaultBackDropFormat(boolean bIgnoreAuto)
	{
		throw new UnsupportedOperationException("#19");
	}

	public FillFormat getFill()
	{
		throw new UnsupportedOperationException("#19");
	}

	public LineFormat getLineStyle()
	{
		throw new UnsupportedOperationException("#19");
	}
}
