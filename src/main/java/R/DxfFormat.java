/*
 * Holds a differential cell format as "defined" flags paired with values, and lays it over a
 * CellFormat. Callers fill it through the setters, and fill the border sides through the Border
 * that getBorder returns. addToFormat then overwrites in the target only the parts whose flags are
 * set. Border and alignment parts take effect only while their group flag is also set. The bold,
 * italic, underline and strikeout flags need the font, font style or font colour flag. Any one of
 * the four pattern flags starts the fill step.
 */
package R;

import app.gfx.Border;
import app.gfx.FontIndex;
import core.ValueFormat;

/**
 * A differential format, as conditional formats and filters use it: only the parts whose flag
 * says defined are applied over the cell's own format.
 */
public class DxfFormat
{
	private final Worksheet m_sheet;
	/**
	 * Alignment group flag: the vertical and horizontal alignment, wrap, rotate, indent and
	 * reading order flags below are read only while this is set.
	 */
	private boolean m_bIsAlignDefined;
	private boolean m_bIsVAlignDefined;
	private boolean m_bIsHAlignDefined;
	private boolean m_bIsWrapDefined;
	private boolean m_bIsWrap;
	private boolean m_bIsRotateDefined;
	private boolean m_bIsIndentDefined;
	private boolean m_bIsReadingOrderDefined;
	/**
	 * With this, m_bIsFontStyleDefined or m_bIsFontColorDefined set, addToFormat rebuilds the
	 * font; only then are the bold, italic, underline and strikeout flags read.
	 */
	private boolean m_bIsFontDefined;
	private boolean m_bIsFontStyleDefined;
	private boolean m_bIsFontBoldDefined;
	private boolean m_bIsFontBold;
	private boolean m_bIsFontItalicDefined;
	private boolean m_bIsFontItalic;
	private boolean m_bIsFontUnderlineDefined;
	private boolean m_bIsFontStrikeoutDefined;
	private boolean m_bIsFontStrikeout;
	private boolean m_bIsFontColorDefined;
	/**
	 * Setting any one of the four pattern flags makes addToFormat set the fill again, taking the
	 * format's own pattern and colours where the flags here are unset.
	 */
	private boolean m_bIsPatternDefined;
	private boolean m_bIsFillPatternDefined;
	private boolean m_bIsPatternFGDefined;
	private boolean m_bIsPatternBGDefined;
	/**
	 * Border group flag: the four side flags below are read only while this is set.
	 */
	private boolean m_bIsBorderDefined;
	private boolean m_bIsLeftBorderDefined;
	private boolean m_bIsRightBorderDefined;
	private boolean m_bIsTopBorderDefined;
	private boolean m_bIsBottomBorderDefined;
	private boolean m_bIsValueFormatDefined;
	private int m_nVAlignment;
	private int m_nHAlignment;
	private short m_nRotation;
	private int m_nIndent;
	private short m_nReadingOrder;
	/**
	 * addToFormat treats 0 as no underline and any other value as underlined.
	 */
	private short m_nFontUnderline;
	private FontIndex m_fontColor;
	/**
	 * Read only when m_bIsFillPatternDefined is set; otherwise the format's own pattern, or 1, is
	 * used.
	 */
	private byte m_nFillPattern;
	private FontIndex m_fgColor;
	private FontIndex m_bgColor;
	private ValueFormat m_valueFormat;
	/**
	 * Final, so getBorder always returns this same instance, and callers set side styles and
	 * colours on it in place; addToFormat copies from it only the sides whose flags are set.
	 */
	private final Border m_border = new Border();

	/**
	 * Every flag starts false, so addToFormat on a fresh instance leaves the format unchanged
	 * until setters are called.
	 */
	public DxfFormat(Worksheet sheet)
	{
		m_sheet = sheet;
	}

	public void setIsAlignDefined(boolean value)
	{
		m_bIsAlignDefined = value;
	}

	public boolean isAlignDefined()
	{
		return m_bIsAlignDefined;
	}

	public void setIsVAlignDefined(boolean value)
	{
		m_bIsVAlignDefined = value;
	}

	public void setIsHAlignDefined(boolean value)
	{
		m_bIsHAlignDefined = value;
	}

