package chart.api;

import java.util.ArrayList;

import chart.AreaFormat;
import chart.ErrorBars;
import chart.Marker;
import chart.TrendLine;

/**
 * One series of a chart: the series at its index in the data source, drawn with its own type on
 * the primary or the secondary axes.
 */
public class SeriesApi
{
	/** The series' markers. */
	public Marker m_marker = new Marker();

	/** Inverts the fill of negative bars; the explosion of pie slices in percent of the radius. */
	public boolean m_bInvertNegative;
	public int m_nExplosion;

	/** Drawn as cylinders, pyramids (both: cones), or a smoothed line. */
	public boolean m_bCylinder, m_bPyramid, m_bSmoothedLine;

	/** The trend lines of the series. */
	public final ArrayList<TrendLine> m_trendLines = new ArrayList<>();

	private final PlotApi plot;
	private short type;
	private int yAxisIndex;
	private ChartFormat format = new ChartFormat();
	private final DataLabelApi dataLabel = new DataLabelApi(this);
	private final ArrayList<DataPointApi> points = new ArrayList<>();
	/** X plus, X minus, Y plus, Y minus. */
	private final ErrorBars[] errorBars = {new ErrorBars(), new ErrorBars(), new ErrorBars(), new ErrorBars()};

	public SeriesApi(PlotApi plot, short type)
	{
		this.plot = plot;
		this.type = type;
	}

	/** The index of the series in the plot and in the data source. */
	public int getIndex()
	{
		// Found by identity, since equals is not overridden. A series removed from the plot gives
		// -1.
		return plot.indexOf(this);
	}

	/** Takes the series out of the chart and out of its data source. */
	void remove()
	{
		// The source is changed first, because getIndex returns -1 once the series is out of the
		// plot.
		plot.getModel().getModelSource().series.remove(getIndex());
		plot.removeSeries(this);
	}

	public int getDisplayOrder()
	{
		return plot.indexOf(this);
	}

	public short getType()
	{
		return type;
	}

	/** Draws the series as a chart of the type, in the plot group of that type on its axes. */
	public void setType(short type)
	{
		// Does not check the type against the other series; checkType does.
		this.type = type;
	}

	/** Whether the series can take the type: pie, doughnut and of-pie charts take no other series types. */
	public boolean checkType(short type)
	{
		if (!ArgumentChecks.checkChartType(type))
			return false;
		for (int i = 0; i < plot.getSeriesCount(); i++)
		{
			SeriesApi other = plot.getSeries(i);
			// Example: if another series has type 6 and this one is asked for type 0, the answer
			// is false. Types 6, 7 and 10 mix with no other type.
			if (other != this && other.getType() != type && (isRound(type) || isRound(other.getType())))
				return false;
		}
		return true;
	}

	private static boolean isRound(short type)
	{
		return type == 6 || type == 7 || type == 10;
	}

	/** 0 the primary, 1 the secondary axes. */
	public int getYAxisIndex()
	{
		return yAxisIndex;
	}

	public void setYAxisIndex(int index)
	{
		yAxisIndex = index;
		// Asking for the secondary axes on a plot with one group adds the group and notifies the
		// listeners.
		if (plot.getAxesCount() <= index)
			plot.setAxesCountExtended(index + 1, true);
	}

	public ChartFormat getFormat()
	{
		return format;
	}

	public void setFormat(ChartFormat format)
	{
		this.format = format;
	}

	public AreaFormat getBackDrop()
	{
		return format;
	}

	public DataLabelApi getDataLabel()
	{
		return dataLabel;
	}

	/** The number of values of the series in the data source. */
	public int getDataPointCount()
	{
		// Needs a series of the data source at this series' index.
		return plot.getModel().getModelSource().getSeries(getIndex()).getCount();
	}

	public DataPointApi getDataPoint(int index)
	{
		return getDataPointImpl(index);
	}

	/** The point at index, with its own settings; a point that has none yet gets them now. */
	public DataPointApi getDataPointImpl(int index)
	{
		// Asking for one index makes every missing point up to it.
		while (points.size() <= index)
			points.add(new DataPointApi(this));
		return points.get(index);
	}

	public boolean isInvertNegative()
	{
		return m_bInvertNegative;
	}

	public boolean isDefaultMarker()
	{
		return m_marker.getRWMarker(getIndex()).isAuto();
	}

	public boolean isDefaultExplosion()
	{
		return m_nExplosion == 0;
	}

	public int getExplosion()
	{
		return m_nExplosion;
	}

	public int getTrendLineCount()
	{
		return m_trendLines.size();
	}

	public TrendLine getTrendLineImpl(int index)
	{
		return m_trendLines.get(index);
	}

	/** 0 X plus, 1 X minus, 2 Y plus, 3 Y minus. */
	public ErrorBars getErrorBarsImpl(int index)
	{
		return errorBars[index];
	}

	public boolean isCylinder()
	{
		return m_bCylinder;
	}

	public boolean isPyramid()
	{
		return m_bPyramid;
	}

	public boolean isSmoothedLine()
	{
		return m_bSmoothedLine;
	}
}
