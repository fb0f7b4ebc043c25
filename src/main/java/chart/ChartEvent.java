package chart;

import chart.api.ChartModel;

import java.util.EventObject;

/** The selection or the view of a chart has changed. */
public class ChartEvent extends EventObject
{
	private final ChartModel chartModel;

	public ChartEvent(Object source, ChartModel chartModel)
	{
		// EventObject refuses a null source with IllegalArgumentException; the model may be null.
		super(source);
		this.chartModel = chartModel;
	}

	public ChartModel getChartModel()
	{
		return chartModel;
	}
}
