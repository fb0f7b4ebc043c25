package db.filter;

import R.Worksheet;

/**
 * A reference to one cell. A relative row or column is kept as the distance from the cell that
 * calculates the formula, an absolute one as it is.
 */
public class RefToken extends FormulaToken
{
	public final int m_nRow;
	public final int m_nCol;
	public final boolean m_bRelRow;
	public final boolean m_bRelCol;
	// The sheet that the reference names, or null for the sheet of the formula.
	public final Worksheet m_sheet;

	public RefToken(Worksheet sheet, int row, boolean relRow, int col, boolean relCol)
	{
		m_sheet = sheet;
		m_nRow = row;
		m_bRelRow = relRow;
		m_nCol = col;
		m_bRelCol = relCol;
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		evaluator.ensureStack();
		// Without a sheet, the offsets go to the evaluator as they are, to be resolved on the
		// formula's own sheet. With a sheet, they are turned into a row and a column here.
		if (m_sheet == null)
			evaluator.pushRef(m_nRow, m_bRelRow, m_nCol, m_bRelCol);
		else
			evaluator.pushRef(m_sheet, AreaToken.row(evaluator, m_nRow, m_bRelRow), AreaToken.col(evaluator, m_nCol, m_bRelCol));
	}

	@Override
	public void look(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_lookToken = m_next;
		// Looking checks the same cell that calculation would push.
		if (m_sheet == null)
			evaluator.checkRef(m_nRow, m_bRelRow, m_nCol, m_bRelCol);
		else
			evaluator.checkRef(m_sheet, AreaToken.row(evaluator, m_nRow, m_bRelRow), AreaToken.col(evaluator, m_nCol, m_bRelCol));
	}
}
