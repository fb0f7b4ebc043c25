/*
 * Interprets tokenized spreadsheet formulas on a doubly linked stack of StackValue slots: tokens
 * push references and values, and operators and aggregate helpers replace the top slots with their
 * result. calcAllCells walks the chain of formula cells from m_nextCell, and runCalc runs each one
 * in checking mode (look) or calculating mode (evaluate), then stores the result in the cell. When
 * a read reaches a formula cell or defined name not yet checked in the current pass, pushRecalc or
 * pushDefinedName save the interpreter state on a linked stack and switch to that dependency on
 * the same value stack. popRecalc and popDefinedName restore the saved state when the dependency
 * finishes, and popRecalc also resumes any range scan that was paused. Change counts on cells and
 * names, compared with m_iCalcChangeCount and gathered into m_iMaxChangeCount, decide whether a
 * cell must be recalculated, while busy and circular flags detect circular references.
 */
package db.filter;

import R.Formula;
import R.FormulaCell;
import R.CalcEngine;

import core.JustifiedRun;
import core.LocaleInfo;
import core.NumericValue;
import core.ValueArray;
import core.ValueFormat;
import core.ReferenceBuffer;

import R.ResultBuffer;
import R.IndexExtension;
import R.Worksheet;
import R.CellRect;
import R.Row;
import R.CellRange;
import R.DefinedName;
import R.Workbook;
import R.Cell;
import R.FlagBuffer;

import com.mirafen.CellModifyEvent;

public class FormulaEvaluator extends FormulaContextBase implements PackageParts.CopyableValue
{
	/**
	 * Returned by the getNum and getRefNum helpers when the referenced position has no cell, so a
	 * missing cell is read through this shared value.
	 */
	public NumericValue m_empty = new NumericValue();
	
	public Workbook m_book;
	public Worksheet m_sheet;


	/**
	 * Origin row and column of the formula being run, taken from getOriginRow and getOriginCol;
	 * relative references add them before masking, and pushRecalc, pushDefinedName and evaluate
	 * save and restore them.
	 */
	public int m_iRelativeColOffset;
	public int m_iRelativeRowOffset;
	/**
	 * Set only by elementwise during its per-element loop; while true, arrayIndex returns the
	 * iterator indexes instead of the position of the calculating cell in its array.
	 */
	public boolean m_bUseArrayIteratorIndexes;
	public int  m_iArrayIteratorRowIndex;
	public int  m_iArrayIteratorColIndex;

	/**
	 * Change count of the current pass: a cell whose last checked count is below it has not been
	 * checked in this pass, and m_iMaxChangeCount is raised to it on circularity or for formulas
	 * with flag bit 1.
	 */
	public int  m_iCalcChangeCount;
	/**
	 * Shared by all cells of a pass: holds the formula cell lists, the cleared-cells change count,
	 * the cached now and today numbers and the iteration flags.
	 */
	public RelatedBooks 	m_relatedBooks;
	// Tells you if you're evaluating from the first or second list of cells.
	public short m_eCurFormulaCellList;
	// Change count given to cells whose change count is invalid, which forces
	//  them to be recalculated.
	public int m_iChangeCountForForcedRecalc;
	/**
	 * m_calcCell is the cell being run; m_nextCell is the next cell calcAllCells will visit, which
	 * popRecalc moves past when that cell was pulled forward as a dependency.
	 */
	public FormulaCell m_calcCell;
	public FormulaCell m_nextCell; 
	/**
	 * Each token moves these itself while it evaluates or looks; runCalc keeps running a mode
	 * until its token becomes null.
	 */
	public FormulaToken m_calcToken;
	public FormulaToken m_lookToken;
	/**
	 * Largest change count among the values read so far; runCalc compares it with the cell's last
	 * change count to decide whether a checked cell needs recalculating, and stores it as the
	 * cell's new count.
	 */
	public int m_iMaxChangeCount;
	public boolean m_bCircular;
	/**
	 * True in checking mode, where no values are pushed; pushDefinedName, popRecalc and
	 * popDefinedName use it to decide whether a slot is pushed or dropped.
	 */
	public boolean m_bLooking;
	/**
	 * When true, each reference read goes through checkForwardRef or recalcDirtyCells first, which
	 * may divert to a dependency before the value is used.
	 */
	public boolean m_bLookAheadWhenCalcing;
	/**
	 * Lookahead setting given to defined-name formulas; calcAllCells sets it true, evaluateCell
	 * and evaluate set it false.
	 */
	public boolean m_bDefaultLookAheadWhenCalcing;
	public boolean m_bAllowInterrupts; // Are interrupts allowed
	public boolean m_bHyperlink = false;
	
	// True when the cell being calculated holds an array formula, or while elementwise runs a token.
	public final boolean isArrayFormula() { return m_arrayArgs != null || m_calcCell != null && m_calcCell.m_formula.isArrayFormula(); }

	public IndexExtension m_indexExtension;
	
	/**
	 * Top of the value stack: a push moves to m_next, a pop to m_prev; the empty slot below
	 * m_vals[0] has index -1 and marks an empty stack.
	 */
	public StackValue m_val;
	
	FormulaEvaluator owner;
	LocaleInfo localeInfo;
	public CalcEngine m_calcEngine;
	
	/**
	 * Slots indexed by m_nVal and linked so that each slot's m_next is the following array
	 * element; m_saveVals is a separate chain built the same way but not linked to these.
	 */
	public StackValue[] m_vals;
	public StackValue[] m_saveVals;

	/**
	 * Current length of m_vals; growStack keeps it equal to the array length.
	 */
	public int m_iStackSize;
	
	/**
	 * Filled by checkNumberPairAt with the two converted slots, for the caller to read afterwards.
	 */
	StackValue pairFirst;
	StackValue pairSecond;
	
	short lastError;
	/**
	 * Set by aggregateArgs and enumerateRange when part of a scanned range was cut off or had no
	 * row or cell.
	 */
	boolean rangeClipped;
	
	/**
	 * With bit 1 clear on a sheet using Lotus evaluation, numeric aggregation counts text as 0 and
	 * other non-number cells as 0 or 1.
	 */
	int lotusFlags = 0;
	
	int helperIndex;

	int scratchIndex1;
	int scratchIndex2;
	int scratchIndex3;
	long timestampScratch;
	double scratchDouble1;
	double scratchDouble2;
	double scratchDouble3;
	double scratchDouble4;
	double scratchDouble5;

	/**
	 * Scratch objects made once in the constructor and reused across calls, so evaluation itself
	 * does not allocate them.
	 */
	core.RangeRef3d scratchRange1;
	core.RangeRef3d scratchRange2;
	core.RangeRef3d scratchRange3;
	core.RangeRef3d scratchRange4;
	core.RangeRef3d scratchRange5;
	core.RangeRef3d scratchRange6;


	ValueArray scratchArray1;
	ValueArray scratchArray2;
	ValueArray scratchArray3;
	ValueArray scratchArray4;
	ValueArray scratchArray5;

    
	double[] numbersA = null;
	double[] numbersB = null;
	double[] numbersC = null;
	double[] numbersD = null;
	double[] numbersE = null;

	int[] indexesA = null;
	int[] indexesB = null;
	int[] indexesC = null;

	int pendingCount = 0;

	CellRect rectScratch;

	CalcHelper helper = null;

	ValueArray scratchArray = new ValueArray();

	RangeAggregator sumAggregator = null;
	RangeAggregator countAggregator = null;
	RangeAggregator minAggregator = null;
	RangeAggregator maxAggregator = null;
	RangeAggregator averageAggregator = null;
	RangeAggregator stdevAggregator = null;
	RangeAggregator varianceAggregator = null;
	RangeAggregator productAggregator = null;
	RangeAggregator concatAggregator = null;
	RangeAggregator countIfAggregator = null;
	RangeAggregator sumSqAggregator = null;
	RangeAggregator medianAggregator = null;
	RangeAggregator modeAggregator = null;

	NumberAggregator sumEnumerator = null;
	NumberAggregator countEnumerator = null;
	NumberAggregator minEnumerator = null;
	NumberAggregator maxEnumerator = null;
	NumberAggregator averageEnumerator = null;
	NumberAggregator stdevEnumerator = null;
	NumberAggregator varianceEnumerator = null;
	NumberAggregator productEnumerator = null;
	NumberAggregator medianEnumerator = null;
	NumberAggregator modeEnumerator = null;
	NumberAggregator countaEnumerator = null;
	NumberAggregator sumSqEnumerator = null;


	FormulaCellList cellList1 = null;
	FormulaCellList cellList2 = null;
	FormulaCellList cellList3 = null;
	FormulaCellList cellList4 = null;
	FormulaCellList cellList5 = null;
	FormulaCellList cellList6 = null;
	FormulaCellList cellList7 = null;
	FormulaCellList cellList8 = null;
	FormulaCellList cellList9 = null;
	FormulaCellList cellList10 = null;
	FormulaCellList cellList11 = null;
    

	core.RangeRef3d scratchRange0;
	ReferenceBuffer refBuffer;
	ResultBuffer resultBuffer;
	FlagBuffer flagBuffer;

	ExtraCalcState extraState;
	ValueFormat valueSetBuffer;
	JustifiedRun arrayStats;

	CellRange rangeScratch;
	CellRange rangeScratch2;
	CellRect rectScratch2;
	
	ValueArray scratchArray6;
	StackValue emptyStackValue;
	
	core.TextRun[] functionInfos;
	NumericValue[] numericArgs;

	/**
	 * State of the generator in rand, seeded in the constructor.
	 */
	private int randomSeed;

	// Saved states of cells whose calculation waits for a referenced cell.
	LookAheadInfo lookAheadStack;
	// Reusable LookAheadInfo objects.
	LookAheadInfo freeLookAheadInfos;
	// Saved states of formulas whose calculation waits for a defined name.
	DefinedNameInfo definedNameStack;
	// Reusable DefinedNameInfo objects.
	DefinedNameInfo freeDefinedNameInfos;

	/**
	 * Reported by getArgumentCount to function code that reads its arguments through getArgument.
	 */
	public int m_iArgumentCount;

	/**
	 * Replaces the top number in its own slot, so the stack depth stays the same; on a failed
	 * conversion the slot keeps what the conversion left.
	 */
	public final void abs()
	{
		StackValue number = getNumber();
		if (number != null)
			number.m_nNumber = Math.abs(number.m_nNumber);
	}

	/**
	 * get2Nums leaves m_val on the first operand, so the sum replaces both: with 3 and 4 on the
	 * stack, m_val ends on the lower slot holding 7.
	 */
	public final void add()
	{
		StackValue first = get2Nums();
		if (first != null)
			first.m_nNumber += first.m_next.m_nNumber;
	}

