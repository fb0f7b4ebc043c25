package app.gfx;

/** A pen of a line style (255 is no line), a width in twips and a palette colour. */
public class PenImpl extends Pen
{
	/**
	 * A new pen has style 1 until set is called.
	 */
	private int m_nStyle = 1;
	private int m_nColor;
	private int m_nWeight;
	private boolean m_bAuto;

	public void set(int style, int color, int weight, boolean auto)
	{
		m_nStyle = style;
		m_nColor = color;
		m_nWeight = weight;
		m_bAuto = auto;
	}

	public int getStyle()
	{
		return m_nStyle;
	}

	public int getColor()
	{
		return m_nColor;
	}

	public int getWeight()
	{
		return m_nWeight;
	}

	public boolean isNull()
	{
		// Only style 255 is null; a weight of 0 alone does not make the pen null.
		return m_nStyle == 255;
	}
}
