package com.mirafen;

import java.util.Locale;

import app.gfx.Border;
import app.gfx.Font;
import app.gfx.FontIndex;
import base.InvalidArgumentException;
import core.LocaleSettings;
import core.TextRun;
import core.ValueFormat;

/**
 * The format of cells as the public interface shows it: a wrapper around the engine's format.
 * Each setter marks its part (number format, font, fill, borders, alignment and wrap, locked and
 * hidden) used, and only the used parts change the cells that the format is set on.
 */
public class CellFormat
{
	/** Number format codes read and written as files have them, the same in every locale. */
	private static final LocaleSettings FILE_NOTATION = new LocaleSettings(Locale.US, Locale.US);

	/**
	 * Changed in place by every setter; getFormat hands out this same object.
	 */
	private final R.CellFormat format;

	/**
	 * Wraps format without copying it, so changes through this object show in format.
	 */
	CellFormat(R.CellFormat format)
	{
		this.format = format;
	}

	/** A format with the settings of a new book's default format (Arial 10 point, General, bottom, locked) and no part used. */
	public CellFormat()
	{
		this(new R.CellFormat());
		// 200 twentieths of a point is 10 point, as getFontSize counts.
		format.setFont(new Font("Arial", 200, false, false));
		format.setValueFormat(new ValueFormat(0, false));
		format.setPattern(0, new FontIndex(0), new FontIndex(0));
		format.m_eVAlignment = 2;
		format.m_bLocked = true;
	}

	R.CellFormat getFormat()
	{
		return format;
	}

	Font getFont()
	{
		return format.getFont();
	}

	/** The number format code, such as #,##0.00. */
	public String getNumberFormat()
	{
		TextRun code = new TextRun();
		// The same locale info is used to parse and unparse, so what getNumberFormat returns,
		// setNumberFormat reads back.
		format.m_valueFormat.unparse(FILE_NOTATION, FILE_NOTATION.getBasicLocaleInfo(0x20000000), code);
		return code.toString();
	}

	public void setNumberFormat(String code) throws CellException
	{
		ValueFormat valueFormat = new ValueFormat();
		int[] end = new int[1];
		valueFormat.parse(FILE_NOTATION, new TextRun(code), end, FILE_NOTATION.getBasicLocaleInfo(0x20000000));
		// end[0] is where the parser stopped. Any text left after that fails the call rather than
		// being dropped.
		if (end[0] != code.length())
			throw new InvalidArgumentException();
		// The format changes and is marked used only after the whole code parsed, so a refused
		// code leaves it as it was.
		format.setValueFormat(valueFormat);
		format.m_bUseFormat = true;
	}

	public String getFontName()
	{
		return format.m_font.m_name;
	}

	public void setFontName(String name)
	{
		font().m_name = name;
	}

	/** The size in twentieths of a point. */
	public int getFontSize()
	{
		return format.m_font.m_nHeight;
	}

	public void setFontSize(int size)
	{
		font().m_nHeight = size;
	}

	public boolean isFontBold()
	{
		return format.m_font.m_bBold;
	}

	public void setFontBold(boolean bold)
	{
		font().m_bBold = bold;
	}

	public boolean isFontItalic()
	{
		return format.m_font.m_bItalic;
	}

	public void setFontItalic(boolean italic)
	{
		font().m_bItalic = italic;
	}

	public boolean isFontUnderline()
	{
		return format.m_font.m_bUnderline;
	}

	/** A single underline, or none. */
	public void setFontUnderline(boolean underline)
	{
		// font() is called once, so both fields land on the same copy.
		Font font = font();
		font.m_bUnderline = underline;
		// The flag and the style number are kept in step: 1 for single, 0 for none.
		font.m_iUnderline = underline ? 1 : 0;
	}

	/** The palette index of the colour of the text; 0 is automatic. */
	public int getFontColorIndex()
	{
		return index(format.m_font.getColor());
	}

	public void setFontColorIndex(int color)
	{
		font().setColor(new FontIndex(color));
	}

	/** The fill pattern: 0 none, 1 solid in the fore colour, 2 to 18 patterns of the fore colour on the back colour. */
	public short getFillPattern()
	{
		return format.m_nFillPattern;
	}

	public void setFillPattern(short pattern)
	{
		// Each fill setter writes pattern, fore and back together, passing on the two it does not
		// change.
		fill(pattern, format.m_nFGColor, format.m_nBGColor);
	}

	public int getFillForeColorIndex()
	{
		return index(format.m_nFGColor);
	}

	public void setFillForeColorIndex(int color)
	{
		fill(format.m_nFillPattern, new FontIndex(color), format.m_nBGColor);
	}

	public int getFillBackColorIndex()
	{
		return index(format.m_nBGColor);
	}

