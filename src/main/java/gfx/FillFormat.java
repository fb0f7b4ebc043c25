package gfx;

/**
 * The fill of a shape or a chart element: automatic, none, solid, gradient or pattern.
 */
public class FillFormat
{
	/**
	 * The fill kinds that m_type holds; a new fill is AUTO until setSolid is called.
	 */
	private static final int AUTO = 0, NONE = 1, SOLID = 2, PATTERN = 3, GRADIENT = 4;

	private int m_type = AUTO;
	/** The fore colour; a new fill is white (index 9 of the palette). */
	private GenericColor m_fore = new GenericColor(9, true);
	private GenericColor m_back = new GenericColor(9, true);
	/** The pattern, by its number in a spreadsheet file (1 solid). */
	private int m_pattern = 1;
	/** The gradient as a DrawingML a:gradFill element, for a gradient fill. */
	private String m_gradient;

	public boolean isAuto()
	{
		return m_type == AUTO;
	}

	public boolean isSolid()
	{
		return m_type == SOLID;
	}

	public boolean isPattern()
	{
		return m_type == PATTERN;
	}

	public boolean isTransparent()
	{
		return m_type == NONE;
	}

	/** The gradient as a DrawingML a:gradFill element, or null for no gradient. */
	public String getGradientString()
	{
		// A gradient string is handed out only while the type is GRADIENT.
		return m_type == GRADIENT ? m_gradient : null;
	}

	public int getPattern()
	{
		return m_pattern;
	}

	/** The foreground colour index. */
	public int getForegroundColor()
	{
		return indexOf(m_fore);
	}

	/** The background colour index. */
	public int getBackgroundColor()
	{
		return indexOf(m_back);
	}

	public GenericColor getForeColor()
	{
		return m_fore;
	}

	/** Makes the fill solid, in the fore colour. */
	public void setSolid()
	{
		m_type = SOLID;
		// Pattern 1 is solid, so no former pattern number is left behind.
		m_pattern = 1;
	}

	public void setForeColor(GenericColor color)
	{
		// Only the colour changes; the fill type stays as it was.
		m_fore = color;
	}

	// The palette index of color: itself, or the nearest of the 56 colours of a book to its RGB value.
	private static int indexOf(GenericColor color)
	{
		// The mask drops the alpha byte, e.g. 0xFF0080C0 is looked up as 0x0080C0; an index colour
		// is returned as it is.
		return color.isIndex() ? color.getRGB() : new app.gfx.Palette().getNearestPaletteIndex(color.getRGB() & 0xFFFFFF, 8);
	}
}
