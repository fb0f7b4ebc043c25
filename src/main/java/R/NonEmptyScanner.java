package R;

/** Walks the cells of a range that hold a value, row by row; m_cell, m_nRow and m_nCol give the cell found. */
public class NonEmptyScanner
{
	private final Worksheet sheet;
	private final CellRange range;

	public Cell m_cell;
	public int m_nRow;
	public int m_nCol;

	public NonEmptyScanner(Worksheet sheet, CellRange range)
	{
		this.sheet = sheet;
		this.range = range;
	}

	public NonEmptyScanner(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		this(sheet, new CellArea(row1, col1, row2, col2));
	}

	/** Moves to the first cell; false when the range holds none. */
	public boolean getFirst()
	{
		m_nRow = range.getRow1();
		// One before col1, as getNext increments before reading.
		m_nCol = range.getCol1() - 1;
		return getNext();
	}

	/** Moves to the next cell; false when there is none. */
	public boolean getNext()
	{
		// Rows past the sheet's last row are never read, however large the range.
		int lastRow = Math.min(range.getRow2(), sheet.getRow2());
		for (; m_nRow <= lastRow; m_nRow++, m_nCol = range.getCol1() - 1)
		{
			Row row = sheet.getRow(m_nRow);
			if (row == null)
				continue;
			int lastCol = Math.min(range.getCol2(), row.getCell2());
			// Pre-increment, so a resumed walk starts after the cell last found.
			while (++m_nCol <= lastCol)
			{
				Cell cell = row.m_cells[m_nCol];
				if (cell != null && !cell.isEmpty())
				{
					m_cell = cell;
					return true;
				}
			}
		}
		m_cell = null;
		return false;
	}
}
