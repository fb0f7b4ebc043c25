package chart.api;

import chart.ChartElement;
import chart.LegendItem;

/**
 * The legend of a chart.
 */
public class LegendApi extends ChartElement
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

	public void setVisible(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getPlacement()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setPlacement(short value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getItemCount()
	{
		throw new UnsupportedOperationException("#19");
	}

	public LegendItem getItemImpl(int index)
	{
		throw new UnsupportedOperationException("#19");
	}
}
