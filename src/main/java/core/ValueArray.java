package core;

/**
 * A two-dimensional array of values, row by row.
 */
public class ValueArray
{
	public NumericValue[][] m_rows = new NumericValue[0][];

	public int getRowCount()
	{
		return m_rows.length;
	}

	public NumericValue[] getRow(int row)
	{
		return m_rows[row];
	}

	public int getColCount()
	{
		return m_rows.length == 0 ? 0 : m_rows[0].length;
	}
}
