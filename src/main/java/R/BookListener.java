package R;

public interface BookListener
{
	/** What bookDelta and paneDelta name has changed in the sheets, rows and columns from first to last; -2 leaves a last one open. */
	void modified(int bookDelta, int paneDelta, int firstSheet, int firstRow, int firstCol, int lastSheet, int lastRow, int lastCol);

	/** Cells of sourceSheet (and, for a move, of targetSheet) have changed. */
	void richEndModified(com.mirafen.CellModifyEvent.ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1,
			int sourceRow2, int sourceCol2, int targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2);
}
