package R;

import app.gfx.Font;
import app.gfx.FontIndex;

/**
 * A format may be shared by many cells and registered in the book's table. Callers clone it,
 * change the clone and pass it to the book, rather than changing a shared format in place.
 */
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

	/**
	 * Starts with a border of its own, so the equals and hashCode reads of m_border fields always
	 * have an object.
	 */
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

	/** The alignment that text of the cell is drawn with: distributed text is drawn justified, general is left to the painter. */
	public short getEffectiveAlignment()
	{
		// Distributed (7) is drawn as justify (5). Every other value, general (0) included, is
		// passed on unchanged.
		return m_eHAlignment == 7 ? 5 : m_eHAlignment;
	}

	/** Whether text too wide for the cell runs over into the cells to its left. */
	public boolean extendsLeft()
	{
		// Centred text runs over both ways, which is why 2 is in this test and the right-hand one.
		// Right-aligned text runs only left.
		return m_eHAlignment == 2 || m_eHAlignment == 3;
	}

	/** Whether text too wide for the cell runs over into the cells to its right. */
	public boolean extendsRight()
	{
		// General (0) runs right like left-aligned text.
		return m_eHAlignment == 0 || m_eHAlignment == 1 || m_eHAlignment == 2;
	}

	/** The format that a followed hyperlink in the cell is shown with, once worked out. */
	public CellFormat m_hyperlinkFollowedFormat;
	/** Whether the cell shows the button of a pivot table field. */
	public boolean m_isPivotRangeButton;

	public void setPattern(int pattern, FontIndex foreground, FontIndex background)
	{
		// Only the low 8 bits of pattern are kept.
		m_nFillPattern = (byte) pattern;
		m_nFGColor = foreground;
		m_nBGColor = background;
	}

	/** The cells are part of a merged range. */
	public boolean m_bMergeCells;
	/** The format is shared by several cells, and registered in the book's format table. */
	public boolean m_bShared;
	public boolean m_bRegistered;
	/** The data validation of cells with this format; without a rule its formula is null. */
	public ValidationInfo validationInfo = new ValidationInfo();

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

	/** Set by setUsed while the book looks for the formats that are still in use. */
	public boolean m_bUsed;

	/** Marks the format as used, so that the book keeps it when it drops unused formats. */
	public void setUsed()
	{
		m_bUsed = true;
	}

	/**
	 * Takes the settings of format that it uses itself (its m_bUse flags) over the settings of this
	 * format, which then uses them too. The apostrophe prefix goes with locked and hidden.
	 */
	public void merge(CellFormat format)
	{
		// Each group is taken only when format sets it, and this format then sets it too. A format
		// merged over another therefore wins for every group it sets, and keeps the rest.
		if (format.m_bUseFormat)
		{
			m_valueFormat = format.m_valueFormat;
			m_bUseFormat = true;
		}
		if (format.m_bUseFont)
		{
			m_font = format.m_font;
			m_bUseFont = true;
		}
		if (format.m_bUsePattern)
		{
			setPattern(format.m_nFillPattern, format.m_nFGColor, format.m_nBGColor);
			gradientStyle = format.gradientStyle;
			gradientVar = format.gradientVar;
			m_bUsePattern = true;
		}
		if (format.m_bUseBorder)
		{
			// A copy, so that later changes to either border stay apart.
			m_border = copyBorder(format.m_border);
			m_bUseBorder = true;
		}
		if (format.m_bUseLockedAndHidden)
		{
			m_bLocked = format.m_bLocked;
			m_bHidden = format.m_bHidden;
			// The apostrophe prefix is taken with locked and hidden, not with the number format.
			IsFirstSymbolApostrophe = format.IsFirstSymbolApostrophe;
			m_bUseLockedAndHidden = true;
		}
		if (format.m_bUseAlignmentAndWrap)
		{
			m_eHAlignment = format.m_eHAlignment;
			m_eVAlignment = format.m_eVAlignment;
			m_nIndent = format.m_nIndent;
			m_eOrientation = format.m_eOrientation;
			m_eReadingOrder = format.m_eReadingOrder;
			m_bWrap = format.m_bWrap;
			// Shrink to fit and justify last line belong to the alignment group.
			m_bShrinkToFit = format.m_bShrinkToFit;
			m_bJustifyLastLine = format.m_bJustifyLastLine;
			m_bUseAlignmentAndWrap = true;
		}
	}

	/** A border of its own with the lines of border. */
	static app.gfx.Border copyBorder(app.gfx.Border border)
	{
		app.gfx.Border copy = new app.gfx.Border();
		copy.m_nLeftStyle = border.m_nLeftStyle;
		copy.m_nTopStyle = border.m_nTopStyle;
		copy.m_nRightStyle = border.m_nRightStyle;
		copy.m_nBottomStyle = border.m_nBottomStyle;
		copy.m_nDiagonalStyle = border.m_nDiagonalStyle;
		copy.m_nLeftColor = border.m_nLeftColor;
		copy.m_nTopColor = border.m_nTopColor;
		copy.m_nRightColor = border.m_nRightColor;
		copy.m_nBottomColor = border.m_nBottomColor;
		copy.m_nDiagonalColor = border.m_nDiagonalColor;
		copy.m_bDiagonalUp = border.m_bDiagonalUp;
		copy.m_bDiagonalDown = border.m_bDiagonalDown;
		return copy;
	}

	/** Takes every setting of src; the copy is in no format table. Fonts, number formats and rules stay shared, as in one book. */
	public void copy(CellFormat src, core.CloneContext context)
	{
		// Fonts, number formats and the rule formula are the same objects as in src. Only the
		// border is copied field by field.
		m_font = src.m_font;
		m_valueFormat = src.m_valueFormat;
		m_validationRule = src.m_validationRule;
		// validationInfo is the same object as src's, so a change through one format shows in the
		// other.
		validationInfo = src.validationInfo;
		m_border = new app.gfx.Border();
		m_border.m_nLeftStyle = src.m_border.m_nLeftStyle;
		m_border.m_nTopStyle = src.m_border.m_nTopStyle;
		m_border.m_nRightStyle = src.m_border.m_nRightStyle;
		m_border.m_nBottomStyle = src.m_border.m_nBottomStyle;
		m_border.m_nDiagonalStyle = src.m_border.m_nDiagonalStyle;
		m_border.m_nLeftColor = src.m_border.m_nLeftColor;
		m_border.m_nTopColor = src.m_border.m_nTopColor;
		m_border.m_nRightColor = src.m_border.m_nRightColor;
		m_border.m_nBottomColor = src.m_border.m_nBottomColor;
		m_border.m_nDiagonalColor = src.m_border.m_nDiagonalColor;
		m_border.m_bDiagonalUp = src.m_border.m_bDiagonalUp;
		m_border.m_bDiagonalDown = src.m_border.m_bDiagonalDown;
		m_nFillPattern = src.m_nFillPattern;
		m_nFGColor = src.m_nFGColor;
		m_nBGColor = src.m_nBGColor;
		gradientStyle = src.gradientStyle;
		gradientVar = src.gradientVar;
		m_eHAlignment = src.m_eHAlignment;
		m_eVAlignment = src.m_eVAlignment;
		m_nIndent = src.m_nIndent;
		m_eOrientation = src.m_eOrientation;
		m_eReadingOrder = src.m_eReadingOrder;
		m_bWrap = src.m_bWrap;
		m_bShrinkToFit = src.m_bShrinkToFit;
		m_bJustifyLastLine = src.m_bJustifyLastLine;
		m_bMergeCells = src.m_bMergeCells;
		m_bLocked = src.m_bLocked;
		m_bHidden = src.m_bHidden;
		IsFirstSymbolApostrophe = src.IsFirstSymbolApostrophe;
		m_bUseFormat = src.m_bUseFormat;
		m_bUseFont = src.m_bUseFont;
		m_bUsePattern = src.m_bUsePattern;
		m_bUseBorder = src.m_bUseBorder;
		m_bUseLockedAndHidden = src.m_bUseLockedAndHidden;
		m_bUseAlignmentAndWrap = src.m_bUseAlignmentAndWrap;
		m_isPivotRangeButton = src.m_isPivotRangeButton;
		// The followed-hyperlink format and the table flags are not taken. The copy starts
		// unshared, unregistered, and works out its own followed format.
		m_hyperlinkFollowedFormat = null;
		m_bShared = false;
		m_bRegistered = false;
	}

	public CellFormat clone(core.CloneContext context)
	{
		CellFormat format = new CellFormat();
		format.copy(this, context);
		return format;
	}

	/** The copy of the format in the book that the context copies to. */
	public CellFormat getDstCopy(core.CloneContext context)
	{
		// Within one book the copy shares the format; another book takes a copy of its own, once
		// for all the cells of the copy that have the format.
		if (!(context instanceof ViewContext) || !((ViewContext) context).isCopyBetweenBooks())
			return this;
		// One copy per source format for the whole copy operation, so cells that shared a format
		// still share one in the destination.
		CellFormat copy = (CellFormat) context.findDstCopy(this);
		if (copy == null)
		{
			Workbook book = ((ViewContext) context).getDstSheet().m_book;
			copy = clone(context);
			// The number format must also be the destination book's own.
			copy.m_valueFormat = book.newValueFormat(m_valueFormat);
			// The format the book returns is what is recorded and given back, not the clone.
			copy = book.newFormat(copy);
			// Recorded so that later cells with this format reuse the same copy.
			context.setDstCopy(this, copy);
		}
		return copy;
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
		// A null border becomes an empty one, so m_border is never null after init.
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
		// Colour numbers are wrapped into FontIndex values here. setPattern keeps the pattern as a
		// byte.
		setPattern(fillPattern, new FontIndex(foreground), new FontIndex(background));
		m_bJustifyLastLine = justifyLastLine;
	}

	/** Formats are equal when they give cells the same look: the book keeps one format for each look. */
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof CellFormat))
			return false;
		CellFormat f = (CellFormat) other;
		// The rule formula and the validation formula compare by identity. Two formats whose rules
		// are equal but distinct objects are not equal.
		return java.util.Objects.equals(m_font, f.m_font) && java.util.Objects.equals(m_valueFormat, f.m_valueFormat)
				&& m_validationRule == f.m_validationRule && sameValidation(validationInfo, f.validationInfo)
				&& sameBorder(m_border, f.m_border) && m_nFillPattern == f.m_nFillPattern && sameColor(m_nFGColor, f.m_nFGColor)
				&& sameColor(m_nBGColor, f.m_nBGColor) && gradientStyle == f.gradientStyle && gradientVar == f.gradientVar
				&& m_eHAlignment == f.m_eHAlignment && m_eVAlignment == f.m_eVAlignment && m_nIndent == f.m_nIndent
				&& m_eOrientation == f.m_eOrientation && m_eReadingOrder == f.m_eReadingOrder && m_bWrap == f.m_bWrap
				&& m_bShrinkToFit == f.m_bShrinkToFit && m_bJustifyLastLine == f.m_bJustifyLastLine && m_bMergeCells == f.m_bMergeCells
				&& m_bLocked == f.m_bLocked && m_bHidden == f.m_bHidden && IsFirstSymbolApostrophe == f.IsFirstSymbolApostrophe
				&& m_bUseFormat == f.m_bUseFormat && m_bUseFont == f.m_bUseFont && m_bUsePattern == f.m_bUsePattern
				&& m_bUseBorder == f.m_bUseBorder && m_bUseLockedAndHidden == f.m_bUseLockedAndHidden
				&& m_bUseAlignmentAndWrap == f.m_bUseAlignmentAndWrap && m_isPivotRangeButton == f.m_isPivotRangeButton;
	}

	/** Only settings that stay as they are: fonts and number formats may still change after a format is in a table. */
	@Override
	public int hashCode()
	{
		// Hashes only fields that equals also compares, so equal formats hash alike. Changing one
		// of these fields while the format is in a hashed table loses it there.
		return java.util.Objects.hash(m_nFillPattern, m_eHAlignment, m_eVAlignment, m_nIndent, m_eOrientation, m_bWrap, m_bLocked,
				m_bHidden, m_bMergeCells, m_border.m_nLeftStyle, m_border.m_nTopStyle, m_border.m_nRightStyle,
				m_border.m_nBottomStyle);
	}

	static boolean sameColor(FontIndex a, FontIndex b)
	{
		// A null colour equals only another null.
		return a == null ? b == null : b != null && a.Equal(b);
	}

	static boolean sameBorder(app.gfx.Border a, app.gfx.Border b)
	{
		return a.m_nLeftStyle == b.m_nLeftStyle && a.m_nTopStyle == b.m_nTopStyle && a.m_nRightStyle == b.m_nRightStyle
				&& a.m_nBottomStyle == b.m_nBottomStyle && a.m_nDiagonalStyle == b.m_nDiagonalStyle
				&& sameColor(a.m_nLeftColor, b.m_nLeftColor) && sameColor(a.m_nTopColor, b.m_nTopColor)
				&& sameColor(a.m_nRightColor, b.m_nRightColor) && sameColor(a.m_nBottomColor, b.m_nBottomColor)
				&& sameColor(a.m_nDiagonalColor, b.m_nDiagonalColor) && a.m_bDiagonalUp == b.m_bDiagonalUp
				&& a.m_bDiagonalDown == b.m_bDiagonalDown;
	}

	private static boolean sameValidation(ValidationInfo a, ValidationInfo b)
	{
		// The formula compares by identity, the message by equals. Two null infos are equal.
		return a == null ? b == null : b != null && a.m_formula == b.m_formula && java.util.Objects.equals(a.message, b.message);
	}
}
