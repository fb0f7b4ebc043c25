package R;

import core.ReferenceBuffer;

/**
 * Reads a cell or range reference, such as A1, $B$2:C3, 4:5 or D:D, into its one or two corners.
 */
public class RefParser
{
	/** The rows and columns of the corners; rows[1] and cols[1] are set for a range only. */
	public final int[] rows = new int[2];
	public final int[] cols = new int[2];
	/** The form of each corner, as to which of its row and column are absolute. */
	public final int[] kinds = new int[2];
	/** Whether the reference is a range of two corners. */
	public boolean isRange;

	/** Reads the reference at the position of buffer; false if there is none. */
	public boolean parse(ReferenceBuffer buffer, boolean allowRange)
	{
		throw new UnsupportedOperationException("#9");
	}
}
