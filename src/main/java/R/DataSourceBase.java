package R;

import chart.api.ChartDataSource;

/**
 * The part of a chart data source that does not depend on where the values come from.
 */
public class DataSourceBase extends ChartDataSource
{
	/** The chart title taken from the data, or null. */
	public String getTitle()
	{
		throw new UnsupportedOperationException("#19");
	}
}
