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
}
