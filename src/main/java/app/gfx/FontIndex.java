package app.gfx;

/**
 * A colour as a palette index, optionally with the exact RGB value it was chosen for.
 */
public class FontIndex
{
	private final int m_nIndex;
	private final int m_nRGB;
	private final boolean m_bIndexOnly;

	public FontIndex(int index)
	{
		m_nIndex = index;
		m_nRGB = 0;
		m_bIndexOnly = true;
	}

	public FontIndex(int rgb, int index)
	{
		m_nIndex = index;
		m_nRGB = rgb;
		m_bIndexOnly = false;
	}

	/**
	 * The cast keeps the low eight bits, so an index above 127 comes back negative: 200 gives -56.
	 */
	public byte getIndex()
	{
		return (byte) m_nIndex;
	}

	/**
	 * The exact colour; only meaningful when isIndexOnly() is false.
	 */
	public int getRGB()
	{
		return m_nRGB;
	}

	public boolean isIndexOnly()
	{
		return m_bIndexOnly;
	}

	public boolean Equal(FontIndex other)
	{
		// Both must carry an RGB value or neither; the RGB values are compared only when both
		// carry one.
		return m_nIndex == other.m_nIndex && m_bIndexOnly == other.m_bIndexOnly && (m_bIndexOnly || m_nRGB == other.m_nRGB);
	}
}
