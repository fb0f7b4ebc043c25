package chart.api;

import chart.AreaFormat;
import chart.ErrorBars;
import chart.Marker;
import chart.TrendLine;

/**
 * One series of a chart.
 */
public class SeriesApi
{
	/** The series' markers. */
	public Marker m_marker;

	public int getIndex()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getDisplayOrder()
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setType(short type)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean checkType(short type)
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setYAxisIndex(int index)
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

	public AreaFormat getBackDrop()
	{
		throw new UnsupportedOperationException("#19");
	}

	public DataLabelApi getDataLabel()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getDataPointCount()
	{
		throw new UnsupportedOperationException("#19");
	}

	public DataPointApi getDataPoint(int index)
	{
		throw new UnsupportedOperationException("#19");
	}

	public DataPointApi getDataPointImpl(int index)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isInvertNegative()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isDefaultMarker()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isDefaultExplosion()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getExplosion()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getTrendLineCount()
	{
		throw new UnsupportedOperationException("#19");
	}

	public TrendLine getTrendLineImpl(int index)
	{
		throw new UnsupportedOperationException("#19");
	}

	public ErrorBars getErrorBarsImpl(int index)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isCylinder()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isPyramid()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isSmoothedLine()
	{
		throw new UnsupportedOperationException("#19");
	}
}
