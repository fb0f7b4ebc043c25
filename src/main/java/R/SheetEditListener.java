/*
 * Declares the calls a sheet makes on its edit listeners. The check methods take a cell rectangle
 * and return nothing, so they can signal only by throwing ShiftException, while the on methods
 * report an entry, format or paste over cells and return a boolean.
 */
package R;

import com.mirafen.CellException;

/**
 * Classes that implement this interface can listen to changes
 * to a Sheet.
 */
public interface SheetEditListener extends RangeAnchor
{
	public abstract void checkLocked (int top, int left, int bottom, int right, boolean bChecking)
		throws ShiftException;
		
	public void checkNewArrayFormula (int top, int left, int bottom, int right)
		throws ShiftException;

	public abstract void checkMultiSheetCellEdit (int top, int left, int bottom,
		int right) throws ShiftException;

	public abstract boolean onEntry (int row, int col, CellEntry entry, boolean userEdit) throws CellException;

	public abstract boolean onFormat (int r1, int c1, int r2, int c2, CellFormat fmt) throws ShiftException;
		
	public abstract boolean onEditPaste (int r1, int c1, int r2, int c2, boolean fromOtherApp) throws ShiftException;

	public abstract boolean onEditPasteSpecial (int r1, int c1, int r2, int c2, short theAction) throws ShiftException;
}
