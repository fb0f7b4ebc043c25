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
		// The width comes from the first row; setSize gives every row the same width.
		return m_rows.length == 0 ? 0 : m_rows[0].length;
	}

	/** Makes the array rows by cols empty values. */
	public void setSize(int rows, int cols)
	{
		m_rows = new NumericValue[rows][cols];
		// Each cell gets its own value, so changing one cell does not change another.
		for (NumericValue[] row : m_rows)
			for (int col = 0; col < cols; col++)
				row[col] = new NumericValue();
	}
}
