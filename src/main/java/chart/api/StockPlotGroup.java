package chart.api;

import java.util.ArrayList;
import java.util.BitSet;

import chart.AreaFormat;
import chart.AxisGroup;
import chart.ChartLine;
import chart.UpDownBarFormat;

/**
 * A plot group: series of one chart type (0 column, 1 line, 2 and 3 area, 4 bar, 6 pie, 7 doughnut,
 * 8 scatter, 9 bubble, 10 bar or pie of pie) on one axis group, with the options of that type.
 */
public class StockPlotGroup
{
	/** Stacked, in percent of the stack, clustered, one colour per point. */
	public boolean m_bStacked, m_bPercent, m_bClustered = true, m_bVaryColors;
	/** Gaps in percent of a bar, the bar overlap as -ratio, the first slice's angle, the hole and bubble sizes in percent. */
	public int m_nGapWidth = 150, m_nGapDepth = 150, m_nBarGapRatio, m_nStartAngle, m_nDoughnutPercent = 50, m_nBubbleSize = 100;
	/** Bar or pie of pie: automatic split, a bar as second plot, the split kind and value, the second plot's size. */
	public boolean m_bBOPPOPAutoSplit = true, m_bBOPPOPTypeBar;
	/**
	 * Read back through getBOPPOPSplitType as stored; nothing in this class checks it against the
	 * split percent, position or value.
	 */
	public short m_sBOPPOPSplitType;
	public int m_nBOPPOPSplitPercent, m_nBOPPOPSplitPosition, m_nBOPPOPSizePercent = 75;
	public double m_BOPPOPSplitValue;
	/** The points a custom split puts in the second plot. */
	public final BitSet m_customSplit = new BitSet();
	public boolean m_bUpDownBarsVisible;

	/**
	 * The line and bar formats belong to this group and are made once with it. The getters hand
	 * out these same objects, so a change through them changes the group.
	 */
	private final PlotApi plot;
	private final short type;
	private final int axisIndex;
	private final ChartLine seriesLines = new ChartLine(false), dropLines = new ChartLine(false), highLowLines = new ChartLine(false);
	private final UpDownBarFormat upBars = new UpDownBarFormat(), downBars = new UpDownBarFormat();

	/**
	 * The group keeps no series list of its own. Its series are the plot's series whose type and y
	 * axis index equal type and axisIndex.
	 */
	public StockPlotGroup(PlotApi plot, short type, int axisIndex)
	{
		this.plot = plot;
		this.type = type;
		this.axisIndex = axisIndex;
	}

	public short getType()
	{
		return type;
	}

	/** 0 the primary, 1 the secondary axes. */
	public int getAxisIndex()
	{
		return axisIndex;
	}

	public AxisGroup getAxes()
	{
		return plot.getAxesImpl(axisIndex);
	}

	/**
	 * Rebuilt on every call from all of the plot's series, in the plot's order, so a series whose
	 * type or axis changes moves between groups at once. A loop over getSeries(i) scans the plot
	 * once per index.
	 */
	private ArrayList<SeriesApi> series()
	{
		ArrayList<SeriesApi> list = new ArrayList<>();
		for (int i = 0; i < plot.getSeriesCount(); i++)
			if (plot.getSeries(i).getType() == type && plot.getSeries(i).getYAxisIndex() == axisIndex)
				list.add(plot.getSeries(i));
		return list;
	}

	public int getSeriesCount()
	{
		return series().size();
	}

	public SeriesApi getSeries(int index)
	{
		// index counts this group's series only, not the plot's; out of range throws
		// IndexOutOfBoundsException.
		return series().get(index);
	}

	/** Drawn in 3D: the plot is 3D and the type has a 3D form. */
	public boolean do3Dimensional()
	{
		// Types 7 to 10 stay flat even on a 3D plot.
		return plot.is3Dimensional() && type != 7 && type != 8 && type != 9 && type != 10;
	}

	/** Drawn stacked to 100 percent. */
	public boolean doPercent()
	{
		// m_bPercent alone has no effect without m_bStacked.
		return m_bStacked && m_bPercent;
	}

	public boolean isStacked()
	{
		return m_bStacked;
	}

	public boolean isPercent()
	{
		return m_bPercent;
	}

	public boolean isClustered()
	{
		return m_bClustered;
	}

	public boolean isVaryColors()
	{
		return m_bVaryColors;
	}

	public int getGapWidth()
	{
		return m_nGapWidth;
	}

	public int getGapDepth()
	{
		return m_nGapDepth;
	}

	public int getBarGapRatio()
	{
		return m_nBarGapRatio;
	}

	public int getStartAngle()
	{
		return m_nStartAngle;
	}

	public int getDoughnutPercent()
	{
		return m_nDoughnutPercent;
	}

	public int getBubbleSize()
	{
		return m_nBubbleSize;
	}

	public boolean isBOPPOPAutoSplit()
	{
		return m_bBOPPOPAutoSplit;
	}

	public boolean isBOPPOPTypeBar()
	{
		return m_bBOPPOPTypeBar;
	}

	public short getBOPPOPSplitType()
	{
		return m_sBOPPOPSplitType;
	}

	public int getBOPPOPSplitPercent()
	{
		return m_nBOPPOPSplitPercent;
	}

	public int getBOPPOPSplitPosition()
	{
		return m_nBOPPOPSplitPosition;
	}

	public double getBOPPOPSplitValue()
	{
		return m_BOPPOPSplitValue;
	}

	public boolean isCustomSplit(int pointIndex)
	{
		// A point never set reads false; a negative index throws IndexOutOfBoundsException.
		return m_customSplit.get(pointIndex);
	}

	public int getBOPPOPSizePercent()
	{
		return m_nBOPPOPSizePercent;
	}

	public ChartLine getSeriesLines()
	{
		return seriesLines;
	}

	public ChartLine getStockDropLines()
	{
		return dropLines;
	}

	public ChartLine getStockHighLowLines()
	{
		return highLowLines;
	}

	public boolean isUpDownBarsVisible()
	{
		return m_bUpDownBarsVisible;
	}

	public AreaFormat getStockUpBars()
	{
		return upBars;
	}

	public AreaFormat getStockDownBars()
	{
		return downBars;
	}
}