	public void setIsWrapDefined(boolean value)
	{
		m_bIsWrapDefined = value;
	}

	public void setIsWrap(boolean value)
	{
		m_bIsWrap = value;
	}

	public void setIsRotateDefined(boolean value)
	{
		m_bIsRotateDefined = value;
	}

	public void setIsIndentDefined(boolean value)
	{
		m_bIsIndentDefined = value;
	}

	public void setIsReadingOrderDefined(boolean value)
	{
		m_bIsReadingOrderDefined = value;
	}

	public void setIsFontDefined(boolean value)
	{
		m_bIsFontDefined = value;
	}

	public boolean isFontDefined()
	{
		return m_bIsFontDefined;
	}

	public void setIsFontStyleDefined(boolean value)
	{
		m_bIsFontStyleDefined = value;
	}

	public void setIsFontBoldDefined(boolean value)
	{
		m_bIsFontBoldDefined = value;
	}

	public void setIsFontBold(boolean value)
	{
		m_bIsFontBold = value;
	}

	public void setIsFontItalicDefined(boolean value)
	{
		m_bIsFontItalicDefined = value;
	}

	public void setIsFontItalic(boolean value)
	{
		m_bIsFontItalic = value;
	}

	public void setIsFontUnderlineDefined(boolean value)
	{
		m_bIsFontUnderlineDefined = value;
	}

	public void setIsFontStrikeoutDefined(boolean value)
	{
		m_bIsFontStrikeoutDefined = value;
	}

	public void setIsFontStrikeout(boolean value)
	{
		m_bIsFontStrikeout = value;
	}

	public void setIsFontColorDefined(boolean value)
	{
		m_bIsFontColorDefined = value;
	}

	public boolean isFontColorDefined()
	{
		return m_bIsFontColorDefined;
	}

	public void setIsPatternDefined(boolean value)
	{
		m_bIsPatternDefined = value;
	}

	public boolean isPatternDefined()
	{
		return m_bIsPatternDefined;
	}

	public void setIsFillPatternDefined(boolean value)
	{
		m_bIsFillPatternDefined = value;
	}

	public void setIsPatternFGDefined(boolean value)
	{
		m_bIsPatternFGDefined = value;
	}

	public boolean isPatternFGDefined()
	{
		return m_bIsPatternFGDefined;
	}

	public void setIsPatternBGDefined(boolean value)
	{
		m_bIsPatternBGDefined = value;
	}

	public void setIsBorderDefined(boolean value)
	{
		m_bIsBorderDefined = value;
	}

	public boolean isBorderDefined()
	{
		return m_bIsBorderDefined;
	}

	public void setIsLeftBorderDefined(boolean value)
	{
		m_bIsLeftBorderDefined = value;
	}

	public void setIsRightBorderDefined(boolean value)
	{
		m_bIsRightBorderDefined = value;
	}

	public void setIsTopBorderDefined(boolean value)
	{
		m_bIsTopBorderDefined = value;
	}

	public void setIsBottomBorderDefined(boolean value)
	{
		m_bIsBottomBorderDefined = value;
	}

	public void setIsValueFormatDefined(boolean value)
	{
		m_bIsValueFormatDefined = value;
	}

	public boolean isValueFormatDefined()
	{
		return m_bIsValueFormatDefined;
	}

	public void setVAlignment(int value)
	{
		m_nVAlignment = value;
	}

	public void setHAlignment(int value)
	{
		m_nHAlignment = value;
	}

	public void setRotation(short value)
	{
		m_nRotation = value;
	}

	public void setIndent(int value)
	{
		m_nIndent = value;
	}

	public void setReadingOrder(short value)
	{
		m_nReadingOrder = value;
	}

	public void setFontUnderline(short value)
	{
		m_nFontUnderline = value;
	}

	public void setFontColor(FontIndex value)
	{
		m_fontColor = value;
	}

	public FontIndex getFontColor()
	{
		return m_fontColor;
	}

	public void setFillPattern(byte value)
	{
		m_nFillPattern = value;
	}

	public byte getFillPattern()
	{
		return m_nFillPattern;
	}

	public void setFGColor(FontIndex value)
	{
		m_fgColor = value;
	}

	public FontIndex getFGColor()
	{
		return m_fgColor;
	}

