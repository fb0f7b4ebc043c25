package R;

import com.mirafen.CellException;

/**
 * Mouse tool that fills the cells the selection is dragged over with its content.
 * It takes the fill handle dragged with Control held, which copies without continuing series.
 */
public class FillMouser extends M.Mouser
{
	/** The area that is filled from, and the area it covers with the cells dragged over. */
	private final CellRange source = new CellRange(), target = new CellRange();

	public FillMouser(CellEditController controller)
	{
		super(controller, (short) 0, true);
	}

	@Override
	public boolean down()
	{
		// The target starts equal to the source, so a release without a move fills nothing.
		target.copy(source);
		return true;
	}

	/** The area grows down or to the right, whichever way the mouse went further past it. */
	@Override
	public boolean move()
	{
		SheetView2 view = (SheetView2) getView();
		CellRef cell = new CellRef(view.getSelection().getActiveCellConst());
		view.getPainter(view.getActivePane(), 127).getCellAt(getX(), getY(), cell, true, true);
		target.copy(source);
		int down = cell.row - source.getRow2(), right = cell.col - source.getCol2();
		// Ties go down: a source ending at row 5, column 3 with the mouse at row 8, column 6 grows
		// down. The area never grows up or left, and never both ways.
		if (down > 0 && down >= right)
			target.set(source.getRow1(), source.getCol1(), cell.row, source.getCol2());
		else if (right > 0)
			target.set(source.getRow1(), source.getCol1(), source.getRow2(), cell.col);
		ConstCellRef active = view.getSelection().getActiveCellConst();
		// The active cell stays; the anchor is the source's top-left cell.
		view.selectRange(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2(), active.getRow(), active.getCol(), source.getRow1(),
				source.getCol1(), true);
		view.invalidateSelection();
		return true;
	}

	@Override
	public boolean up()
	{
		// Nothing is filled when the area did not grow.
		if (target.equals(source))
			return true;
		SheetView2 view = (SheetView2) getView();
		// Only the added cells are filled, and since move grows one way only, the area is either
		// below the source or to its right.
		CellRange filled = target.getRow2() > source.getRow2()
				? new CellRange(source.getRow2() + 1, source.getCol1(), target.getRow2(), source.getCol2())
				: new CellRange(source.getRow1(), source.getCol2() + 1, source.getRow2(), target.getCol2());
		try
		{
			SheetController action = ((CellEditController) environment).getAction();
			// The lock check runs before the copy, so a locked cell stops the fill before any cell
			// changes.
			action.checkLocked(filled, (short) 47);
			action.copyRange(filled, source, (short) 0, false, (short) 7);
		}
		catch (CellException e)
		{
			view.showError(e);
		}
		return true;
	}

	/** The fill handle of the one area selected is pressed with Control held. */
	@Override
	public boolean hit()
	{
		return environment.isControlDown() && onFillHandle((SheetView2) getView(), getX(), getY(), source);
	}

	/**
	 * Whether x, y is on the fill handle, the square at the bottom right of the one area selected,
	 * which is then put into area. The handle shows where the selection may be filled and no cell
	 * is edited.
	 */
	static boolean onFillHandle(SheetView2 view, int x, int y, CellRange area)
	{
		Selection selection = view.getSelection();
		CellEditController controller = (CellEditController) view.getController();
		// No handle while the view forbids filling, the sheet is locked, a cell is edited, or more
		// than one area is selected.
		if (!view.getSheetViewInfo().isAllowFillRange() || SheetView2.isSheetLocked() || controller.isEditing() || selection.getAreaCount() != 1)
			return false;
		area.copy(selection.getAreaConst(0));
		app.gfx.Rect rect = new app.gfx.Rect();
		int pane = view.getPane(x, y);
		if (pane < 0 || !view.getPainter(pane, 127).getRangeRect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), rect, true, true))
			return false;
		// The handle reaches from a pixel inside the corner to 5 pixels outside it, as FillHandleTool's.
		return x >= rect.right - 1 && x <= rect.right + 5 && y >= rect.bottom - 1 && y <= rect.bottom + 5;
	}
}
