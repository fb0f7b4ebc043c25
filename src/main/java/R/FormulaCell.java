package R;

import core.ValueFormat;

import db.filter.StackValue;

/** A cell with a formula. It sits in one of the formula cell lists that a calculation walks. */
public class FormulaCell extends Cell
{
	public Worksheet m_sheet;
	public int m_iRow;
	public int m_iCol;
	public Formula m_formula;
	// Next cell of its formula cell list.
	public FormulaCell m_next;
	// Number of the formula cell list that holds the cell.
	public short m_eFormulaCellList;

	{
		// A formula cell is checked by the first pass that reaches it.
		m_iLastChangeCountChecked = 0;
	}

	public int getRow()
	{
		return m_iRow;
	}

	public int getCol()
	{
		return m_iCol;
	}

	public short getFormulaCellList()
	{
		return m_eFormulaCellList;
	}

	public ValueFormat getValueFormat()
	{
		return m_format.m_valueFormat;
	}

	/** Stores a result that is not a number: text, a logical or an error. */
	public void setResult(StackValue result)
	{
		copy(result);
	}

	@Override
	public Formula getFormula()
	{
		return m_formula;
	}
}
