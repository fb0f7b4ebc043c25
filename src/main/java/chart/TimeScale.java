package chart;

import chart.api.AxisScale;

/**
 * The scale of a date axis.
 */
public class TimeScale extends AxisScale
{
	public int getMajorUnitInterval()
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getMajorUnitType()
	{
		throw new UnsupportedOperationException("#19");
	}
}
