package R;

/**
 * The cells of one visible row of a pane, one slot per visible column, with the nearest cells
 * left and right of the pane whose text may flow into it.
 */
public class SlotRow
{
	/**
	 * One slot for each visible column of the pane.
	 */
	public CellSlot[] slots;
	public CellSlot leftSlot;
	/**
	 * The column of leftSlot.
	 */
	public int leftCol;
	public CellSlot rightSlot;
	/**
	 * The column of rightSlot.
	 */
	public int rightCol;
}
