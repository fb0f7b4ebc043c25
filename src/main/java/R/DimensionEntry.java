package R;

/** One run of rows (or columns) that share size, format and hidden state, up to lastRC. */
public class DimensionEntry
{
	CellFormat format;
	int lastRC;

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
}
