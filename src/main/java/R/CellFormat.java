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

	public app.gfx.Border m_border = new app.gfx.Border();
	/** Vertical alignment: 0 top, 1 center, 2 bottom, 3 justify, 4 distributed. */
	public short m_eVAlignment;
	/** Text rotation in degrees, 255 for stacked text. */
	public short m_eOrientation;
	/** Reading order: 0 by context, 1 left to right, 2 right to left. */
	public short m_eReadingOrder;
	public boolean m_bWrap;
	public boolean m_bLocked;
	public boolean m_bHidden;
	/** Which parts this format sets: number format, font, fill, borders, protection, alignment. */
	public boolean m_bUseFormat;
	public boolean m_bUseFont;
	public boolean m_bUsePattern;
	public boolean m_bUseBorder;
	public boolean m_bUseLockedAndHidden;
	public boolean m_bUseAlignmentAndWrap;
	/** Text entered with a leading apostrophe, which keeps it from being read as a number. */
	public boolean IsFirstSymbolApostrophe;
	/** Gradient fill style and variant, as StyleReader.FillPatternData holds them. */
	public int gradientStyle;
	public int gradientVar;
	/** The background colour of the fill pattern. */
	public FontIndex m_nBGColor;
	/** Horizontal alignment: 0 general, 1 left, 2 center, 3 right, 4 fill, 5 justify, 6 across, 7 distributed. */
	private short m_eHAlignment;
	private int m_nIndent;
	/** The validation rule formula of cells with this format. */
	private Formula m_validationRule;

	public void setFont(Font font)
	{
		m_font = font;
	}

	public void setValueFormat(core.ValueFormat valueFormat)
	{
		m_valueFormat = valueFormat;
	}

	public core.ValueFormat getValueFormat()
	{
		return m_valueFormat;
	}

	public void setValidationRule(Formula rule)
	{
		m_validationRule = rule;
	}

	public void setHorizontalAlignment(short alignment)
	{
		m_eHAlignment = alignment;
	}

	public void setIndent(int indent)
	{
		m_nIndent = indent;
	}

	/** 0 general, 1 left, 2 centre, 3 right, 4 fill, 5 justify, 6 centre across the selection. */
	public short getHorizontalAlignment()
	{
		return m_eHAlignment;
	}

	public int getIndent()
	{
		return m_nIndent;
	}

	/** The alignment that text of the cell is shown with, general being resolved for the cell's value. */
	public short getEffectiveAlignment()
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Whether text too wide for the cell runs over into the cells to its left. */
	public boolean extendsLeft()
	{
		return m_eHAlignment == 2 || m_eHAlignment == 3;
	}

	/** Whether text too wide for the cell runs over into the cells to its right. */
	public boolean extendsRight()
	{
		return m_eHAlignment == 0 || m_eHAlignment == 1 || m_eHAlignment == 2;
	}

	/** The format that a followed hyperlink in the cell is shown with, once worked out. */
	public CellFormat m_hyperlinkFollowedFormat;
	/** Whether the cell shows the button of a pivot table field. */
	public boolean m_isPivotRangeButton;

	public void setPattern(int pattern, FontIndex foreground, FontIndex background)
	{
		m_nFillPattern = (byte) pattern;
		m_nFGColor = foreground;
		m_nBGColor = background;
	}

	/** The cells are part of a merged range. */
	public boolean m_bMergeCells;
	/** The format is shared by several cells, and registered in the book's format table. */
	public boolean m_bShared;
	public boolean m_bRegistered;
	/** The data validation of cells with this format. */
	public ValidationInfo validationInfo;

	public boolean isLocked()
	{
		return m_bLocked;
	}

	/** Whether the format sets locked and hidden itself rather than taking them from below. */
	public boolean isUseLockedAndHidden()
	{
		return m_bUseLockedAndHidden;
	}

	/** Whether the text of the cells begins with an apostrophe that is not shown. */
	public boolean hasQuotePrefix()
	{
		return IsFirstSymbolApostrophe;
	}

	/** Marks the format as used, so that the book keeps it when it drops unused formats. */
	public void setUsed()
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Takes the settings of format that it uses itself (its m_bUse flags) over the settings of this format. */
	public void merge(CellFormat format)
	{
		throw new UnsupportedOperationException("#13");
	}

	public void copy(CellFormat src, core.CloneContext context)
	{
		throw new UnsupportedOperationException("#13");
	}

	public CellFormat clone(core.CloneContext context)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** The copy of the format in the book that the context copies to. */
	public CellFormat getDstCopy(core.CloneContext context)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Whether text is made smaller to fit the cell, and whether the last line of justified text is spread too. */
	public boolean m_bShrinkToFit;
	public boolean m_bJustifyLastLine;

	/**
	 * Sets every setting of the format at once; a null border is no border. The m_bUse settings stand
	 * for useFlags, the flags of the record in a file.
	 */
	public void init(Font font, core.ValueFormat valueFormat, Formula validationRule, boolean wrap, boolean locked, boolean hidden,
			boolean quotePrefix, int useFlags, app.gfx.Border border, short hAlignment, int indent, boolean shrinkToFit,
			short vAlignment, short orientation, boolean mergeCells, short readingOrder, boolean useFormat, boolean useFont,
			boolean usePattern, boolean useBorder, boolean useLockedAndHidden, boolean useAlignmentAndWrap, int fillPattern,
			int foreground, int background, boolean justifyLastLine)
	{
		m_font = font;
		m_valueFormat = valueFormat;
		m_validationRule = validationRule;
		m_bWrap = wrap;
		m_bLocked = locked;
		m_bHidden = hidden;
		IsFirstSymbolApostrophe = quotePrefix;
		m_border = border != null ? border : new app.gfx.Border();
		m_eHAlignment = hAlignment;
		m_nIndent = indent;
		m_bShrinkToFit = shrinkToFit;
		m_eVAlignment = vAlignment;
		m_eOrientation = orientation;
		m_bMergeCells = mergeCells;
		m_eReadingOrder = readingOrder;
		m_bUseFormat = useFormat;
		m_bUseFont = useFont;
		m_bUsePattern = usePattern;
		m_bUseBorder = useBorder;
		m_bUseLockedAndHidden = useLockedAndHidden;
		m_bUseAlignmentAndWrap = useAlignmentAndWrap;
		setPattern(fillPattern, new FontIndex(foreground), new FontIndex(background));
		m_bJustifyLastLine = justifyLastLine;
	}
}
