package R;

/** A cell position: a row and a column. */
public class CellRef implements CellSource
{
	public int row;
	public int col;

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	public void setCol(int col)
	{
		this.col = col;
	}
}
