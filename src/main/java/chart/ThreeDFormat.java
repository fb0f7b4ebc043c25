package chart;

/**
 * The 3D view of a chart.
 */
public class ThreeDFormat
{
	public boolean doUsePerspective()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getElevation()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getRotation()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getHeightRatio()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getDepthRatio()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getDistance()
	{
		throw new UnsupportedOperationException("#19");
	}
}
