package chart;

/**
 * One entry of a legend.
 */
public class LegendItem
{
	public boolean isVisible()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean hasLabel()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartElement getLabelImpl()
	{
		throw new UnsupportedOperationException("#19");
	}
}
