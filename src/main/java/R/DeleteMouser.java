package R;

import com.mirafen.CellException;

/**
 * Mouse tool that clears the cells when the fill handle is dragged back into the selection.
 * It takes the fill handle dragged with Shift held.
 */
public class DeleteMouser extends M.Mouser
{
	/** The area selected at the press, and the part of it that the drag back uncovers, or null. */
	private final CellRange source = new CellRange();
	private CellRange cleared;

	public DeleteMouser(CellEditController controller)
	{
		super(controller, (short) 0, true);
	}

	@Override
	public boolean down()
	{
		// A press with no drag after it clears nothing at up.
		cleared = null;
		return true;
	}

	/** The rows below, or the columns right of, the cell under the mouse within the area are the ones to clear. */
	@Override
	public boolean move()
	{
		SheetView2 view = (SheetView2) getView();
		CellRef cell = new CellRef(view.getSelection().getActiveCellConst());
		view.getPainter(view.getActivePane(), 127).getCellAt(getX(), getY(), cell, true, true);
		// How far the area's last row and last column lie past the cell. Example: area rows 2 to 9
		// and cell row 6 give up 3.
		int up = source.getRow2() - cell.row, left = source.getCol2() - cell.col;
		CellRange kept = new CellRange(source);
		cleared = null;
		// A drag that goes further up than left clears rows; a tie also goes to rows.
		if (up > 0 && up >= left)
		{
			// Math.max stops the first cleared row at the area's first row, so dragging above the
			// area clears all of it and leaves kept empty.
			cleared = new CellRange(Math.max(cell.row, source.getRow1() - 1) + 1, source.getCol1(), source.getRow2(), source.getCol2());
			kept.set(source.getRow1(), source.getCol1(), cleared.getRow1() - 1, source.getCol2());
		}
		else if (left > 0)
		{
			cleared = new CellRange(source.getRow1(), Math.max(cell.col, source.getCol1() - 1) + 1, source.getRow2(), source.getCol2());
			kept.set(source.getRow1(), source.getCol1(), source.getRow2(), cleared.getCol1() - 1);
		}
		// With nothing kept, the selection stays as it was.
		if (kept.getRow2() >= kept.getRow1() && kept.getCol2() >= kept.getCol1())
			view.selectRange(kept.getRow1(), kept.getCol1(), kept.getRow2(), kept.getCol2(), kept.getRow1(), kept.getCol1(), kept.getRow1(),
					kept.getCol1(), true);
		view.invalidateSelection();
		return true;
	}

	@Override
	public boolean up()
	{
		if (cleared == null)
			return true;
		try
		{
			SheetController action = ((CellEditController) environment).getAction();
			// A CellException from either call is shown to the user, and the drag still ends.
			action.checkLocked(cleared, (short) 14);
			action.clearRange(cleared, false, (short) 0, (short) 6, true);
		}
		catch (CellException e)
		{
			((SheetView2) getView()).showError(e);
		}
		return true;
	}

	/** The fill handle of the one area selected is pressed with Shift held. */
	@Override
	public boolean hit()
	{
		return environment.isShiftDown() && FillMouser.onFillHandle((SheetView2) getView(), getX(), getY(), source);
	}
}
