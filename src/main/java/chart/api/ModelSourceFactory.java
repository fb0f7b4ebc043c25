package chart.api;

import core.LocaleSettings;

/**
 * Makes the data source of a chart model, with the locale its values are formatted in.
 */
public class ModelSourceFactory
{
	private final ChartModel model;
	private final LocaleSettings localeSettings;

	public ModelSourceFactory(ChartModel model, LocaleSettings localeSettings)
	{
		this.model = model;
		this.localeSettings = localeSettings;
	}
}
