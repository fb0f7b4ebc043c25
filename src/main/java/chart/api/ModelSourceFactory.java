package chart.api;

import core.LocaleSettings;

/**
 * Makes the data source of a chart model, with the locale its values are formatted in.
 */
public class ModelSourceFactory
{
	protected final ChartModel model;
	protected final LocaleSettings localeSettings;

	public ModelSourceFactory(ChartModel model, LocaleSettings localeSettings)
	{
		this.model = model;
		this.localeSettings = localeSettings;
	}

	/** A data source of the model, with no series until they are given to it. */
	public ChartDataSource createSource()
	{
		// A new, empty source on every call.
		return new ChartDataSource(localeSettings);
	}
}
