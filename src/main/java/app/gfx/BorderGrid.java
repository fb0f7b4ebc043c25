package app.gfx;

/**
 * The lines between the cells of a pane: grid lines and cell borders, by edge. X holds the
 * vertical edges, [row][col] being the left edge of that cell, and Y the horizontal ones,
 * [row][col] being its top edge. A style is a border style of the cells (0 none, 1 thin, 2
 * medium, 3 dashed and so on up to 13 slanted dash-dot); a negative style is a default grid line,
 * drawn thin, which a fill may clear.
 */
public class BorderGrid
{
	public byte[][] m_borderStylesX;
	public byte[][] m_borderColorsX;
	public byte[][] m_borderStylesY;
	public byte[][] m_borderColorsY;

	/** The pixel of the horizontal line above each row and of the vertical line left of each column. */
	private int[] rowPos = new int[0];
	private int[] colPos = new int[0];

	/** Width in pixels and dash pattern (on, off, ...; null for solid) of each border style. */
	private static final int[] WIDTHS = { 0, 1, 2, 1, 1, 3, 3, 1, 2, 1, 2, 1, 2, 2 };
	/**
	 * Indexed by style like WIDTHS, so both need 14 entries; pixel lengths alternate drawn and
	 * skipped.
	 */
	private static final int[][] DASHES = { null, null, null, { 3, 1 }, { 1, 1 }, null, null, { 1, 1 }, { 9, 3 }, { 9, 3, 3, 3 },
			{ 9, 3, 3, 3 }, { 9, 3, 3, 3, 3, 3 }, { 9, 3, 3, 3, 3, 3 }, { 11, 1, 5, 1 } };

	/** Makes room for cols column edges and rows row edges, one more each than the columns and rows of cells. */
	public void allocBorders(int cols, int rows)
	{
		// All four arrays are replaced together and only to grow, dropping their content;
		// otherwise earlier lines stay until overwritten.
		if (m_borderStylesX == null || m_borderStylesX.length < rows || m_borderStylesX[0].length < cols)
		{
			m_borderStylesX = new byte[rows][cols];
			m_borderColorsX = new byte[rows][cols];
			m_borderStylesY = new byte[rows][cols];
			m_borderColorsY = new byte[rows][cols];
		}
		if (rowPos.length < rows)
			rowPos = new int[rows];
		if (colPos.length < cols)
			colPos = new int[cols];
	}

	/**
	 * The horizontal line above row lies at pixel pos and, for columns colStart to colEnd and one
	 * beyond, is of style and color: the line between two rows, such as a frozen one.
	 */
	public void initX(int row, int colStart, int colEnd, int pos, short style, byte color)
	{
		rowPos[row] = pos;
		// colEnd + 1 covers the edge past the last cell; styles are cut to a byte.
		for (int col = colStart; col <= colEnd + 1; col++)
		{
			m_borderStylesY[row][col] = (byte) style;
			m_borderColorsY[row][col] = color;
		}
	}

	/**
	 * The vertical line left of col lies at pixel pos and, for rows rowStart to rowEnd and one
	 * beyond, is of style and color: the line between two columns, such as a page break.
	 */
	public void initY(int col, int rowStart, int rowEnd, int pos, short style, byte color)
	{
		colPos[col] = pos;
		for (int row = rowStart; row <= rowEnd + 1; row++)
		{
			m_borderStylesX[row][col] = (byte) style;
			m_borderColorsX[row][col] = color;
		}
	}

	/** Sets the line of the left edge of the cell at col, row. */
	public void setX(int col, int row, byte style, FontIndex color)
	{
		m_borderStylesX[row][col] = style;
		m_borderColorsX[row][col] = color.getIndex();
	}

	/** Sets the line of the top edge of the cell at col, row. */
	public void setY(int col, int row, byte style, FontIndex color)
	{
		m_borderStylesY[row][col] = style;
		m_borderColorsY[row][col] = color.getIndex();
	}

