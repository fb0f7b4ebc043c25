package R;

public class DimensionInfo
{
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
