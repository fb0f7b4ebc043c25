package db.filter;

import R.FormulaCell;

/** A list of formula cells in calculation order, linked through FormulaCell.m_next. */
public class FormulaCellList
{
	// The number that the cells of this list report from getFormulaCellList.
	final short m_nNumber;
	FormulaCell m_first;
	FormulaCell m_last;

	public FormulaCellList(int number)
	{
		// A number above 32767 does not fit the short and wraps: 40000 is kept as -25536.
		m_nNumber = (short) number;
	}

	public void addCell(FormulaCell cell)
	{
		cell.m_eFormulaCellList = m_nNumber;
		// m_next is cleared so that a cell coming from another list brings no tail along.
		cell.m_next = null;
		if (m_last == null)
			m_first = cell;
		else
			m_last.m_next = cell;
		m_last = cell;
	}

	public void removeCell(FormulaCell cell)
	{
		// A cell that is not in the list leaves the list unchanged. When the last cell is removed,
		// m_last falls back to the cell before it.
		FormulaCell prev = null;
		for (FormulaCell c = m_first; c != null; prev = c, c = c.m_next)
		{
			if (c == cell)
			{
				if (prev == null)
					m_first = c.m_next;
				else
					prev.m_next = c.m_next;
				if (m_last == c)
					m_last = prev;
				c.m_next = null;
				return;
			}
		}
	}

	/** Puts cell just before the cell before; at the end when before is not in the list. */
	public void insertCell(FormulaCell before, FormulaCell cell)
	{
		FormulaCell prev = null;
		for (FormulaCell c = m_first; c != null; prev = c, c = c.m_next)
		{
			if (c == before)
			{
				// m_last needs no update, because the cell goes before one already in the list.
				cell.m_eFormulaCellList = m_nNumber;
				cell.m_next = c;
				if (prev == null)
					m_first = cell;
				else
					prev.m_next = cell;
				return;
			}
		}
		addCell(cell);
	}
}
