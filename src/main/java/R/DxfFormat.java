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
	private boolean m_bIsAlignDefined;
	private boolean m_bIsVAlignDefined;
	private boolean m_bIsHAlignDefined;
	private boolean m_bIsWrapDefined;
	private boolean m_bIsWrap;
	private boolean m_bIsRotateDefined;
	private boolean m_bIsIndentDefined;
	private boolean m_bIsReadingOrderDefined;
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
	private boolean m_bIsPatternDefined;
	private boolean m_bIsFillPatternDefined;
	private boolean m_bIsPatternFGDefined;
	private boolean m_bIsPatternBGDefined;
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
	private short m_nFontUnderline;
	private FontIndex m_fontColor;
	private byte m_nFillPattern;
	private FontIndex m_fgColor;
	private FontIndex m_bgColor;
	private ValueFormat m_valueFormat;
	private final Border m_border = new Border();

	public DxfFormat(Worksheet sheet)
	{
		m_sheet = sheet;
	}

	public void setIsAlignDefined(boolean value)
	{
		m_bIsAlignDefined = value;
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
}
