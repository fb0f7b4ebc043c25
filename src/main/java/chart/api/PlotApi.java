package chart.api;

import chart.AreaFormat;
import chart.AxisGroup;
import chart.ChartElement;
import chart.ThreeDFormat;
import core.CellArrayBase;

/**
 * The plot of a chart: its plot groups, axis groups, 3D settings and the options shared by all
 * series.
 */
public class PlotApi
{
	/** The plot area: its layout and format. */
	public ChartElement m_label;

	public CellArrayBase getPlotGroups(boolean bAll)
	{
		throw new UnsupportedOperationException("#19");
	}

	public StockPlotGroup getFirstStockPlotGroup()
	{
		throw new UnsupportedOperationException("#19");
	}

	public CellArrayBase getStockPlotGroups()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AxisGroup getAxesImpl(int index)
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getAxesCount()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setAxesCountExtended(int count, boolean bNotify)
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getYAxisCount()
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

	public boolean do3Dimensional()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean is3Dimensional()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void set3Dimensional(boolean value, boolean bNotify)
	{
		throw new UnsupportedOperationException("#19");
	}

	public ThreeDFormat getThreed()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AreaFormat getFloor()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AreaFormat getWalls()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getBarGapRatio()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setBarGapRatio(int value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getEmptyValuesType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setEmptyValuesType(short value)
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

	public int getStartAngle()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setStartAngle(int value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getSeriesCount()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isPercent()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setPercent(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isStacked()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setStacked(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isVaryColors()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setVaryColors(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}
}
