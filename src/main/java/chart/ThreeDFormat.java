package chart;

/**
 * The 3D view of a chart.
 */
public class ThreeDFormat
{
	/** Right-angle axes instead of perspective; the angles in degrees; height and depth in percent of the width; the perspective. */
	public boolean m_bUsePerspective;
	/**
	 * A new view has an elevation of 15 and a rotation of 20 degrees, height and depth equal to
	 * the width, and a distance of 30.
	 */
	public int m_nElevation = 15, m_nRotation = 20, m_nHeightRatio = 100, m_nDepthRatio = 100, m_nDistance = 30;

	public boolean doUsePerspective()
	{
		return m_bUsePerspective;
	}

	public int getElevation()
	{
		return m_nElevation;
	}

	public int getRotation()
	{
		return m_nRotation;
	}

	public int getHeightRatio()
	{
		return m_nHeightRatio;
	}

	public int getDepthRatio()
	{
		return m_nDepthRatio;
	}

	public int getDistance()
	{
		return m_nDistance;
	}
}
