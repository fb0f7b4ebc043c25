package R;

import core.NumericValue;

public class Cell extends NumericValue
{
	public CellFormat m_format;

	public CellFormat getFormat()
	{
		return m_format;
	}

	public boolean isFormula()
	{
		return this instanceof FormulaCell;
	}

	// Calculation state: the change count of the last edit or calculation (65535 forces a
	// recalculation), the pass that last checked the cell, and the busy and circular bits. A
	// value cell needs no check, so it counts as checked in every pass.
	int m_iLastChangeCount;
	int m_iLastChangeCountChecked = Integer.MAX_VALUE;
	byte m_nCalcState;

	public int getLastChangeCount()
	{
		return m_iLastChangeCount;
	}

	public void setLastChangeCount(int count)
	{
		m_iLastChangeCount = count;
	}

	public int getLastChangeCountChecked()
	{
		return m_iLastChangeCountChecked;
	}

	public void setLastChangeCountChecked(int count)
	{
		m_iLastChangeCountChecked = count;
	}

	// Set while the cell's calculation is under way, so a reference back to it is circular.
	public boolean isBusy()
	{
		return (m_nCalcState & 1) != 0;
	}

	public void setBusy()
	{
		m_nCalcState |= 1;
	}

	public void resetBusy()
	{
		m_nCalcState &= ~1;
	}

	public boolean isCircular()
	{
		return (m_nCalcState & 2) != 0;
	}

	public void setCircular()
	{
		m_nCalcState |= 2;
	}

	public boolean isBusyOrCircular()
	{
		return m_nCalcState != 0;
	}

	/** The formula of the cell; a value cell has none. */
	public Formula getFormula()
	{
		return null;
	}

	/** Whether the cell's formula calls SUBTOTAL. */
	public boolean hasSubtotal()
	{
		Formula formula = getFormula();
		return formula != null && formula.hasSubtotal();
	}

	public static class Factory
	{
	}
}
