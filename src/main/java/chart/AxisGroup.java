package chart;

import chart.api.AxisApi;

/**
 * The axes of the primary or the secondary axis group.
 */
public class AxisGroup
{
	public boolean isPrimary()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AxisApi getXAxisImpl()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AxisApi getYAxisImpl()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AxisApi getZAxisImpl()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean usesZAxis()
	{
		throw new UnsupportedOperationException("#19");
	}
}
