package db.filter;

import R.Worksheet;

/** A database record, by its row and columns, as a key for finding duplicate records. */
public class RecordKey
{
	public final Worksheet m_sheet;
	public final int m_nRow;
	/**
	 * The record covers columns m_nCol1 through m_nCol2 of row m_nRow.
	 */
	public final int m_nCol1;
	public final int m_nCol2;

	public RecordKey(Worksheet sheet, int row, int col1, int col2)
	{
		m_sheet = sheet;
		m_nRow = row;
		m_nCol1 = col1;
		m_nCol2 = col2;
	}
}
