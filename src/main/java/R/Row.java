package R;

/**
 * The cells by column number. The length of m_cells is the room of the row, not its count of
 * cells. The row keeps no spare room, and every method that grows it grows it to exactly what is
 * asked.
 */
public class Row implements core.CellCopyable
{
	/** The cells of the row by column; null where a column has no cell. */
	public Cell[] m_cells = new Cell[0];

	/** An empty row of sheet. */
	public Row(Worksheet sheet)
	{
	}

	public int getColCount()
	{
		return m_cells.length;
	}

	public int getSize()
	{
		return m_cells.length;
	}

	/** The first column that holds a cell, or -1. */
	public int getCell1()
	{
		for (int col = 0; col < m_cells.length; col++)
			if (m_cells[col] != null)
				return col;
		return -1;
	}

	/** The first column whose cell is not empty, or -1. */
	public int getFirstUsedCell()
	{
		for (int col = 0; col < m_cells.length; col++)
			if (m_cells[col] != null && !m_cells[col].isEmpty())
				return col;
		return -1;
	}

	/** The last column whose cell is not empty, or -1. */
	public int getLastUsedCell()
	{
		for (int col = m_cells.length - 1; col >= 0; col--)
			if (m_cells[col] != null && !m_cells[col].isEmpty())
				return col;
		return -1;
	}

	/** Takes the cell at col out of the row. */
	public void clear(int col)
	{
		if (col < m_cells.length)
			m_cells[col] = null;
	}

	/** Takes count cells from col on out of the row. */
	public void clear(int col, int count)
	{
		// The end is cut to the room: with room 5, clear(3, 10) clears columns 3 and 4.
		if (col < m_cells.length)
			java.util.Arrays.fill(m_cells, col, Math.min(col + count, m_cells.length), null);
	}

	/** Makes room for a cell at col. */
	public void reserveCell(int col)
	{
		growCells(col);
	}

	/** Makes room for cells up to col. */
	public void ensureCapacity(int col)
	{
		growCells(col);
	}

	/** Makes room for a cell at col; the row keeps no spare room, so exact changes nothing here. */
	public void growCells(int col, boolean exact)
	{
		growCells(col);
	}

	/** Moves count cells from column from to column to; the columns they leave become empty. */
	public void move(int from, int to, int count)
	{
		if (from >= m_cells.length || count <= 0)
			return;
		// Only cells within the room move: with room 10, move(8, to, 5) moves 2.
		count = Math.min(count, m_cells.length - from);
		// The target may lie past the room, which then grows to hold the last moved cell.
		growCells(to + count - 1);
		// The run is taken out and its columns emptied before it is written back. Where source and
		// target overlap, the emptying therefore cannot wipe the moved cells.
		Cell[] moved = java.util.Arrays.copyOfRange(m_cells, from, from + count);
		java.util.Arrays.fill(m_cells, from, from + count, null);
		System.arraycopy(moved, 0, m_cells, to, count);
	}

	/** An empty row for the copy of this one. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		return new Row(null);
	}

	public void copy(core.CellState state, core.CloneContext context)
	{
		copy((Row) state, context);
	}

	/**
	 * Makes this row hold copies of the cells of src, on the sheet that the context copies their
	 * sheet to, with the formats of its book.
	 */
	public void copy(Row src, core.CloneContext context)
	{
		// Any cells this row held are dropped, and the copy has the room of src.
		m_cells = new Cell[src.m_cells.length];
		for (int col = 0; col < m_cells.length; col++)
		{
			Cell cell = src.m_cells[col];
			if (cell == null)
				continue;
			CellFormat format = (CellFormat) CopyUtil.getDstCopy(cell.m_format, context);
			Cell copy;
			if (cell.isFormula())
			{
				FormulaCell formulaCell = (FormulaCell) cell;
				Worksheet sheet = (Worksheet) CopyUtil.getDstCopy(formulaCell.m_sheet, context);
				// The cell keeps its row but takes the column it has in this row.
				copy = sheet.m_book.getCalcEngine().getFormulaCell(sheet, format, formulaCell.m_iRow, col,
						formulaCell.getFormula().clone(context));
				// The copy shows the last result until it is calculated in its own place.
				copy.copy(cell);
			}
			else
			{
				copy = new Cell((Worksheet) CopyUtil.getDstCopy(cell.m_sheet, context), format);
				copy.copyValue(cell);
			}
			if (cell.getTextRuns() != null)
				copy.copyTextRuns(cell.getTextRuns(), context instanceof ViewContext ? (ViewContext) context : new ViewContext(context));
			copy.setHyperlinkFollowed(cell.isHyperlinkFollowed());
			m_cells[col] = copy;
		}
	}

	/** The last column the row has room for. */
	public int getCell2()
	{
		return m_cells.length - 1;
	}

	public Cell getCell(int col)
	{
		// A column past the room reads as no cell.
		return col < m_cells.length ? m_cells[col] : null;
	}

	/** Puts cell at col; the row must already have room for col. */
	public void setCell(int col, Cell cell)
	{
		// Nothing grows here, so a col past the room throws ArrayIndexOutOfBoundsException.
		m_cells[col] = cell;
	}

	/**
	 * Gives the row room for exactly size columns; cells beyond are dropped. The row keeps no
	 * spare room, so exact changes nothing here.
	 */
	public void setSize(int size, boolean exact)
	{
		// Arrays.copyOf pads with nulls or cuts off.
		m_cells = java.util.Arrays.copyOf(m_cells, size);
	}

	/** Makes room for a cell at col. */
	public void growCells(int col)
	{
		// Grows to exactly col + 1: col 9 on room 4 gives room 10.
		if (col >= m_cells.length)
			m_cells = java.util.Arrays.copyOf(m_cells, col + 1);
	}

	/** Gives back the room after the last cell. */
	public void shrink()
	{
		int count = m_cells.length;
		// Only trailing nulls go; a cell that exists but is empty keeps its room. A row with no
		// cells ends with room 0.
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

		/** The first index that holds a row, or the size when none does. */
		public int getFirst()
		{
			int index = 0;
			// When every index holds null, this gives getSize.
			while (index < getSize() && rows[index] == null)
				index++;
			return index;
		}

		/** Gives back the room after the last cell of the row at index. */
		public void shrink(int index)
		{
			Row row = get(index);
			if (row != null)
				row.shrink();
		}

		/** Gives back the room after the last cell of every row. */
		public void shrinkArrayOfArrays()
		{
			for (int index = 0; index < getSize(); index++)
				shrink(index);
		}

		/** The row at index, or null when the sheet has no row there. */
		public Row get(int index)
		{
			return index < getSize() ? rows[index] : null;
		}
	}
}
