package chart.api;

import java.util.ArrayList;

import chart.ChartElement;
import chart.LegendItem;
import core.LocaleSettings;

/**
 * The legend of a chart: an entry for each series of its plot.
 */
public class LegendApi extends ChartElement
{
	private final PlotApi plot;
	private final ArrayList<LegendItem> items = new ArrayList<>();
	private boolean visible;
	/**
	 * By default the legend is at the right.
	 */
	private short placement = 3;

	public LegendApi(LocaleSettings group, PlotApi plot)
	{
		super(group);
		this.plot = plot;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean value)
	{
		visible = value;
	}

	/** 0 bottom, 1 top right, 2 top, 3 right, 4 left. */
	public short getPlacement()
	{
		return placement;
	}

	public void setPlacement(short value)
	{
		placement = value;
	}

	public int getItemCount()
	{
		// The count follows the plot's series, not the items made so far.
		return plot.getSeriesCount();
	}

	public LegendItem getItemImpl(int index)
	{
		// Items are made on first use up to index. After series are removed, the list can be
		// longer than the count.
		while (items.size() <= index)
			items.add(new LegendItem());
		return items.get(index);
	}
}
