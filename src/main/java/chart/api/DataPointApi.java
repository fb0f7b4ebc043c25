package chart.api;

import chart.AreaFormat;
import chart.Marker;

/**
 * One data point of a series: its format, marker, explosion and data label. What the point does not
 * set for itself it takes from its series.
 */
public class DataPointApi
{
	/** The point's own data label. */
	public DataLabelApi m_dataLabel;

	/** The point's own marker, or null. */
	public Marker m_marker;

	/** The point's own inversion of a negative bar, or null. */
	public Boolean m_invertNegative;

	private final SeriesApi series;
	private ChartFormat format;
	/**
	 * Null means the point takes the series' explosion. setExplosion always gives the point its
	 * own value.
	 */
	private Integer explosion;

	public DataPointApi(SeriesApi series)
	{
		this.series = series;
		// Each point has its own label object from the start, so m_dataLabel is never null unless
		// it is set so.
		m_dataLabel = new DataLabelApi(series);
	}

	public DataLabelApi getDataLabel()
	{
		return m_dataLabel;
	}

	public ChartFormat getFormat()
	{
		// A point without its own format hands out the series' format object. Changing that object
		// changes the whole series.
		return format != null ? format : series.getFormat();
	}

	public void setFormat(ChartFormat format)
	{
		this.format = format;
	}

	public short getSeriesType()
	{
		return series.getType();
	}

	public boolean hasExplosion()
	{
		return explosion != null;
	}

	public int getExplosion()
	{
		return explosion != null ? explosion : series.getExplosion();
	}

	public void setExplosion(int value)
	{
		explosion = value;
	}

	public boolean hasInvertNegative()
	{
		return m_invertNegative != null;
	}

	public boolean isInvertNegative()
	{
		return m_invertNegative != null ? m_invertNegative : series.isInvertNegative();
	}

	public boolean hasMarker()
	{
		return m_marker != null;
	}

	public Marker getMarker()
	{
		// The fallback is the series' own marker object, not a copy. Changing it through a point
		// without a marker changes every such point.
		return m_marker != null ? m_marker : series.m_marker;
	}

	public boolean hasBackDrop()
	{
		return format != null;
	}

	public AreaFormat getBackDropImpl()
	{
		return getFormat();
	}
}
