package R;

/**
 * Mouse tool that selects cells, rows and columns by clicking and dragging over the grid and its headings.
 */
public class SelectionMouser extends M.Mouser
{
	/** The pane the press was in, and whether it was on the row or the column headings (both for the corner). */
	private int pane;
	/**
	 * Set by each press and kept through the drag, so extendTo goes on selecting whole rows or
	 * columns.
	 */
	private boolean rowHeading, colHeading;

	public SelectionMouser(CellEditController controller)
	{
		super(controller, (short) 0, true);
	}

	private SheetView2 view()
	{
		return (SheetView2) getView();
	}

	/**
	 * A press on a cell selects it, with Shift the range from the active cell to it, with Control
	 * one more area; on a heading the rows or columns, on the corner the whole sheet.
	 */
	@Override
	public boolean down()
	{
		SheetView2 view = view();
		CellEditController controller = (CellEditController) environment;
		pane = view.getPane(getX(), getY());
		GridPainter painter = view.getPainter(pane, 127);
		colHeading = painter.showsColHeadings() && getY() <= painter.m_rowList.headerEnd;
		SheetViewInfo info = view.getSheetViewInfo();
		// In row mode a press on a cell selects its row as a press on its heading does.
		rowHeading = painter.showsRowHeadings() && getX() <= painter.m_colList.headerEnd || info.getBookView().isAllow(BookViewInfo.ROW_MODE);
		view.activatePane(pane, false);
		view.deselectObjects();
		CellRef cell = cellAt();
		Selection selection = info.getSelection();
		// With no areas, Shift falls through to a plain press.
		if (controller.isShiftDown() && !selection.isEmptySelection())
		{
			extendTo(cell);
			return true;
		}
		// A column heading takes all rows of the view and a row heading all columns; the corner
		// takes both.
		int row1 = colHeading ? info.getMinRow() : cell.row, col1 = rowHeading ? info.getMinCol() : cell.col;
		int row2 = colHeading ? info.getMaxRow() : cell.row, col2 = rowHeading ? info.getMaxCol() : cell.col;
		// The active cell of whole rows or columns is the first one that shows.
		int activeRow = colHeading ? painter.m_rowList.getFirst() : cell.row;
		int activeCol = rowHeading ? painter.m_colList.getFirst() : cell.col;
		if (controller.isControlDown() && !selection.isEmptySelection())
		{
			CellRect areas = new CellRect();
			for (int i = 0; i < selection.getAreaCount(); i++)
				areas.add(selection.getAreaConst(i));
			// Added last, so the new area becomes the active one for setActive.
			areas.add(new CellRange(row1, col1, row2, col2));
			selection.setSelection(areas);
			// The active cell is in the new area, so setActive only moves the active, anchor and
			// extent cells and keeps all the areas.
			selection.setActive(activeRow, activeCol);
		}
		else
			view.selectRange(row1, col1, row2, col2, activeRow, activeCol, row1, col1, true);
		view.invalidateSelection();
		// A double click on a cell edits it as F2 does.
		if (environment.getAdapter().getClickCount() == 2 && !colHeading && !rowHeading && info.checkAllowInCellEditing())
			controller.beginEdit(false, true, false, 0, null);
		return true;
	}

	/** Dragging extends the selection from where the press was to the cell, row or column under the mouse. */
	@Override
	public boolean move()
	{
		if (!isClick())
			extendTo(cellAt());
		return true;
	}

	/** In format paint mode the cells selected take the format of the cells that were selected at its start. */
	@Override
	public boolean up()
	{
		view().showActiveCell();
		CellEditController controller = (CellEditController) environment;
		if (controller.isFormatPaintMode())
		{
			try
			{
				controller.applyFormatPaint(true);
			}
			catch (com.mirafen.CellException e)
			{
				// An overlap with the cells painted from has been told already.
				if (!(e instanceof engine.AbortException))
					view().showError(e);
			}
		}
		return true;
	}

	/** The mouse is on the cells or the headings of a pane. */
	@Override
	public boolean hit()
	{
		SheetView2 view = view();
		int pane = view.getPane(getX(), getY());
		// pane is negative when the mouse is over no pane.
		return pane >= 0 && view.getPainter(pane, 127).bounds.contains(getX(), getY());
	}

	/** The cell under the mouse in the pane of the press, the nearest one where the mouse is beyond the cells. */
	private CellRef cellAt()
	{
		CellRef cell = new CellRef(view().getSelection().getActiveCellConst());
		view().getPainter(pane, 127).getCellAt(getX(), getY(), cell, true, true);
		return cell;
	}

	/** Extends the active area to cell, to its whole rows or columns where the press was on a heading. */
	private void extendTo(CellRef cell)
	{
		// A heading press extends to the last row or column of the view, so whole rows or columns
		// stay selected.
		SheetViewInfo info = view().getSheetViewInfo();
		((CellEditController) environment).extendSelectionTo(colHeading ? info.getMaxRow() : cell.row, rowHeading ? info.getMaxCol() : cell.col, pane);
	}
}
