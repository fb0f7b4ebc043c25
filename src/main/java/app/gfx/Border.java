package app.gfx;

/**
 * The borders of a cell: a line style per side (0 none) and its colour, and the diagonal.
 */
public class Border
{
	public byte m_nLeftStyle;
	public byte m_nTopStyle;
	public byte m_nRightStyle;
	public byte m_nBottomStyle;
	public byte m_nDiagonalStyle;
	public FontIndex m_nLeftColor = new FontIndex(0);
	public FontIndex m_nTopColor = new FontIndex(0);
	public FontIndex m_nRightColor = new FontIndex(0);
	public FontIndex m_nBottomColor = new FontIndex(0);
	public FontIndex m_nDiagonalColor = new FontIndex(0);
	public boolean m_bDiagonalUp;
	public boolean m_bDiagonalDown;

	/** Draws the diagonal lines of the cell from left, top to right, bottom, as they are set. */
	public void draw(DeviceContext dc, int left, int top, int right, int bottom, boolean up, boolean down)
	{
		// Style 0 draws no diagonal even when the up or down flags are set.
		if (m_nDiagonalStyle == 0)
			return;
		// Thick lines are 3 pixels wide at 96 dpi, medium ones 2 and the others 1.
		int weight = m_nDiagonalStyle == 5 || m_nDiagonalStyle == 6 ? 45
				: m_nDiagonalStyle == 2 || m_nDiagonalStyle >= 8 && m_nDiagonalStyle % 2 == 0 || m_nDiagonalStyle == 13 ? 30 : 0;
		// The pen weight is 45 for styles 5 and 6, 30 for 2, 8, 10, 12 and 13, else 0.
		dc.setPen(1, weight, m_nDiagonalColor.getIndex());
		// Each diagonal needs both the caller's flag and the cell's own.
		if (up && m_bDiagonalUp)
			dc.drawLine(left, bottom, right, top);
		if (down && m_bDiagonalDown)
			dc.drawLine(left, top, right, bottom);
	}
}
