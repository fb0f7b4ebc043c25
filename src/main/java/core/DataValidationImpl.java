package core;

import com.mirafen.CellException;

/**
 * A data validation rule: what kind of value a cell accepts, the formulas that bound it, and the
 * texts of the prompt and error boxes. The codes are those of com.mirafen.DataValidation.
 */
public class DataValidationImpl
{
	private int m_type;
	private int m_operator;
	private int m_errorStyle;
	private String m_errorBoxText;
	private String m_errorBoxTitle;
	private String m_promtBoxText;
	private String m_promtBoxTitle;
	/** The sheet of the cells the rule applies to, and those cells. */
	private final R.Worksheet m_sheet;
	private R.DatabaseRegion m_region;

	public DataValidationImpl(R.Worksheet sheet)
	{
		m_sheet = sheet;
	}

	public void setRegion(R.DatabaseRegion region)
	{
		m_region = region;
	}

	/** The formula text is relative to the cell at row, col. */
	public void setFormula1(String formula, int row, int col) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	public void setFormula2(String formula, int row, int col) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	public int getType()
	{
		return m_type;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public int getOperator()
	{
		return m_operator;
	}

	public void setOperator(int operator)
	{
		m_operator = operator;
	}

	public int getErrorStyle()
	{
		return m_errorStyle;
	}

	public void setErrorStyle(int errorStyle)
	{
		m_errorStyle = errorStyle;
	}

	/** The first formula as text, without the leading '='. */
	/** The first formula of the rule as it reads for the cell at row, col. */
	public String getValidationFormula1(int row, int col)
	{
		throw new UnsupportedOperationException("#17");
	}

	public String getFormula1()
	{
		throw new UnsupportedOperationException("#17");
	}

	public void setFormula1(String formula) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	public String getFormula2()
	{
		throw new UnsupportedOperationException("#17");
	}

	public void setFormula2(String formula) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	/** Whether the first formula is a single string constant, the literal list of a list rule. */
	public boolean isStringToken()
	{
		throw new UnsupportedOperationException("#17");
	}

	public String getErrorBoxText()
	{
		return m_errorBoxText;
	}

	public void setErrorBoxText(String errorBoxText)
	{
		m_errorBoxText = errorBoxText;
	}

	public String getErrorBoxTitle()
	{
		return m_errorBoxTitle;
	}

	public void setErrorBoxTitle(String errorBoxTitle)
	{
		m_errorBoxTitle = errorBoxTitle;
	}

	public String getPromtBoxText()
	{
		return m_promtBoxText;
	}

	public void setPromtBoxText(String promtBoxText)
	{
		m_promtBoxText = promtBoxText;
	}

	public String getPromtBoxTitle()
	{
		return m_promtBoxTitle;
	}

	public void setPromtBoxTitle(String promtBoxTitle)
	{
		m_promtBoxTitle = promtBoxTitle;
	}

	public int getAreaCount()
	{
		return m_region == null ? 0 : m_region.getAreaCount();
	}

	/** Whether the rule applies to the cell. */
	public boolean contains(int row, int col)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_region.getArea(i).contains(row, col))
				return true;
		return false;
	}

	/** Whether the rule applies to every cell of range. */
	public boolean contains(R.ConstCellRange range)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_region.getArea(i).contains(range))
				return true;
		return false;
	}

	/** Whether the rule applies to a cell of the range. */
	public boolean intersects(int row1, int col1, int row2, int col2)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_region.getArea(i).intersects(row1, col1, row2, col2))
				return true;
		return false;
	}

	/** Makes the rule apply to the areas of region too. */
	public void addAreas(R.CellRect region)
	{
		if (m_region == null)
			m_region = new R.DatabaseRegion();
		for (int i = 0; i < region.getAreaCount(); i++)
			m_region.add(new R.CellArea(region.getArea(i)));
	}

	/** Takes the cells of the range out of the areas of the rule. */
	public void remove(int row1, int col1, int row2, int col2)
	{
		throw new UnsupportedOperationException("#17");
	}

	/** Takes the rule off its sheet. */
	public void remove()
	{
		throw new UnsupportedOperationException("#17");
	}

	/** Marks the formats and formulas of the rule as used by the book. */
	public void setUsed()
	{
		throw new UnsupportedOperationException("#17");
	}

	/** The validations of a sheet. */
	public static class Array extends CellArrayBase
	{
		public Array()
		{
			super(DataValidationImpl.class);
		}

		public DataValidationImpl get(int index)
		{
			return (DataValidationImpl) getObject(index);
		}
	}
}
