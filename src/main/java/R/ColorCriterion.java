package R;

import java.awt.Color;

/**
 * A colour-scale threshold together with the colour it stands for.
 */
public class ColorCriterion extends CfvoCriterion
{
	private Color m_formatColor;

	public void setFormatColorRGB(Color color)
	{
		m_formatColor = color;
	}

	public Color getFormatColor()
	{
		return m_formatColor;
	}
}