	/**
	 * Arguments are counted upward from the current top, the same layout getArgument uses.
	 */
	public boolean checkNumbers(int count)
	{
		return checkNumbersAt(count, m_val.m_nVal);
	}

	/**
	 * The second text is appended to the first, which becomes the single result slot.
	 */
	public final void concat()
	{
		StackValue first = get2Texts();
		if (first != null)
			first.m_text.append(first.m_next.m_text);
	}

	/**
	 * A zero divisor gives error 2 on the result slot instead of an infinite or NaN number.
	 */
	public final void div()
	{
		StackValue first = get2Nums();
		if (first != null)
		{
			StackValue second = first.m_next;
			if (second.m_nNumber != 0.0)
				first.m_nNumber /= second.m_nNumber;
			else
				first.setError((short) 2);
		}
	}

	/**
	 * checkOperands pops and hands on errors; compare returns 0 for equal values, and the boolean
	 * replaces the first operand.
	 */
	public final void eq()
	{
		if (checkOperands())
			m_val.setValue(m_val.compare(m_val.m_next, this) == 0);
	}

	public final void exp()
	{
		StackValue number = getNumber();
		if (number != null)
			number.m_nNumber = Math.exp(number.m_nNumber);
	}

	public final void ge()
	{
		if (checkOperands())
			m_val.setValue(m_val.compare(m_val.m_next, this) >= 0);
	}

	// Pops two numeric operands; returns the first one or null on error.
	public final StackValue get2Nums()
	{
		StackValue second = m_val;
		// When the second operand fails and the first passes, the second's state is copied down,
		// so its failure becomes the result; if the first also fails, its own state stays.
		if (!second.isNumber() && !second.checkNumber(this))
		{
			m_val = second.m_prev;
			if (m_val.checkNumber(this))
				m_val.copy(second);
			return null;
		}
		StackValue first = m_val = second.m_prev;
		if (!first.isNumber() && !first.checkNumber(this))
			return null;
		return first;
	}

	// Pops two text operands; returns the first one or null on error.
	public final StackValue get2Texts()
	{
		StackValue second = m_val;
		if (!second.isText() && !second.checkText(this))
		{
			m_val = second.m_prev;
			if (m_val.checkText(this))
				m_val.copy(second);
			return null;
		}
		StackValue first = m_val = second.m_prev;
		if (!first.isText() && !first.checkText(this))
			return null;
		return first;
	}

	// Pushes the value of the cell of the area that matches the current row or column.
	public void getArea3dV(Worksheet sheet, int row1, int col1, int row2, int col2) throws InterruptedException
	{
		int row = m_iRelativeRowOffset;
		int col = m_iRelativeColOffset;
		// In an array formula a multi-row or multi-column area is read at the position of the
		// calculating cell within its array, counted from the area's first row or column.
		if (isArrayFormula())
		{
			row = row1 != row2 ? row1 + (m_calcCell.m_iRow - row) : row1;
			col = col1 != col2 ? col1 + (m_calcCell.m_iCol - col) : col1;
		}
		else if (col1 == col2 && row >= row1 && row <= row2)
			col = col1;
		else if (row1 == row2 && col >= col1 && col <= col2)
			row = row1;
		else if (row1 == row2 && col1 == col2)
		{
			row = row1;
			col = col1;
		}
		// A chosen cell outside the area pushes an error slot, 7 in an array formula and 3
		// otherwise.
		if (row >= row1 && row <= row2 && col >= col1 && col <= col2)
			pushRefV(sheet, row, col);
		else
		{
			m_val = m_val.m_next;
			m_val.setError(isArrayFormula() ? 7 : 3);
		}
	}

	/**
	 * Picks the cell as getArea3dV does but only checks it for a pending calculation; nothing is
	 * pushed, and an area that does not cover the chosen position checks nothing.
	 */
	public void checkArea3dV(Worksheet sheet, int row1, int col1, int row2, int col2) throws InterruptedException
	{
		int row = m_iRelativeRowOffset;
		int col = m_iRelativeColOffset;
		if (isArrayFormula())
		{
			row = row1 != row2 ? row1 + (m_calcCell.m_iRow - row) : row1;
			col = col1 != col2 ? col1 + (m_calcCell.m_iCol - col) : col1;
		}
		else if (col1 == col2 && row >= row1 && row <= row2)
			col = col1;
		else if (row1 == row2 && col >= col1 && col <= col2)
			row = row1;
		else if (row1 == row2 && col1 == col2)
		{
			row = row1;
			col = col1;
		}
		if (row >= row1 && row <= row2 && col >= col1 && col <= col2)
			checkRef(sheet, row, col);
	}

	/**
	 * The row (col false) or the column of the element that an array formula reads where it wants
	 * one value of an area or an array of count rows or columns: while elementwise runs a token
	 * the one at the iterator index, otherwise the one as far from the first as the calculating
	 * cell is from the first of the array; a single row or column serves each. elementwise learns
	 * the largest count.
	 */
	int arrayIndex(boolean col, int count)
	{
		// The size is recorded before the single-row shortcut, so elementwise learns the largest
		// count of every operand it reads.
		if (col)
			m_nArrayCols = Math.max(m_nArrayCols, count);
		else
			m_nArrayRows = Math.max(m_nArrayRows, count);
		if (count == 1)
			return 0;
		if (m_bUseArrayIteratorIndexes)
			return col ? m_iArrayIteratorColIndex : m_iArrayIteratorRowIndex;
		if (m_calcCell == null || !m_calcCell.m_formula.isArrayFormula())
			return 0;
		// For example, an array whose origin is at row 5 gives index 2 when the calculating cell
		// is at row 7.
		return col ? m_calcCell.m_iCol - m_iRelativeColOffset : m_calcCell.m_iRow - m_iRelativeRowOffset;
	}

	// The rows and columns of the largest area or array that the token run by elementwise read as
	// one value.
	int m_nArrayRows;
	int m_nArrayCols;
	// The operands of the token that elementwise runs, or null while it runs none.
	private StackValue[] m_arrayArgs;

	/**
	 * In an array formula runs token, an operator or a function whose count operands stand from
	 * slot first up, and, when it read an area or an array of them as one value, runs it again
	 * for each element, each operand giving its element at the iterator indexes: the results make
	 * an array as large as the largest such operand. False, having done nothing, outside an array
	 * formula and for the runs of the token that it makes itself.
	 */
	boolean elementwise(FormulaToken token, int first, int count) throws InterruptedException
	{
		// The m_arrayArgs test stops the nested runs of the token from calling elementwise again,
		// since isArrayFormula stays true while m_arrayArgs is set.
		if (!isArrayFormula() && !token.m_bArray || m_arrayArgs != null || count == 0)
			return false;
		// The operands are copied first because each run of the token overwrites its slots in
		// place.
		StackValue[] args = m_arrayArgs = new StackValue[count];
		for (int i = 0; i < count; i++)
			(args[i] = new StackValue(this, m_calcEngine.m_group)).copy(m_vals[first + i]);
		// Reset to 1 so the first run shows, through arrayIndex, whether any operand was read as a
		// whole area or array.
		m_nArrayRows = 1;
		m_nArrayCols = 1;
		try
		{
			token.evaluate(this);
			// If every operand was read as a single value, the first run's result is final;
			// otherwise, for a 2 by 3 area, the token runs six more times.
			if (m_nArrayRows > 1 || m_nArrayCols > 1)
			{
				ValueArray result = new ValueArray();
				result.setSize(m_nArrayRows, m_nArrayCols);
				m_bUseArrayIteratorIndexes = true;
				for (int r = 0; r < result.getRowCount(); r++)
					for (int c = 0; c < result.getColCount(); c++)
					{
						m_iArrayIteratorRowIndex = r;
						m_iArrayIteratorColIndex = c;
						// Each element run starts from the original operands with m_val on the
						// last one, as before the first run.
						for (int i = 0; i < count; i++)
							m_vals[first + i].copy(args[i]);
						m_val = m_vals[first + count - 1];
						token.evaluate(this);
						m_val.checkValue(this);
						result.getRow(r)[c].copy(m_val);
					}
				// The array replaces the result of the last run in the slot where the operator
				// leaves its result.
				m_val.setEmpty();
				m_val.m_eType = StackValue.eRWArray;
				m_val.m_rwArray = result;
			}
		}
		finally
		{
			// Cleared even when a run throws InterruptedException, so later tokens are not treated
			// as element runs.
			m_bUseArrayIteratorIndexes = false;
			m_arrayArgs = null;
		}
		return true;
	}

	/**
	 * Same implicit-intersection choice as getArea3dV, on the sheet of the formula being run.
	 */
	public final void getAreaV(int row1, int col1, int row2, int col2) throws InterruptedException
	{
		int row = m_iRelativeRowOffset;
		int col = m_iRelativeColOffset;
		if (isArrayFormula())
		{
			row = row1 != row2 ? row1 + (m_calcCell.m_iRow - row) : row1;
			col = col1 != col2 ? col1 + (m_calcCell.m_iCol - col) : col1;
		}
		else if (col1 == col2 && row >= row1 && row <= row2)
			col = col1;
		else if (row1 == row2 && col >= col1 && col <= col2)
			row = row1;
		else if (row1 == row2 && col1 == col2)
		{
			row = row1;
			col = col1;
		}
		if (row >= row1 && row <= row2 && col >= col1 && col <= col2)
			pushRefV(m_sheet, row, col);
		else
		{
			m_val = m_val.m_next;
			m_val.setError(isArrayFormula() ? 7 : 3);
		}
	}

	public final Workbook getBook()
	{
		return m_book;
	}

	public final int getRelativeColOffset()
	{
		return m_iRelativeColOffset;
	}

	public final StackValue getCurVal()
	{
		return m_val;
	}

	/**
	 * The top slot must be a number; on failure the token is skipped and the error stays as the
	 * result.
	 */
	public NumericValue getNumAndRefNum(int row, boolean relRow, int col, boolean relCol) throws InterruptedException
	{
		if (!m_val.isNumber() && !m_val.checkNumber(this))
		{
			m_calcToken = m_calcToken.m_next;
			return null;
		}
		Cell cell = m_sheet.getCell(relRow ? (row + m_iRelativeRowOffset) & 0xfffff : row,
				relCol ? (col + m_iRelativeColOffset) & 0x3fff : col);
		// When the cell must be calculated first, null is returned before m_calcToken advances, so
		// the same token runs again when popRecalc restores it.
		if (m_bLookAheadWhenCalcing && !checkForwardRef(cell, true))
			return null;
		m_calcToken = m_calcToken.m_next;
		if (cell != null)
		{
			// Numbers, empty and logical cells are returned as they are; text is converted in the
			// slot above the top, which is not yet in use.
			if (!cell.isNumber() && !cell.isEmpty() && !cell.isLogical())
			{
				if (cell.isText())
				{
					// Under Lotus evaluation text reads as the shared zero value without
					// conversion.
					if (m_sheet.m_bLotusEvaluation)
						return NumericValue.m_zero;
					StackValue next = m_val.m_next;
					next.copy(cell);
					if (next.checkNumber(this))
						return next;
					m_val.copy(next);
					return null;
				}
				// Any other cell type puts the cell's own error, or error 3 when it has none, on
				// the top slot.
				m_val.setError(cell.isError() ? cell.getError() : (short) 3);
				return null;
			}
			return cell;
		}
		return m_empty;
	}

