package R;

import core.NumericValue;

/**
 * A cell is its own value: type, number and text come from NumericValue. Only a FormulaCell
 * subclass counts as a formula, so a plain Cell never has one.
 */
public class Cell extends NumericValue
{
	public CellFormat m_format;
	/** The sheet that the cell is on. */
	public Worksheet m_sheet;

	/**
	 * Leaves sheet and format null. A subclass must set them before getValueFormat, setFont or
	 * set123Prefix, which read them.
	 */
	protected Cell()
	{
	}

	/** An empty cell of sheet with the given format. */
	public Cell(Worksheet sheet, CellFormat format)
	{
		m_sheet = sheet;
		m_format = format;
	}

	public core.ValueFormat getValueFormat()
	{
		return m_format.m_valueFormat;
	}

	public boolean isArrayFormula()
	{
		Formula formula = getFormula();
		// getFormula is null for a value cell, so this is false for it.
		return formula != null && formula.isArrayFormula();
	}

	/** A value cell keeps no position of its own; a formula cell does. */
	public void setRC(int row, int col)
	{
	}

	// Set once the hyperlink of the cell has been followed, so that it shows in the visited color.
	private boolean m_bHyperlinkFollowed;

	public boolean isHyperlinkFollowed()
	{
		return m_bHyperlinkFollowed;
	}

	public void setHyperlinkFollowed(boolean followed)
	{
		m_bHyperlinkFollowed = followed;
	}

	// Set when the cell is marked as needing attention, such as an entry that its validation refuses.
	private boolean m_bNeedsAttention;

	public boolean needsAttention()
	{
		return m_bNeedsAttention;
	}

	public void setNeedsAttention(boolean attention)
	{
		m_bNeedsAttention = attention;
	}

	/** Whether the cell is held by another part of the book, so that a change must replace it. */
	public boolean isLocked()
	{
		// The calculation under way holds the cell it is working on.
		return isBusy();
	}

	/** Whether the cell holds a value that a copy of values takes. */
	public boolean isValue()
	{
		// A formula cell counts even when its result is empty, so a copy of values takes every
		// formula's result.
		return !isEmpty() || isFormula();
	}

	/** Whether the cell holds a constant array. */
	public boolean isMatrix()
	{
		// An entry such as {1,2;3,4}: a formula that is one array constant.
		Formula formula = getFormula();
		// Only a formula whose whole token list is one array token counts. {1,2}+1 has further
		// tokens and is not a matrix.
		return formula != null && formula.m_firstToken instanceof db.filter.ArrayToken && formula.m_firstToken.m_next == null;
	}

	/** Whether the cell keeps more than a plain value, such as rich text. */
	public boolean isExtendedCell()
	{
		return m_textRuns != null;
	}

	/** Takes the value of src; the format stays. */
	public void copyValue(Cell src)
	{
		copy(src);
		// The old runs describe the old text, so they are dropped rather than laid over the new
		// value.
		m_textRuns = null;
	}

	/** Empties the value; the format stays. */
	public void clearValue()
	{
		setEmpty();
		m_textRuns = null;
	}

	// The fonts of parts of the text, or null when the whole text has the font of the format.
	private app.gfx.Justification m_textRuns;

	/** The runs of rich text of the cell, or null. */
	public app.gfx.Justification getTextRuns()
	{
		return m_textRuns;
	}

	public void setTextRuns(app.gfx.Justification runs)
	{
		m_textRuns = runs;
	}

	/** Makes the rich text, with its runs, the value of the cell. */
	public void setMFCharBuffer(gfx.RichText text)
	{
		setValue(text);
		// The runs come from text itself, so they match the value just set.
		setTextRuns(text.getTextRuns());
	}

	/** Gives the cell a format of its own with font. */
	public void setFont(app.gfx.Font font)
	{
		Workbook book = m_sheet.m_book;
		// Work on a clone, because m_format may be shared by other cells. newFormat then gives the
		// book's format for the new look, so only this cell changes.
		CellFormat format = m_format.clone(book.getNullCopyInfo());
		format.m_font = font;
		format.m_bUseFont = true;
		m_format = book.newFormat(format);
	}

	/** Copies the runs of rich text into the book of the context, with the given alignment. */
	public void copyTextRuns(app.gfx.Justification runs, ViewContext context)
	{
		app.gfx.Justification copy = new app.gfx.Justification();
		// The cell holds a copy of its own, not the caller's runs object.
		copy.copy(runs);
		// The fonts of the runs join the font table of a book they come into.
		if (context.isCopyBetweenBooks())
		{
			for (int i = 0; i < copy.getNumFonts(); i++)
				m_sheet.m_book.registerFont(copy.getFont(i));
		}
		m_textRuns = copy;
	}

	/** The value as a number: a logical is 1 or 0, a text that reads as a number in the locale of group is that number, anything else 0. */
	public double getNumber(core.LocaleSettings group)
	{
		// Types 1 and 3 both keep their value in m_nNumber. Only type 2 reads m_text. Every other
		// type gives 0.
		switch (m_eType)
		{
		case 1:
		case 3:
			return m_nNumber;
		case 2:
			NumericValue value = new NumericValue();
			// The text is parsed into a scratch value, so this cell keeps its text. A text that
			// parses to something other than a number gives 0.
			return value.stringToNumber(group, m_text.toString(), null) && value.isNumber() ? value.getNumber() : 0;
		default:
			return 0;
		}
	}

