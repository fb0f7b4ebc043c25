package R;

import chart.api.ChartFacade;
import chart.api.ChartModel;

/**
 * The chart of a chart sheet with the sheet it stands on.
 */
public class ChartContext
{
	public Worksheet getSheet()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartModel getChart()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartFacade getChartModel()
	{
		throw new UnsupportedOperationException("#19");
	}
}
