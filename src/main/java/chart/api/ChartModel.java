package chart.api;

import java.util.concurrent.locks.ReentrantLock;

import app.gfx.Bounds;

import chart.ChartElement;
import chart.PrintInfo;

import packaging.Relationship;

import R.PivotSource;

import com.mirafen.CellException;

/**
 * The model of one chart: its plot, title, legend, axes and series, its data source and its print
 * setup. Every access goes through getLock/releaseLock, and the lock may be taken again by the
 * thread that holds it.
 */
public class ChartModel
{
	/** The chart area: its layout, fill, border and text settings. */
	public ChartElement m_label;

	private final ReentrantLock lock = new ReentrantLock();
	private final ChartPrintSetup printInfo = new ChartPrintSetup();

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
		throw new UnsupportedOperationException("#19");
	}

	public ChartDataSource getModelSource()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void init(boolean bNew)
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

	public ChartFormat createFormat()
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getChartType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setChartType(short type, boolean bAllGroups, boolean bNotify)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isAntialiasing()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setAllowFontScale(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setAllowSelections(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public AxisApi getAxisAPI(short axisType, int axisGroup) throws CellException
	{
		throw new UnsupportedOperationException("#19");
	}

	public SeriesApi getSeriesAPI(int seriesIndex) throws CellException
	{
		throw new UnsupportedOperationException("#19");
	}

	public DataPointApi getDataPointAPI(int seriesIndex, int pointIndex) throws CellException
	{
		throw new UnsupportedOperationException("#19");
	}

	public LegendApi getLegendAPI()
	{
		throw new UnsupportedOperationException("#19");
	}

	public PlotApi getPlotAPI()
	{
		throw new UnsupportedOperationException("#19");
	}

	public TitleApi getTitleAPI()
	{
		throw new UnsupportedOperationException("#19");
	}

	public PlotApi getPlot()
	{
		throw new UnsupportedOperationException("#19");
	}

	public TitleApi getTitle()
	{
		throw new UnsupportedOperationException("#19");
	}

	public LegendApi getLegend()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The print setup of the chart; for a chart sheet, of its page. */
	public ChartPrintSetup getPrintInfo()
	{
		return printInfo;
	}

	/** The chart's position and size in twips. */
	public Bounds getTwipsCoordinates()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** Brings the model up to date before it is written to a file. */
	public void prepareForFile()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The relationship to the chart's user shapes part, or null. */
	public Relationship getUserShapeRel()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The pivot table a pivot chart shows, or null. */
	public PivotSource getPivotSource()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The c:pivotSource element as read, or null. */
	public String getPivotSourceText()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The c:pivotFmts element as read, or null. */
	public String getPivotFmtsText()
	{
		throw new UnsupportedOperationException("#19");
	}
}
