package chart.api;

/**
 * The data a chart plots: its series and their values.
 */
public class ChartDataSource
{
	public boolean isPlotVisibleValuesOnly()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setPlotVisibleValuesOnly(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}
}
