package R;

public class DimensionInfo
{
	/** The sheet whose rows (or columns) these are. */
	private final Worksheet sheet;
	private final boolean cols;

	/** The size of a row or column that has no size of its own, and whether it follows its content. */
	public int defaultSize;
	public boolean defaultAutoSize;

	/** Whether rows or columns without a size of their own count as sized by hand. */
	public boolean customDefault;

	/** Whether the summary row (or column) of an outline group comes before the group. */
	public boolean summaryAbove;
	/** The index of the last outline group. */
	public int lastGroup;

	/** The entry that moveFirst and moveNext have come to. */
	public DimensionEntry current;

	public DimensionInfo(Worksheet sheet, boolean cols)
	{
		this.sheet = sheet;
		this.cols = cols;
	}

	/** The runs of rows (or columns), from the first to the last one, each holding the next. */
	private DimensionEntry first;

	/** The size of the row (or column) headers. */
	private int headerSize;

	/** The entry that holds the size, format and hidden state of row or column index. */
	public DimensionEntry getInfo(int index)
	{
		DimensionEntry entry = first;
		while (entry.lastRC < index)
			entry = entry.next;
		return entry;
	}

	public int getDefaultSize()
	{
		return defaultSize;
	}

	/** The index of the outline group that rc belongs to; more than lastGroup when it is in none. */
	public int findGroup(int rc)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** The index of the outline group that ends at rc, or -1. */
	public int findGroupEnd(int rc)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** The outline level of group index. */
	public int getLevel(int index)
	{
		throw new UnsupportedOperationException("#13");
	}

	public DimensionEntry getFirstEntry()
	{
		return first;
	}

	/** Sets current to the first entry. */
	public void moveFirst()
	{
		current = first;
	}

	/** Sets current to the next entry; false when there is none. */
	public boolean moveNext()
	{
		if (current.next == null)
			return false;
		current = current.next;
		return true;
	}

	/** Makes one entry up to lastRC with the default size and the given header size. */
	public void initDefaults(int lastRC, int size, int headerSize, boolean autoSize)
	{
		DimensionEntry entry = new DimensionEntry();
		entry.lastRC = lastRC;
		entry.size = size;
		entry.autoSize = autoSize;
		entry.format = sheet.getBook().getDefaultFormat();
		first = current = entry;
		defaultSize = size;
		defaultAutoSize = autoSize;
		customDefault = false;
		this.headerSize = headerSize;
	}

	public void clear()
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Gives row or column index the default size and format again. */
	public void reset(int index)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** The size of the row or column headers. */
	public int getHeaderSize()
	{
		return headerSize;
	}

	public void setDefaultSize(int size, boolean autoSize)
	{
		throw new UnsupportedOperationException("#13");
	}

	public void setSize(int first, int last, int size, boolean compact, boolean autoSize)
	{
		throw new UnsupportedOperationException("#13");
	}

	public void setHidden(int first, int last, boolean hidden)
	{
		throw new UnsupportedOperationException("#13");
	}

	public void setFormat(int first, int last, CellFormat format)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Sets size, style, format and the best-fit limits of the rows or columns first to last. */
	public void setInfo(int first, int last, boolean hasStyle, boolean autoSize, int style, CellFormat format, int bestFit,
			boolean minAllowed, boolean maxAllowed)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Moves count entries from src to dst. */
	public void moveRange(int dst, int src, int count)
	{
		throw new UnsupportedOperationException("#13");
	}

	public void copy(DimensionInfo src, core.CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Copies count entries of src from srcFirst to dstFirst, repeated over dstCount entries. */
	public void copyFrom(int dstFirst, int dstCount, int srcFirst, int srcCount, DimensionInfo src, boolean formatsOnly,
			core.CloneContext context)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Prepares the copy of the entries of src into this info. */
	public void initCopy(DimensionInfo src)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** The position in twips of the point offset into row or column index. */
	public long getLPosTwips(int index, int offset)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Finds the row or column at pos twips and the offset into it: resultIndex and resultOffset. */
	public void calcRCFromLPosTwips(long pos)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Completes the sizes after a file has set them row by row or column by column. */
	public void finish()
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Where the last calcRCFromLPos call found the position: the row or column and the offset into it. */
	public int resultIndex;
	public int resultOffset;

	/** The position in pixels of the point offset into row or column index. */
	public long getLPosPixels(int index, int offset)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Finds the row or column at pos pixels and the offset into it: resultIndex and resultOffset. */
	public void calcRCFromLPosPixels(long pos)
	{
		throw new UnsupportedOperationException("#13");
	}

}
