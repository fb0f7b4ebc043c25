/*
 * Holds one cell of a filter criteria table and tests database records against it. A criterion is
 * a fixed value with an optional comparison prefix, a formula evaluated per record, a blank test,
 * or a font or fill colour. Setup goes through setCriteriaValue/setValue, setReference,
 * setBlankMode or setColorMode, which fix the mode; matches then reads it for each record. Text
 * operands claim a string comparator slot in the shared DatabaseFilter, so the count of used
 * comparators grows with every text criterion until the caller resets it.
 */
package db.filter;

import R.Formula;

import core.ArrayUtil;
import base.ComparatorUtil;
import core.LocaleSettings;
import core.NumericValue;
import app.core.FilterComparator;
import core.ReferenceBuffer;

import R.Workbook;
import R.Cell;
import R.CellFormat;
import R.Worksheet;

import app.filter.DatabaseFilter;

import util.Numbers;

class CriteriaCell extends ArrayUtil
{
	private final DatabaseFilter db;
	private final LocaleSettings settings;
	/**
	 * 0 to 5 index OPERATOR_TOKENS, with 4 as the plain equality; 6 is a formula reference, 7
	 * blank, 9 and 10 colour tests, and -1 an unused cell.
	 */
	private short mode;
	private short column;
	private CriteriaValue value;
	/**
	 * Tokenises text operands so the operator prefix can be clipped off before the rest is parsed.
	 */
	private ReferenceBuffer scanner;
	private boolean clipToken;
	private boolean compare;
	/**
	 * Set from the evaluate flag; in non-Lotus mode it lets a text equality go on to compare
	 * against a cell of another type.
	 */
	private boolean copy;
	/**
	 * Slot in the DatabaseFilter comparator array claimed by a text operand, or -1.
	 */
	private int comparatorIndex;
	private Formula formula;
	/**
	 * These three hold the formula criterion while matches temporarily turns it into a value
	 * comparison; the finally block restores them.
	 */
	private Formula savedFormula;
	private short savedMode;
	private int savedComparatorIndex;
	// Operator prefixes, indexed by mode: "<=", ">=", "<>", "<", "=", ">"
	private static final short[][] OPERATOR_TOKENS = {
		{ 60, 61 },
		{ 62, 61 },
		{ 60, 62 },
		{ 60 },
		{ 61 },
		{ 62 }
	};
	
	CriteriaCell(DatabaseFilter db, LocaleSettings settings)
	{
		this.db = db;
		this.settings = settings;
		// A constant -1 marks the cell as unused; collectMatches stops reading a criteria row at
		// the first such cell.
		mode = 0XFFFFFFFF;
		value = new CriteriaValue(this);
		scanner = new ReferenceBuffer(settings);
		formula = null;
		savedFormula = null;
		savedMode = 0;
		comparatorIndex = 0XFFFFFFFF;
	}
	
	@Override
	public void clear()
	{
		mode = 0XFFFFFFFF;
		value.clear();
		scanner.clear();
		formula = null;
	}
	
