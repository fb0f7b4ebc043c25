package R;

/** One run of rows (or columns) that share size, format and hidden state, up to lastRC. */
public class DimensionEntry
{
	CellFormat format;
	/**
	 * Inclusive. Each run starts one past the lastRC of the run before it, with no gaps between
	 * runs.
	 */
	int lastRC;

	/** The size of the run follows its content. */
	public boolean autoSize;

	/** The first row or column of the run, and the one after an outline group that starts here. */
	public int startRC;
	/**
	 * For runs this is only copied along; DimensionInfo sets it on the outline groups it builds.
	 */
	public int nextRC;
	/** The size of each row or column of the run. */
	int size;
	/** Whether the size follows the content, as autoSize says: the view fits such rows again when they change. */
	public boolean custom;
	/**
	 * A hidden run takes no room in the positions that DimensionInfo works out.
	 */
	public boolean hidden;
	/** The outline level. */
	public int level;

	/** The entry of the next run, or null. */
	public DimensionEntry next;

	public CellFormat getFormat()
	{
		return format;
	}

	/** The last row or column of the run. */
	public int getLastRC()
	{
		return lastRC;
	}

	public int getFirstRC()
	{
		return startRC;
	}

	public int getSize()
	{
		return size;
	}

	public boolean isHidden()
	{
		return hidden;
	}
}
