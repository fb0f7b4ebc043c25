package R;

public class Row
{
	/** The cells of the row by column; null where a column has no cell. */
	public Cell[] m_cells = new Cell[0];

	public int getColCount()
	{
		return m_cells.length;
	}

	/** The last column the row has room for. */
	public int getCell2()
	{
		return m_cells.length - 1;
	}

	public Cell getCell(int col)
	{
		return col < m_cells.length ? m_cells[col] : null;
	}

	/** Puts cell at col; the row must already have room for col. */
	public void setCell(int col, Cell cell)
	{
		m_cells[col] = cell;
	}

	/**
	 * Gives the row room for exactly size columns; cells beyond are dropped. The row keeps no
	 * spare room, so exact changes nothing here.
	 */
	public void setSize(int size, boolean exact)
	{
		m_cells = java.util.Arrays.copyOf(m_cells, size);
	}

	/** Makes room for a cell at col. */
	public void growCells(int col)
	{
		if (col >= m_cells.length)
			m_cells = java.util.Arrays.copyOf(m_cells, col + 1);
	}

	/** Gives back the room after the last cell. */
	public void shrink()
	{
		int count = m_cells.length;
		while (count > 0 && m_cells[count - 1] == null)
			count--;
		if (count < m_cells.length)
			m_cells = java.util.Arrays.copyOf(m_cells, count);
	}

	public static class Array extends core.CellArrayBase
	{
		private Row[] rows;

		public Array()
		{
			super(Row.class);
		}

		@Override
		protected void setItems(Object[] items)
		{
			super.setItems(items);
			// A typed view of the same array, so get() needs no cast.
			rows = (Row[]) items;
		}

		/** The row at index, or null when the sheet has no row there. */
		public Row get(int index)
		{
			return index < getSize() ? rows[index] : null;
		}
	}
}
