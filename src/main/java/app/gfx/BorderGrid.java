package app.gfx;

/**
 * The lines between the cells of a pane: grid lines and cell borders, by edge. X holds the
 * vertical edges, [row][col] being the left edge of that cell, and Y the horizontal ones,
 * [row][col] being its top edge.
 */
public class BorderGrid
{
	public byte[][] m_borderStylesX;
	public byte[][] m_borderColorsX;
	public byte[][] m_borderStylesY;
	public byte[][] m_borderColorsY;

	/** Makes room for the edges of cols columns and rows rows of cells. */
	public void allocBorders(int cols, int rows)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the default line of the vertical edges of row, for columns colStart to colEnd, which end at pixel pos. */
	public void initX(int row, int colStart, int colEnd, int pos, short style, byte color)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the default line of the horizontal edges of col, for rows rowStart to rowEnd, which end at pixel pos. */
	public void initY(int col, int rowStart, int rowEnd, int pos, short style, byte color)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the line of the left edge of the cell at col, row. */
	public void setX(int col, int row, byte style, FontIndex color)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the line of the top edge of the cell at col, row. */
	public void setY(int col, int row, byte style, FontIndex color)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the lines of the edges of the cell at col, row from border. */
	public void set(int col, int row, Border border)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Removes the default line of the left edge of the cell at col, row. */
	public void clearDefaultX(int col, int row)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Removes the default line of the top edge of the cell at col, row. */
	public void clearDefaultY(int col, int row)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Draws the edges of the cells from col1, row1 to col2, row2. */
	public void paint(DeviceContext dc, Palette palette, int col1, int row1, int col2, int row2)
	{
		throw new UnsupportedOperationException("#10");
	}
}
