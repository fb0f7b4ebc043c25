package R;

import java.util.ArrayDeque;
import java.util.ArrayList;

import formula.ExternalBookTypes;

import core.LocaleInfo;
import core.NumericValue;
import core.TextRun;
import core.ValueArray;

import app.filter.FilterProducer;

import db.filter.AreaToken;
import db.filter.ArrayToken;
import db.filter.ConstantToken;
import db.filter.CriteriaFilter;
import db.filter.FormulaEvaluator;
import db.filter.FormulaToken;
import db.filter.FunctionToken;
import db.filter.Functions;
import db.filter.MissingArgToken;
import db.filter.NameToken;
import db.filter.OperatorToken;
import db.filter.RefToken;
import db.filter.StackValue;

/**
 * Parses, prints and evaluates the formulas of its books, and rewrites their references when
 * cells, rows, columns or sheets move, are inserted or are deleted.
 */
public class CalcEngine
{
	/** The locale settings of the books that this engine calculates. */
	public core.LocaleSettings m_group;

	// The books whose formulas the engine calculates.
	final ArrayList<Workbook> m_books = new ArrayList<>();
	// The other open books that formulas of the books refer to, and whether the list is up to date.
	final ArrayList<Workbook> m_supBooks = new ArrayList<>();
	boolean m_bSupBooksValid;
	// The books of files that formulas refer to, as read from the files.
	private final ArrayList<ExternalBookTypes> m_externalBooks = new ArrayList<>();

	/** Starts the recalculation of book that was put off until the current event is done, if any was. */
	public void checkInvokeLater(Workbook book)
	{
		book.checkRecalc();
	}

	/**
	 * Compiles formula text as if it stood in the cell at row, col of sheet (null for a formula of
	 * the book); valueFormat, when given, receives the number format the formula suggests.
	 */
	public Formula parse(core.TextRun text, Workbook book, Worksheet sheet, int row, int col, int flags, short[] valueFormat,
			LocaleInfo locale) throws FormulaParseException
	{
		// A parser reads on from where it stands, past the = that the entry began with.
		Formula formula = new Parser(book, row, col, locale, text instanceof core.ReferenceBuffer ? (core.ReferenceBuffer) text
				: new core.ReferenceBuffer(m_group, text)).parse();
		// With 0x4000 an array formula, of the one cell until setArrayRange gives it its array.
		if ((flags & 0x4000) != 0)
			formula.setArrayRange(this, row, col, row, col);
		return formula;
	}

	public Formula parse(String text, Workbook book, Worksheet sheet, int row, int col, int flags, short[] valueFormat,
			LocaleInfo locale) throws FormulaParseException
	{
		return parse(new core.TextRun(text), book, sheet, row, col, flags, valueFormat, locale);
	}

	/** The text of formula as it reads in the cell at row, col of sheet (null for a formula of the book). */
	public core.TextRun unparse(Formula formula, Workbook book, Worksheet sheet, int row, int col, LocaleInfo locale)
	{
		// The cells of an array read the formula as its first cell does.
		if (formula.isArrayFormula())
		{
			row = formula.getArrayRow1();
			col = formula.getArrayCol1();
		}
		char list = listSeparator(locale);
		// The tokens hold each operand before its operator, so operands go onto a stack and each
		// operator or function pops what it takes.
		ArrayDeque<String> operands = new ArrayDeque<>();
		for (FormulaToken token = formula.m_firstToken; token != null; token = token.m_next)
		{
			if (token instanceof ConstantToken)
				operands.push(constantText(((ConstantToken) token).m_value, locale));
			else if (token instanceof ArrayToken)
			{
				ValueArray array = ((ArrayToken) token).m_array;
				StringBuilder text = new StringBuilder("{");
				// Rows are split by ; and columns by the array column separator, e.g. {1,2;3,4}
				// with a comma list separator and {1\2;3\4} with a semicolon one.
				for (int r = 0; r < array.getRowCount(); r++)
					for (int c = 0; c < array.getColCount(); c++)
						text.append(c > 0 ? String.valueOf(arrayColumnSeparator(list)) : r > 0 ? ";" : "")
								.append(constantText(array.getRow(r)[c], locale));
				operands.push(text.append('}').toString());
			}
			else if (token instanceof MissingArgToken)
				operands.push("");
			else if (token instanceof RefToken)
			{
				RefToken ref = (RefToken) token;
				TextRun text = new TextRun();
				if (ref.m_sheet != null)
					RefFormatter.formatSheetNames(ref.m_sheet.getName(), text);
				RefFormatter.formatRCNr(at(ref.m_nRow, ref.m_bRelRow, row, 0xfffff), at(ref.m_nCol, ref.m_bRelCol, col, 0x3fff),
						!ref.m_bRelRow, !ref.m_bRelCol, text);
				operands.push(text.toString());
			}
			else if (token instanceof AreaToken)
			{
				AreaToken area = (AreaToken) token;
				TextRun text = new TextRun();
				if (area.m_sheet != null)
					RefFormatter.formatSheetNames(area.m_lastSheet != null ? area.m_sheet.getName() + ':' + area.m_lastSheet.getName()
							: area.m_sheet.getName(), text);
				RefFormatter.formatArea(at(area.m_nRow1, area.m_bRelRow1, row, 0xfffff), at(area.m_nCol1, area.m_bRelCol1, col, 0x3fff),
						at(area.m_nRow2, area.m_bRelRow2, row, 0xfffff), at(area.m_nCol2, area.m_bRelCol2, col, 0x3fff),
						!area.m_bRelRow1, !area.m_bRelCol1, !area.m_bRelRow2, !area.m_bRelCol2, false, text);
				operands.push(text.toString());
			}
			else if (token instanceof NameToken)
				operands.push(((NameToken) token).m_sName);
			else if (token instanceof OperatorToken)
			{
				OperatorToken op = (OperatorToken) token;
				// The operand on top is the right one, and a binary operator pops its left operand
				// from beneath it.
				String operand = operands.pop();
				// The parser reads a union only inside parentheses, so the eParen token that
				// follows prints the parentheses around it.
				if (op.m_nOperator == OperatorToken.eUnion)
					operands.push(operands.pop() + list + operand);
				else if (op.isBinary())
					operands.push(operands.pop() + OperatorToken.TEXTS[op.m_nOperator] + operand);
				else if (op.m_nOperator == OperatorToken.ePercent)
					operands.push(operand + '%');
				else if (op.m_nOperator == OperatorToken.eParen)
					operands.push('(' + operand + ')');
				else
					operands.push(OperatorToken.TEXTS[op.m_nOperator] + operand);
			}
			else
			{
				FunctionToken call = (FunctionToken) token;
				String[] args = new String[call.m_nArgs];
				// The last argument lies on top, so the arguments are filled from the end.
				for (int i = args.length - 1; i >= 0; i--)
					args[i] = operands.pop();
				operands.push(call.m_sName + '(' + String.join(String.valueOf(list), args) + ')');
			}
		}
		// A whole formula leaves exactly one operand on the stack.
		return new core.TextRun(operands.pop());
	}

