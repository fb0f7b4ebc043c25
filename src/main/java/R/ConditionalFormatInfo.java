package R;

/** Conditional formats that apply to the same areas of a sheet, in order of evaluation. */
public class ConditionalFormatInfo implements core.CellCopyable
{
	private final Worksheet m_sheet;
	/**
	 * The order of the list is the order of evaluation; add appends.
	 */
	private final java.util.ArrayList<ConditionalFormat> m_formats = new java.util.ArrayList<>();
	private final CellRect m_ranges = new CellRect();

	private ConditionalFormatInfo(Worksheet sheet)
	{
		m_sheet = sheet;
	}

	/** An empty info of the sheet that the sheet of this one is copied to. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		return new ConditionalFormatInfo((Worksheet) context.findDstCopy(m_sheet));
	}

	/** Takes copies of the formats of the info state, and its areas. */
	public void copy(core.CellState state, core.CloneContext context)
	{
		ConditionalFormatInfo src = (ConditionalFormatInfo) state;
		for (ConditionalFormat format : src.m_formats)
			m_formats.add((ConditionalFormat) core.Cloner.newInstance(format, context));
		// New ranges are stored, so later changes to the areas of src do not reach these.
		m_ranges.copy(src.m_ranges);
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

	/** The first data-bar rule of the formats, or null when they have none. */
	public ConditionalFormat getDataBarRule()
	{
		// Type 8 marks a data-bar rule.
		for (ConditionalFormat format : m_formats)
			if (format.getType() == 8)
				return format;
		return null;
	}

	/** The formats apply to the areas of ranges. */
	public void setRanges(CellRect ranges)
	{
		// ranges is copied, not kept, so the caller may change or reuse it.
		m_ranges.copy(ranges);
	}

	public int getAreaCount()
	{
		return m_ranges.getAreaCount();
	}

	public CellRange getArea(int index)
	{
		// The stored area itself; changes to it change the info.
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
		// Two areas each equal to range do not match, nor does range split into pieces.
		return m_ranges.getAreaCount() == 1 && m_ranges.getArea(0).equals(range);
	}

	/** Takes the formulas of the formats into a walk over the formulas of the sheet. */
	public void visitFormulas()
	{
		// As the walk marks what the cells use, the formats that the conditions apply are used.
		for (ConditionalFormat format : m_formats)
			if (format.getCellFormat() != null)
				format.getCellFormat().setUsed();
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

		/**
		 * Brings the infos up to date after anchors were split: infos left without areas are
		 * dropped, and the rows of the others are shown again with their formats.
		 */
		public void update()
		{
			// Walks from the end, so removing an info does not skip the one after it.
			for (int i = getSize(); i-- > 0;)
			{
				ConditionalFormatInfo info = get(i);
				if (info.getAreaCount() == 0)
					remove(info);
				else
					info.m_sheet.updateRowsOfArea(info, false);
			}
		}
	}
}
