package chart;

import drawing.escher.ShapeFormat;

/**
 * The markers of a series or of a data point.
 */
public class Marker
{
	public RWMarkerImpl getRWMarker(int seriesIndex)
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The marker of one series in the form it is read from and written to a file. */
	public static class RWMarkerImpl extends ShapeFormat
	{
		public boolean isAuto()
		{
			throw new UnsupportedOperationException("#19");
		}

		public short getStyle()
		{
			throw new UnsupportedOperationException("#19");
		}

		public int getSize()
		{
			throw new UnsupportedOperationException("#19");
		}
	}
}
