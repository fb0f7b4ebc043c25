package chart;

/**
 * The place and size of a chart element.
 */
public class ChartLocation
{
	/**
	 * Made once; readers and writers change its fields in place.
	 */
	private final RWLocation rwLocation = new RWLocation();

	public RWLocation getRWLocation()
	{
		return rwLocation;
	}

	/** A position in the form it is read from and written to a file: fractions of the chart. */
	public static class RWLocation
	{
		/**
		 * A new location is automatic in place and size, with no offset and all positions 0.
		 */
		public boolean m_bAutoLocation = true, m_bAutoSize = true, m_bOffset, m_bInner;
		public double m_x, m_y, m_xOffset, m_yOffset, m_width, m_height;

		public boolean isAutoLocation()
		{
			return m_bAutoLocation;
		}

		public boolean isAutoSize()
		{
			return m_bAutoSize;
		}

		public boolean usesOffset()
		{
			return m_bOffset;
		}

		public boolean isInner()
		{
			return m_bInner;
		}

		public double getX()
		{
			return m_x;
		}

		public double getY()
		{
			return m_y;
		}

		public double getXOffset()
		{
			return m_xOffset;
		}

		public double getYOffset()
		{
			return m_yOffset;
		}

		public double getWidth()
		{
			return m_width;
		}

		public double getHeight()
		{
			return m_height;
		}
	}
}