	/**
	 * Same as getNumAndRefNum with both coordinates relative to the current offsets.
	 */
	public NumericValue getNumAndRefNumRel(int row, int col) throws InterruptedException
	{
		if (!m_val.isNumber() && !m_val.checkNumber(this))
		{
			m_calcToken = m_calcToken.m_next;
			return null;
		}
		Cell cell = m_sheet.getCell((row + m_iRelativeRowOffset) & 0xfffff, (col + m_iRelativeColOffset) & 0x3fff);
		if (m_bLookAheadWhenCalcing && !checkForwardRef(cell, true))
			return null;
		m_calcToken = m_calcToken.m_next;
		if (cell != null)
		{
			if (!cell.isNumber() && !cell.isEmpty() && !cell.isLogical())
			{
				if (cell.isText())
				{
					if (m_sheet.m_bLotusEvaluation)
						return NumericValue.m_zero;
					StackValue next = m_val.m_next;
					next.copy(cell);
					if (next.checkNumber(this))
						return next;
					m_val.copy(next);
					return null;
				}
				m_val.setError(cell.isError() ? cell.getError() : (short) 3);
				return null;
			}
			return cell;
		}
		return m_empty;
	}

	/**
	 * Converts the top slot in place and returns it, or null when it cannot be a number.
	 */
	public final StackValue getNumber()
	{
		StackValue val = m_val;
		return !val.isNumber() && !val.checkNumber(this) ? null : val;
	}

	/**
	 * getPostDecVal pops and returns the old top, getPreDecVal pops and returns the new top, and
	 * getPreIncVal pushes and returns the new slot.
	 */
	public final StackValue getPostDecVal()
	{
		StackValue val = m_val;
		m_val = val.m_prev;
		return val;
	}

	public final StackValue getPreDecVal()
	{
		return m_val = m_val.m_prev;
	}

	public final StackValue getPreIncVal()
	{
		return m_val = m_val.m_next;
	}

	/**
	 * Unlike getNumAndRefNum, a new slot is pushed, and only after the pending-calculation check,
	 * so nothing is pushed when the token is to be rerun.
	 */
	public NumericValue getRefNumAndInc(int row, boolean relRow, int col, boolean relCol) throws InterruptedException
	{
		Cell cell = m_sheet.getCell(relRow ? (row + m_iRelativeRowOffset) & 0xfffff : row,
				relCol ? (col + m_iRelativeColOffset) & 0x3fff : col);
		if (m_bLookAheadWhenCalcing && !checkForwardRef(cell, true))
			return null;
		m_val = m_val.m_next;
		// Type 1 is the type runCalc gives a numeric result; the slot is marked before the cell is
		// read.
		m_val.m_eType = 1;
		m_calcToken = m_calcToken.m_next;
		if (cell != null)
		{
			if (!cell.isNumber() && !cell.isEmpty() && !cell.isLogical())
			{
				if (cell.isText())
				{
					if (m_sheet.m_bLotusEvaluation)
						return NumericValue.m_zero;
					StackValue next = m_val.m_next;
					next.copy(cell);
					if (next.checkNumber(this))
						return next;
					m_val.copy(next);
					return null;
				}
				m_val.setError(cell.isError() ? cell.getError() : (short) 3);
				return null;
			}
			return cell;
		}
		return m_empty;
	}

	/**
	 * Relative-only form of getRefNumAndInc.
	 */
	public NumericValue getRefNumAndIncRel(int row, int col) throws InterruptedException
	{
		Cell cell = m_sheet.getCell((row + m_iRelativeRowOffset) & 0xfffff, (col + m_iRelativeColOffset) & 0x3fff);
		if (m_bLookAheadWhenCalcing && !checkForwardRef(cell, true))
			return null;
		m_val = m_val.m_next;
		m_val.m_eType = 1;
		m_calcToken = m_calcToken.m_next;
		if (cell != null)
		{
			if (!cell.isNumber() && !cell.isEmpty() && !cell.isLogical())
			{
				if (cell.isText())
				{
					if (m_sheet.m_bLotusEvaluation)
						return NumericValue.m_zero;
					StackValue next = m_val.m_next;
					next.copy(cell);
					if (next.checkNumber(this))
						return next;
					m_val.copy(next);
					return null;
				}
				m_val.setError(cell.isError() ? cell.getError() : (short) 3);
				return null;
			}
			return cell;
		}
		return m_empty;
	}

	public final int getRelativeRowOffset()
	{
		return m_iRelativeRowOffset;
	}

	public final Worksheet getSheet()
	{
		return m_sheet;
	}

	/**
	 * Converts the top slot to text in place, or returns null when it cannot be text.
	 */
	public final StackValue getText()
	{
		StackValue val = m_val;
		return !val.isText() && !val.checkText(this) ? null : val;
	}

	public final void gt()
	{
		if (checkOperands())
			m_val.setValue(m_val.compare(m_val.m_next, this) > 0);
	}

	public final void incVal()
	{
		m_val = m_val.m_next;
	}

	// Intersection of the two references on top of the stack.
	public final void iSect()
	{
		StackValue second = m_val;
		StackValue first = m_val = second.m_prev;
		// The second getArea runs only when the first succeeded.
		boolean bothAreas = first.getArea(rangeScratch) && second.getArea(rangeScratch2);
		Worksheet sheet;
		if (bothAreas && (sheet = first.m_sheet) == second.m_sheet && rangeScratch.intersect(rangeScratch2))
		{
			if (rangeScratch.getRow1() == rangeScratch.getRow2() && rangeScratch.getCol1() == rangeScratch.getCol2())
				first.setCell(sheet, rangeScratch.getRow1(), rangeScratch.getCol1());
			else
				first.setRange(sheet, rangeScratch);
		}
		else
		{
			// propagateError checks the first then the second operand and copies the first error
			// found; failing that, error 1 marks two areas that do not overlap or sit on different
			// sheets, and error 3 a non-area operand.
			propagateError(2);
			if (!first.isError())
				first.setError(bothAreas ? 1 : 3);
		}
	}

	public final void le()
	{
		if (checkOperands())
			m_val.setValue(m_val.compare(m_val.m_next, this) <= 0);
	}

	public final void ln()
	{
		StackValue number = getNumber();
		if (number != null)
			number.m_nNumber = Math.log(number.m_nNumber);
	}

	public final void lt()
	{
		if (checkOperands())
			m_val.setValue(m_val.compare(m_val.m_next, this) < 0);
	}

	/**
	 * Pushes an empty slot for an omitted argument, keeping later arguments at their expected
	 * positions.
	 */
	public final void missArg()
	{
		m_val = m_val.m_next;
		m_val.setEmpty();
	}

	public final void mul()
	{
		StackValue first = get2Nums();
		if (first != null)
			first.m_nNumber *= first.m_next.m_nNumber;
	}

	public final void ne()
	{
		if (checkOperands())
			m_val.setValue(m_val.compare(m_val.m_next, this) != 0);
	}

	public final void percent()
	{
		StackValue number = getNumber();
		if (number != null)
			number.m_nNumber /= 100.0;
	}

	/**
	 * get2Nums leaves the base in the result slot and the exponent in the slot above it.
	 */
	public final void power()
	{
		StackValue first = get2Nums();
		if (first != null)
		{
			try
			{
				double base = first.m_nNumber;
				double exponent = first.m_next.m_nNumber;
				// Zero to the power zero is error 6 rather than the 1 that Math.pow returns.
				if (base == 0.0 && exponent == 0.0)
					first.setError((short) 6);
				else if (base < 0.0 && exponent < 1.0 && exponent > 0.0)
				{
					// a negative base only has a real root when 1/exponent is an odd integer
					double root = 1.0 / exponent;
					int rootInt = (int) root;
					// The root counts as an integer when it lies within a relative tolerance of
					// its truncated value.
					if (Math.abs(root - rootInt) < 1e-15 * rootInt && (rootInt & 1) == 1)
						first.m_nNumber = -Math.pow(-base, exponent);
					else
						first.setError((short) 6);
				}
				else
				{
					// Other cases go straight to Math.pow, and a NaN result, such as a negative
					// base with exponent 1.5, becomes error 6.
					first.m_nNumber = Math.pow(base, exponent);
					if (Double.isNaN(first.m_nNumber))
						first.setError((short) 6);
				}
			}
			catch (ArithmeticException e)
			{
				first.setError((short) 6);
			}
		}
	}

