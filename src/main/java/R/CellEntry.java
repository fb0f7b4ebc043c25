package R;

import app.gfx.Justification;
import core.NumericValue;

/** What the user typed into a cell, parsed: a formula, or a value with the format it implies. */
public class CellEntry
{
	public Formula m_formula;
	/**
	 * The field is final, so clear empties this object rather than replacing it, and a holder of
	 * it sees the change.
	 */
	public final NumericValue m_value = new NumericValue();
	/** The index of the number format that the value implies, or -1; one slot for the parsers to fill. */
	public final short[] m_valueFormatIndex = new short[] { -1 };
	/** The text began with an apostrophe, so it stays text. */
	public boolean m_b123Prefix;
	public Justification m_runs;
	public boolean m_bWordWrap;

	public void clear()
	{
		m_formula = null;
		m_value.setEmpty();
		// -1 stands for no implied format.
		m_valueFormatIndex[0] = -1;
		m_b123Prefix = false;
		m_runs = null;
		m_bWordWrap = false;
	}

	public void setFormula(Formula formula)
	{
		m_formula = formula;
	}

	public boolean isFormula()
	{
		return m_formula != null;
	}

	public Formula getFormula()
	{
		return m_formula;
	}

	public short getValueFormatIndex()
	{
		return m_valueFormatIndex[0];
	}

	public boolean is123Prefix()
	{
		return m_b123Prefix;
	}

	public boolean isWordWrap()
	{
		return m_bWordWrap;
	}

	/** Gives cell the value and the runs of the entry; the entry keeps them for another pass of enter. */
	public void moveValue(Cell cell)
	{
		cell.copy(m_value);
		// The cell and the entry then refer to the same runs object, so a change to one shows in
		// the other.
		cell.setTextRuns(m_runs);
	}
}
