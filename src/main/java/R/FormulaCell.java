package R;

import core.ValueFormat;

import db.filter.StackValue;

/** A cell with a formula. It sits in one of the formula cell lists that a calculation walks. */
public class FormulaCell extends Cell
{
	/**
	 * Set by setRC; the constructor leaves both 0.
	 */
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

	/** A cell of sheet with the given format and, until a formula is set, no formula. */
	public FormulaCell(Worksheet sheet, CellFormat format)
	{
		m_sheet = sheet;
		m_format = format;
	}

	/** Gives the cell its formula, which joins the calculation. */
	public void setFormula(Formula formula)
	{
		m_formula = formula;
		// A new formula is calculated by the next pass whatever its inputs; a cell that is in no
		// list yet joins the list of the cells that change.
		setLastChangeCount(65535);
		setLastChangeCountChecked(0);
		if (m_eFormulaCellList == 0)
			m_sheet.m_book.m_relatedBooks.secondCellList.addCell(this);
	}

	public int getRow()
	{
		return m_iRow;
	}

	@Override
	public void setRC(int row, int col)
	{
		m_iRow = row;
		m_iCol = col;
	}

	public int getCol()
	{
		return m_iCol;
	}

	/** The cell that the relative references of the formula count from: this one, or the first cell of the array of an array formula. */
	public int getOriginRow()
	{
		// m_formula must be set: before setFormula this throws a NullPointerException.
		return m_formula.isArrayFormula() ? m_formula.getArrayRow1() : m_iRow;
	}

	public int getOriginCol()
	{
		return m_formula.isArrayFormula() ? m_formula.getArrayCol1() : m_iCol;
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
