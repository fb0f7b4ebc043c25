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
	private final ColorScale m_colorScale = new ColorScale();
	private final DataBarFormat m_databar = new DataBarFormat();
	private final IconSetRule m_iconSet = new IconSetRule();

	public ConditionalFormat(Worksheet sheet)
	{
		m_sheet = sheet;
	}

	public void setType(short type)
	{
		m_type = type;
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

	public static class Array
	{
	}
}
