package chart.api;

import chart.AreaFormat;
import chart.Marker;

/**
 * One data point of a series: its format, marker, explosion and data label.
 */
public class DataPointApi
{
	/** The point's own data label. */
	public DataLabelApi m_dataLabel;

	public DataLabelApi getDataLabel()
	{
		return m_dataLabel;
	}

	public ChartFormat getFormat()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setFormat(ChartFormat format)
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getSeriesType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean hasExplosion()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getExplosion()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setExplosion(int value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean hasInvertNegative()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isInvertNegative()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean hasMarker()
	{
		throw new UnsupportedOperationException("#19");
	}

	public Marker getMarker()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean hasBackDrop()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AreaFormat getBackDropImpl()
	{
		throw new UnsupportedOperationException("#19");
	}
}
