package R;

import chart.api.ChartDataSource;

import core.LocaleSettings;

/**
 * The part of a chart data source that does not depend on where the values come from.
 */
public class DataSourceBase extends ChartDataSource
{
	/**
	 * The locale settings are passed on to ChartDataSource unchanged.
	 */
	public DataSourceBase(LocaleSettings group)
	{
		super(group);
	}
}
