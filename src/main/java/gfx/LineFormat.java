package gfx;

/**
 * The line of a shape or the border of a chart element.
 */
public class LineFormat
{
	// A line is automatic until it is set: black (index 8 of the palette), solid, of the default width.
	private boolean m_auto = true;
	/**
	 * False until set, so a new line is drawn rather than hidden.
	 */
	private boolean m_transparent;
	/**
	 * 0 until set, which getWidthEMUs reports as the default width.
	 */
	private int m_widthEMUs;
	private int m_color = 8;
	private int m_style = 1;

	public boolean isAuto()
	{
		return m_auto;
	}

	public boolean isTransparent()
	{
		return m_transparent;
	}

	/** The width in EMUs, 0 for the default. */
	public int getWidthEMUs()
	{
		return m_widthEMUs;
	}

	/** The colour index. */
	public int getColor()
	{
		return m_color;
	}

	/** The dash style: 1 solid, 2 dot ... 9 long dash dot dot. */
	public int getStyle()
	{
		return m_style;
	}
}
