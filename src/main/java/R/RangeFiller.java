package R;

/** Fills a range from its first row (or column) as the fill handle does. */
public class RangeFiller
{
	public RangeFiller(Worksheet sheet, CellRange range, boolean rows)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Fills the range; series makes number and date series rather than copies. */
	public void fill(boolean series)
	{
		throw new UnsupportedOperationException("#11");
	}
}
