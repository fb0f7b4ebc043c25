package chart;

/**
 * The place and size of a chart element.
 */
public class ChartLocation
{
	public RWLocation getRWLocation()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** A position in the form it is read from and written to a file: fractions of the chart. */
	public static class RWLocation
	{
		public boolean isAutoLocation()
		{
			throw new UnsupportedOperationException("#19");
		}

		public boolean isAutoSize()
		{
			throw new UnsupportedOperationException("#19");
		}

		public boolean usesOffset()
		{
			throw new UnsupportedOperationException("#19");
		}

		public boolean isInner()
		{
			throw new UnsupportedOperationException("#19");
		}

		public double getX()
		{
			throw new UnsupportedOperationException("#19");
		}

		public double getY()
		{
			throw new UnsupportedOperationException("#19");
		}

		public double getXOffset()
		{
			throw new UnsupportedOperationException("#19");
		}

		public double getYOffset()
		{
			throw new UnsupportedOperationException("#19");
		}

		public double getWidth()
		{
			throw new UnsupportedOperationException("#19");
		}

		public double getHeight()
		{
			throw new UnsupportedOperationException("#19");
		}
	}
}