	/**
	 * Every value starts as an "=" criterion on the given column; only text can carry an operator
	 * prefix, which switches the mode. A null value leaves an empty operand in mode 4.
	 */
	protected void setCriteriaValue(Worksheet sheet, NumericValue value, short column, boolean anEvaluate)
	{
		boolean hasOperator = false;
		copy = anEvaluate;
		mode = 4;
		this.column = column;
		formula = null;
		if (value == null) this.value.clear();
		else
		{
			if (value.isNumber()) this.value.setValue(value.m_nNumber);
			else if (value.isLogical()) this.value.setValue(value.m_nNumber != 0.0);
			else if (value.isError()) this.value.setError((short)value.m_nNumber);
			else
			{
				scanner.init(value.m_text);
				// Prefixes are tried in table order, so "<=5" clips the two-character "<=" (mode
				// 0) before "<" could leave "=5" behind.
				for (short i = 0; i < 6; i++)
				{
					if (scanner.clipToken(OPERATOR_TOKENS[i]))
					{
						mode = i;
						hasOperator = true;
						break;
					}
				}
				// Text that parses as a number becomes a numeric criterion, e.g. "<5" gives mode 3
				// with 5. This is skipped in Lotus evaluation without an operator, and when
				// evaluating a plain "=" value, so those stay text.
				if (!(sheet.m_bLotusEvaluation && !hasOperator) && ((mode != 4) || !anEvaluate) && this.value.stringToNumber(sheet.m_book.getGroup(), scanner, null)) return;
				DatabaseFilter db = getDatabase();
				int nNumber = db.getNumComparators();
				int comparatorIndex = db.getNumComparatorsUsed();
				// The array grows by exactly one when no spare slot exists; e.g. 2 slots with 2
				// used gives a 3-slot array with the new string comparator at index 2. A spare
				// slot left from an earlier build is reused as it is.
				if ((nNumber == 0) || (nNumber <= comparatorIndex))
				{
					FilterComparator[] pComparators = new FilterComparator[comparatorIndex + 1];
					if ((nNumber > 0) && (comparatorIndex >= 0))
					{
						System.arraycopy(db.getComparators(), 0, pComparators, 0, comparatorIndex);
					}
					pComparators[comparatorIndex] = ComparatorUtil.getStringComparator(null, settings.getFormatLocale(), settings.getUILocale());
					db.setComparators(pComparators);
				}
				this.comparatorIndex = comparatorIndex;
				db.setNumComparatorsUsed(comparatorIndex + 1);
				char[] operand = new char[scanner.getNrCharsLeft()];
				if (scanner.getNrCharsLeft() > 0) System.arraycopy(scanner.m_chars, scanner.m_nNext, operand, 0, scanner.getNrCharsLeft());
				// The comparator preparses the operand after the operator; its answer is kept and
				// later decides whether a mismatched cell type can still match.
				clipToken = db.getComparator(this.comparatorIndex).preparse(operand, operand.length, true);
				compare = !hasOperator;
				// Even an empty operand is a text: "=" and "<>" with it pick blank and non-blank cells.
				this.value.setText(new String(scanner.m_chars, scanner.m_nNext, scanner.getNrCharsLeft()));
			}
		}
	}
	
	protected void setValue(Worksheet sheet, NumericValue value, short column)
	{
		setCriteriaValue(sheet, value, column, false);
	}
	
	protected void setReference(Formula formula, short column)
	{
		mode = 6;
		this.formula = formula;
		this.column = column;
		copy = false;
	}
	
	protected void setBlankMode()
	{
		mode = 7;
	}
	
	protected short getMode()
	{
		return mode;
	}
	
	protected boolean isCopy()
	{
		return copy;
	}
	
	protected boolean isClipToken()
	{
		return clipToken;
	}
	
	protected boolean isCompare()
	{
		return compare;
	}
	
	protected int getComparatorIndex()
	{
		return comparatorIndex;
	}
	