	public void setBGColor(FontIndex value)
	{
		m_bgColor = value;
	}

	public void setValueFormat(ValueFormat value)
	{
		m_valueFormat = value;
	}

	public Border getBorder()
	{
		return m_border;
	}

	/** Lays the parts that the format defines over format. */
	public void addToFormat(CellFormat format)
	{
		// The value format is replaced only when flagged and non-null; a null value leaves the
		// cell's number format as it was.
		if (m_bIsValueFormatDefined && m_valueFormat != null)
			format.m_valueFormat = m_valueFormat;
		if (m_bIsFontDefined || m_bIsFontStyleDefined || m_bIsFontColorDefined)
		{
			// Changes are made on the object returned by clone(null) and then assigned as the
			// format's font, so each attribute whose flag is unset keeps the cell's value.
			app.gfx.Font font = format.m_font.clone(null);
			if (m_bIsFontBoldDefined)
				font.m_bBold = m_bIsFontBold;
			if (m_bIsFontItalicDefined)
				font.m_bItalic = m_bIsFontItalic;
			if (m_bIsFontUnderlineDefined)
			{
				font.m_iUnderline = m_nFontUnderline;
				// Example: 0 sets m_iUnderline to 0 and m_bUnderline to false; 1 sets m_iUnderline
				// to 1 and m_bUnderline to true.
				font.m_bUnderline = m_nFontUnderline != 0;
			}
			if (m_bIsFontStrikeoutDefined)
				font.m_bStrikeout = m_bIsFontStrikeout;
			// A flagged but null colour leaves the font's colour as it was.
			if (m_bIsFontColorDefined && m_fontColor != null)
				font.color = m_fontColor;
			format.m_font = font;
		}
		if (m_bIsPatternDefined || m_bIsFillPatternDefined || m_bIsPatternFGDefined || m_bIsPatternBGDefined)
		{
			// A fill colour without a pattern of its own fills the cell solidly.
			byte pattern = m_bIsFillPatternDefined ? m_nFillPattern : format.m_nFillPattern != 0 ? format.m_nFillPattern : 1;
			// Traced: a cell with pattern 0, with only a foreground colour defined here, gets
			// pattern 1 and that colour, and keeps its own background colour.
			format.setPattern(pattern, m_bIsPatternFGDefined ? m_fgColor : format.m_nFGColor,
					m_bIsPatternBGDefined ? m_bgColor : format.m_nBGColor);
		}
		if (m_bIsBorderDefined)
		{
			// Sides are set on the border from CellFormat.copyBorder, which is then assigned, so
			// an unflagged side keeps the cell's style and colour; a side's style and colour
			// always change together.
			app.gfx.Border border = CellFormat.copyBorder(format.m_border);
			if (m_bIsLeftBorderDefined)
			{
				border.m_nLeftStyle = m_border.m_nLeftStyle;
				border.m_nLeftColor = m_border.m_nLeftColor;
			}
			if (m_bIsRightBorderDefined)
			{
				border.m_nRightStyle = m_border.m_nRightStyle;
				border.m_nRightColor = m_border.m_nRightColor;
			}
			if (m_bIsTopBorderDefined)
			{
				border.m_nTopStyle = m_border.m_nTopStyle;
				border.m_nTopColor = m_border.m_nTopColor;
			}
			if (m_bIsBottomBorderDefined)
			{
				border.m_nBottomStyle = m_border.m_nBottomStyle;
				border.m_nBottomColor = m_border.m_nBottomColor;
			}
			format.m_border = border;
		}
		if (m_bIsAlignDefined)
		{
			if (m_bIsHAlignDefined)
				format.setHorizontalAlignment((short) m_nHAlignment);
			if (m_bIsVAlignDefined)
				format.m_eVAlignment = (short) m_nVAlignment;
			if (m_bIsWrapDefined)
				format.m_bWrap = m_bIsWrap;
			if (m_bIsRotateDefined)
				format.m_eOrientation = m_nRotation;
			if (m_bIsIndentDefined)
				format.setIndent(m_nIndent);
			if (m_bIsReadingOrderDefined)
				format.m_eReadingOrder = m_nReadingOrder;
		}
	}
}