	/** Sets the lines of the edges of the cell at col, row from border, where it has one. */
	public void set(int col, int row, Border border)
	{
		// A side of style 0 leaves the edge alone, keeping a neighbour's border or the grid line.
		// Right and bottom go on the next cell's left and top edges.
		if (border.m_nLeftStyle != 0)
			setX(col, row, border.m_nLeftStyle, border.m_nLeftColor);
		if (border.m_nRightStyle != 0)
			setX(col + 1, row, border.m_nRightStyle, border.m_nRightColor);
		if (border.m_nTopStyle != 0)
			setY(col, row, border.m_nTopStyle, border.m_nTopColor);
		if (border.m_nBottomStyle != 0)
			setY(col, row + 1, border.m_nBottomStyle, border.m_nBottomColor);
	}

	/** Removes the default line of the left edge of the cell at col, row. */
	public void clearDefaultX(int col, int row)
	{
		// Only negative default styles are cleared; real borders stay.
		if (m_borderStylesX[row][col] < 0)
			m_borderStylesX[row][col] = 0;
	}

	/** Removes the default line of the top edge of the cell at col, row. */
	public void clearDefaultY(int col, int row)
	{
		if (m_borderStylesY[row][col] < 0)
			m_borderStylesY[row][col] = 0;
	}

	/**
	 * Draws the edges of the cells from col1, row1 to col2, row2: the vertical edges of rows row1
	 * to row2 - 1 and the horizontal edges of columns col1 to col2 - 1. The default grid lines go
	 * first, so that the borders of the cells lie over them.
	 */
	public void paint(DeviceContext dc, Palette palette, int col1, int row1, int col2, int row2)
	{
		// Pass 0 takes the negative styles and pass 1 the positive ones; zero is never drawn.
		for (int pass = 0; pass < 2; pass++)
		{
			for (int row = row1; row < row2; row++)
			{
				// col runs to col2 for the right edge of the last column; rowPos[row + 1] needs
				// row2 set.
				for (int col = col1; col <= col2; col++)
				{
					int style = m_borderStylesX[row][col];
					if (style != 0 && (style < 0) == (pass == 0))
						line(dc, colPos[col], rowPos[row], rowPos[row + 1], true, style, m_borderColorsX[row][col]);
				}
			}
			for (int row = row1; row <= row2; row++)
			{
				for (int col = col1; col < col2; col++)
				{
					int style = m_borderStylesY[row][col];
					if (style != 0 && (style < 0) == (pass == 0))
						line(dc, rowPos[row], colPos[col], colPos[col + 1], false, style, m_borderColorsY[row][col]);
				}
			}
		}
	}

	/** Draws a line at pixel pos from start to end, inclusive, across the other axis; double lines are two thin ones. */
	private static void line(DeviceContext dc, int pos, int start, int end, boolean vertical, int style, int color)
	{
		// Negative defaults and unknown styles draw as style 1, thin and solid.
		if (style < 0 || style >= WIDTHS.length)
			style = 1;
		int width = WIDTHS[style];
		// Style 6 draws two 1-pixel lines at pos - 1 and pos + 1, leaving pos blank.
		if (style == 6)
		{
			segments(dc, pos - 1, start, end, 1, vertical, null, color);
			segments(dc, pos + 1, start, end, 1, vertical, null, color);
			return;
		}
		// Centres the line on pos: width 3 starts at pos - 1, widths 2 and 1 at pos.
		segments(dc, pos - (width - 1) / 2, start, end, width, vertical, DASHES[style], color);
	}

	private static void segments(DeviceContext dc, int pos, int start, int end, int width, boolean vertical, int[] dashes, int color)
	{
		int at = start;
		for (int i = 0; at <= end; i++)
		{
			// A solid line covers the whole span in one step.
			int length = dashes == null ? end - start + 1 : dashes[i % dashes.length];
			// Even entries draw, odd ones are gaps, the last dash clipped at end: start 0, end 10
			// with {3, 1} fills 0-2, 4-6 and 8-10.
			if (dashes == null || i % 2 == 0)
			{
				int len = Math.min(length, end - at + 1);
				if (vertical)
					dc.fillWithColor(pos, at, width, len, color);
				else
					dc.fillWithColor(at, pos, len, width, color);
			}
			at += length;
		}
	}
}