	/**
	 * Colour modes return early, formula criteria are first reduced to either a direct answer or a
	 * value to compare, and the rest compares the operand with the cell at this row and column.
	 */
	protected boolean matches(int row, int defaultColumn, Worksheet sheet)
	{
		int nRetVal = 0;
		int newState = 0;
		Object dummyP = null;
		boolean lotusEvaluation = sheet.m_bLotusEvaluation;
		savedFormula = null;
		try
		{
			if ((mode == 9) || (mode == 10))
			{
				Cell cell = sheet.getCell(row, column);
				if (cell != null)
				{
					CellFormat fmt = cell.getFormat();
					if (fmt == null) return false;
					Workbook book = sheet.getBook();
					// A cell without a fill pattern counts as fill colour 0.
					int rgbFill = fmt.m_nFillPattern == 0 ? 0 : book.getPalette().getRGB(fmt.m_nFGColor.getRGB());
					int rgbText = book.getPalette().getRGB(fmt.getFont().getColor().getRGB());
					if (mode == 9) return Numbers.compare(rgbText, value.m_nNumber) == 0;
					if (mode == 10) return Numbers.compare(rgbFill, value.m_nNumber) == 0;
					return false;
				}
				return false;
			}
			if (mode == 6)
			{
				RelatedBooks depBooks = sheet.m_book.m_relatedBooks;
				StackValue result = null;
				if (depBooks.useEvaluator)
				{
					FormulaEvaluator evaluator = depBooks.evaluator;
					try
					{
						evaluator.evaluate(formula, sheet, row, defaultColumn);
					}
					catch (InterruptedException e)
					{
					}
					result = evaluator.getPostDecVal();
					result.checkValue(evaluator);
				}
				else
				{
					result = sheet.m_book.getCalcEngine().evaluate(formula, sheet, row, defaultColumn, true);
				}
				// A logical result answers the row directly, e.g. TRUE matches; a number or text
				// (-1) is compared with the cell as an equality.
				if ((nRetVal = getResultState(lotusEvaluation, result)) > -1)
				{
					newState = nRetVal != 0 ? 1 : 0;
					return newState != 0;
				}
				// Compare against the evaluated value for this row; the formula is restored afterwards
				value.copy(result);
				savedFormula = formula;
				savedMode = mode;
				savedComparatorIndex = comparatorIndex;
				// The evaluated value is compared without a text comparator.
				comparatorIndex = 0XFFFFFFFF;
			}
			if (mode == 7)
			{
				return false;
			}
			Cell curCell = null;
			// An empty text operand only makes sense for "=" and "<>"; with any other operator
			// nothing matches.
			if (!(!value.isText() || (value.m_text.length() != 0) || (mode == 4) || (mode == 2))) return false;
			curCell = sheet.getCell(row, column);
			if ((curCell == null) || curCell.isEmpty())
			{
				if (((mode == 2) && value.isText()) && (value.m_text.length() > 0)) return true;
				if (((mode == 4) && value.isText()) && (value.m_text.length() == 0)) return true;
				return false;
			}
			if (!lotusEvaluation)
			{
				// In non-Lotus mode a type mismatch satisfies "<>", and otherwise fails unless it
				// is a text equality with copy set and no clipped token.
				if (curCell.getType() != value.getType())
				{
					if (mode == 2) return true;
					if (!value.isText() || !copy || clipToken || (mode != 4)) return false;
				}
			}
			else
			{
				// A number or logical cell takes a number or logical operand, a text cell a text
				// operand, and an error cell (after the switch) an error operand.
				typeCheck:
				{
					switch (curCell.getType())
					{
						case 1:
							if ((value.getType() != 1) && (value.getType() != 3)) return false;
							break typeCheck;
						case 2:
							if (value.getType() != 2) return false;
							break typeCheck;
						case 3:
							if ((value.getType() != 1) && (value.getType() != 3)) return false;
							break typeCheck;
						case 4: break;
						// Other cell types are compared without a type check
						default: break typeCheck;
					}
					if (value.getType() != 4) return false;
				}
			}
			// The switch reads the sign against the operator, e.g. mode 1 (">=") accepts nRetVal
			// <= 0, while the default (">") accepts only a negative result.
			nRetVal = value.compare(curCell, settings);
			boolean bMatches;
			switch (mode)
			{
				case 1:
					bMatches = nRetVal <= 0;
					break;
				case 0:
					bMatches = nRetVal >= 0;
					break;
				case 2:
					bMatches = nRetVal != 0;
					break;
				case 3:
					bMatches = nRetVal > 0;
					break;
				case 4:
					bMatches = nRetVal == 0;
					break;
				case 6:
					bMatches = nRetVal == 0;
					break;
				default:
					bMatches = nRetVal < 0;
			}
			return bMatches;
		}
		finally
		{
			// Runs on every exit path, including early returns, so the next record sees the
			// formula criterion again.
			if (savedFormula != null)
			{
				formula = savedFormula;
				mode = savedMode;
				savedFormula = null;
				comparatorIndex = savedComparatorIndex;
				restoreState();
			}
		}
	}

	/**
	 * Returns 1 or 0 for a logical result and -1 for number or text; any other result, such as an
	 * error, gives 0 and so a non-match.
	 */
	private int getResultState(boolean lotusEvaluation, StackValue result)
	{
		int nRetVal = 0;
		if (result.isLogical()) nRetVal = result.isTrue() ? 1 : 0;
		else if (result.isNumber() || result.isText()) nRetVal = -1;
		return nRetVal;
	}
	
	protected DatabaseFilter getDatabase()
	{
		return db;
	}
	
	// Hook called after a formula criterion has been restored
	protected void restoreState()
	{
	}
	
	// 4 matches by font colour, 8 by fill colour
	protected void setColorMode(int colorMode)
	{
		// Other values of colorMode leave the mode as set before.
		if (colorMode == 4) mode = 9;
		else if (colorMode == 8) mode = 10;
	}
}