	/**
	 * The 3d range is pushed first, and with lookahead every sheet from sheet1 to sheet2 is
	 * checked for cells that must be calculated first.
	 */
	void pushArea3d(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws InterruptedException
	{
		m_val = m_val.m_next;
		m_val.setRange3d(book, sheet1, row1, col1, sheet2, row2, col2);
		if (m_bLookAheadWhenCalcing)
			checkArea3d(book, sheet1, row1, col1, sheet2, row2, col2);
	}

	void checkArea3d(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws InterruptedException
	{
		for (int sheetIdx = sheet1; sheetIdx <= sheet2; sheetIdx++)
		{
			// A scan that stops has already pushed a LookAheadInfo with sheetFrom and sheetTo at
			// 0; they are overwritten with the current and last sheet so popRecalc carries on
			// through the remaining sheets.
			if (!recalcDirtyCells(book.getSheetImpl(sheetIdx), row1, col1, row1, col1, row2, col2, false))
			{
				// remember the remaining sheets, the scan resumes when the recalc is done
				lookAheadStack.sheetFrom = sheetIdx;
				lookAheadStack.sheetTo = sheet2;
				return;
			}
		}
	}

	/**
	 * The range is pushed before the scan; if the scan diverts to a dependency, popRecalc finishes
	 * the scan from the saved position.
	 */
	void pushArea(int row1, int col1, int row2, int col2) throws InterruptedException
	{
		m_val = m_val.m_next;
		m_val.setRange(m_sheet, row1, col1, row2, col2);
		if (m_bLookAheadWhenCalcing)
			recalcDirtyCells(m_sheet, row1, col1, row1, col1, row2, col2, false);
	}

	/**
	 * Scans only and pushes nothing.
	 */
	void checkArea(int row1, int col1, int row2, int col2) throws InterruptedException
	{
		recalcDirtyCells(m_sheet, row1, col1, row1, col1, row2, col2, false);
	}

	void pushArea(Worksheet sheet, int row1, int col1, int row2, int col2) throws InterruptedException
	{
		m_val = m_val.m_next;
		m_val.setRange(sheet, row1, col1, row2, col2);
		if (m_bLookAheadWhenCalcing)
			recalcDirtyCells(sheet, row1, col1, row1, col1, row2, col2, false);
	}

	void checkArea(Worksheet sheet, int row1, int col1, int row2, int col2) throws InterruptedException
	{
		recalcDirtyCells(sheet, row1, col1, row1, col1, row2, col2, false);
	}

	// Scans the range from (row, col) on. Returns false when a cell of the range
	// has to be calculated first; the scan position is saved in the pushed LookAheadInfo.
	boolean recalcDirtyCells(Worksheet sheet, int row, int col, int firstRow, int firstCol, int lastRow, int lastCol, boolean clipped) throws InterruptedException
	{
		int rowLim = lastRow;
		// Rows beyond the sheet's row count and columns beyond a row's column count are cut off,
		// and that marks the scan as clipped like a missing row or cell.
		if (rowLim >= sheet.getRowCount())
		{
			rowLim = sheet.getRowCount() - 1;
			clipped = true;
		}
		for (; row <= rowLim; row++)
		{
			Row curRow = sheet.m_rows.get(row);
			if (curRow != null)
			{
				int colLim = lastCol;
				Cell[] rowValues = curRow.m_cells;
				if (colLim >= curRow.getColCount())
				{
					colLim = curRow.getColCount() - 1;
					clipped = true;
				}
				for (; col <= colLim; col++)
				{
					Cell cell = rowValues[col];
					if (cell != null)
					{
						// Any cell not yet checked in this pass and not busy is cast to
						// FormulaCell, so such a cell must be a formula cell.
						if (cell.getLastChangeCountChecked() < m_iCalcChangeCount)
						{
							if (!cell.isBusy())
							{
								FormulaCell formulaCell = (FormulaCell) cell;
								// Only cells in the current list or a later one are pulled
								// forward; cells in an earlier list are marked checked and scanned
								// past.
								if (formulaCell.getFormulaCellList() >= m_eCurFormulaCellList)
								{
									pushRecalc(formulaCell, true);
									// The saved position is the dependency itself, so the resumed
									// scan checks it again and then reads its new change count.
									lookAheadStack.sheet = sheet;
									lookAheadStack.row1 = row;
									lookAheadStack.col1 = col;
									lookAheadStack.row2 = firstRow;
									lookAheadStack.col2 = firstCol;
									lookAheadStack.rowEnd = lastRow;
									lookAheadStack.colEnd = lastCol;
									lookAheadStack.clipped = clipped;
									lookAheadStack.sheetFrom = 0;
									lookAheadStack.sheetTo = 0;
									return false;
								}
							}
							else
							{
								// A busy cell is one still being calculated further down the
								// chain, so reaching it means a circular reference; the change
								// count is raised to the pass count.
								m_iMaxChangeCount = m_iCalcChangeCount;
								m_bCircular = true;
							}
							cell.setLastChangeCountChecked(m_iCalcChangeCount);
						}
						else if (!cell.isBusyOrCircular())
						{
							// A cell already checked in this pass passes on its change count when
							// it is larger.
							if (cell.getLastChangeCount() > m_iMaxChangeCount)
								m_iMaxChangeCount = cell.getLastChangeCount();
						}
						else
						{
							m_iMaxChangeCount = m_iCalcChangeCount;
							m_bCircular = true;
						}
					}
					else
						clipped = true;
				}
				col = firstCol;
			}
			else
				clipped = true;
		}
		// Positions with no cell count as changed as of the book's cleared-cells change count,
		// since a cleared cell leaves no cell behind.
		if (clipped && m_relatedBooks.m_iCellsClearedChangeCount > m_iMaxChangeCount)
			m_iMaxChangeCount = m_relatedBooks.m_iCellsClearedChangeCount;
		return true;
	}

	// Returns false when the referenced cell has to be calculated first.
	public boolean checkForwardRef(Cell cell, boolean getRef) throws InterruptedException
	{
		if (cell != null)
		{
			if (cell.getLastChangeCountChecked() < m_iCalcChangeCount)
			{
				if (!cell.isBusy())
				{
					FormulaCell formulaCell = (FormulaCell) cell;
					if (formulaCell.getFormulaCellList() >= m_eCurFormulaCellList)
					{
						// getRef becomes recalcFlag, which tells popRecalc whether to drop the
						// dependency's calculated result (a reference was wanted) or keep or push
						// a value.
						pushRecalc(formulaCell, getRef);
						return false;
					}
				}
				else
				{
					m_iMaxChangeCount = m_iCalcChangeCount;
					m_bCircular = true;
				}
				cell.setLastChangeCountChecked(m_iCalcChangeCount);
			}
			else if (!cell.isBusyOrCircular())
			{
				if (cell.getLastChangeCount() > m_iMaxChangeCount)
					m_iMaxChangeCount = cell.getLastChangeCount();
			}
			else
			{
				m_iMaxChangeCount = m_iCalcChangeCount;
				m_bCircular = true;
			}
		}
		else if (m_relatedBooks.m_iCellsClearedChangeCount > m_iMaxChangeCount)
			m_iMaxChangeCount = m_relatedBooks.m_iCellsClearedChangeCount;
		return true;
	}

	/**
	 * Relative coordinates are offset and masked into 20 bits of row and 14 of column, so with
	 * offset 0 a relative row of -1 wraps to 1048575.
	 */
	public void pushRef(int row, boolean relRow, int col, boolean relCol) throws InterruptedException
	{
		pushRef(m_sheet, relRow ? (row + m_iRelativeRowOffset) & 0xfffff : row, relCol ? (col + m_iRelativeColOffset) & 0x3fff : col);
	}

	public void pushRef(Worksheet sheet, int row, int col) throws InterruptedException
	{
		// The reference is pushed before the check; if the check diverts, popRecalc drops the
		// dependency's result and leaves this reference on top.
		getPreIncVal().setCell(sheet, row, col);
		if (m_bLookAheadWhenCalcing)
			checkForwardRef(sheet.getCell(row, col), true);
	}

	public void pushRefV(Worksheet sheet, int row, int col) throws InterruptedException
	{
		Cell cell = sheet.getCell(row, col);
		// The check comes first here, so when it diverts nothing is pushed and the value is read
		// only after the dependency is done.
		if (!m_bLookAheadWhenCalcing || checkForwardRef(cell, false))
		{
			m_val = m_val.m_next;
			if (cell != null)
			{
				// For every type but 2 only the number field is copied; type 2 needs the full
				// copy.
				if ((m_val.m_eType = cell.m_eType) != 2)
					m_val.m_nNumber = cell.m_nNumber;
				else
					m_val.copy(cell);
			}
			else
				m_val.setEmpty();
		}
	}

	/**
	 * Check-only forms of pushRef, used to bring a referenced cell up to date without pushing it.
	 */
	public void checkRef(int row, boolean relRow, int col, boolean relCol) throws InterruptedException
	{
		checkForwardRef(m_sheet.getCell(relRow ? (row + m_iRelativeRowOffset) & 0xfffff : row,
				relCol ? (col + m_iRelativeColOffset) & 0x3fff : col), true);
	}

	public void checkRef(Worksheet sheet, int row, int col) throws InterruptedException
	{
		checkForwardRef(sheet.getCell(row, col), true);
	}

	public void pushRefV(int row, boolean relRow, int col, boolean relCol) throws InterruptedException
	{
		pushRefV(m_sheet, relRow ? (row + m_iRelativeRowOffset) & 0xfffff : row, relCol ? (col + m_iRelativeColOffset) & 0x3fff : col);
	}

	public void pushRefVRel(int row, int col) throws InterruptedException
	{
		pushRefV(m_sheet, (row + m_iRelativeRowOffset) & 0xfffff, (col + m_iRelativeColOffset) & 0x3fff);
	}

	// Park-Miller minimal standard generator, computed with Schrage's method.
	public final void rand()
	{
		// Schrage's split 2147483647 = 16807 * 127773 + 2836 keeps both products within int range;
		// starting from seed 1, hi is 0 and the next seed is 16807.
		int hi = randomSeed / 127773;
		randomSeed = 16807 * (randomSeed - hi * 127773) - hi * 2836;
		// Adding Integer.MAX_VALUE brings a negative result back into the positive range, as the
		// method needs.
		if (randomSeed < 0)
			randomSeed += Integer.MAX_VALUE;
		m_val = m_val.m_next;
		// Multiplying by about 1/2147483647 scales the seed into (0, 1), so seed 16807 gives about
		// 7.83e-6.
		m_val.setValue(4.656612875245797e-10 * randomSeed);
	}

	// Range spanning the two references on top of the stack.
	public final void range() throws InterruptedException
	{
		StackValue second = m_val;
		StackValue first = m_val = second.m_prev;
		if (first.getArea(rangeScratch) && second.getArea(rangeScratch2) && first.m_sheet == second.m_sheet)
		{
			rangeScratch.union(rangeScratch, rangeScratch2);
			first.setRange(first.m_sheet, rangeScratch);
			if (m_bLookAheadWhenCalcing)
				recalcDirtyCells(first.m_sheet, rangeScratch.getRow1(), rangeScratch.getCol1(), rangeScratch.getRow1(),
						rangeScratch.getCol1(), rangeScratch.getRow2(), rangeScratch.getCol2(), false);
		}
		else
		{
			// Errors are handled as in iSect, but every failure that is not an operand error is
			// error 3.
			propagateError(2);
			if (!first.isError())
				first.setError((short) 3);
		}
	}

	/**
	 * Zero stays zero; any other number becomes -1 or 1.
	 */
	public final void sign()
	{
		StackValue number = getNumber();
		if (number != null && number.m_nNumber != 0.0)
			number.m_nNumber = number.m_nNumber <= 0.0 ? -1.0 : 1.0;
	}

	public final void sqrt()
	{
		StackValue number = getNumber();
		if (number != null)
		{
			double value = number.m_nNumber;
			// Positive zero replaces a zero input, so -0.0 comes out as 0.0; negative input gives
			// error 6.
			if (value > 0.0)
				number.m_nNumber = Math.sqrt(value);
			else if (value == 0.0)
				number.m_nNumber = 0.0;
			else
				number.setError((short) 6);
		}
	}

	public final void sub()
	{
		StackValue first = get2Nums();
		if (first != null)
			first.m_nNumber -= first.m_next.m_nNumber;
	}

	public final void uMinus()
	{
		StackValue number = getNumber();
		if (number != null)
			number.m_nNumber = -number.m_nNumber;
	}

	/**
	 * Only the second operand must describe a region; its areas are added to the first operand,
	 * which becomes the result.
	 */
	public final void union()
	{
		StackValue second = m_val;
		StackValue first = m_val = second.m_prev;
		if (second.getRegion(rectScratch2))
			first.addRanges(rectScratch2);
		else
		{
			propagateError(2);
			if (!first.isError())
				first.setError((short) 3);
		}
	}

	// Current date and time as a number, computed once per calculation pass.
	double getNowNumber()
	{
		// Cached in RelatedBooks by change count, so every NOW-style read in one pass sees the
		// same instant.
		RelatedBooks books = m_relatedBooks;
		if (books.nowChangeCount != m_iCalcChangeCount)
		{
			books.dateTimeValue.getDateTime(m_calcEngine.m_group);
			books.dateTimeValue.dateTimeToNumber();
			books.nowNumber = books.dateTimeValue.m_nNumber;
			books.nowChangeCount = m_iCalcChangeCount;
		}
		return books.nowNumber;
	}

	// Current date as a number, computed once per calculation pass.
	double getTodayNumber()
	{
		RelatedBooks books = m_relatedBooks;
		if (books.todayChangeCount != m_iCalcChangeCount)
		{
			// Refreshes or reuses the shared dateTimeValue filled for the now number, then reads
			// its date as a number.
			getNowNumber();
			books.dateTimeValue.dateToNumber();
			books.todayNumber = books.dateTimeValue.m_nNumber;
			books.todayChangeCount = m_iCalcChangeCount;
		}
		return books.todayNumber;
	}

	/**
	 * Keeps at least 50 free slots above the top before a calculation uses them, as tokens push
	 * without bounds checks.
	 */
	final void ensureStack()
	{
		if (m_val.m_nVal + 50 > m_iStackSize)
			growStack();
	}

	void growStack()
	{
		// Grows by half, or to top plus 50 if that is larger: with 100 slots and the top at index
		// 70, 120 exceeds 100 and the new size is 150.
		int newSize = m_iStackSize + m_iStackSize / 2;
		if (m_val.m_nVal + 50 > newSize)
			newSize = m_val.m_nVal + 50;
		StackValue[] vals = new StackValue[newSize];
		System.arraycopy(m_vals, 0, vals, 0, m_iStackSize);
		StackValue prev = vals[m_iStackSize - 1];
		for (int i = m_iStackSize; i < newSize; i++)
		{
			StackValue sv = vals[i] = new StackValue(this, m_calcEngine.m_group);
			sv.m_nVal = i;
			// The first new slot gets the old last slot as m_prev; the old last slot's m_next is
			// set after the loop, and later new slots are linked to each other inside it.
			if (i > m_iStackSize)
				prev.m_next = sv;
			sv.m_prev = prev;
			prev = sv;
		}
		vals[m_iStackSize - 1].m_next = vals[m_iStackSize];
		// Only m_vals grows; m_saveVals keeps its size.
		m_vals = vals;
		m_iStackSize = newSize;
	}

    /**
     * Builds the chain empty slot (index -1) to m_vals[0..99] and a separate chain of 100 save
     * slots with its own unstored head.
     */
    FormulaEvaluator(CalcEngine calcEngine)
    {
		this.m_calcEngine = calcEngine;
		this.localeInfo = m_calcEngine.m_group.getBasicLocaleInfo();
    	  
        emptyStackValue = new StackValue(this,m_calcEngine.m_group);
        m_val = emptyStackValue;
        
        StackValue prev = emptyStackValue;
        
        emptyStackValue.m_nVal = -1;
        
        
        int stackSize = 100; 
        StackValue[] vals = new StackValue[stackSize];
        
        for(int i = 0; i < stackSize; i ++ )
		{
			StackValue sv = new StackValue(this,m_calcEngine.m_group);
			prev.m_next = sv;
			vals[i] = sv;
			sv.m_nVal = i;
			sv.m_prev = prev;
			prev = sv;
		}
        
        
        StackValue last	= new StackValue(this,m_calcEngine.m_group);
		StackValue[] saveVals = new StackValue[stackSize];
		
		for(int i = 0; i < stackSize; i ++ )
		{
			StackValue sv = new StackValue(this,m_calcEngine.m_group);
			last.m_next = sv;
			saveVals[i] = sv;
			sv.m_nVal = i;
		    sv.m_prev = last;
		    last = sv;
		}
	    
		m_vals = vals;
		m_iStackSize = m_vals.length;
		m_saveVals = saveVals;
       
		scratchRange0 = new core.RangeRef3d();
		scratchRange1 = new core.RangeRef3d();
		scratchRange2 = new core.RangeRef3d();
		scratchRange3 = new core.RangeRef3d();
		scratchRange4 = new core.RangeRef3d();
		scratchRange5 = new core.RangeRef3d();
		scratchRange6 = new core.RangeRef3d();
		
		this.scratchArray1 	= new ValueArray();
		this.scratchArray2 	= new ValueArray();
		this.scratchArray3 	= new ValueArray();
		this.scratchArray4 	= new ValueArray();
		this.scratchArray5 	= new ValueArray();
		
		refBuffer = new ReferenceBuffer(m_calcEngine.m_group);
		resultBuffer = new ResultBuffer();
		flagBuffer = new FlagBuffer();
		extraState = new ExtraCalcState(m_calcEngine.m_group);
		valueSetBuffer = new ValueFormat();
		arrayStats = new JustifiedRun();
		
		rangeScratch = new CellRange();
		rangeScratch2 = new CellRange();
		rectScratch2 = new CellRect();
		rectScratch = new CellRect();
		scratchArray6 = new ValueArray();
		// The OR with 1 keeps the seed nonzero, since a zero seed would stay zero in rand.
		randomSeed = Math.abs((int)System.currentTimeMillis()) | 0x1;
		// This call advances the seed once and also pushes its number into slot 0; calcAllCells
		// and evaluateCell reset m_val to the empty slot before use.
		this.rand();
    }

	@Override
    public core.CellCopyable newInstance(core.CloneContext context)
	{
		// Copying an evaluator is refused; both copy entry points throw.
		throw new UnsupportedOperationException();
	}

	@Override
    public void copy(core.CellState sourceValue, core.CloneContext context)
	{
    	throw new UnsupportedOperationException();
	}

	/**
	 * Drops the references to book, sheet, cells, tokens and related books and clears the result
	 * buffer; the value stack and pooled info objects are kept.
	 */
	void resetState()
	{
		m_book = null;
		m_sheet = null;
		m_nextCell = null;
		m_calcCell = null;
		m_lookToken = null;
		m_calcToken = null;
		m_relatedBooks = null;
		resultBuffer.clear();
	}

	/**
	 * Start calculating a formula cell that the current calculation depends on.
	 * Saves the state of the current calculation and sets up the interpreter
	 * to calculate the requested cell.
	 */
	final void pushRecalc(FormulaCell cellToCalc, boolean bGetRef) throws InterruptedException
	{
		// Info objects come from the free list popRecalc fills, so deep dependency chains reuse
		// them.
		LookAheadInfo info = this.freeLookAheadInfos;
		if (info != null)
			this.freeLookAheadInfos = info.nextInfo;
		else
			info = new LookAheadInfo();

		info.calcCell = m_calcCell;
		info.rowOffset = m_iRelativeRowOffset;
		info.colOffset = m_iRelativeColOffset;
		info.changeCount = m_iMaxChangeCount;
		info.circular = m_bCircular;
		info.cellRef = cellToCalc;
		// The waiting calculation's pending defined names move into the info, so the dependency
		// starts with none and runCalc's empty-name-stack test applies to its own names only;
		// popRecalc puts them back.
		info.definedName = this.definedNameStack;
		this.definedNameStack = null;
		info.calcToken = m_calcToken;
		info.lookToken = m_lookToken;
		info.looking = m_bLooking;
		info.lookAheadWhenCalc = m_bLookAheadWhenCalcing;
		info.recalcFlag = bGetRef;
		info.nextInfo = this.lookAheadStack;
		this.lookAheadStack = info;

		// initCalcCell only sets the mode and tokens; runCalc's loop runs them.
		m_calcCell = cellToCalc;
		initCalcCell();
		ensureStack();
	}

	void calcAllCells() throws InterruptedException
	{
		// Start from the empty slot so the first push lands in m_vals[0].
		m_val = emptyStackValue;
		m_bDefaultLookAheadWhenCalcing = true;
		while (m_nextCell != null)
		{

			if (m_bAllowInterrupts)
				m_calcEngine.m_group.checkForInterrupt();

			FormulaCell cellToCalc = m_nextCell;
			
			// Debug.
			if (cellToCalc.m_iRow == 6 && cellToCalc.m_iCol == 192) {
				int i =0;i++;
			}

			m_calcCell = cellToCalc;
			m_nextCell = cellToCalc.m_next;
			// Cells already checked in this pass, such as ones pulled forward as dependencies, are
			// skipped.
			if (cellToCalc.getLastChangeCountChecked() < m_iCalcChangeCount)
			{
				cellToCalc.setBusy();
				m_bCircular = cellToCalc.isCircular();
				m_iMaxChangeCount = cellToCalc.getLastChangeCount();
				m_iRelativeRowOffset = cellToCalc.getOriginRow();
				m_iRelativeColOffset = cellToCalc.getOriginCol();
				m_sheet = cellToCalc.m_sheet;
				m_book = m_sheet.m_book;

				Formula formula = cellToCalc.m_formula;

				// With none of the bits in 0x6001 set, the cell is only checked unless its change
				// count is 65535, which forces a calculation.
				if ((formula.m_iFlags & 0x6001) == 0)
				{
					if (m_iMaxChangeCount != 65535)
					{
						// checking mode: find out whether a referenced value has changed
						m_bLooking = true;
						m_lookToken = formula.m_firstToken;
						// The first look runs here, and runCalc keeps looking until m_lookToken is
						// null.
						m_lookToken.look(this);
					}
					else
					{
						// Force it to be recalculated.
						cellToCalc.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
						m_bLookAheadWhenCalcing = true;
						// calculating mode
						m_calcToken = formula.m_firstToken;
						m_calcToken.evaluate(this);
					}
				}
				else
				{
					if (m_iMaxChangeCount == 65535)
					{
						// Force it to be recalculated.
						cellToCalc.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
					}
					// With flag bit 1, the change count is raised to the pass count, so the cell
					// counts as changed in every pass.
					if ((formula.m_iFlags & 1) != 0)
						m_iMaxChangeCount = m_iCalcChangeCount;

					// calculating mode
					m_bLookAheadWhenCalcing = true;
					m_calcToken = formula.m_firstToken;
					m_calcToken.evaluate(this);
				}
				// Finishes the tokens, runs any dependencies and stores the result before the next
				// cell.
				runCalc();
			}
		}
	}

	/**
	 * Evaluate a single cell without the next action logic.
	 * 
	 * @param cell -
	 *            the cell to calculate
	 */
	void evaluateCell(FormulaCell cell)
	{
		m_val = emptyStackValue;
		m_bLookAheadWhenCalcing = false;
		m_bDefaultLookAheadWhenCalcing = false;
		m_bCircular = false;
		m_bAllowInterrupts = false;
		m_nextCell = null;
		m_calcCell = cell;
		cell.setBusy();
		m_iRelativeRowOffset = cell.getOriginRow();
		m_iRelativeColOffset = cell.getOriginCol();
		m_sheet = cell.m_sheet;
		m_book = m_sheet.m_book;

		try
		{
			m_calcToken = cell.m_formula.m_firstToken;
			m_calcToken.evaluate(this);
			runCalc();
		}
		catch (InterruptedException e)
		{
		}
		// Change count 65535 with checked count 0 makes the next pass treat the cell as unchecked
		// and force it to be recalculated.
		cell.setLastChangeCount(65535);
		cell.setLastChangeCountChecked(0);
	}

	/**
	 * Sets up the interpreter state for calculating m_calcCell.
	 * 
	 * @throws InterruptedException
	 */
	final void initCalcCell() throws InterruptedException
	{
		m_calcCell.setBusy();
		m_bCircular = m_calcCell.isCircular();
		m_iMaxChangeCount = m_calcCell.getLastChangeCount();
		m_iRelativeRowOffset = m_calcCell.getOriginRow();
		m_iRelativeColOffset = m_calcCell.getOriginCol();
		m_sheet = m_calcCell.m_sheet;
		m_book = m_sheet.m_book;
		Formula formula = m_calcCell.m_formula;

		if ((formula.m_iFlags & 0x6001) == 0)
		{
			if (m_iMaxChangeCount != 65535)
			{
				m_lookToken = formula.m_firstToken;
				m_calcToken = null;
				m_bLooking = true;
			}
			else
			{
				// Force it to be recalculated.
				m_calcCell.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
				m_calcToken = formula.m_firstToken;
				m_lookToken = null;
				m_bLooking = false;
				m_bLookAheadWhenCalcing = true;
			}
		}
		else
		{
			if (m_iMaxChangeCount == 65535)
			{
				// Force it to be recalculated.
				m_calcCell.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
			}
			if ((formula.m_iFlags & 1) != 0)
				m_iMaxChangeCount = m_iCalcChangeCount;

			m_calcToken = formula.m_firstToken;
			m_lookToken = null;
			m_bLooking = false;
			m_bLookAheadWhenCalcing = true;
		}
	}

	final void pushDefinedName(DefinedName definedName, Worksheet sheet, boolean bRef)
	{
		// A name checked in this pass reuses its stored value: it is pushed unless looking, and
		// its change count can raise the maximum.
		if (definedName.getLastChangeCountChecked() >= m_iCalcChangeCount)
		{
			if (!m_bLooking)
			{
				m_val = m_val.m_next;
				m_val.copy((StackValue) definedName.m_value);
			}
			if (definedName.getLastChangeCount() > m_iMaxChangeCount)
				m_iMaxChangeCount = definedName.getLastChangeCount();

		}
		else
		{
			// Otherwise the caller's tokens, mode, change count and sheet are saved and the name's
			// formula runs on the given sheet; popDefinedName stores the value and restores them.
			DefinedNameInfo info = this.freeDefinedNameInfos;
			if (info != null)
				this.freeDefinedNameInfos = info.nextInfo;
			else
				info = new DefinedNameInfo();
			info.definedName = definedName;
			info.copyValue = bRef;
			info.calcToken = m_calcToken;
			info.lookToken = m_lookToken;
			info.looking = m_bLooking;
			info.lookAhead = m_bLookAheadWhenCalcing;
			info.changeCount = m_iMaxChangeCount;
			info.sheet = m_sheet;

			// The name's own change count starts the maximum, with 65535 forcing and flag bit 1
			// raising it as for cells.
			m_iMaxChangeCount = definedName.getLastChangeCount();
			if (m_iMaxChangeCount == 65535)
			{
				// Force it to be recalculated.
				definedName.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
			}
			Formula formula = definedName.getFormula();
			if ((formula.m_iFlags & 1) != 0)
				m_iMaxChangeCount = m_iCalcChangeCount;

			m_sheet = sheet;
			m_book = sheet.m_book;
			m_calcToken = formula.m_firstToken;
			m_lookToken = null;
			m_bLooking = false;
			m_bLookAheadWhenCalcing = m_bDefaultLookAheadWhenCalcing;
			info.nextInfo = this.definedNameStack;
			this.definedNameStack = info;
			ensureStack();
		}
	}

	// When a calculation is completed move the cell to its cell list and
	// restore the formula evaluator state from the top of the look-ahead stack.
	final void popRecalc() throws InterruptedException
	{
		LookAheadInfo info;

		// If the finished dependency was next in calcAllCells' chain, the chain moves past it so
		// it is not visited again.
		if (m_calcCell == m_nextCell)
			m_nextCell = m_calcCell.m_next;
		// The finished cell moves to list 1 when its change count is below 2 and to list 2
		// otherwise; in the waiting cell's list it is inserted with the waiting cell as position,
		// otherwise appended.
		m_relatedBooks.formulaCellLists[m_calcCell.getFormulaCellList()].removeCell(m_calcCell);
		byte idx = (byte) (m_iMaxChangeCount < 2 ? 1 : 2);
		if(idx == lookAheadStack.calcCell.getFormulaCellList())
		{
			m_relatedBooks.formulaCellLists[idx].insertCell(lookAheadStack.calcCell,m_calcCell);
		}
		else
		{
			m_relatedBooks.formulaCellLists[idx].addCell(m_calcCell);
		}

		info = this.lookAheadStack;
		this.lookAheadStack = info.nextInfo;

		// Restores the waiting calculation's tokens and pending defined names; m_bLooking still
		// holds the dependency's mode for the stack handling that follows.
		m_calcToken = info.calcToken;
		m_lookToken = info.lookToken;
		definedNameStack = info.definedName;
		m_calcCell = info.calcCell;
		if (info.circular)
			m_bCircular = true;

		// When a reference was pushed, a calculated result the dependency left on top is dropped;
		// a dependency that ended by looking left nothing.
		if (info.recalcFlag)
		{
			if (!m_bLooking)
			{
				m_val = m_val.m_prev;
			}
		}
		else if (m_bLooking)
		{
			// When a value was wanted and the dependency ended by looking, no value was left, so
			// the cell's stored value is pushed; a calculated result stays on top as the value.
			StackValue result = (m_val = m_val.m_next);
			Cell todoCell = info.cellRef;
			if((result.m_eType =todoCell.m_eType)!=2)
			{
				result.m_nNumber = todoCell.m_nNumber;
			}
			else
			{
				result.copy(todoCell);
			}
		}

		m_bLooking = info.looking;
		m_bLookAheadWhenCalcing = info.lookAheadWhenCalc;
		// The dependency's count is kept when larger, so a recalculated dependency makes the
		// waiting cell see a change.
		if (info.changeCount > m_iMaxChangeCount)
			m_iMaxChangeCount = info.changeCount;

		m_iRelativeRowOffset = info.rowOffset;
		m_iRelativeColOffset = info.colOffset;
		m_sheet = m_calcCell.m_sheet;
		m_book = m_sheet.m_book;

		if (info.sheet != null)
		{
			// resume the interrupted range scan
			while (recalcDirtyCells(info.sheet, info.row1, info.col1, info.row2, info.col2, info.rowEnd, info.colEnd, info.clipped)
					&& ++info.sheetFrom <= info.sheetTo)
			{
				info.sheet = info.sheet.m_book.getSheetImpl(info.sheetFrom);
				info.row1 = info.row2;
				info.col1 = info.col2;
				info.clipped = false;
			}
			// If the scan paused again with sheets left, the new top info takes over the remaining
			// sheet span.
			if (info.sheetFrom <= info.sheetTo)
			{
				lookAheadStack.sheetFrom = info.sheetFrom;
				lookAheadStack.sheetTo = info.sheetTo;
			}
			// Cleared so that a later reuse of this info from the free list does not resume a
			// stale scan.
			info.sheet = null;
		}
		info.nextInfo = freeLookAheadInfos;
		// Queue up the info object for later use.
		freeLookAheadInfos = info;
	}

	/**
	 * Pushes an error slot with the given code.
	 */
	public void evaluate(short value) {
		
		getPreIncVal().setError(value);
	}
	
	/**
	 * Evaluate a formula in the context of the given sheet and position.
	 * @param formula - formula to calculate
	 */
	public void evaluate(Formula formula, Worksheet sheet, int row, int col) throws InterruptedException
	{
		// The caller's position, lookahead settings and token are saved and restored; the result
		// stays on top of the stack for the caller.
		ensureStack();
		Workbook book = m_book;
		Worksheet formulaSheet = m_sheet;
		int row2 = m_iRelativeRowOffset;
		int col2 = m_iRelativeColOffset;
		boolean lookIndexes = m_bLookAheadWhenCalcing;
		boolean defaultLookIndexes = m_bDefaultLookAheadWhenCalcing;
		FormulaToken calcToken = m_calcToken;

		m_sheet = sheet;
		m_book = m_sheet.m_book;
		m_iRelativeRowOffset = row;
		m_iRelativeColOffset = col;
		m_bLooking = false;
		m_bDefaultLookAheadWhenCalcing = false;
		m_bLookAheadWhenCalcing = false;
		m_lookToken = null;
		m_calcToken = formula.m_firstToken;

		m_calcToken.evaluate(this);
		while (true)
		{
			if (m_calcToken != null)
			{
				m_calcToken.evaluate(this);
			}
			else
			{
				// When the tokens run out, pending defined names are popped until none are left.
				if (this.definedNameStack == null)
					break;
				popDefinedName();
			}
		}


		m_calcToken = calcToken;
		m_bDefaultLookAheadWhenCalcing = defaultLookIndexes;
		m_bLookAheadWhenCalcing = lookIndexes;
		m_iRelativeRowOffset = row2;
		m_iRelativeColOffset = col2;
		m_sheet = formulaSheet;
		m_book = book;
	}


	/**
	 * Runs the tokens of the current cell and of the cells it depends on,
	 * and stores the results in the cells.
	 * 
	 * @throws InterruptedException
	 */
	void runCalc() throws InterruptedException
	{
		while (true)
		{
			//debug
			if(m_calcCell.m_iRow == 3 && m_calcCell.m_iCol == 1) {
				int i = 0;
				i ++;
			}

			// A token that diverts to a dependency swaps in the dependency's tokens, so this loop
			// runs the dependency without leaving it.
			while (m_calcToken != null)
				m_calcToken.evaluate(this);
			if (m_lookToken != null)
			{
				do
				{
					m_lookToken.look(this);
				} while (m_lookToken != null);
				// looking may switch to calculating mode
				if (m_calcToken != null)
					continue;
			}
			// With pending defined names, the finished tokens belong to a name, so popDefinedName
			// resumes its caller.
			if (definedNameStack == null)
			{
				StackValue val = this.m_val;
				if (!m_bLooking)
				{
					val.checkValue(this);
					// An empty result is stored as zero.
					if (val.isEmpty())
						val.setZero();
					if (val.isNumber())
					{
						if (m_book.m_bPrecisionAsDisplayed)
							m_calcCell.getValueFormat().setPrecisionAsDisplayed(m_calcEngine.m_group, val);
						if (m_bCircular)
						{
							m_calcCell.setCircular();
							if (m_book.m_bIteration)
							{
								// Iteration is requested once per pass when the value moved by
								// more than the book's maximum change with iterations left, for
								// example from 10 to 10.3 with a maximum of 0.001, or when the old
								// value was not a number.
								if (m_relatedBooks.needsIteration == false)
								{
									if (m_calcCell.isNumber())
									{
										double diff = val.m_nNumber - m_calcCell.m_nNumber;
										if (diff < 0.0)
											diff = -diff;
										if (diff > m_book.m_nMaxChange
												&& m_relatedBooks.iterationCount < m_book.m_nMaxIterations)
											m_relatedBooks.needsIteration = true;
									}
									else
										m_relatedBooks.needsIteration = true;
								}
							}
						}
						m_calcCell.m_eType = 1;
						m_calcCell.m_nNumber = val.m_nNumber;
					}
					else
					{
						if (m_bCircular)
							m_calcCell.setCircular();
						m_calcCell.setResult(val);
					}
					notifyRecalc(m_calcCell.getRow(), m_calcCell.getCol());
					// The gathered maximum becomes the cell's change count, which cells reading it
					// compare with their own.
					m_calcCell.setLastChangeCount(m_iMaxChangeCount);
					m_calcCell.setLastChangeCountChecked(m_iCalcChangeCount);
					m_calcCell.resetBusy();
					if (lookAheadStack == null)
					{
						// A top-level cell in list 1 whose change count reached 2 moves to the
						// second list.
						if (m_calcCell.getFormulaCellList() == 1 && m_iMaxChangeCount >= 2)
						{
							m_relatedBooks.firstCellList.removeCell(m_calcCell);
							m_relatedBooks.secondCellList.addCell(m_calcCell);
						}
						break;
					}
					// A dependency is done: the waiting calculation is restored and the loop
					// continues it.
					popRecalc();
				}
				else if (m_iMaxChangeCount > m_calcCell.getLastChangeCount())
				{
					// a referenced value changed: calculate the cell
					m_bLookAheadWhenCalcing = false;
					m_bLooking = false;
					m_calcToken = m_calcCell.m_formula.m_firstToken;
					m_calcToken.evaluate(this);
				}
				else
				{
					// nothing changed, keep the cached value
					if (m_bCircular)
						m_calcCell.setCircular();
					m_calcCell.setLastChangeCountChecked(m_iCalcChangeCount);
					m_calcCell.resetBusy();
					if (lookAheadStack == null)
					{
						m_bLooking = false;
						// Returns without the final reset, since looking pushed no values.
						return;
					}
					popRecalc();
				}
			}
			else
				popDefinedName();
		}
		m_val = emptyStackValue;
	}

	// Tells the book that a cell has been recalculated.
	void notifyRecalc(int row, int col)
	{
		int sheetIdx = m_sheet.getSheetNumber();
		
		int r1 = row, r2 = row, c1 = col, c2 = col;
		m_book.notifyEndRichModified(CellModifyEvent.ModifyAction.RECALC, 
				sheetIdx, r1, c1, r2, c2,-1,-1, -1 , -1, -1);
	}

	/**
	 * Searches only the names pending for the current cell; names saved into a LookAheadInfo by
	 * pushRecalc are not searched.
	 */
	boolean containsDefinedName(DefinedName info)
	{
		for (DefinedNameInfo list = definedNameStack; list != null; list = list.nextInfo)
			if (list.definedName == info)
				return true;
		return false;
	}

	// Stores the calculated value of a defined name and restores the state
	// saved by pushDefinedName.
	void popDefinedName()
	{
		DefinedNameInfo info = this.definedNameStack;
		DefinedName definedName = info.definedName;
		this.definedNameStack = info.nextInfo;
		// The value is stored only when the name has a value holder and no circular reference was
		// met; the char cast keeps the low 16 bits, so 65536 becomes 0.
		if (definedName.m_value != null && !m_bCircular)
		{
			StackValue val = (StackValue) definedName.m_value;
			val.copy(m_val);
			definedName.setLastChangeCount((char) m_iMaxChangeCount);
			definedName.setLastChangeCountChecked(0);
		}
		m_calcToken = info.calcToken;
		m_bLookAheadWhenCalcing = info.lookAhead;
		m_lookToken = info.lookToken;
		m_bLooking = info.looking;
		if (info.changeCount > m_iMaxChangeCount)
			m_iMaxChangeCount = info.changeCount;
		m_sheet = info.sheet;
		m_book = m_sheet.m_book;
		// In calculating mode the result stays on top, checked when copyValue was set; in checking
		// mode one slot is dropped.
		if (!m_bLooking)
		{
			if (info.copyValue)
				m_val.checkValue(this);
		}
		else
			m_val = m_val.m_prev;
		info.nextInfo = freeDefinedNameInfos;
		// Queue up the info object for later use.
		freeDefinedNameInfos = info;
	}

	// Pops the second of two operands; returns false and leaves an error on
	// the first one when either operand is an error.
	boolean checkOperands()
	{
		
		// Both values are checked first; an error in the lower operand wins over one in the top
		// value.
		StackValue first = m_val;
		
		m_val.checkValue(this);
		m_val = m_val.m_prev;
		m_val.checkValue(this);
		if (m_val.isError())
			return false;
		if (first.isError())
		{
			m_val.copy(first);
			return false;
		}
		return true;
	}

	/**
	 * When the second value fails, it is copied into the first slot, so the result slot shows the
	 * failure.
	 */
	boolean checkNumberPairAt(int firstParameter)
	{
		pairFirst = m_vals[firstParameter];
		if (pairFirst.checkNumber(this))
		{
			pairSecond = m_vals[firstParameter + 1];
			if (pairSecond.checkNumber(this))
				return true;
			pairFirst.copy(pairSecond);
		}
		return false;
	}

	/**
	 * On the first failure every argument is passed through spreadErrors, so the first slot ends
	 * with an error.
	 */
	boolean checkNumbersAt(int count, int firstParameter)
	{
		for (int i = 0; i < count; i++)
		{
			if (m_vals[firstParameter + i].checkNumber(this) != true)
			{
				spreadErrors(count, firstParameter);
				return false;
			}
		}
		return true;
	}

	boolean checkTextsAt(int count, int firstParameter)
	{
		for (int i = 0; i < count; i++)
		{
			if (m_vals[firstParameter + i].checkText(this) != true)
			{
				spreadErrors(count, firstParameter);
				return false;
			}
		}
		return true;
	}

	// Copies the first error among the top count values into m_val.
	void propagateError(int count)
	{
		StackValue val = m_val;
		for(;;)
		{
			if (val.isError())
			{
				m_val.setError(val.getError());
				break;
			}
			if (--count <= 0)
				break;
			val = val.m_next;
		}
	}

	/**
	 * The first error among the given number of slots from the top wins; only without one is the
	 * given code set.
	 */
	void setErrorAtArg(int parameterIndex, short value)
	{
		propagateError(parameterIndex);
		if (m_val.isError() != true)
			m_val.setError(value);
	}

	// Walking backwards, gives each parameter the last error met so far.
	void spreadErrors(int count, int firstParameter)
	{
		short lastError = 0;

		while (count-- > 0)
		{
			StackValue val = m_vals[firstParameter + count];
			if (val.isError())
				lastError = val.getError();
			if (lastError != 0)
				val.setError(lastError);
		}
	}

	boolean enumerateRange(RangeAggregator enumerator, Worksheet sheet, int rowFrom, int colFrom, int rowTo, int colTo, int firstParameter, boolean ignoreErrors)
	{
		if (sheet != null)
		{
			// Rows are cut off at the sheet's last row and columns at each row's last cell;
			// missing rows and cells are skipped but mark the range as clipped.
			if (rowTo > sheet.getRow2())
			{
				rowTo = sheet.getRow2();
				rangeClipped = true;
			}
			
			for (int r = rowFrom; r <= rowTo; r++)
			{
				Row curRow = sheet.m_rows.get(r);
				if (curRow != null)
				{
					int colLim = colTo;
					if (colLim > curRow.getCell2())
					{
						colLim = curRow.getCell2();
						rangeClipped = true;
					}
					Cell[] rowValues = curRow.m_cells;
					for (int c = colFrom; c <= colLim; c++)
					{
						Cell cdx = rowValues[c];
						if (cdx != null)
						{
							// An error cell ends the scan with its error in the first argument
							// slot, unless errors are ignored.
							if (cdx.isError() && ignoreErrors != true)
							{
								m_vals[firstParameter].setError(cdx.getError());
								return false;
							}
							enumerator.enumerate(m_calcEngine.m_group, cdx);
						}
						else
							rangeClipped = true;
					}
				}
				else
					rangeClipped = true;
			}
		}
		else
		{
			// A range without a sheet gives error 4 in the first argument slot.
			m_vals[firstParameter].setError((short) 4);
			return false;
		}
		return true;
	}

	// scans through ranges in parameters and passes the *values* found
	// to an enumerator
	void aggregateArgs(RangeAggregator enumerator, int parameterCount, int firstParameterIndex, boolean ignoreErrors)
	{
		// Each argument is handled by kind; any error stops the scan and is spread over all
		// arguments, and otherwise finish writes the result into the first argument slot.
		rangeClipped = false;
		enumerator.init();
		
		for (int p = 0; p < parameterCount; p++)
		{
			StackValue arg = m_vals[firstParameterIndex + p];
			if (arg.isCell())
			{
				Worksheet sheet = arg.m_sheet;
				if (sheet != null)
				{
					Cell cd = sheet.getCell(arg.getRow1(), arg.getCol1());
					if (cd != null)
					{
						if (cd.isError() && ignoreErrors != true)
						{
							arg.setError(cd.getError());
							spreadErrors(parameterCount, firstParameterIndex);
							return;
						}
						enumerator.enumerate(m_calcEngine.m_group, cd);
					}
					else
						rangeClipped = true;
				}
				else
				{
					arg.setError((short) 4);
					spreadErrors(parameterCount, firstParameterIndex);
					return;
				}
			}
			else if (arg.isArea())
			{
				if (!enumerateRange(enumerator, arg.m_sheet, arg.getRow1(), arg.getCol1(), arg.getRow2(), arg.getCol2(), firstParameterIndex, ignoreErrors))
				{
					spreadErrors(parameterCount, firstParameterIndex);
					return;
				}
			}
			else if (arg.isRegion())
			{
				for (int area = 0; area < arg.m_region.getAreaCount(); area++)
				{
					CellRange range = arg.m_region.getArea(area);
					if (!enumerateRange(enumerator, arg.m_region.m_sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), firstParameterIndex, ignoreErrors))
					{
						spreadErrors(parameterCount, firstParameterIndex);
						return;
					}
				}
			}
			else if (arg.isArea3d())
			{
				for (int i = arg.m_nSheet1; i <= arg.m_nSheet2; i++)
				{
					Worksheet sheet = arg.m_book.getSheetImpl(i);
					if (!enumerateRange(enumerator, sheet, arg.m_nRow1, arg.m_nCol1, arg.m_nRow2, arg.m_nCol2, firstParameterIndex, ignoreErrors))
					{
						spreadErrors(parameterCount, firstParameterIndex);
						return;
					}
				}
			}
			else if(arg.isROArray() || arg.isRWArray()) 
			{
				ValueArray vals = arg.isROArray() ? arg.m_roArray: arg.m_rwArray;
				int nRows = vals.getRowCount();
				int nCols = vals.getColCount();
				for (int r = 0; r < nRows; r++)
				{
					NumericValue[] row = vals.getRow(r);
					for (int c = 0; c < nCols; c++)
					{
						NumericValue cvc = row[c];
						if (ignoreErrors != true && cvc.isError())
						{
							arg.copy(cvc);
							spreadErrors(parameterCount, firstParameterIndex);
							return;
						}
						enumerator.enumerate(m_calcEngine.m_group, cvc);
					}
				}
			}
			else
			{
				if (arg.isError() && ignoreErrors != true)
				{
					spreadErrors(parameterCount, firstParameterIndex);
					return;
				}
				// Plain values are handed over with the evaluator as context, while cell values
				// get the calculation group.
				enumerator.enumerate(this, arg);
			}
		}
		enumerator.finish(m_vals[firstParameterIndex]);
	}

	/**
	 * Only numbers are passed on, errors stop the scan, and other cells are skipped except under
	 * Lotus evaluation; unlike enumerateRange, no clipping is recorded.
	 */
	boolean enumerateNumberRange(NumberAggregator enumerator, Worksheet sheet, int rowFrom, int colFrom, int rowTo, int colTo, int firstParameter)
	{
		if (sheet != null)
		{
			if (rowTo > sheet.getRow2())
			{
				rowTo = sheet.getRow2();
			}
			for (int r = rowFrom; r <= rowTo; r++)
			{
				Row curRow = sheet.getRow(r);
				if (curRow != null)
				{
					int colLim = colTo;
					if (colLim > curRow.getCell2())
					{
						colLim = curRow.getCell2();
					}
					for (int c = colFrom; c <= colLim; c++)
					{
						Cell cdx = curRow.getCell(c);
						if (cdx != null)
						{
							if (cdx.isNumber())
								enumerator.enumerate(cdx.m_nNumber);
							else if (cdx.isError())
							{
								m_vals[firstParameter].setError(cdx.getError());
								return false;
							}
							else if (m_sheet.m_bLotusEvaluation && (lotusFlags & 1) == 0)
							{
								if (cdx.isText())
									enumerator.enumerate(0.0);
								else
									enumerator.enumerate((cdx.m_nNumber == 0.0) ? 0.0 : 1.0);
							}
						}
					}
				}
			}
		}
		else
		{
			m_vals[firstParameter].setError((short) 4);
			return false;
		}
		return true;
	}

	// scans through the parameters and passes the numbers found to an enumerator
	void aggregateNumberArgs(NumberAggregator enumerator, int parameterCount, int firstParameterIndex)
	{
		enumerator.init();
		for (int p = 0; p < parameterCount; p++)
		{
			StackValue arg = m_vals[firstParameterIndex + p];
			if (arg.isCell())
			{
				Worksheet sheet = arg.m_sheet;
				if (sheet != null)
				{
					Cell cd = sheet.getCell(arg.getRow1(), arg.getCol1());
					if (cd != null)
					{
						if (cd.isNumber())
						{
							enumerator.enumerate(cd.m_nNumber);
						}
						else
						{
							if (cd.isError())
							{
								arg.setError(cd.getError());
								spreadErrors(parameterCount, firstParameterIndex);
								return;
							}
							if (m_sheet.m_bLotusEvaluation && (lotusFlags & 1) == 0)
							{
								if (cd.isText())
								{
									enumerator.enumerate(0.0);
								}
								else
								{
									enumerator.enumerate((cd.m_nNumber == 0.0) ? 0.0 : 1.0);
								}
							}
						}
					}
				}
				else
				{
					arg.setError((short) 4);
					spreadErrors(parameterCount, firstParameterIndex);
					return;
				}
			}
			else if (arg.isArea())
			{
				if (!enumerateNumberRange(enumerator, arg.m_sheet, arg.getRow1(),
						arg.getCol1(), arg.getRow2(), arg.getCol2(),
						firstParameterIndex)) 
				{
					spreadErrors(parameterCount, firstParameterIndex);
					return;
				}
			}
			else if (arg.isRegion())
			{
				for (int area = 0; area < arg.m_region.getAreaCount(); area++) 
				{
					CellRange range = arg.m_region.getArea(area);
					if (!enumerateNumberRange(enumerator, arg.m_region.m_sheet, range
							.getRow1(), range.getCol1(), range.getRow2(), range
							.getCol2(), firstParameterIndex)) 
					{
						spreadErrors(parameterCount, firstParameterIndex);
						return;
					}
				}
			}
			else if (arg.isNumber())
			{
				enumerator.enumerate(arg.m_nNumber);
			}
			else if (arg.isArea3d())
			{
				for (int i = arg.m_nSheet1; i <= arg.m_nSheet2; i ++) 
				{
					Worksheet sheet = arg.m_book.getSheetImpl(i);
					if (!enumerateNumberRange(enumerator, sheet, arg.m_nRow1, arg.m_nCol1, arg.m_nRow2, arg.m_nCol2, firstParameterIndex))
					{
						spreadErrors(parameterCount, firstParameterIndex);
						return;
					}
				}
			} 
			else if (arg.isROArray() || arg.isRWArray())
			{
				ValueArray vals = arg.isROArray() ? arg.m_roArray : arg.m_rwArray;
				int nRows = vals.getRowCount();
				int nCols = vals.getColCount();
				for (int r = 0; r < nRows; r++)
				{
					NumericValue[] row = vals.getRow(r);
					for (int c = 0; c < nCols; c++)
					{
						NumericValue cvc = row[c];
						if (cvc.isNumber())
							enumerator.enumerate(cvc.m_nNumber);
						else if (cvc.isError())
						{
							arg.setError(cvc.getError());
							spreadErrors(parameterCount, firstParameterIndex);
							return;
						}
					}
				}
			}
			else
			{
				// A plain value must convert to a number, otherwise error 3 is set unless the
				// value already holds an error.
				if (arg.checkNumber(this) != true)
				{
					// don't overwrite an error already in arg
					if (arg.isError() != true)
						arg.setError((short) 3);
					spreadErrors(parameterCount, firstParameterIndex);
					return;
				}
				enumerator.enumerate(arg.m_nNumber);
			}
		}
		enumerator.finish(m_vals[firstParameterIndex]);
	}

	/**
	 * Counted from the top slot, so getArgument(0) is m_val itself, the first argument.
	 */
	public PackageParts.Argument getArgument(int i) {
		return m_vals[m_val.m_nVal + i];
	}

	public int getArgumentCount() {
		return m_iArgumentCount;
	}

	/**
	 * Each setReturnValue form writes over the top slot, which is the first argument.
	 */
	public void setReturnValue(boolean val) {
		m_val.setValue(val);
	}

	public void setReturnValue(double val) {
		m_val.setValue(val);
	}

	public void setReturnValue(short val) {
		m_val.setError(val);
	}

	public void setReturnValue(String val) 
	{
		// A text of exactly the string's length is made in the slot and filled from it.
		int max = val.length();
		m_val.makeEmptyText(max).init(val);
		
	}
	
	public void setReturnValue(StringBuffer val) 
	{
		int max = val.length();
		val.getChars(0, max, m_val.makeEmptyText(max).m_chars, 0);
	}

	// State of a calculation that waits for a referenced formula cell.
	static class LookAheadInfo
	{
		FormulaCell calcCell;       // cell whose calculation was interrupted

		int  rowOffset;             // relative row and col offsets
		int  colOffset;

		int  changeCount;           // maximum change count found so far.
		boolean circular;           // whether a circular reference was hit so far.
		boolean looking;            // checking mode or calculating mode.

		Cell cellRef;               // the cell that is calculated first
		/**
		 * Pending defined names of the waiting calculation, put back by popRecalc.
		 */
		DefinedNameInfo definedName;
		/**
		 * Tokens and lookahead setting of the waiting calculation, restored as they were.
		 */
		FormulaToken calcToken;
		FormulaToken lookToken;
		boolean lookAheadWhenCalc;
		boolean recalcFlag;         // the reference was pushed, not the value

		Worksheet sheet;            // sheet of an interrupted range scan, or null
		int  row1;                  // row and column where the scan stopped
		int  col1;
		int  row2;                  // first row and column of the range
		int  col2;
		int  rowEnd;                // last row and column of the range
		int  colEnd;
		/**
		 * Whether the paused scan had met clipping, so the cleared-cells rule still applies after
		 * it resumes.
		 */
		boolean clipped;
		int sheetFrom;              // current and last sheet of a 3d range
		int sheetTo;

		LookAheadInfo nextInfo;      // next in list
	}

	// State of a calculation that waits for a defined name.
	static class DefinedNameInfo
	{
		DefinedName definedName;
		/**
		 * When set, popDefinedName runs checkValue on the name's result in calculating mode.
		 */
		boolean copyValue;
		boolean lookAhead;
		FormulaToken calcToken;
		FormulaToken lookToken;
		boolean looking;
		int changeCount;
		/**
		 * Sheet restored for the caller once the name's formula has run on its own sheet.
		 */
		Worksheet sheet;
		DefinedNameInfo nextInfo;
	}
}