	/** Evaluates the formula as if it stood in the cell at row, col of sheet. */
	public StackValue evaluate(Formula formula, Worksheet sheet, int row, int col, boolean asValue)
	{
		return evaluate(formula, sheet, row, col, asValue, false);
	}

	/** Parses the formula text with the locale and evaluates it as if it stood at row, col of sheet. */
	public StackValue evaluate(String text, Worksheet sheet, int row, int col, boolean asValue, LocaleInfo locale)
			throws FormulaParseException
	{
		return evaluate(parse(text, sheet.m_book, sheet, row, col, 0x3000, null, locale), sheet, row, col, asValue, false);
	}

	/** The producer that finds the records of a database filter. */
	public FilterProducer createFilterProducer()
	{
		return new CriteriaFilter();
	}

	/**
	 * Sets up the engine for the formulas of a file of the given type being read into book: the
	 * file brings the external books they refer to, so those of the book before are dropped.
	 */
	public void getReader(Workbook book, short fileType, boolean option)
	{
		m_externalBooks.removeIf(externalBook -> externalBook.m_book == book);
	}

	/** A new external book for formulas to refer to; it joins the engine through addExternalBook. */
	public ExternalBookTypes makeExternalBook()
	{
		return new ExternalBookTypes();
	}

	/** Adds externalBook to the books that the formulas of book may refer to. */
	public void addExternalBook(ExternalBookTypes externalBook, Workbook book)
	{
		externalBook.m_book = book;
		m_externalBooks.add(externalBook);
	}

	/**
	 * As evaluate, where asValue turns a reference result into the value it points at and asText
	 * turns the result into text.
	 */
	public StackValue evaluate(Formula formula, Worksheet sheet, int row, int col, boolean asValue, boolean asText)
	{
		FormulaEvaluator evaluator = sheet.m_book.m_relatedBooks.getEvaluator(this);
		try
		{
			evaluator.evaluate(formula, sheet, row, col);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is set again so that callers up the stack still see it; the
			// result is whatever the evaluator held when it stopped.
			Thread.currentThread().interrupt();
		}
		StackValue result = evaluator.getPostDecVal();
		if (asValue || asText)
		{
			// A reference to an area gives the value in the row or the column of the cell.
			int rowOffset = evaluator.m_iRelativeRowOffset;
			int colOffset = evaluator.m_iRelativeColOffset;
			evaluator.m_iRelativeRowOffset = row;
			evaluator.m_iRelativeColOffset = col;
			if (asText)
				result.checkText(evaluator);
			else
				result.checkValue(evaluator);
			// The offsets are put back so that the next use of the shared evaluator sees its own
			// ones.
			evaluator.m_iRelativeRowOffset = rowOffset;
			evaluator.m_iRelativeColOffset = colOffset;
		}
		return result;
	}

	/** A formula that gives value. */
	public Formula valueToFormula(core.NumericValue value)
	{
		// The formula holds its own NumericValue object rather than the caller's one.
		NumericValue constant = new NumericValue();
		constant.copy(value);
		Formula formula = new Formula();
		formula.m_firstToken = new ConstantToken(constant);
		return formula;
	}

	// Makes the cells that hold formulas; a value cell is replaced by one of them.
	private final Cell.Factory cellFactory = new Cell.Factory()
	{
		@Override
		public Cell create(Worksheet sheet, CellFormat format, int row, int col)
		{
			FormulaCell cell = new FormulaCell(sheet, format);
			cell.setRC(row, col);
			return cell;
		}

		@Override
		public boolean accepts(Cell cell)
		{
			return cell.isFormula();
		}
	};

	/** The factory of the cells that hold formulas. */
	public Cell.Factory getCellFactory()
	{
		return cellFactory;
	}

	/** A formula cell of sheet at row, col with the format and the formula. */
	public FormulaCell getFormulaCell(Worksheet sheet, CellFormat format, int row, int col, Formula formula)
	{
		// The cast holds because the factory always creates a FormulaCell.
		FormulaCell cell = (FormulaCell) cellFactory.create(sheet, format, row, col);
		cell.setFormula(formula);
		return cell;
	}

	/**
	 * Calculates after the formula at row, col of sheet was stored: the book when it recalculates
	 * after each change, otherwise that one cell.
	 */
	public void recalc(Worksheet sheet, int row, int col)
	{
		Workbook book = sheet.m_book;
		if (book.isAutoRecalc())
			book.recalc();
		else
			book.m_relatedBooks.calculate(this, (FormulaCell) sheet.getCell(row, col));
	}

