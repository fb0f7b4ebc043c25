package R;

/** Something drawn in a cell beside its value, such as the button of a drop-down list. */
public interface CellDecoration
{
	/** The width, in twips, that the decoration takes from the cell. */
	int getWidth();

	/** The height, in twips, that the decoration needs in the cell. */
	int getHeight();

	/** Whether the decoration stands in the cell at row, col. */
	boolean hit(int row, int col);
}
