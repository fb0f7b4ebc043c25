package R;

/** A cell position: a row and a column. */
public class CellRef extends ConstCellRef implements CellSource
{
	/**
	 * The setters and these fields change the same values.
	 */
	public int row;
	public int col;

	/**
	 * A reference to row 0, column 0.
	 */
	public CellRef()
	{
	}

	public CellRef(ConstCellRef ref)
	{
		copy(ref);
	}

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

	public void set(int row, int col)
	{
		this.row = row;
		this.col = col;
	}

	public void copy(ConstCellRef ref)
	{
		set(ref.getRow(), ref.getCol());
	}

	/** A new reference to the same cell. */
	public CellRef cloneTCell()
	{
		// The copy keeps its own row and col, so later changes to this reference do not reach it.
		return new CellRef(this);
	}

	/** Sets this to the cell that lies offset rows and columns from row, col. */
	public void add(int row, int col, CellRef offset)
	{
		set(row + offset.row, col + offset.col);
	}

	/** Leaves in this its offset from ref. */
	public void subtract(CellRef ref)
	{
		set(row - ref.row, col - ref.col);
	}

	/** Sets this to the offset from b to a. */
	public void subtract(CellRef a, CellRef b)
	{
		set(a.row - b.row, a.col - b.col);
	}
}
