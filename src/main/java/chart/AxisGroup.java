package chart;

import chart.api.AxisApi;
import chart.api.PlotApi;

/**
 * The axes of the primary or the secondary axis group.
 */
public class AxisGroup
{
	private final PlotApi plot;
	private final boolean primary;
	private final AxisApi xAxis, yAxis, zAxis;

	public AxisGroup(PlotApi plot, boolean primary, core.LocaleSettings group)
	{
		this.plot = plot;
		this.primary = primary;
		// All three axes are always made; the Z axis counts only while usesZAxis holds.
		xAxis = new AxisApi((short) 0, group);
		yAxis = new AxisApi((short) 1, group);
		zAxis = new AxisApi((short) 2, group);
	}

	public boolean isPrimary()
	{
		return primary;
	}

	public AxisApi getXAxisImpl()
	{
		return xAxis;
	}

	public AxisApi getYAxisImpl()
	{
		return yAxis;
	}

	public AxisApi getZAxisImpl()
	{
		return zAxis;
	}

	/** A 3D plot has a series (depth) axis. */
	public boolean usesZAxis()
	{
		// Asks the plot each time, so it follows later changes to the plot.
		return plot.do3Dimensional();
	}
}
