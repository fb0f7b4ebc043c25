package R;

/**
 * The cells that a drawing object covers, with the offsets into its first and last row and
 * column, worked out from its position in rows and columns with fractions.
 */
public class DrawObjectPosition extends CellRange
{
	/**
	 * Takes the first row and column and the last ones, as View's objectPosToPixels gives them:
	 * the whole part is the row or column, the fraction the part of it that lies before the edge,
	 * kept in 256ths of a row and 1024ths of a column.
	 */
	public void set(double row1, double col1, double row2, double col2)
	{
		set((int) row1, (int) col1, (int) row2, (int) col2);
		// The fraction is scaled and cut, not rounded: row 3.5 gives row 3 with offset 128, column
		// 2.25 gives column 2 with offset 256.
		m_nR1 = (short) ((row1 - (int) row1) * 256);
		m_nC1 = (short) ((col1 - (int) col1) * 1024);
		m_nR2 = (short) ((row2 - (int) row2) * 256);
		m_nC2 = (short) ((col2 - (int) col2) * 1024);
	}
}
