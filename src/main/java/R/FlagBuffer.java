package R;

/** Walks the cells of a sheet, row by row; m_cell, m_nRow and m_nCol give the cell found. */
public class FlagBuffer
{
	private Worksheet sheet;
	/** The range that the walk covers; the whole sheet unless a range is given. */
	private int row1 = 0, col1 = 0, row2 = Integer.MAX_VALUE, col2 = Integer.MAX_VALUE;

	public Cell m_cell;
	public int m_nRow;
	public int m_nCol;

	/** A walk that is given no sheet yet. */
	public FlagBuffer()
	{
	}

	/** A walk over every cell of sheet. */
	public FlagBuffer(Worksheet sheet)
	{
		this.sheet = sheet;
	}

	/** A walk over the cells of sheet from row1, col1 to row2, col2. */
	public FlagBuffer(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		this.sheet = sheet;
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
	}

	/** A walk over the cells of area on sheet. */
	public FlagBuffer(Worksheet sheet, CellArea area)
	{
		this(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	/** Moves to the first cell; false when the sheet has none. */
	public boolean getFirst()
	{
		m_nRow = row1;
		// One column before the start, since getNext moves before it looks; getFirst has to come
		// before getNext and needs a sheet.
		m_nCol = col1 - 1;
		return getNext();
	}

	/** Moves to the next cell; false when there is none. */
	public boolean getNext()
	{
		// The last row of the sheet bounds the walk, so the whole-sheet bounds of
		// Integer.MAX_VALUE stop at the used rows; the column starts again for each row.
		for (; m_nRow <= Math.min(sheet.getRow2(), row2); m_nRow++, m_nCol = col1 - 1)
		{
			Row row = sheet.getRow(m_nRow);
			// Rows that are not there are skipped.
			if (row == null)
				continue;
			while (++m_nCol <= Math.min(row.getCell2(), col2))
			{
				if (row.m_cells[m_nCol] != null)
				{
					m_cell = row.m_cells[m_nCol];
					return true;
				}
			}
		}
		// After the end m_cell is null, and further calls keep returning false.
		m_cell = null;
		return false;
	}
}