	/** The value as a logical: a number other than 0 is true, a text is true when it reads as TRUE in the locale of group. */
	public boolean getLogical(core.LocaleSettings group)
	{
		switch (m_eType)
		{
		case 1:
		case 3:
			return m_nNumber != 0;
		case 2:
			NumericValue value = new NumericValue();
			// Only a text that parses as a logical counts: "1" parses as a number and gives false
			// here.
			return value.stringToNumber(group, m_text.toString(), null) && value.isLogical() && value.getLogical();
		default:
			return false;
		}
	}

	/**
	 * Orders this cell before (negative) or after (positive) other, for a sort: numbers, texts,
	 * logicals, errors, and empty cells last with emptyLast. Texts go by the collation of the
	 * group's locale; case only breaks a tie, and only when caseSensitive.
	 */
	public int compare(core.LocaleSettings group, Cell other, boolean caseSensitive, boolean emptyLast)
	{
		// SECONDARY tells accents apart but not case, and TERTIARY adds case. So "a" and "A" tie
		// unless caseSensitive.
		return compareValue(other, group, caseSensitive ? java.text.Collator.TERTIARY : java.text.Collator.SECONDARY, emptyLast);
	}

	/**
	 * As compare, but one level at a time for a sort by several keys, where every key is compared
	 * in a pass before the next pass: pass 0 orders by kind and value with texts by their letters
	 * alone, pass 1 by the accents and pass 2 by the case of texts that were equal before.
	 */
	public int multiPassCompare(int pass, core.LocaleSettings group, Cell other, boolean caseSensitive, boolean emptyLast)
	{
		if (pass == 0)
			return compareValue(other, group, java.text.Collator.PRIMARY, emptyLast);
		// Past pass 0 only two texts can still differ. Any other pair, or pass 2 without
		// caseSensitive, ties.
		if (!isText() || other == null || !other.isText() || pass == 2 && !caseSensitive)
			return 0;
		// Collator.SECONDARY is 1 and TERTIARY 2; texts equal in the earlier passes differ at most in this one.
		return engine.WeightTable.getWeightTable(group).compare(m_text.toString(), other.m_text.toString(), pass);
	}

	/** Takes part in a walk over the formulas of the sheet. */
	public void visitFormula(boolean fixup, boolean mark)
	{
		// With fixup a formula cell that is in no formula cell list joins the calculation; with
		// mark the next calculation calculates it whatever its inputs.
		if (!isFormula())
			return;
		FormulaCell cell = (FormulaCell) this;
		// A list number of 0 means the cell is in no formula cell list yet.
		if (fixup && cell.getFormulaCellList() == 0)
			m_sheet.m_book.m_relatedBooks.secondCellList.addCell(cell);
		if (mark)
			setLastChangeCount(65535);
	}

	public CellFormat getFormat()
	{
		return m_format;
	}

	public void setFormat(CellFormat format)
	{
		m_format = format;
	}

	public boolean isFormula()
	{
		return this instanceof FormulaCell;
	}

	// Calculation state: the change count of the last edit or calculation (65535 forces a
	// recalculation), the pass that last checked the cell, and the busy and circular bits. A
	// value cell needs no check, so it counts as checked in every pass.
	int m_iLastChangeCount;
	int m_iLastChangeCountChecked = Integer.MAX_VALUE;
	byte m_nCalcState;

	public int getLastChangeCount()
	{
		return m_iLastChangeCount;
	}

	public void setLastChangeCount(int count)
	{
		m_iLastChangeCount = count;
	}

	public int getLastChangeCountChecked()
	{
		return m_iLastChangeCountChecked;
	}

	public void setLastChangeCountChecked(int count)
	{
		m_iLastChangeCountChecked = count;
	}

	// Set while the cell's calculation is under way, so a reference back to it is circular.
	public boolean isBusy()
	{
		return (m_nCalcState & 1) != 0;
	}

	public void setBusy()
	{
		m_nCalcState |= 1;
	}

	public void resetBusy()
	{
		// Clears only the busy bit; the circular bit stays set.
		m_nCalcState &= ~1;
	}

	public boolean isCircular()
	{
		return (m_nCalcState & 2) != 0;
	}

	public void setCircular()
	{
		m_nCalcState |= 2;
	}

	public boolean isBusyOrCircular()
	{
		// Tests the whole byte, so either bit makes this true.
		return m_nCalcState != 0;
	}

	/** The formula of the cell; a value cell has none. */
	public Formula getFormula()
	{
		return null;
	}

	/** Whether the cell's formula calls SUBTOTAL. */
	public boolean hasSubtotal()
	{
		Formula formula = getFormula();
		return formula != null && formula.hasSubtotal();
	}

	/** Makes the cells of a sheet; this one makes value cells. */
	public static class Factory
	{
		public Cell create(Worksheet sheet, CellFormat format, int row, int col)
		{
			// row and col are not used, because a value cell keeps no position.
			return new Cell(sheet, format);
		}

		/** Whether cell is of the kind that this factory makes, so that it can be reused. */
		public boolean accepts(Cell cell)
		{
			// A formula cell is never reused as a value cell.
			return !cell.isFormula();
		}
	}

	/** Marks the format of the cell as used by the book. */
	public void setUsed()
	{
		m_format.setUsed();
	}

	/** Sets whether the text began with an apostrophe; returns 0x20 when the format changed for it. */
	public int set123Prefix(boolean prefix)
	{
		// No new format when the prefix already matches, so entering the same thing again adds
		// nothing to the format table.
		if (m_format.hasQuotePrefix() == prefix)
			return 0;
		Workbook book = m_sheet.m_book;
		// Clone first, since the current format may be shared with other cells.
		CellFormat format = m_format.clone(book.getNullCopyInfo());
		format.IsFirstSymbolApostrophe = prefix;
		m_format = book.newFormat(format);
		return 0x20;
	}
}
