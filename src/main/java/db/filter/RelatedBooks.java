package db.filter;

import core.RangeRef3d;

import R.CalcEngine;
import R.Cell;
import R.FormulaCell;
import R.Row;
import R.Workbook;
import R.Worksheet;

/** Calculation state shared by the books that refer to each other. */
public class RelatedBooks
{
	// Change count of cells that were cleared or never filled.
	public int m_iCellsClearedChangeCount;
	// The formula cell lists by number: 1 holds the cells whose inputs were stable, 2 the others;
	// 0 is the number of a cell that is in no list yet.
	public FormulaCellList firstCellList = new FormulaCellList(1);
	public FormulaCellList secondCellList = new FormulaCellList(2);
	public FormulaCellList[] formulaCellLists = { new FormulaCellList(0), firstCellList, secondCellList };
	// Set during a pass when a circular cell moved by more than the book allows.
	public boolean needsIteration;
	public int iterationCount;
	// The current date and time, taken once per calculation pass.
	public int nowChangeCount;
	public double nowNumber;
	public int todayChangeCount;
	public double todayNumber;
	public RangeRef3d dateTimeValue = new RangeRef3d();
	// While set, a nested evaluation (a criteria formula) uses the running evaluator.
	public boolean useEvaluator;
	public FormulaEvaluator evaluator;

	// The last change count handed out. 0 and 1 are the counts of cells that never changed, and
	// 65535 marks a cell that must be recalculated, so counts run from 2 to 65534.
	private int m_iChangeCount = 1;
	// Set when the next pass has to walk the first list too: a cell that stable formulas may
	// read has changed.
	private boolean m_bLookAtStableCells;

	/** A change count above every count handed out so far, for the cells that change now. */
	public int getNewChangeCount()
	{
		// At 65534 every count is restarted first, so the increment gives 2 again and never
		// reaches 65535, which marks cells to recalculate.
		if (m_iChangeCount == 65534)
			restartChangeCounts();
		return ++m_iChangeCount;
	}

	/** Notes that cells were cleared, so that formulas that read them are calculated again. */
	public void clearedCells()
	{
		// Formulas that only read cleared or empty cells with a stable count sit in the first list.
		if (m_iCellsClearedChangeCount <= 1)
			setLookAtStableCells();
		m_iCellsClearedChangeCount = getNewChangeCount();
	}

	/** Makes the next calculation look at the stable cells too. */
	public void setLookAtStableCells()
	{
		m_bLookAtStableCells = true;
	}

	/** The evaluator of the books, made for engine when there is none yet. */
	public FormulaEvaluator getEvaluator(CalcEngine engine)
	{
		if (evaluator == null)
			evaluator = new FormulaEvaluator(engine);
		evaluator.m_relatedBooks = this;
		return evaluator;
	}

	/** Marks every formula of the books for the next calculation. */
	public void forceRecalc()
	{
		for (FormulaCellList list : formulaCellLists)
			for (FormulaCell cell = list.m_first; cell != null; cell = cell.m_next)
				cell.setLastChangeCount(65535);
		m_bLookAtStableCells = true;
	}

	/**
	 * Calculates the formulas of the books whose inputs changed. With iteration on in book,
	 * passes repeat while circular cells still move.
	 */
	public void recalc(CalcEngine engine, Workbook book) throws InterruptedException
	{
		FormulaEvaluator ev = getEvaluator(engine);
		for (FormulaCellList list : formulaCellLists)
			removeReplacedCells(list);
		iterationCount = 0;
		useEvaluator = true;
		try
		{
			do
			{
				needsIteration = false;
				ev.m_relatedBooks = this;
				// Each pass gets a count above every earlier one, so values changed in this pass
				// can be told from those of earlier passes.
				ev.m_iCalcChangeCount = ev.m_iChangeCountForForcedRecalc = getNewChangeCount();
				ev.m_bAllowInterrupts = false;
				// The first list is walked only when a stable input changed. Otherwise only the
				// second list is calculated.
				if (m_bLookAtStableCells)
				{
					m_bLookAtStableCells = false;
					ev.m_eCurFormulaCellList = 1;
					ev.m_nextCell = firstCellList.m_first;
					ev.calcAllCells();
				}
				ev.m_eCurFormulaCellList = 2;
				ev.m_nextCell = secondCellList.m_first;
				ev.calcAllCells();
			} while (needsIteration && ++iterationCount < book.m_nMaxIterations);
		}
		finally
		{
			// Reset even when a pass throws, so a later call does not inherit a half-finished
			// pass.
			useEvaluator = false;
			ev.resetState();
		}
	}

	/** Calculates cell alone, without the cells it reads; the next pass calculates it again. */
	public void calculate(CalcEngine engine, FormulaCell cell)
	{
		FormulaEvaluator ev = getEvaluator(engine);
		ev.evaluateCell(cell);
		ev.resetState();
	}

	// Takes out the cells that are no longer in their sheet: a value or another cell took their place.
	private static void removeReplacedCells(FormulaCellList list)
	{
		FormulaCell cell = list.m_first;
		while (cell != null)
		{
			// The next cell is read before removal, since removal may unlink cell from the list.
			FormulaCell next = cell.m_next;
			if (cell.m_sheet.getCell(cell.m_iRow, cell.m_iCol) != cell)
				list.removeCell(cell);
			cell = next;
		}
	}

	// Gives every cell of the books that hold formulas the stable count 1 and marks every formula
	// for a new calculation, so that the counts can start again from 2.
	private void restartChangeCounts()
	{
		// Only books that hold a listed formula cell are reset.
		java.util.HashSet<Workbook> books = new java.util.HashSet<>();
		for (FormulaCellList list : formulaCellLists)
			for (FormulaCell cell = list.m_first; cell != null; cell = cell.m_next)
				books.add(cell.m_sheet.m_book);
		for (Workbook book : books)
			for (int i = 0; i < book.getSheetCount(); i++)
			{
				Worksheet sheet = book.getSheetImpl(i);
				for (int r = 0; r < sheet.m_rows.getSize(); r++)
				{
					Row row = sheet.m_rows.get(r);
					if (row != null)
						for (Cell cell : row.m_cells)
							if (cell != null)
								cell.setLastChangeCount(cell.isFormula() ? 65535 : 1);
				}
			}
		for (FormulaCellList list : formulaCellLists)
			for (FormulaCell cell = list.m_first; cell != null; cell = cell.m_next)
				cell.setLastChangeCountChecked(0);
		// Cleared cells take the stable count 1, like the value cells above.
		m_iCellsClearedChangeCount = 1;
		m_bLookAtStableCells = true;
		// With the count back at 1, the caller's increment hands out 2.
		m_iChangeCount = 1;
	}
}
