package R;

import com.mirafen.CellException;

public class ConditionalFormat
{
	/** Lower values are evaluated first. */
	public int m_priority;
	private final Worksheet m_sheet;
	private short m_type;
	private short m_operator;
	private String m_containText;
	private DxfFormat m_customFormat;
	private CellFormat m_cellFormat;
	private final ColorScale m_colorScale = new ColorScale();
	private final DataBarFormat m_databar = new DataBarFormat();
	private final IconSetRule m_iconSet = new IconSetRule();

	public ConditionalFormat(Worksheet sheet)
	{
		m_sheet = sheet;
	}

	public short getType()
	{
		return m_type;
	}

	public void setType(short type)
	{
		m_type = type;
	}

	public short getOperator()
	{
		return m_operator;
	}

	/**
	 * Sets the operator and brings the formulas in line with it.
	 */
	public void setOperator(short operator)
	{
		throw new UnsupportedOperationException("#17");
	}

	/**
	 * Sets the operator code as it stands, without touching the formulas.
	 */
	public void setOperatorDrectly(short operator)
	{
		m_operator = operator;
	}

	public void setContainText(String text)
	{
		m_containText = text;
	}

	public void setCustomFormat(DxfFormat format)
	{
		m_customFormat = format;
	}

	/** The format that the cells take while the condition holds. */
	public CellFormat getCellFormat()
	{
		return m_cellFormat;
	}

	public void setCellFormat(CellFormat format)
	{
		m_cellFormat = format;
	}

	/**
	 * The formula text is relative to the cell at row, col.
	 */
	public void setFormula1(String formula, int row, int col) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	public void setFormula2(String formula, int row, int col) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	/**
	 * The formula text as seen from the cell at row, col.
	 */
	public String getFormula1(int row, int col) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	public String getFormula2(int row, int col) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	public ColorScale getColorScale()
	{
		return m_colorScale;
	}

	public DataBarFormat getDatabar()
	{
		return m_databar;
	}

	public IconSetRule getIconSet()
	{
		return m_iconSet;
	}

	/** Whether the condition holds for cell at row, col. */
	public boolean isSatisfied(Cell cell, int row, int col)
	{
		throw new UnsupportedOperationException("#17");
	}

	/** Lays the format of the condition over format. */
	public void addToFormat(CellFormat format)
	{
		throw new UnsupportedOperationException("#17");
	}

	public static class Array
	{
	}
}
