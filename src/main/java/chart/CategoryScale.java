package chart;

import chart.api.AxisScale;

/**
 * The scale of a category axis.
 */
public class CategoryScale extends AxisScale
{
	public CategoryScale()
	{
		// Type 0 is the category scale, as in AxisApi.setScaleType.
		super((short) 0);
	}
}
