package chart.api;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import app.gfx.Bounds;

import chart.AxisGroup;
import chart.ChartElement;
import chart.ChartEvent;
import chart.ChartListener;

import packaging.Relationship;

import R.PivotSource;

import com.mirafen.CellException;

import core.Errors;

/**
 * The model of one chart: its plot, title, legend, axes and series, its data source and its print
 * setup. Every access goes through getLock/releaseLock, and the lock may be taken again by the
 * thread that holds it.
 */
public class ChartModel
{
	/** The chart area: its layout, fill, border and text settings. */
	public ChartElement m_label;

	/** Works out the chart's position and size in twips: the shape that shows the chart gives it; a chart of no shape has none. */
	public Supplier<Bounds> m_placement = Bounds::new;

	/** As read from a file: the user shapes relationship, the pivot table and the pivot XML, or null. */
	public Relationship m_userShapeRel;
	public PivotSource m_pivotSource;
	public String m_pivotSourceText, m_pivotFmtsText;

	/** The chart is drawn with smoothed edges. */
	public boolean m_bAntialiasing = true;

	/**
	 * Reentrant: the holding thread may call getLock again. Each getLock needs its own
	 * releaseLock, and releasing from a thread that does not hold the lock throws
	 * IllegalMonitorStateException.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private final ChartPrintSetup printInfo = new ChartPrintSetup();
	private final ArrayList<ChartListener> listeners = new ArrayList<>();
	private ChartDataSource source;
	private short chartType;
	private boolean allowFontScale = true, allowSelections = true;
	private PlotApi plot;
	private TitleApi title;
	private LegendApi legend;

	public void getLock()
	{
		lock.lock();
	}

	public void releaseLock()
	{
		lock.unlock();
	}

	public void setModelSource(ModelSourceFactory factory)
	{
		// Replaces any earlier source with a new one. It must be called before init, which reads
		// the source's locale and its series count.
		source = factory.createSource();
	}

	public ChartDataSource getModelSource()
	{
		return source;
	}

	/** Builds the chart over the series of the data source: a new chart (bNew) shows its legend. */
	public void init(boolean bNew)
	{
		// The plot is made before the legend, which keeps it. prepareForFile comes last because it
		// needs both the plot and the source.
		m_label = new ChartElement(source.group);
		plot = new PlotApi(this, source.group);
		title = new TitleApi(source.group);
		legend = new LegendApi(source.group, plot);
		legend.setVisible(bNew);
		prepareForFile();
	}

	public ChartFormat getFormat()
	{
		return m_label.getFormat();
	}

	public void setFormat(ChartFormat format)
	{
		m_label.setFormat(format);
	}

	public ChartFormat createFormat()
	{
		return new ChartFormat();
	}

	public short getChartType()
	{
		return chartType;
	}

	/** Draws the series of every group (else of the first group) as a chart of the type; bar charts lie on their side. */
	public void setChartType(short type, boolean bAllGroups, boolean bNotify)
	{
		// The old type is kept so that, without bAllGroups, only series still of the old chart
		// type change. Example: old type 1 and series of types 1 and 4; after setting type 0, only
		// the first series changes.
		short first = chartType;
		chartType = type;
		for (int i = 0; i < plot.getSeriesCount(); i++)
			if (bAllGroups || plot.getSeries(i).getType() == first)
				plot.getSeries(i).setType(type);
		for (int i = 0; i < plot.getAxesCount(); i++)
		{
			// Type 4 swaps the axes, so X is vertical and Y horizontal. Every other type sets them
			// back.
			plot.getAxesImpl(i).getXAxisImpl().m_bVertical = type == 4;
			plot.getAxesImpl(i).getYAxisImpl().m_bVertical = type != 4;
		}
		if (bNotify)
			fireViewChanged();
	}

	public boolean isAntialiasing()
	{
		return m_bAntialiasing;
	}

	public void setAllowFontScale(boolean value)
	{
		allowFontScale = value;
	}

	public void setAllowSelections(boolean value)
	{
		allowSelections = value;
	}

	/** The axis of type 0 X, 1 Y, 2 Z (3D charts only) of the primary (0) or secondary (1) axes. */
	public AxisApi getAxisAPI(short axisType, int axisGroup) throws CellException
	{
		// The axis group must exist, and the Z axis is allowed only where the group uses one.
		if (axisGroup < 0 || axisGroup >= plot.getAxesCount() || axisType < 0 || axisType > 2
				|| axisType == 2 && !plot.getAxesImpl(axisGroup).usesZAxis())
			Errors.throwBadArgument();
		AxisGroup axes = plot.getAxesImpl(axisGroup);
		return axisType == 0 ? axes.getXAxisImpl() : axisType == 1 ? axes.getYAxisImpl() : axes.getZAxisImpl();
	}

	public SeriesApi getSeriesAPI(int seriesIndex) throws CellException
	{
		if (seriesIndex < 0 || seriesIndex >= plot.getSeriesCount())
			Errors.throwBadArgument();
		return plot.getSeries(seriesIndex);
	}

	public DataPointApi getDataPointAPI(int seriesIndex, int pointIndex) throws CellException
	{
		SeriesApi series = getSeriesAPI(seriesIndex);
		if (pointIndex < 0 || pointIndex >= series.getDataPointCount())
			Errors.throwBadArgument();
		return series.getDataPointImpl(pointIndex);
	}

	public LegendApi getLegendAPI()
	{
		return legend;
	}

	public PlotApi getPlotAPI()
	{
		return plot;
	}

	public TitleApi getTitleAPI()
	{
		return title;
	}

	public PlotApi getPlot()
	{
		return plot;
	}

	public TitleApi getTitle()
	{
		return title;
	}

	public LegendApi getLegend()
	{
		return legend;
	}

	/** The print setup of the chart; for a chart sheet, of its page. */
	public ChartPrintSetup getPrintInfo()
	{
		return printInfo;
	}

	/** The chart's position and size in twips. */
	public Bounds getTwipsCoordinates()
	{
		// Asked again at each call. The default supplier gives a new, empty Bounds every time.
		return m_placement.get();
	}

	/** Brings the model up to date before it is written to a file: a series for each series of the data source. */
	public void prepareForFile()
	{
		// Only adds series, of the current chart type. Example: a source of 3 series and a plot of
		// 1 gets 2 more. A plot with more series than the source keeps them.
		while (plot.getSeriesCount() < source.getSeriesCount())
			plot.addSeries(chartType);
	}

	/** The relationship to the chart's user shapes part, or null. */
	public Relationship getUserShapeRel()
	{
		return m_userShapeRel;
	}

	/** The pivot table a pivot chart shows, or null. */
	public PivotSource getPivotSource()
	{
		return m_pivotSource;
	}

	/** The c:pivotSource element as read, or null. */
	public String getPivotSourceText()
	{
		return m_pivotSourceText;
	}

	/** The c:pivotFmts element as read, or null. */
	public String getPivotFmtsText()
	{
		return m_pivotFmtsText;
	}

	public void addChartListener(ChartListener listener)
	{
		listeners.add(listener);
	}

	/** Tells the listeners that the chart shows something else. */
	void fireViewChanged()
	{
		// The listeners are walked over a copy, so one may add listeners while being told without
		// breaking the loop. Each listener gets its own event.
		for (ChartListener listener : new ArrayList<>(listeners))
			listener.viewChanged(new ChartEvent(this, this));
	}
}
