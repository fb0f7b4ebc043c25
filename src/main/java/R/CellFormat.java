package R;

import app.gfx.Font;
import app.gfx.FontIndex;

public class CellFormat
{
	public Font m_font;
	/** The fill pattern; 0 is no fill. */
	public byte m_nFillPattern;
	/** The foreground colour of the fill pattern. */
	public FontIndex m_nFGColor;
	/** The number format. */
	public core.ValueFormat m_valueFormat;

	public Font getFont()
	{
		return m_font;
	}

}
