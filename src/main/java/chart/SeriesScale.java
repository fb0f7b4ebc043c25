package chart;

import chart.api.AxisApi;

/**
 * The label offset and the label and tick skips of a category or series axis.
 */
public class SeriesScale
{
	/** The distance of the labels from the axis in percent, -1 for none. */
	public int m_nOffset = 100;
	private final AxisApi axis;

	public SeriesScale(AxisApi axis)
	{
		this.axis = axis;
	}

	public int getOffset()
	{
		return m_nOffset;
	}

	public int getTickLabelFrequency()
	{
		// Read from the axis's scale on each call, so it follows setScaleType.
		return axis.getScale().getLabelFrequency();
	}

	public int getTickFrequency()
	{
		return axis.getScale().getTickFrequency();
	}
}
