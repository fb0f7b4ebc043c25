package chart.api;

import chart.ChartElement;

/**
 * The title of a chart or of an axis.
 */
public class TitleApi extends ChartElement
{
	public ChartFormat getFormat()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setFormat(ChartFormat format)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isVisible()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isFormula()
	{
		throw new UnsupportedOperationException("#19");
	}
}