	public void setFillBackColorIndex(int color)
	{
		fill(format.m_nFillPattern, format.m_nFGColor, new FontIndex(color));
	}

	/** The line style of the border, as files number them: 0 none, 1 thin, 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double, 7 hair, 8 to 13 dashed and dotted. */
	public short getLeftBorderStyle()
	{
		return format.m_border.m_nLeftStyle;
	}

	public void setLeftBorderStyle(short style)
	{
		// Narrowed to a byte, so values above 127 wrap; for example, 256 becomes 0.
		border().m_nLeftStyle = (byte) style;
	}

	public int getLeftBorderColorIndex()
	{
		return index(format.m_border.m_nLeftColor);
	}

	public void setLeftBorderColorIndex(int color)
	{
		border().m_nLeftColor = new FontIndex(color);
	}

	public short getTopBorderStyle()
	{
		return format.m_border.m_nTopStyle;
	}

	public void setTopBorderStyle(short style)
	{
		border().m_nTopStyle = (byte) style;
	}

	public int getTopBorderColorIndex()
	{
		return index(format.m_border.m_nTopColor);
	}

	public void setTopBorderColorIndex(int color)
	{
		border().m_nTopColor = new FontIndex(color);
	}

	public short getRightBorderStyle()
	{
		return format.m_border.m_nRightStyle;
	}

	public void setRightBorderStyle(short style)
	{
		border().m_nRightStyle = (byte) style;
	}

	public int getRightBorderColorIndex()
	{
		return index(format.m_border.m_nRightColor);
	}

	public void setRightBorderColorIndex(int color)
	{
		border().m_nRightColor = new FontIndex(color);
	}

	public short getBottomBorderStyle()
	{
		return format.m_border.m_nBottomStyle;
	}

	public void setBottomBorderStyle(short style)
	{
		border().m_nBottomStyle = (byte) style;
	}

	public int getBottomBorderColorIndex()
	{
		return index(format.m_border.m_nBottomColor);
	}

	public void setBottomBorderColorIndex(int color)
	{
		border().m_nBottomColor = new FontIndex(color);
	}

	/** 0 general, 1 left, 2 center, 3 right, 4 fill, 5 justify, 6 center across the selection, 7 distributed. */
	public short getHorizontalAlignment()
	{
		return format.getHorizontalAlignment();
	}

	public void setHorizontalAlignment(short alignment)
	{
		format.setHorizontalAlignment(alignment);
		// One flag covers horizontal, vertical and wrap, so setting any one of them applies all
		// three to the cells.
		format.m_bUseAlignmentAndWrap = true;
	}

	/** 0 top, 1 center, 2 bottom, 3 justify, 4 distributed. */
	public short getVerticalAlignment()
	{
		return format.m_eVAlignment;
	}

	public void setVerticalAlignment(short alignment)
	{
		format.m_eVAlignment = alignment;
		format.m_bUseAlignmentAndWrap = true;
	}

	public boolean isWrapText()
	{
		return format.m_bWrap;
	}

	public void setWrapText(boolean wrap)
	{
		format.m_bWrap = wrap;
		format.m_bUseAlignmentAndWrap = true;
	}

	/** Whether the cells refuse changes while their sheet is protected. */
	public boolean isLocked()
	{
		return format.m_bLocked;
	}

	public void setLocked(boolean locked)
	{
		format.m_bLocked = locked;
		// One flag covers both, so setting either applies locked and hidden.
		format.m_bUseLockedAndHidden = true;
	}

	/** Whether the formulas of the cells are hidden while their sheet is protected. */
	public boolean isHidden()
	{
		return format.m_bHidden;
	}

	public void setHidden(boolean hidden)
	{
		format.m_bHidden = hidden;
		format.m_bUseLockedAndHidden = true;
	}

	// The font, as a copy of its own that the setter changes: a format read from cells shares the book's font.
	private Font font()
	{
		// Every call clones again. Each clone copies the one before, so the last copy holds all
		// the font changes made through this object.
		format.setFont(format.m_font.clone(null));
		format.m_bUseFont = true;
		return format.m_font;
	}

	private void fill(int pattern, FontIndex fore, FontIndex back)
	{
		// The cells of a book without a fill have no fill colours; 0 is the automatic colour, as the readers have it.
		format.setPattern(pattern, fore != null ? fore : new FontIndex(0), back != null ? back : new FontIndex(0));
		format.m_bUsePattern = true;
	}

	private Border border()
	{
		// The border is changed in place, not copied as the font is.
		format.m_bUseBorder = true;
		return format.m_border;
	}

	private static int index(FontIndex color)
	{
		// A colour that is not set reads as 0.
		return color == null ? 0 : color.getIndex();
	}
}
