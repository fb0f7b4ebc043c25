package chart.api;

import chart.AreaFormat;
import chart.AxisGroup;
import chart.ChartLine;

/**
 * A plot group: series of one chart type (0 column, 1 line, 2 and 3 area, 4 bar, 6 pie, 7 doughnut,
 * 8 scatter, 9 bubble, 10 bar or pie of pie) on one axis group, with the options of that type.
 */
public class StockPlotGroup
{
	public short getType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AxisGroup getAxes()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getSeriesCount()
	{
		throw new UnsupportedOperationException("#19");
	}

	public SeriesApi getSeries(int index)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean do3Dimensional()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean doPercent()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isStacked()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isPercent()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isClustered()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isVaryColors()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getGapWidth()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getGapDepth()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getBarGapRatio()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getStartAngle()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getDoughnutPercent()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getBubbleSize()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isBOPPOPAutoSplit()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isBOPPOPTypeBar()
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getBOPPOPSplitType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getBOPPOPSplitPercent()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getBOPPOPSplitPosition()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getBOPPOPSplitValue()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isCustomSplit(int pointIndex)
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getBOPPOPSizePercent()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartLine getSeriesLines()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartLine getStockDropLines()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartLine getStockHighLowLines()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isUpDownBarsVisible()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AreaFormat getStockUpBars()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AreaFormat getStockDownBars()
	{
		throw new UnsupportedOperationException("#19");
	}
}
