package db.filter;

import R.Worksheet;

/**
 * A reference to an area of cells, on the sheet of the formula, on another sheet, or on each
 * sheet from one sheet to another. Rows and columns are kept as RefToken keeps them.
 */
public class AreaToken extends FormulaToken
{
	public final int m_nRow1;
	public final int m_nCol1;
	public final int m_nRow2;
	public final int m_nCol2;
	public final boolean m_bRelRow1;
	public final boolean m_bRelCol1;
	public final boolean m_bRelRow2;
	public final boolean m_bRelCol2;
	// The sheet that the reference names, or null for the sheet of the formula; for a reference
	// to a range of sheets the first and the last one.
	public final Worksheet m_sheet;
	public final Worksheet m_lastSheet;

	/**
	 * m_sheet must be set whenever m_lastSheet is, because run reads its sheet number.
	 */
	public AreaToken(Worksheet sheet, Worksheet lastSheet, int row1, boolean relRow1, int col1, boolean relCol1, int row2,
			boolean relRow2, int col2, boolean relCol2)
	{
		m_sheet = sheet;
		m_lastSheet = lastSheet;
		m_nRow1 = row1;
		m_bRelRow1 = relRow1;
		m_nCol1 = col1;
		m_bRelCol1 = relCol1;
		m_nRow2 = row2;
		m_bRelRow2 = relRow2;
		m_nCol2 = col2;
		m_bRelCol2 = relCol2;
	}

	/** The row that row names in the cell the evaluator calculates; relative rows wrap as the evaluator wraps them. */
	static int row(FormulaEvaluator evaluator, int row, boolean relative)
	{
		// The sum wraps to 20 bits: row 1048575 with an offset of 1 gives row 0.
		return relative ? (row + evaluator.m_iRelativeRowOffset) & 0xfffff : row;
	}

	static int col(FormulaEvaluator evaluator, int col, boolean relative)
	{
		// Columns wrap to 14 bits: column 16383 with an offset of 2 gives column 1.
		return relative ? (col + evaluator.m_iRelativeColOffset) & 0x3fff : col;
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		evaluator.ensureStack();
		run(evaluator, false);
	}

	@Override
	public void look(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_lookToken = m_next;
		run(evaluator, true);
	}

	private void run(FormulaEvaluator evaluator, boolean look) throws InterruptedException
	{
		int row1 = row(evaluator, m_nRow1, m_bRelRow1);
		int row2 = row(evaluator, m_nRow2, m_bRelRow2);
		int col1 = col(evaluator, m_nCol1, m_bRelCol1);
		int col2 = col(evaluator, m_nCol2, m_bRelCol2);
		// A relative corner can pass an absolute one in the cells a formula was copied to.
		if (row1 > row2)
		{
			int row = row1;
			row1 = row2;
			row2 = row;
		}
		if (col1 > col2)
		{
			int col = col1;
			col1 = col2;
			col2 = col;
		}
		// A range of sheets is taken in sheet order whichever way it was written, so sheets 3 to 1
		// become 1 to 3.
		if (m_lastSheet != null)
		{
			int sheet1 = m_sheet.getSheetNumber();
			int sheet2 = m_lastSheet.getSheetNumber();
			Worksheet first = sheet1 <= sheet2 ? m_sheet : m_lastSheet;
			Worksheet last = sheet1 <= sheet2 ? m_lastSheet : m_sheet;
			// look only checks the area. Only evaluate pushes it, so only evaluate calls
			// ensureStack.
			if (look)
				evaluator.checkArea3d(first.m_book, first.getSheetNumber(), row1, col1, last.getSheetNumber(), row2, col2);
			else
				evaluator.pushArea3d(first.m_book, first.getSheetNumber(), row1, col1, last.getSheetNumber(), row2, col2);
		}
		else if (m_sheet == null)
		{
			// Without a sheet, the area lies on the sheet of the formula.
			if (look)
				evaluator.checkArea(row1, col1, row2, col2);
			else
				evaluator.pushArea(row1, col1, row2, col2);
		}
		else if (look)
			evaluator.checkArea(m_sheet, row1, col1, row2, col2);
		else
			evaluator.pushArea(m_sheet, row1, col1, row2, col2);
	}
}
