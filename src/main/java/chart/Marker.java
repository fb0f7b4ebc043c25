package chart;

import drawing.escher.ShapeFormat;

/**
 * The markers of a series or of a data point.
 */
public class Marker
{
	/**
	 * One marker for every series index, so a change through getRWMarker reaches them all.
	 */
	private final RWMarkerImpl marker = new RWMarkerImpl();

	/** The marker as written for the series at seriesIndex; a series has one marker for all its points. */
	public RWMarkerImpl getRWMarker(int seriesIndex)
	{
		return marker;
	}

	/** The marker of one series in the form it is read from and written to a file. */
	public static class RWMarkerImpl extends ShapeFormat
	{
		/** Automatic; the symbol (0 none, 1 square ... 9 plus); the size in points. */
		public boolean m_bAuto = true;
		public short m_sStyle;
		/**
		 * A new marker is automatic, with no symbol and a size of 7 points.
		 */
		public int m_nSize = 7;

		public boolean isAuto()
		{
			return m_bAuto;
		}

		public short getStyle()
		{
			return m_sStyle;
		}

		public int getSize()
		{
			return m_nSize;
		}
	}
}
