package R;

import chart.api.ChartFacade;
import chart.api.ChartModel;

/**
 * The chart of a chart sheet with the sheet it stands on.
 */
public class ChartContext
{
	private final Worksheet sheet;

	public ChartContext(Worksheet sheet)
	{
		this.sheet = sheet;
	}

	public Worksheet getSheet()
	{
		return sheet;
	}

	/** The model of the chart that fills the sheet. */
	public ChartModel getChart()
	{
		// Read through the sheet on each call, not kept here.
		return sheet.getChartSheetFcChartImpl().getChart();
	}

	public ChartFacade getChartModel()
	{
		return sheet.getChartSheetFcChartImpl().getChartModel();
	}
}