	/**
	 * Moves the references to the source area (sheets, rows, columns of srcBook) to the target area
	 * of dstBook in every formula; mode tells a move from an insert or a delete. A reference to a
	 * deleted sheet (index -1) becomes #REF!; a range of sheets keeps the sheets left, which stand
	 * next to srcSheet1, where the deleted ones stood.
	 */
	public void fixup(Workbook srcBook, int srcSheet1, int srcRow1, int srcCol1, int srcSheet2, int srcRow2, int srcCol2,
			Workbook dstBook, int dstSheet1, int dstRow1, int dstCol1, int dstSheet2, int dstRow2, int dstCol2, int mode)
	{
		// Move gets the shift, target minus source: moving rows 5..9 to 8..12 gives m_nRows 3.
		Move move = new Move(srcBook, srcSheet1, srcRow1, srcCol1, srcSheet2, srcRow2, srcCol2, dstBook, dstSheet1 - srcSheet1,
				dstRow1 - srcRow1, dstCol1 - srcCol1, mode);
		// Each book is visited once: the books of the engine in their order, then the source and
		// the target book if they are not among them.
		java.util.LinkedHashSet<Workbook> books = new java.util.LinkedHashSet<>(m_books);
		books.add(srcBook);
		books.add(dstBook);
		// The cells of an array share one Formula, which is rewritten once so that all of its
		// cells get the same new Formula.
		java.util.IdentityHashMap<Formula, Formula> arrays = new java.util.IdentityHashMap<>();
		FormulaCursor cursor = new FormulaCursor();
		for (Workbook book : books)
		{
			for (boolean more = cursor.first(book, true); more; more = cursor.next())
			{
				FormulaCell cell = cursor.getCell();
				Worksheet sheet = cursor.getSheet();
				Formula formula = cell.getFormula();
				// A cell that stands in the target came from the source, and its relative
				// references counted from where it stood; the cells of an array count from the
				// first cell of the array.
				boolean moved = move.isTarget(sheet, cursor.getRow(), cursor.getCol());
				Worksheet oldSheet = moved ? srcBook.getSheetImpl(sheet.getSheetNumber() - move.m_nSheets) : sheet;
				int oldRow = cursor.getRow() - (moved ? move.m_nRows : 0);
				int oldCol = cursor.getCol() - (moved ? move.m_nCols : 0);
				// The cell takes the place where the cursor found it, which the move may have
				// changed.
				cell.setRC(cursor.getRow(), cursor.getCol());
				Formula fixed;
				if (formula.isArrayFormula())
				{
					fixed = arrays.get(formula);
					if (fixed == null)
					{
						// Whether the first cell of the array came from the source decides whether
						// the whole array range moves.
						boolean arrayMoved = move.isSource(oldSheet, formula.getArrayRow1(), formula.getArrayCol1());
						int rows = arrayMoved ? move.m_nRows : 0;
						int cols = arrayMoved ? move.m_nCols : 0;
						fixed = rewrite(formula, token -> move.map(token, oldSheet, formula.getArrayRow1(), formula.getArrayCol1(), sheet,
								formula.getArrayRow1() + rows, formula.getArrayCol1() + cols));
						if (arrayMoved)
						{
							// The formula is still the key in arrays and may still stand in other
							// cells, so setArrayRange works on a copy of it.
							if (fixed == formula)
								fixed = formula.clone(null);
							fixed.setArrayRange(this, formula.getArrayRow1() + rows, formula.getArrayCol1() + cols,
									formula.getArrayRow2() + rows, formula.getArrayCol2() + cols);
						}
						arrays.put(formula, fixed);
					}
				}
				else
					fixed = rewrite(formula, token -> move.map(token, oldSheet, oldRow, oldCol, sheet, cursor.getRow(), cursor.getCol()));
				if (fixed != formula)
					cell.setFormula(fixed);
			}
			// Names and charts stand in no cell, so map gets no sheet or origin, and their
			// references without a sheet stay as they are.
			fixupNames(book, token -> move.map(token, null, 0, 0, null, 0, 0));
			fixupCharts(book, token -> move.map(token, null, 0, 0, null, 0, 0));
		}
		invalidateSupBooks(books);
	}

	/** Points the formulas of dstBook that referred to sheets of srcBook at their copies in sheets. */
	public void fixupCopySheets(Workbook srcBook, Workbook dstBook, Worksheet[] sheets)
	{
		// A reference to a sheet of srcBook whose number has a copy in sheets is pointed at that
		// copy; null and every other sheet stay.
		java.util.function.UnaryOperator<Worksheet> copy = sheet -> sheet != null && sheet.m_book == srcBook
				&& sheet.getSheetNumber() < sheets.length && sheets[sheet.getSheetNumber()] != null ? sheets[sheet.getSheetNumber()] : sheet;
		java.util.function.UnaryOperator<FormulaToken> map = token -> {
			if (token instanceof RefToken)
			{
				RefToken ref = (RefToken) token;
				// The token itself is returned when nothing changes, so rewrite makes no copy of
				// the formula.
				return copy.apply(ref.m_sheet) == ref.m_sheet ? ref
						: new RefToken(copy.apply(ref.m_sheet), ref.m_nRow, ref.m_bRelRow, ref.m_nCol, ref.m_bRelCol);
			}
			if (token instanceof AreaToken)
			{
				AreaToken area = (AreaToken) token;
				if (copy.apply(area.m_sheet) == area.m_sheet && copy.apply(area.m_lastSheet) == area.m_lastSheet)
					return area;
				return new AreaToken(copy.apply(area.m_sheet), copy.apply(area.m_lastSheet), area.m_nRow1, area.m_bRelRow1, area.m_nCol1,
						area.m_bRelCol1, area.m_nRow2, area.m_bRelRow2, area.m_nCol2, area.m_bRelCol2);
			}
			return token;
		};
		java.util.IdentityHashMap<Formula, Formula> fixed = new java.util.IdentityHashMap<>();
		FormulaCursor cursor = new FormulaCursor();
		for (boolean more = cursor.first(dstBook, true); more; more = cursor.next())
		{
			Formula formula = cursor.getCell().getFormula();
			// The cells of an array share their formula, and keep sharing it.
			Formula copied = fixed.computeIfAbsent(formula, f -> rewrite(f, map));
			if (copied != formula)
				cursor.getCell().setFormula(copied);
		}
		fixupNames(dstBook, map);
		invalidateSupBooks(java.util.List.of(dstBook));
	}

	/** Brings the list of the books that formulas refer to up to date. */
	public void checkSupBooks()
	{
		m_supBooks.clear();
		java.util.function.Consumer<Worksheet> add = sheet -> {
			// A book is listed once, and never one of the engine's own; a null sheet, i.e. a
			// reference on the formula's own sheet, adds nothing.
			if (sheet != null && !m_books.contains(sheet.m_book) && !m_supBooks.contains(sheet.m_book))
				m_supBooks.add(sheet.m_book);
		};
		java.util.function.UnaryOperator<FormulaToken> collect = token -> {
			if (token instanceof RefToken)
				add.accept(((RefToken) token).m_sheet);
			else if (token instanceof AreaToken)
			{
				add.accept(((AreaToken) token).m_sheet);
				add.accept(((AreaToken) token).m_lastSheet);
			}
			// collect only looks at the tokens and returns each one unchanged, so rewrite copies
			// nothing here.
			return token;
		};
		FormulaCursor cursor = new FormulaCursor();
		for (Workbook book : m_books)
		{
			for (boolean more = cursor.first(book, true); more; more = cursor.next())
				rewrite(cursor.getCell().getFormula(), collect);
			fixupNames(book, collect);
		}
		m_bSupBooksValid = true;
	}

	/** Checks every formula of the books of the engine, so that the next recalculation sees all. */
	public void checkEverything()
	{
		// The change counts of formulas that came from another engine mean nothing here, so each
		// formula is calculated again, and one that is in no formula cell list joins one.
		FormulaCursor cursor = new FormulaCursor();
		for (Workbook book : m_books)
		{
			for (boolean more = cursor.first(book, true); more; more = cursor.next())
				cursor.getCell().visitFormula(true, true);
			book.m_relatedBooks.setLookAtStableCells();
			book.invalidateFormulas();
		}
	}

