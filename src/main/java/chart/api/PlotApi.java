package chart.api;

import java.util.ArrayList;

import chart.AreaFormat;
import chart.AxisGroup;
import chart.ChartElement;
import chart.ThreeDFormat;
import chart.WallFormat;
import core.CellArrayBase;
import core.LocaleSettings;

/**
 * The plot of a chart: its series, their plot groups, the axis groups, 3D settings and the options
 * shared by all series. A setter of a group option sets it in every group; a getter reads the first.
 */
public class PlotApi
{
	/** The plot area: its layout and format. */
	public ChartElement m_label;

	private final ChartModel model;
	private final LocaleSettings group;
	private final ArrayList<SeriesApi> series = new ArrayList<>();
	private final ArrayList<StockPlotGroup> groups = new ArrayList<>();
	/**
	 * Slot 1 stays null until setAxesCountExtended asks for two groups, so getAxesImpl(1) returns
	 * null before then.
	 */
	private final AxisGroup[] axes = new AxisGroup[2];
	private int axesCount = 1;
	private boolean threeD;
	private final ThreeDFormat threed = new ThreeDFormat();
	private final WallFormat floor = new WallFormat(), walls = new WallFormat();
	private short emptyValuesType;
	private int explosion;

	public PlotApi(ChartModel model, LocaleSettings group)
	{
		this.model = model;
		this.group = group;
		m_label = new ChartElement(group);
		// A plot always has its primary axis group.
		axes[0] = new AxisGroup(this, true, group);
	}

	public ChartModel getModel()
	{
		return model;
	}

	/** Adds a series of the type for the next series of the data source. */
	void addSeries(short type)
	{
		// The new series is on the primary axes and has the default explosion, whatever
		// setExplosion last gave.
		series.add(new SeriesApi(this, type));
	}

	void removeSeries(SeriesApi item)
	{
		// Only out of the plot. SeriesApi.remove also takes the series out of the data source.
		series.remove(item);
	}

	SeriesApi getSeries(int index)
	{
		return series.get(index);
	}

	int indexOf(SeriesApi item)
	{
		return series.indexOf(item);
	}

	/** The group of the type on the axes, made if there is none yet. */
	private StockPlotGroup getGroup(short type, int axisIndex)
	{
		// Groups are never removed, so a group can remain after its last series changes type.
		for (StockPlotGroup item : groups)
			if (item.getType() == type && item.getAxisIndex() == axisIndex)
				return item;
		StockPlotGroup item = new StockPlotGroup(this, type, axisIndex);
		groups.add(item);
		return item;
	}

	/** The groups that hold series (bAll: every group made so far); without series, the group of the chart type. */
	public CellArrayBase getPlotGroups(boolean bAll)
	{
		CellArrayBase list = new CellArrayBase(StockPlotGroup.class);
		// Making the chart type's group here gives firstGroup something to return while there are
		// no series.
		if (series.isEmpty())
			getGroup(model.getChartType(), 0);
		for (SeriesApi item : series)
			getGroup(item.getType(), item.getYAxisIndex());
		for (StockPlotGroup item : groups)
			if (bAll || item.getSeriesCount() > 0 || series.isEmpty() && item == getGroup(model.getChartType(), 0))
				list.add(item);
		return list;
	}

	private StockPlotGroup firstGroup()
	{
		// The group options are read from the first group, in the order made, that holds series.
		return (StockPlotGroup) getPlotGroups(false).getObject(0);
	}

	/** The line and area groups, which have drop lines. */
	public CellArrayBase getStockPlotGroups()
	{
		CellArrayBase all = getPlotGroups(false), list = new CellArrayBase(StockPlotGroup.class);
		for (int i = 0; i < all.getSize(); i++)
		{
			short type = ((StockPlotGroup) all.getObject(i)).getType();
			// Keeps the groups of types 1 to 3.
			if (type >= 1 && type <= 3)
				list.add(all.getObject(i));
		}
		return list;
	}

	public StockPlotGroup getFirstStockPlotGroup()
	{
		CellArrayBase list = getStockPlotGroups();
		return list.getSize() == 0 ? null : (StockPlotGroup) list.getObject(0);
	}

