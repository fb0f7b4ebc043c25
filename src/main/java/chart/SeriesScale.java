package chart;

/**
 * The label offset and the label and tick skips of a category or series axis.
 */
public class SeriesScale
{
	public int getOffset()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getTickLabelFrequency()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getTickFrequency()
	{
		throw new UnsupportedOperationException("#19");
	}
}
