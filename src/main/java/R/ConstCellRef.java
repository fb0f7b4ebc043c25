package R;

/**
 * A cell position that is only read.
 */
public abstract class ConstCellRef implements CellSource
{
	/**
	 * The row and column of the position, which this type only reads.
	 */
	public abstract int getRow();

	public abstract int getCol();
}
