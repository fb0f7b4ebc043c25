package chart;

import gfx.FillFormat;
import gfx.LineFormat;

/**
 * The fill and border of an area of a chart.
 */
public class AreaFormat
{
	/**
	 * Made once; callers change the fill and border in place, never replace them.
	 */
	private final FillFormat fill = new FillFormat();
	private final LineFormat line = new LineFormat();

	public FillFormat getFill()
	{
		return fill;
	}

	public LineFormat getLineStyle()
	{
		return line;
	}
}
