package R;

/** A cell position that can be read. */
public interface CellSource
{
	/**
	 * CellRef gives its row field here.
	 */
	int getRow();

	int getCol();
}
