package R;

import com.mirafen.CellException;

/** A change of the validation rule of a range of cells, built up and then applied. */
public class ValidationFormat
{
	private final Worksheet sheet;
	private final int row1, col1, row2, col2;
	/** The rule and texts that the cells take; without a rule they check none. */
	private final ValidationInfo info = new ValidationInfo();

	public ValidationFormat(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		this.sheet = sheet;
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
	}

	/** The rule as a formula, read relative to the cell at row, col. */
	public void setValidationRule(Workbook book, String formula, int row, int col) throws CellException
	{
		info.m_formula = book.getCalcEngine().parse(formula, book, sheet, row, col, 0x3000, null,
				book.getGroup().getBasicLocaleInfo(0x20000000));
	}

	/** The text of the message shown when an entry breaks the rule. */
	public void setValidationText(String text)
	{
		info.message = text;
	}

	public void setValidationErrorTitle(String title)
	{
		info.title = title;
	}

	/**
	 * Applies the rule to the cells from row1, col1 to row2, col2 of sheet. Cells that are not
	 * there yet are made, blank, to carry a rule; cells alike in format share the new format, and
	 * cells that check the same rule already keep theirs. Whole columns carry the rule in their
	 * column formats instead, which their empty cells show.
	 */
	public void setCellFormats(Worksheet sheet, int row1, int col1, int row2, int col2) throws CellException
	{
		Workbook book = sheet.m_book;
		java.util.IdentityHashMap<CellFormat, CellFormat> changed = new java.util.IdentityHashMap<>();
		boolean wholeCols = row1 == 0 && row2 == 1048575;
		if (wholeCols)
			for (int col = col1; col <= col2; col++)
			{
				CellFormat format = sheet.m_colInfo.getInfo(col).getFormat().clone(book.getNullCopyInfo());
				format.validationInfo = info;
				sheet.m_colInfo.setFormat(col, col, book.newFormat(format));
			}
		for (int row = row1; row <= (wholeCols ? Math.min(row2, sheet.getRow2()) : row2); row++)
			for (int col = col1; col <= col2; col++)
			{
				Cell cell = sheet.getCell(row, col);
				if (cell == null)
				{
					if (info.m_formula == null || wholeCols)
						continue;
					cell = sheet.newCell(row, col, false, true, false);
				}
				CellFormat format = changed.get(cell.m_format);
				if (format == null)
				{
					format = cell.m_format;
					if (!isRuleOf(format.validationInfo, book))
					{
						format = format.clone(book.getNullCopyInfo());
						format.validationInfo = info;
						format = book.newFormat(format);
					}
					changed.put(cell.m_format, format);
				}
				cell.m_format = format;
			}
	}

	// Whether cells with other check what this change asks for: no rule, or the same rule and texts.
	private boolean isRuleOf(ValidationInfo other, Workbook book)
	{
		if (other.m_formula == null || info.m_formula == null)
			return other.m_formula == info.m_formula;
		// Rules read alike from any one cell are the same rule.
		core.LocaleInfo locale = book.getGroup().getBasicLocaleInfo(0x20000000);
		return java.util.Objects.equals(other.message, info.message) && java.util.Objects.equals(other.title, info.title)
				&& other.getFormulaText(book, 0, 0, locale).equals(info.getFormulaText(book, 0, 0, locale));
	}
}
