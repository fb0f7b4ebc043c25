package chart;

import chart.api.AxisScale;

/**
 * The scale of a date axis.
 */
public class TimeScale extends AxisScale
{
	public TimeScale()
	{
		// Type 2 is the date scale, as in AxisApi.setScaleType.
		super((short) 2);
	}

	public int getMajorUnitInterval()
	{
		return (int) getMajorUnit();
	}

	public short getMajorUnitType()
	{
		return m_sMajorUnitType;
	}
}
