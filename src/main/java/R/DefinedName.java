package R;

import core.NumericValue;

/** A name for a formula or a reference, in the scope of a book or of one sheet. */
public class DefinedName
{
	public Formula m_formula;
	// The value of the last calculation, kept for the next use; null when none is kept.
	public NumericValue m_value;
	// Change count of the last calculation, and the pass that last checked the name.
	private int m_iLastChangeCount;
	private int m_iLastChangeCountChecked;

	public Formula getFormula()
	{
		return m_formula;
	}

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
}
