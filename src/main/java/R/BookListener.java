package R;

/**
 * Told by a book of its changes and recalculations. The rich calls come in pairs around a change
 * of cells, and only the start call can take the change over so that the book does not make it.
 */
public interface BookListener
{
	/** What bookDelta and paneDelta name has changed in the sheets, rows and columns from first to last; -2 leaves a last one open. */
	void modified(int bookDelta, int paneDelta, int firstSheet, int firstRow, int firstCol, int lastSheet, int lastRow, int lastCol);

	/** Cells of sourceSheet (and, for a move, of targetSheet) are about to change; true takes the change over, so that it is not made. */
	boolean richStartModified(com.mirafen.CellModifyEvent.ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1,
			int sourceRow2, int sourceCol2, int targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2);

	/** Cells of sourceSheet (and, for a move, of targetSheet) have changed. */
	void richEndModified(com.mirafen.CellModifyEvent.ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1,
			int sourceRow2, int sourceCol2, int targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2);

	/** The book starts a recalculation. */
	void startRecalc();

	/** The book has finished a recalculation; realTime when it ran at once after a change rather than on request. */
	void endRecalc(boolean realTime);

	/** An entry into the cell broke its validation; returns the action for it, style when the listener has none. */
	short validationFailed(Worksheet sheet, int row, int col, short style, core.TextRun entry, core.TextRun message);
}
