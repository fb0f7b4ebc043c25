package chart.api;

import java.util.ArrayList;

import core.LocaleSettings;

/**
 * The data a chart plots: its series and their values.
 */
public class ChartDataSource
{
	/** One series of values. */
	public interface Series
	{
		String getName();

		int getCount();

		/** The value at index, as a number. */
		double getValue(int index);
	}

	/** The title given to the chart, or null to take it from the data. */
	public String m_title;

	/** The locale the values are read and shown in. */
	protected final LocaleSettings group;
	/**
	 * SeriesApi.remove takes entries out of this list by index, so it must stay in the same order
	 * as the plot's series.
	 */
	protected final ArrayList<Series> series = new ArrayList<>();
	private boolean plotVisibleValuesOnly;

	public ChartDataSource(LocaleSettings group)
	{
		this.group = group;
	}

	public int getSeriesCount()
	{
		return series.size();
	}

	public Series getSeries(int index)
	{
		return series.get(index);
	}

	/** The chart title taken from the data, or null: the title given, else the name of a single series. */
	public String getTitle()
	{
		if (m_title != null)
			return m_title;
		// With no series, or with more than one, the title is null unless one was given.
		return getSeriesCount() == 1 ? getSeries(0).getName() : null;
	}

	public boolean isPlotVisibleValuesOnly()
	{
		return plotVisibleValuesOnly;
	}

	public void setPlotVisibleValuesOnly(boolean value)
	{
		plotVisibleValuesOnly = value;
	}
}
