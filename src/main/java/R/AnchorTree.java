package R;

import app.gfx.RTree;

/**
 * The anchors of a sheet in an RTree. A cell is one unit wide and high: column c spans c to c + 1
 * and row r spans r to r + 1.
 */
public class AnchorTree
{
	public interface Item extends RTree.Item
	{
		CellRange getRangeDirect();
	}

	public static long makeLeft(int col)
	{
		return col;
	}

	public static long makeTop(int row)
	{
		return row;
	}

	public static long makeRight(int col)
	{
		return col + 1L;
	}

	public static long makeBottom(int row)
	{
		return row + 1L;
	}
}