	// The sup books of the engines of books may now be others.
	private static void invalidateSupBooks(java.util.Collection<Workbook> books)
	{
		for (Workbook book : books)
			book.invalidateSupBooks();
	}

	// Puts the series ranges of the charts on the sheets of book through map.
	private static void fixupCharts(Workbook book, java.util.function.UnaryOperator<FormulaToken> map)
	{
		for (int i = 0; i < book.getSheetCount(); i++)
		{
			Worksheet sheet = book.getSheetImpl(i);
			if (sheet.hasDrawing())
				for (int s = 0; s < sheet.getDrawingImpl().getShapeCount(); s++)
					if (sheet.getDrawingImpl().getShapeImpl(s) instanceof ChartImpl)
						((WorkbookDataSource) ((ChartImpl) sheet.getDrawingImpl().getShapeImpl(s)).getDataSource()).fixup(map);
		}
	}

	// Puts the formulas of the defined names of book through map.
	private static void fixupNames(Workbook book, java.util.function.UnaryOperator<FormulaToken> map)
	{
		for (int i = 0; i < book.getDefinedNameCount(); i++)
		{
			try
			{
				DefinedName name = book.getDefinedName(i);
				Formula formula = name.getFormula();
				Formula fixed = formula != null ? rewrite(formula, map) : null;
				if (fixed != formula)
				{
					name.setFormula(fixed);
					// The formulas that use the name read its new references.
					book.forceRecalc();
				}
			}
			catch (com.mirafen.CellException e)
			{
				// A CellException ends the whole fixup as an unchecked exception.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The formula with each token replaced by what map gives for it: the formula itself when map
	 * changes none, otherwise a copy with tokens of its own, as the tokens of a formula may be
	 * shared with its copies.
	 */
	private static Formula rewrite(Formula formula, java.util.function.UnaryOperator<FormulaToken> map)
	{
		ArrayList<FormulaToken> tokens = new ArrayList<>();
		boolean changed = false;
		for (FormulaToken token = formula.m_firstToken; token != null; token = token.m_next)
		{
			FormulaToken mapped = map.apply(token);
			changed |= mapped != token;
			tokens.add(mapped);
		}
		if (!changed)
			return formula;
		// The copy keeps the rest of the formula and gets a fresh token list, so the tokens of the
		// original are not relinked.
		Formula copy = formula.clone(null);
		FormulaToken previous = null;
		for (FormulaToken token : tokens)
		{
			FormulaToken own = copyToken(token);
			// copyToken does not carry m_bArray over, so it is set here.
			own.m_bArray = token.m_bArray;
			if (previous == null)
				copy.m_firstToken = own;
			else
				previous.m_next = own;
			previous = own;
		}
		return copy;
	}

	// A token like token that is in no list yet.
	private static FormulaToken copyToken(FormulaToken token)
	{
		if (token instanceof ConstantToken)
			return new ConstantToken(((ConstantToken) token).m_value);
		if (token instanceof ArrayToken)
			return new ArrayToken(((ArrayToken) token).m_array);
		if (token instanceof MissingArgToken)
			return new MissingArgToken();
		if (token instanceof NameToken)
			return new NameToken(((NameToken) token).m_sName);
		if (token instanceof OperatorToken)
			return new OperatorToken(((OperatorToken) token).m_nOperator);
		if (token instanceof RefToken)
		{
			RefToken ref = (RefToken) token;
			return new RefToken(ref.m_sheet, ref.m_nRow, ref.m_bRelRow, ref.m_nCol, ref.m_bRelCol);
		}
		if (token instanceof AreaToken)
		{
			AreaToken area = (AreaToken) token;
			return new AreaToken(area.m_sheet, area.m_lastSheet, area.m_nRow1, area.m_bRelRow1, area.m_nCol1, area.m_bRelCol1, area.m_nRow2,
					area.m_bRelRow2, area.m_nCol2, area.m_bRelCol2);
		}
		// Every token not matched above must be a FunctionToken; a new kind of token needs its own
		// branch here, or this cast throws.
		FunctionToken call = (FunctionToken) token;
		return new FunctionToken(call.m_function, call.m_sName, call.m_nArgs);
	}

	/**
	 * What fixup does to a reference: the cells of the rows and columns of the source area on
	 * the source sheets move by m_nSheets, m_nRows and m_nCols to the target. An area reaches
	 * into an insert or a delete as far as it reached before; a delete takes the cells that the
	 * move goes over, a plain move the cells it covers, and a reference to cells that are gone
	 * becomes #REF!.
	 */
	private static final class Move
	{
		private final Workbook m_srcBook;
		private final Workbook m_dstBook;
		private final int m_nSheet1;
		private final int m_nSheet2;
		private final int m_nRow1;
		private final int m_nRow2;
		private final int m_nCol1;
		private final int m_nCol2;
		final int m_nSheets;
		final int m_nRows;
		final int m_nCols;
		private final boolean m_bInsert;
		private final boolean m_bDelete;

		Move(Workbook srcBook, int sheet1, int row1, int col1, int sheet2, int row2, int col2, Workbook dstBook, int sheets, int rows,
				int cols, int mode)
		{
			m_srcBook = srcBook;
			m_dstBook = dstBook;
			m_nSheet1 = sheet1;
			m_nSheet2 = sheet2;
			m_nRow1 = row1;
			m_nRow2 = row2;
			m_nCol1 = col1;
			m_nCol2 = col2;
			m_nSheets = sheets;
			m_nRows = rows;
			m_nCols = cols;
			// 128 inserts cells, 1 deletes them.
			m_bInsert = (mode & 128) != 0;
			m_bDelete = (mode & 1) != 0;
		}

		private boolean isSourceSheet(Worksheet sheet)
		{
			return sheet.m_book == m_srcBook && sheet.getSheetNumber() >= m_nSheet1 && sheet.getSheetNumber() <= m_nSheet2;
		}

		boolean isSource(Worksheet sheet, int row, int col)
		{
			return isSourceSheet(sheet) && row >= m_nRow1 && row <= m_nRow2 && col >= m_nCol1 && col <= m_nCol2;
		}

		boolean isTarget(Worksheet sheet, int row, int col)
		{
			// A target cell maps back by subtracting the shift and must land in the source area of
			// the source book.
			return sheet.m_book == m_dstBook && sheet.getSheetNumber() - m_nSheets >= m_nSheet1 && sheet.getSheetNumber() - m_nSheets <= m_nSheet2
					&& isSource(m_srcBook.getSheetImpl(sheet.getSheetNumber() - m_nSheets), row - m_nRows, col - m_nCols);
		}

		// Whether the cell was taken by the delete or covered by the plain move.
		private boolean isGone(Worksheet sheet, int row, int col)
		{
			// For a delete the source slides over the lines before it: moving rows 5.. up by 2
			// (m_nRow1 5, m_nRows -2) takes rows 3 and 4.
			if (m_bDelete)
				return isSourceSheet(sheet) && (m_nRows < 0 && row >= m_nRow1 + m_nRows && row < m_nRow1 && col >= m_nCol1 && col <= m_nCol2
						|| m_nCols < 0 && col >= m_nCol1 + m_nCols && col < m_nCol1 && row >= m_nRow1 && row <= m_nRow2);
			// A plain move takes the target cells it covers, except those that are in the source
			// too and so move on themselves.
			return !m_bInsert && isTarget(sheet, row, col) && !isSource(sheet, row, col);
		}

		// The row or column n of a line that an insert or a delete moves: lo..hi moves by shift,
		// and for a delete the lines before lo down to lo + shift are gone; first tells the first
		// line of an area from its last one.
		private static int shiftLine(int n, int lo, int hi, int shift, boolean delete, boolean first)
		{
			// With lo 5, shift -2 and a delete, the rows 2..4 become 2..2, and 3..4 becomes 3..2,
			// which map turns into #REF! because bottom < top.
			if (n >= lo && n <= hi)
				return n + shift;
			if (delete && n >= lo + shift && n < lo)
				return first ? lo + shift : lo + shift - 1;
			return n;
		}

		/**
		 * The token for token in a formula that stood at oldRow, oldCol of oldSheet and stands at
		 * row, col of sheet; for a defined name sheet is null and the references without a sheet
		 * are left as they are.
		 */
		FormulaToken map(FormulaToken token, Worksheet oldSheet, int oldRow, int oldCol, Worksheet sheet, int row, int col)
		{
			if (token instanceof RefToken)
			{
				RefToken ref = (RefToken) token;
				// A reference without a sheet stands on the sheet of the formula.
				Worksheet refSheet = ref.m_sheet != null ? ref.m_sheet : oldSheet;
				if (refSheet == null)
					return token;
				// A sheet number below 0 is a deleted sheet.
				if (refSheet.getSheetNumber() < 0)
					return error();
				int r = at(ref.m_nRow, ref.m_bRelRow, oldRow, 0xfffff);
				int c = at(ref.m_nCol, ref.m_bRelCol, oldCol, 0x3fff);
				if (isGone(refSheet, r, c))
					return error();
				if (isSource(refSheet, r, c))
				{
					refSheet = m_dstBook.getSheetImpl(refSheet.getSheetNumber() + m_nSheets);
					r += m_nRows;
					c += m_nCols;
				}
				// A reference that had no sheet keeps none while it still points at the formula's
				// sheet, and names the sheet once it points elsewhere.
				Worksheet newSheet = ref.m_sheet == null && refSheet == sheet ? null : refSheet;
				// A relative reference is stored again as the distance from the new cell: row 5
				// seen from a formula moved from row 10 to 13 goes from -5 to -8.
				int newRow = stored(r, ref.m_bRelRow, row);
				int newCol = stored(c, ref.m_bRelCol, col);
				if (newSheet == ref.m_sheet && newRow == ref.m_nRow && newCol == ref.m_nCol)
					return token;
				return new RefToken(newSheet, newRow, ref.m_bRelRow, newCol, ref.m_bRelCol);
			}
			if (!(token instanceof AreaToken))
				return token;
			AreaToken area = (AreaToken) token;
			Worksheet refSheet = area.m_sheet != null ? area.m_sheet : oldSheet;
			if (refSheet == null)
				return token;
			int r1 = at(area.m_nRow1, area.m_bRelRow1, oldRow, 0xfffff);
			int c1 = at(area.m_nCol1, area.m_bRelCol1, oldCol, 0x3fff);
			int r2 = at(area.m_nRow2, area.m_bRelRow2, oldRow, 0xfffff);
			int c2 = at(area.m_nCol2, area.m_bRelCol2, oldCol, 0x3fff);
			int top = Math.min(r1, r2);
			int bottom = Math.max(r1, r2);
			int left = Math.min(c1, c2);
			int right = Math.max(c1, c2);
			Worksheet lastSheet = area.m_lastSheet;
			// When one end of a sheet range was deleted, the other end is kept and the new end is
			// the sheet beside the gap: m_nSheet1 - 1 when the kept end lies before it, otherwise
			// the sheet now numbered m_nSheet1.
			if (refSheet.getSheetNumber() < 0 || lastSheet != null && lastSheet.getSheetNumber() < 0)
			{
				Worksheet kept = refSheet.getSheetNumber() < 0 ? lastSheet : refSheet;
				if (kept == null || kept.getSheetNumber() < 0)
					return error();
				Worksheet next = m_srcBook.getSheetImpl(kept.getSheetNumber() < m_nSheet1 ? m_nSheet1 - 1 : m_nSheet1);
				if (kept == refSheet)
					lastSheet = next;
				else
					refSheet = next;
			}
			// A range of sheets counts as on the source only when both of its ends are source
			// sheets.
			boolean onSource = lastSheet == null ? isSourceSheet(refSheet) : isSourceSheet(refSheet) && isSourceSheet(lastSheet);
			if (onSource && isSource(refSheet, top, left) && isSource(refSheet, bottom, right))
			{
				// The whole area moves, to other sheets too.
				if (lastSheet == null)
					refSheet = m_dstBook.getSheetImpl(refSheet.getSheetNumber() + m_nSheets);
				top += m_nRows;
				bottom += m_nRows;
				left += m_nCols;
				right += m_nCols;
			}
			else if (onSource && (m_bInsert || m_bDelete) && m_nCols == 0 && left >= m_nCol1 && right <= m_nCol2)
			{
				top = shiftLine(top, m_nRow1, m_nRow2, m_nRows, m_bDelete, true);
				bottom = shiftLine(bottom, m_nRow1, m_nRow2, m_nRows, m_bDelete, false);
			}
			else if (onSource && (m_bInsert || m_bDelete) && m_nRows == 0 && top >= m_nRow1 && bottom <= m_nRow2)
			{
				left = shiftLine(left, m_nCol1, m_nCol2, m_nCols, m_bDelete, true);
				right = shiftLine(right, m_nCol1, m_nCol2, m_nCols, m_bDelete, false);
			}
			else if (lastSheet == null && !m_bInsert && !m_bDelete && isGone(refSheet, top, left) && isGone(refSheet, bottom, right))
				return error();
			// A delete can bring bottom above top, as in the example at shiftLine.
			if (bottom < top || right < left)
				return error();
			Worksheet newSheet = area.m_sheet == null && refSheet == sheet ? null : refSheet;
			// The corners keep the order they were written in, so B5:B2 still names its bottom row
			// first.
			int row1 = stored(r1 <= r2 ? top : bottom, area.m_bRelRow1, row);
			int col1 = stored(c1 <= c2 ? left : right, area.m_bRelCol1, col);
			int row2 = stored(r1 <= r2 ? bottom : top, area.m_bRelRow2, row);
			int col2 = stored(c1 <= c2 ? right : left, area.m_bRelCol2, col);
			if (newSheet == area.m_sheet && lastSheet == area.m_lastSheet && row1 == area.m_nRow1 && col1 == area.m_nCol1
					&& row2 == area.m_nRow2 && col2 == area.m_nCol2)
				return token;
			return new AreaToken(newSheet, lastSheet, row1, area.m_bRelRow1, col1, area.m_bRelCol1, row2, area.m_bRelRow2, col2,
					area.m_bRelCol2);
		}

		// A reference to cells that are gone.
		private static FormulaToken error()
		{
			NumericValue error = new NumericValue();
			error.setError((short) 4);
			return new ConstantToken(error);
		}

		// The row or column that a reference keeps for the one at n, relative ones from origin.
		private static int stored(int n, boolean relative, int origin)
		{
			return relative ? n - origin : n;
		}
	}

	/** The name of the function with number id in the language lcid, or null if it has none. */
	public String getFunctionName(int lcid, short id)
	{
		// The functions have their English names in every language.
		Functions.Function function = Functions.get(id);
		return function != null ? function.m_sName : null;
	}

	// The row or column that a reference keeps as stored, seen from the cell at origin; relative
	// ones wrap within the sheet by mask, as the evaluator wraps them.
	private static int at(int stored, boolean relative, int origin, int mask)
	{
		// Example: stored -1 relative to row 0 gives (-1 + 0) & 0xfffff = 1048575, the last row;
		// columns wrap at 0x3fff, 16383.
		return relative ? (stored + origin) & mask : stored;
	}

	private String constantText(NumericValue value, LocaleInfo locale)
	{
		if (value.isText())
			return '"' + value.m_text.toString().replace("\"", "\"\"") + '"';
		TextRun text = new TextRun();
		value.appendValue(text, m_group, locale);
		return text.toString();
	}

	// Arguments are separated by a comma, or by a semicolon where the comma separates decimals.
	static char listSeparator(LocaleInfo locale)
	{
		return locale.m_ctDecimalSeparator == ',' ? ';' : ',';
	}

	// The columns of an array constant are separated by the list separator, or by a backslash
	// where the list separator is the semicolon that separates the rows.
	private static char arrayColumnSeparator(char list)
	{
		return list == ',' ? ',' : '\\';
	}

	/**
	 * Reads the text of a formula into tokens, each operand before its operator. The operators
	 * bind from the strongest on: the reference operators : (range), space (intersection) and the
	 * list separator inside parentheses (union); then - and + before an operand, %, ^, * and /,
	 * + and -, &, and the comparisons.
	 */
	private final class Parser
	{
		private final Workbook m_book;
		private final int m_nRow;
		private final int m_nCol;
		private final LocaleInfo m_locale;
		private final char m_cDecimal;
		private final char m_cList;
		// The text, read from m_buffer.m_nNext on.
		private final core.ReferenceBuffer m_buffer;
		private final char[] m_chars;
		private final int m_nEnd;
		/**
		 * The tokens are gathered here and linked into one list only when the whole text has been
		 * read.
		 */
		private final ArrayList<FormulaToken> m_tokens = new ArrayList<>();
		// Formula.m_iFlags: 1 for a formula calculated in every pass, 0x2000 for one whose
		// references only calculating finds (those the reference operators build).
		private int m_iFlags;

		Parser(Workbook book, int row, int col, LocaleInfo locale, core.ReferenceBuffer buffer)
		{
			m_book = book;
			m_nRow = row;
			m_nCol = col;
			m_locale = locale;
			m_cDecimal = locale.m_ctDecimalSeparator;
			m_cList = listSeparator(locale);
			m_buffer = buffer;
			m_chars = buffer.m_chars;
			m_nEnd = buffer.m_nLength;
		}

		Formula parse() throws FormulaParseException
		{
			// The leading = is optional, so text without it parses the same.
			accept('=');
			comparison();
			skipSpaces();
			// Text left after a whole expression makes the formula bad.
			if (!m_buffer.atEnd())
				throw bad();
			for (int i = 1; i < m_tokens.size(); i++)
				m_tokens.get(i - 1).m_next = m_tokens.get(i);
			Formula formula = new Formula();
			// Empty text fails in name(), so at least one token stands here.
			formula.m_firstToken = m_tokens.get(0);
			formula.m_iFlags = m_iFlags;
			return formula;
		}

		private FormulaParseException bad()
		{
			return new FormulaParseException(FormulaParseException.eBadFormula);
		}

		private void skipSpaces()
		{
			while (!m_buffer.atEnd() && Character.isWhitespace(m_chars[m_buffer.m_nNext]))
				m_buffer.m_nNext++;
		}

		private char peek()
		{
			return m_buffer.atEnd() ? '\0' : m_chars[m_buffer.m_nNext];
		}

		// Reads past c when it comes next, after any spaces.
		private boolean accept(char c)
		{
			// If c does not come next, the skipped spaces are given back, since intersection reads
			// meaning into them.
			int start = m_buffer.m_nNext;
			skipSpaces();
			if (m_buffer.clipChar((short) c))
				return true;
			m_buffer.m_nNext = start;
			return false;
		}

		private void expect(char c) throws FormulaParseException
		{
			if (!accept(c))
				throw bad();
		}

		private void operator(int operator)
		{
			if (operator == OperatorToken.eRange || operator == OperatorToken.eIntersect || operator == OperatorToken.eUnion)
				m_iFlags |= 0x2000;
			m_tokens.add(new OperatorToken(operator));
		}

		private void comparison() throws FormulaParseException
		{
			concatenation();
			while (true)
			{
				int operator;
				if (accept('='))
					operator = OperatorToken.eEq;
				else if (accept('<'))
					operator = accept('=') ? OperatorToken.eLe : accept('>') ? OperatorToken.eNe : OperatorToken.eLt;
				else if (accept('>'))
					operator = accept('=') ? OperatorToken.eGe : OperatorToken.eGt;
				else
					return;
				concatenation();
				operator(operator);
			}
		}

		private void concatenation() throws FormulaParseException
		{
			sum();
			while (accept('&'))
			{
				sum();
				operator(OperatorToken.eConcat);
			}
		}

		private void sum() throws FormulaParseException
		{
			product();
			while (true)
			{
				int operator = accept('+') ? OperatorToken.eAdd : accept('-') ? OperatorToken.eSub : -1;
				if (operator < 0)
					return;
				product();
				operator(operator);
			}
		}

		private void product() throws FormulaParseException
		{
			power();
			while (true)
			{
				int operator = accept('*') ? OperatorToken.eMul : accept('/') ? OperatorToken.eDiv : -1;
				if (operator < 0)
					return;
				power();
				operator(operator);
			}
		}

		private void power() throws FormulaParseException
		{
			percent();
			while (accept('^'))
			{
				percent();
				operator(OperatorToken.ePower);
			}
		}

		private void percent() throws FormulaParseException
		{
			sign();
			while (accept('%'))
				operator(OperatorToken.ePercent);
		}

		private void sign() throws FormulaParseException
		{
			// The sign binds tighter than % and ^, so -2^2 reads as (-2)^2 and gives 4, and --1
			// gives two minus tokens.
			if (accept('-'))
			{
				sign();
				operator(OperatorToken.eMinus);
			}
			else if (accept('+'))
			{
				sign();
				operator(OperatorToken.ePlus);
			}
			else
				intersection();
		}

		private void intersection() throws FormulaParseException
		{
			range();
			while (true)
			{
				// A space is the intersection where another operand follows it.
				int start = m_buffer.m_nNext;
				skipSpaces();
				// A space before an operator, a colon, a closing bracket or the list separator is
				// only spacing: A1:B2 B1:C3 intersects, but A1 + 1 adds.
				if (m_buffer.m_nNext == start || m_buffer.atEnd() || "+-*/^&=<>%:)}".indexOf(peek()) >= 0 || peek() == m_cList)
				{
					m_buffer.m_nNext = start;
					return;
				}
				range();
				operator(OperatorToken.eIntersect);
			}
		}

		private void range() throws FormulaParseException
		{
			primary();
			while (accept(':'))
			{
				primary();
				operator(OperatorToken.eRange);
			}
		}

		private void primary() throws FormulaParseException
		{
			skipSpaces();
			char c = peek();
			if (c == '(')
			{
				m_buffer.m_nNext++;
				// The list separator joins references into a union inside parentheses.
				comparison();
				while (accept(m_cList))
				{
					comparison();
					operator(OperatorToken.eUnion);
				}
				expect(')');
				// The eParen token is kept so that unparse prints the parentheses again.
				operator(OperatorToken.eParen);
			}
			else if (c == '{')
			{
				m_buffer.m_nNext++;
				m_tokens.add(new ArrayToken(array()));
			}
			else if (c == '\'')
				reference(sheets(quoted()));
			else if (c == '"' || c == '#' || c == m_cDecimal || Character.isDigit(c) && !reference(null))
				m_tokens.add(new ConstantToken(constant()));
			else if (!Character.isDigit(c) && !reference(null))
				name();
		}

		// A name, a function call, a logical, or a sheet name before !.
		private void name() throws FormulaParseException
		{
			int start = m_buffer.m_nNext;
			while (!m_buffer.atEnd() && isNameChar(peek()))
				m_buffer.m_nNext++;
			// A name must have at least one character and must not start with a digit.
			if (m_buffer.m_nNext == start || Character.isDigit(m_chars[start]))
				throw bad();
			String name = new String(m_chars, start, m_buffer.m_nNext - start);
			// A name before ! or before :Name! is a sheet; the position goes back so that
			// sheetNames reads all of it.
			if (peek() == '!' || peek() == ':' && sheetRangeAhead())
			{
				m_buffer.m_nNext = start;
				reference(sheets(sheetNames()));
			}
			else if (m_buffer.clipChar((short) '('))
				call(name);
			else
			{
				NumericValue logical = new NumericValue();
				// Only a text that reads as a logical becomes a constant; any other name becomes a
				// NameToken.
				if (logical.stringToNumber(m_group, name, null) && logical.isLogical())
					m_tokens.add(new ConstantToken(logical));
				else
					m_tokens.add(new NameToken(name));
			}
		}

		private boolean isNameChar(char c)
		{
			return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\' || c == '?';
		}

		// Whether Sheet1:Sheet3! stands ahead of the : at the read position.
		private boolean sheetRangeAhead()
		{
			int pos = m_buffer.m_nNext + 1;
			while (pos < m_nEnd && isNameChar(m_chars[pos]))
				pos++;
			return pos < m_nEnd && m_chars[pos] == '!';
		}

		// The unquoted names Sheet1 or Sheet1:Sheet3 before the !.
		private String sheetNames()
		{
			int start = m_buffer.m_nNext;
			m_buffer.m_nNext = m_buffer.findChar((short) '!');
			return new String(m_chars, start, m_buffer.m_nNext - start);
		}

		// The quoted names 'My Sheet' or 'Sheet1:Sheet3', a doubled quote standing for one.
		private String quoted() throws FormulaParseException
		{
			StringBuilder text = new StringBuilder();
			m_buffer.m_nNext++;
			while (true)
			{
				if (m_buffer.atEnd())
					throw bad();
				char c = m_chars[m_buffer.m_nNext++];
				// A doubled quote stands for one quote, and a single quote ends the name: 'It''s'
				// gives It's.
				if (c == '\'' && !m_buffer.clipChar((short) '\''))
					return text.toString();
				text.append(c);
			}
		}

		// The sheet or the first and the last sheet that names gives, read past the ! that follows.
		private Worksheet[] sheets(String names) throws FormulaParseException
		{
			if (!m_buffer.clipChar((short) '!'))
				throw bad();
			int colon = names.indexOf(':');
			Worksheet first = sheet(colon < 0 ? names : names.substring(0, colon));
			// The second sheet is null when a single sheet is named.
			return new Worksheet[] { first, colon < 0 ? null : sheet(names.substring(colon + 1)) };
		}

		private Worksheet sheet(String name) throws FormulaParseException
		{
			// Sheet names match without regard to case, and the first match wins.
			for (int i = 0; i < m_book.getSheetCount(); i++)
				if (name.equalsIgnoreCase(m_book.getSheetImpl(i).getName()))
					return m_book.getSheetImpl(i);
			throw bad();
		}

		/**
		 * Reads a cell, an area, whole columns or whole rows, on the sheets named before it or,
		 * where sheets is null, on the sheet of the formula; relative rows and columns are kept
		 * as the distance from the cell of the formula. Without sheets, false when none stands ahead.
		 */
		private boolean reference(Worksheet[] sheets) throws FormulaParseException
		{
			RefParser ref = new RefParser();
			if (!ref.parse(m_buffer, true))
			{
				if (sheets != null)
					throw bad();
				return false;
			}
			int last = ref.isRange ? 1 : 0;
			// Bit 2 of a kind fixes the row and bit 1 the column; a relative row 12 seen from a
			// formula in row 10 is stored as 2.
			boolean[] rel = { (ref.kinds[0] & 2) == 0, (ref.kinds[0] & 1) == 0, (ref.kinds[last] & 2) == 0, (ref.kinds[last] & 1) == 0 };
			int row1 = rel[0] ? ref.rows[0] - m_nRow : ref.rows[0];
			int col1 = rel[1] ? ref.cols[0] - m_nCol : ref.cols[0];
			int row2 = rel[2] ? ref.rows[last] - m_nRow : ref.rows[last];
			int col2 = rel[3] ? ref.cols[last] - m_nCol : ref.cols[last];
			Worksheet sheet = sheets != null ? sheets[0] : null;
			Worksheet lastSheet = sheets != null ? sheets[1] : null;
			// A range of sheets always gives an AreaToken, even for a single cell.
			if (ref.isRange || lastSheet != null)
				m_tokens.add(new AreaToken(sheet, lastSheet, row1, rel[0], col1, rel[1], row2, rel[2], col2, rel[3]));
			else
				m_tokens.add(new RefToken(sheet, row1, rel[0], col1, rel[1]));
			return true;
		}

		private void call(String name) throws FormulaParseException
		{
			Functions.Function function = Functions.find(name);
			int args = 0;
			int start = m_tokens.size();
			if (!accept(')'))
			{
				do
				{
					skipSpaces();
					// An empty argument, as in F(1,,2) or F(1,), is given a MissingArgToken and
					// still counts.
					if (peek() == m_cList || peek() == ')')
						m_tokens.add(new MissingArgToken());
					else
						comparison();
					args++;
				} while (accept(m_cList));
				expect(')');
			}
			// A function the table does not know passes with any number of arguments and is kept
			// by its name.
			if (function != null)
			{
				if (args < function.m_nMinArgs || args > function.m_nMaxArgs)
					throw bad();
				if (function.m_bVolatile)
					m_iFlags |= 1;
				// Every token read since start, the nested ones too, is marked as an array.
				for (int i = start; function.m_nId == 228 && i < m_tokens.size(); i++)
					m_tokens.get(i).m_bArray = true;
			}
			m_tokens.add(new FunctionToken(function, name, args));
		}

		// A number, a text in quotes or an error.
		private NumericValue constant() throws FormulaParseException
		{
			NumericValue value = new NumericValue();
			char c = peek();
			if (c == '"')
			{
				StringBuilder text = new StringBuilder();
				m_buffer.m_nNext++;
				while (true)
				{
					if (m_buffer.atEnd())
						throw bad();
					c = m_chars[m_buffer.m_nNext++];
					if (c == '"' && !m_buffer.clipChar((short) '"'))
						break;
					text.append(c);
				}
				value.setText(text.toString());
			}
			else if (c == '#')
			{
				// The longest of the error texts that stands ahead.
				String ahead = new String(m_chars, m_buffer.m_nNext, m_buffer.getNrCharsLeft());
				int error = 0;
				int length = 0;
				for (short e = 1; e <= 7; e++)
				{
					String text = NumericValue.getValueErrorToken(e, m_group, m_locale.m_lcidUI).toString();
					if (text.length() > length && ahead.regionMatches(true, 0, text, 0, text.length()))
					{
						error = e;
						length = text.length();
					}
				}
				if (error == 0)
					throw bad();
				m_buffer.m_nNext += length;
				value.setError(error);
			}
			else
			{
				int start = m_buffer.m_nNext;
				skipDigits();
				m_buffer.clipChar((short) m_cDecimal);
				skipDigits();
				// A number may start with the decimal separator only when a digit follows it: .5
				// reads, a lone . does not.
				if (!Character.isDigit(m_chars[start]) && (m_buffer.m_nNext == start + 1 || !Character.isDigit(m_chars[start + 1])))
					throw bad();
				int mantissa = m_buffer.m_nNext;
				if (m_buffer.clipChar((short) 'E') || m_buffer.clipChar((short) 'e'))
				{
					if (!m_buffer.clipChar((short) '+'))
						m_buffer.clipChar((short) '-');
					// An E with no digits after it is left unread.
					if (!Character.isDigit(peek()))
						m_buffer.m_nNext = mantissa;
					skipDigits();
				}
				// The locale's decimal separator becomes a dot for parseDouble, so 1,5 reads as
				// 1.5 where the comma separates decimals.
				value.setValue(Double.parseDouble(new String(m_chars, start, m_buffer.m_nNext - start).replace(m_cDecimal, '.')));
			}
			return value;
		}

		private void skipDigits()
		{
			while (Character.isDigit(peek()))
				m_buffer.m_nNext++;
		}

		// The rows of an array constant after its {, up to its }.
		private ValueArray array() throws FormulaParseException
		{
			char colSeparator = arrayColumnSeparator(m_cList);
			ArrayList<ArrayList<NumericValue>> rows = new ArrayList<>();
			ArrayList<NumericValue> row = new ArrayList<>();
			rows.add(row);
			while (true)
			{
				skipSpaces();
				NumericValue value;
				char c = peek();
				// A sign is allowed only before a number: {-1} reads, {-"a"} fails.
				if (c == '-' || c == '+')
				{
					m_buffer.m_nNext++;
					value = constant();
					if (!value.isNumber())
						throw bad();
					if (c == '-')
						value.m_nNumber = -value.m_nNumber;
				}
				else if (c == '"' || c == '#' || c == m_cDecimal || Character.isDigit(c))
					value = constant();
				else
				{
					// TRUE or FALSE
					int start = m_buffer.m_nNext;
					while (Character.isLetter(peek()))
						m_buffer.m_nNext++;
					value = new NumericValue();
					if (!value.stringToNumber(m_group, new String(m_chars, start, m_buffer.m_nNext - start), null) || !value.isLogical())
						throw bad();
				}
				row.add(value);
				if (accept(colSeparator))
					continue;
				// Rows are always split by ;, whatever the list separator.
				if (accept(';'))
					rows.add(row = new ArrayList<>());
				else
				{
					expect('}');
					break;
				}
			}
			ValueArray array = new ValueArray();
			array.setSize(rows.size(), rows.get(0).size());
			for (int r = 0; r < rows.size(); r++)
			{
				// Every row must hold as many values as the first, so {1,2;3} fails.
				if (rows.get(r).size() != array.getColCount())
					throw bad();
				for (int c = 0; c < array.getColCount(); c++)
					array.getRow(r)[c] = rows.get(r).get(c);
			}
			return array;
		}
	}
}
