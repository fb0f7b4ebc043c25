package app.gfx;

/**
 * A fill of a pattern style (0 none, 1 solid, higher values patterns), drawn in the pattern
 * colour over the fill colour; both colours are palette indices.
 */
public class SolidFill extends FillBrush
{
	/**
	 * A new fill has style 1 until set is called.
	 */
	private int m_nStyle = 1;
	private int m_nFillColor;
	private int m_nPatternColor;
	private boolean m_bAuto;

	public void set(int style, int fillColor, int patternColor, boolean auto)
	{
		m_nStyle = style;
		m_nFillColor = fillColor;
		m_nPatternColor = patternColor;
		m_bAuto = auto;
	}

	public void copy(SolidFill fill)
	{
		set(fill.m_nStyle, fill.m_nFillColor, fill.m_nPatternColor, fill.m_bAuto);
	}

	public int getStyle()
	{
		return m_nStyle;
	}

	public int getFillColor()
	{
		return m_nFillColor;
	}

	public int getPatternColor()
	{
		return m_nPatternColor;
	}

	public boolean isHollow()
	{
		return m_nStyle == 0;
	}
}
