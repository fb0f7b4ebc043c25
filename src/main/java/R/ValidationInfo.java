package R;

import core.LocaleInfo;

/** The data validation that a cell format carries: the rule and the message shown when it fails. */
public class ValidationInfo
{
	public Formula m_formula;
	public String message;
	/** The title of the box that shows the message. */
	public String title;

	/** The text of the rule formula as seen from the cell at row, col. */
	public String getFormulaText(Workbook book, int row, int col, LocaleInfo locale)
	{
		// The same rule reads differently from different cells, as relative references are written
		// from row, col.
		return book.getCalcEngine().unparse(m_formula, book, null, row, col, locale).toString();
	}
}
