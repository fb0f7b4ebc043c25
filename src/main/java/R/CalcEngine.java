package R;

import formula.ExternalBookTypes;

import core.LocaleInfo;

import app.filter.FilterProducer;

import db.filter.CriteriaFilter;
import db.filter.StackValue;

public class CalcEngine
{
	/** The locale settings of the books that this engine calculates. */
	public core.LocaleSettings m_group;

	/** Starts the recalculation of book that was put off until the current event is done, if any was. */
	public void checkInvokeLater(Workbook book)
	{
		throw new UnsupportedOperationException("#9");
	}

	/**
	 * Compiles formula text as if it stood in the cell at row, col of sheet (null for a formula of
	 * the book); valueFormat, when given, receives the number format the formula suggests.
	 */
	public Formula parse(core.TextRun text, Workbook book, Worksheet sheet, int row, int col, int flags, short[] valueFormat,
			LocaleInfo locale) throws FormulaParseException
	{
		throw new UnsupportedOperationException("#9");
	}

	public Formula parse(String text, Workbook book, Worksheet sheet, int row, int col, int flags, short[] valueFormat,
			LocaleInfo locale) throws FormulaParseException
	{
		return parse(new core.TextRun(text), book, sheet, row, col, flags, valueFormat, locale);
	}

	/** The text of formula as it reads in the cell at row, col of sheet (null for a formula of the book). */
	public core.TextRun unparse(Formula formula, Workbook book, Worksheet sheet, int row, int col, LocaleInfo locale)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Evaluates the formula as if it stood in the cell at row, col of sheet. */
	public StackValue evaluate(Formula formula, Worksheet sheet, int row, int col, boolean option)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Parses the formula text with the locale and evaluates it as if it stood at row, col of sheet. */
	public StackValue evaluate(String text, Worksheet sheet, int row, int col, boolean option, LocaleInfo locale)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** The producer that finds the records of a database filter. */
	public FilterProducer createFilterProducer()
	{
		return new CriteriaFilter();
	}

	/**
	 * Sets up the engine for the formulas of a file of the given type being read into book.
	 */
	public void getReader(Workbook book, short fileType, boolean option)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** A new external book for formulas to refer to; it joins the engine through addExternalBook. */
	public ExternalBookTypes makeExternalBook()
	{
		throw new UnsupportedOperationException("#9");
	}

	public void addExternalBook(ExternalBookTypes externalBook, Workbook book)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** As evaluate, where asText evaluates the formula for the text of its result. */
	public StackValue evaluate(Formula formula, Worksheet sheet, int row, int col, boolean option, boolean asText)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** A formula that gives value. */
	public Formula valueToFormula(core.NumericValue value)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** The factory of the cells that hold formulas. */
	public Cell.Factory getCellFactory()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** A formula cell of sheet at row, col with the format and the formula. */
	public FormulaCell getFormulaCell(Worksheet sheet, CellFormat format, int row, int col, Formula formula)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Recalculates what sheet needs, to the given depth. */
	public void recalc(Worksheet sheet, int depth, int first)
	{
		throw new UnsupportedOperationException("#9");
	}

	/**
	 * Moves the references to the source area (sheets, rows, columns of srcBook) to the target area
	 * of dstBook in every formula; mode tells a move from an insert or a delete.
	 */
	public void fixup(Workbook srcBook, int srcSheet1, int srcRow1, int srcCol1, int srcSheet2, int srcRow2, int srcCol2,
			Workbook dstBook, int dstSheet1, int dstRow1, int dstCol1, int dstSheet2, int dstRow2, int dstCol2, int mode)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Points the formulas of dstBook that referred to sheets of srcBook at their copies in sheets. */
	public void fixupCopySheets(Workbook srcBook, Workbook dstBook, Worksheet[] sheets)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Brings the list of the books that formulas refer to up to date. */
	public void checkSupBooks()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Checks every formula of the books of the engine, so that the next recalculation sees all. */
	public void checkEverything()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** The name of the function with number id in the language lcid, or null if it has none. */
	public String getFunctionName(int lcid, short id)
	{
		throw new UnsupportedOperationException("#9");
	}
}
