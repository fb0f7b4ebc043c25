package chart;

import gfx.FillFormat;
import gfx.LineFormat;

/**
 * The fill and border of an area of a chart.
 */
public class AreaFormat
{
	public FillFormat getFill()
	{
		throw new UnsupportedOperationException("#19");
	}

	public LineFormat getLineStyle()
	{
		throw new UnsupportedOperationException("#19");
	}
}
