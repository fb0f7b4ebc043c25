package gfx;

/**
 * A colour of a shape format: an RGB value, or a palette index when index is set.
 */
public class GenericColor
{
	private final int m_value;
	private final boolean m_bIndex;

	/**
	 * value is read as a palette index when index is true, else as RGB; nothing is checked.
	 */
	public GenericColor(int value, boolean index)
	{
		m_value = value;
		m_bIndex = index;
	}

	/** The value as given: the RGB colour, or the palette index. */
	public int getRGB()
	{
		return m_value;
	}

	/** Whether the value is a palette index rather than an RGB colour. */
	public boolean isIndex()
	{
		return m_bIndex;
	}
}
