package R;

/** Conditional formats that apply to the same areas of a sheet, in order of evaluation. */
public class ConditionalFormatInfo
{
	private final Worksheet m_sheet;
	private final java.util.ArrayList<ConditionalFormat> m_formats = new java.util.ArrayList<>();
	private final CellRect m_ranges = new CellRect();

	private ConditionalFormatInfo(Worksheet sheet)
	{
		m_sheet = sheet;
	}

	/** A new info of sheet with no formats and no areas. */
	public static ConditionalFormatInfo create(Worksheet sheet)
	{
		return new ConditionalFormatInfo(sheet);
	}

	public void add(ConditionalFormat format)
	{
		m_formats.add(format);
	}

	public int getConditionalFormatCount()
	{
		return m_formats.size();
	}

	public ConditionalFormat getConditionalFormat(int index)
	{
		return m_formats.get(index);
	}

	/** The formats apply to the areas of ranges. */
	public void setRanges(CellRect ranges)
	{
		m_ranges.copy(ranges);
	}

	public int getAreaCount()
	{
		return m_ranges.getAreaCount();
	}

	public CellRange getArea(int index)
	{
		return m_ranges.getArea(index);
	}

	public ConstCellRange getAreaConst(int index)
	{
		return m_ranges.getArea(index);
	}

	/** False only when no area holds the cell. */
	public boolean mayContain(int row, int col)
	{
		for (int i = 0; i < m_ranges.getAreaCount(); i++)
			if (m_ranges.getArea(i).contains(row, col))
				return true;
		return false;
	}

	/** Whether the areas are the one area range. */
	public boolean matches(ConstCellRange range)
	{
		throw new UnsupportedOperationException("#17");
	}

	/** Takes the formulas of the formats into a walk over the formulas of the sheet. */
	public void visitFormulas()
	{
		throw new UnsupportedOperationException("#9");
	}

	public static class Array extends core.CellArrayBase
	{
		public Array()
		{
			super(ConditionalFormatInfo.class);
		}

		public ConditionalFormatInfo get(int index)
		{
			return (ConditionalFormatInfo) getObject(index);
		}

		/** Brings the infos up to date after anchors were split: areas that changed are set again. */
		public void update()
		{
			throw new UnsupportedOperationException("#17");
		}
	}
}
