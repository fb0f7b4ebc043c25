package R;

/** One cell recorded by a paint pass, kept to tell in the next pass whether its value changed. */
public class CellNode
{
	/**
	 * Links the nodes of one pass into a list.
	 */
	public CellNode next;
	/** The value the cell showed. */
	public CellSlot data = new CellSlot();
	/** The change count of a cell whose formula was shown instead of its value. */
	public int changeCount;
}
