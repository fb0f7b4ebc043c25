package com.mirafen;

import chart.api.ChartModel;

/** The model of a chart as the chart view events of the public interface carry it. */
public class ChartModelWrapper
{
	private final ChartModel model;

	/**
	 * Package-private, so only com.mirafen wraps and unwraps a chart model.
	 */
	ChartModelWrapper(ChartModel model)
	{
		this.model = model;
	}

	ChartModel getChartModel()
	{
		return model;
	}
}
