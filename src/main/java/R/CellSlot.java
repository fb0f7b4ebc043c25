package R;

import app.gfx.Justification;
import core.NumericValue;

/** What a pane shows of one cell: its value, its format and how it is drawn. */
public class CellSlot extends NumericValue
{
	public CellFormat format;
	/** The merged area that the cell belongs to, or null. */
	public CellRange mergedArea;
	public boolean formula;
	public boolean matrix;
	public boolean hidden;
	public boolean hyperlink;
	/** The formatting runs of rich text, or null. */
	public Justification justification;

	/** Takes the value and the format of cell. */
	public void copy(Cell cell)
	{
		// Only value, format, formula and matrix are taken; hidden, hyperlink, mergedArea and
		// justification keep what they held.
		setEmpty();
		m_eType = cell.m_eType;
		m_nNumber = cell.m_nNumber;
		m_text = cell.m_text;
		format = cell.m_format;
		formula = cell.isFormula();
		matrix = cell.isMatrix();
	}

	public boolean isFormula()
	{
		return formula;
	}

	public boolean isMatrix()
	{
		return matrix;
	}

	/** Whether the slot holds anything, so that no text of a neighbour flows over it. */
	public boolean isValue()
	{
		return !isEmpty();
	}
}
