package R;

public interface BookListener
{
	/** Cells of sourceSheet (and, for a move, of targetSheet) have changed. */
	void richEndModified(com.mirafen.CellModifyEvent.ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1,
			int sourceRow2, int sourceCol2, int targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2);
}
