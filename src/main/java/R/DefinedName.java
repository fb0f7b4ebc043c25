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

	/** The sheet the name is local to; null for a name of the book. */
	public Worksheet m_sheet;
	private String m_name;
	private boolean m_bHidden;
	/** A name that stands for a macro function, in function group m_nFunctionGroup; m_bProc for a command macro. */
	private boolean m_bFunction;
	private int m_nFunctionGroup;
	private boolean m_bProc;

	public void setFormula(Formula formula)
	{
		m_formula = formula;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public void setHidden(boolean hidden)
	{
		m_bHidden = hidden;
	}

	public boolean isHidden()
	{
		return m_bHidden;
	}

	public void setFunction(boolean function)
	{
		m_bFunction = function;
	}

	public void setFunctionGroup(int group)
	{
		m_nFunctionGroup = group;
	}

	public void setProc(boolean proc)
	{
		m_bProc = proc;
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

	/**
	 * Indexed by built-in name type, so the order must not change.
	 */
	private static final String[] BUILT_IN_NAMES = { "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database",
			"Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate",
			"Sheet_Title", "_FilterDatabase" };

	/** The name of built-in name type: 3 extract, 5 criteria, 6 print area, 7 print titles, 13 filter database. */
	public static String getBuiltInName(int type)
	{
		// type must be 0 to 13; any other value throws ArrayIndexOutOfBoundsException.
		return BUILT_IN_NAMES[type];
	}

	/** Puts the region that the name refers to, seen from sheet, into region. */
	public void getRegion(Worksheet sheet, CellRect region)
	{
		// A name without a formula, or one whose result gives no region, clears region rather than
		// leaving what it held.
		if (m_formula == null || !sheet.m_book.getCalcEngine().evaluate(m_formula, sheet, 0, 0, false).getRegion(region))
			region.clear();
	}
}