	public AxisGroup getAxesImpl(int index)
	{
		return axes[index];
	}

	public int getAxesCount()
	{
		return axesCount;
	}

	/** Gives the plot one or two axis groups; series on a removed secondary group go to the primary one. */
	public void setAxesCountExtended(int count, boolean bNotify)
	{
		// The secondary group is made once and kept when the count drops, so its settings come
		// back if it is used again.
		if (count > 1 && axes[1] == null)
			axes[1] = new AxisGroup(this, false, group);
		// Series move to the primary group before the count drops. setYAxisIndex(0) does not grow
		// the axes again.
		if (count < 2)
			for (SeriesApi item : series)
				if (item.getYAxisIndex() > 0)
					item.setYAxisIndex(0);
		axesCount = count;
		if (bNotify)
			model.fireViewChanged();
	}

	public int getYAxisCount()
	{
		return axesCount;
	}

	public ChartFormat getFormat()
	{
		return m_label.getFormat();
	}

	public void setFormat(ChartFormat format)
	{
		m_label.setFormat(format);
	}

	/** Drawn in 3D: 3D is on and the chart type has a 3D form. */
	public boolean do3Dimensional()
	{
		return firstGroup().do3Dimensional();
	}

	public boolean is3Dimensional()
	{
		return threeD;
	}

	public void set3Dimensional(boolean value, boolean bNotify)
	{
		threeD = value;
		if (bNotify)
			model.fireViewChanged();
	}

	public ThreeDFormat getThreed()
	{
		return threed;
	}

	public AreaFormat getFloor()
	{
		return floor;
	}

	public AreaFormat getWalls()
	{
		return walls;
	}

	public int getBarGapRatio()
	{
		return firstGroup().getBarGapRatio();
	}

	public void setBarGapRatio(int value)
	{
		// Setters reach every group made, including those without series. Getters read only the
		// first group that holds series.
		CellArrayBase list = getPlotGroups(true);
		for (int i = 0; i < list.getSize(); i++)
			((StockPlotGroup) list.getObject(i)).m_nBarGapRatio = value;
	}

	/** 0 gap, 1 zero, 2 span. */
	public short getEmptyValuesType()
	{
		return emptyValuesType;
	}

	public void setEmptyValuesType(short value)
	{
		emptyValuesType = value;
	}

	public int getExplosion()
	{
		return explosion;
	}

	/** Explodes every slice of every series by the percent of the radius. */
	public void setExplosion(int value)
	{
		explosion = value;
		// Overwrites each series' own explosion. Series added later start at 0.
		for (SeriesApi item : series)
			item.m_nExplosion = value;
	}

	public int getStartAngle()
	{
		return firstGroup().getStartAngle();
	}

	public void setStartAngle(int value)
	{
		CellArrayBase list = getPlotGroups(true);
		for (int i = 0; i < list.getSize(); i++)
			((StockPlotGroup) list.getObject(i)).m_nStartAngle = value;
	}

	public int getSeriesCount()
	{
		return series.size();
	}

	public boolean isPercent()
	{
		return firstGroup().isPercent();
	}

	public void setPercent(boolean value)
	{
		CellArrayBase list = getPlotGroups(true);
		for (int i = 0; i < list.getSize(); i++)
			((StockPlotGroup) list.getObject(i)).m_bPercent = value;
	}

	public boolean isStacked()
	{
		return firstGroup().isStacked();
	}

	public void setStacked(boolean value)
	{
		CellArrayBase list = getPlotGroups(true);
		for (int i = 0; i < list.getSize(); i++)
			((StockPlotGroup) list.getObject(i)).m_bStacked = value;
	}

	public boolean isVaryColors()
	{
		return firstGroup().isVaryColors();
	}

	public void setVaryColors(boolean value)
	{
		CellArrayBase list = getPlotGroups(true);
		for (int i = 0; i < list.getSize(); i++)
			((StockPlotGroup) list.getObject(i)).m_bVaryColors = value;
	}
}
