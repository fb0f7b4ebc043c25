package db.filter;

import core.RangeRef3d;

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

	/** A change count above every count handed out so far, for the cells that change now. */
	public int getNewChangeCount()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Notes that cells were cleared, so that formulas that read them are calculated again. */
	public void clearedCells()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Makes the next calculation look at the stable cells too. */
	public void setLookAtStableCells()
	{
		throw new UnsupportedOperationException("#9");
	}
}
