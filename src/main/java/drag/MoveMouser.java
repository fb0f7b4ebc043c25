package drag;

import R.CellEditController;

/**
 * Mouse tool that drags the drawing objects and controls lying on the sheet.
 * The drawing layer over the cells takes the presses on its shapes itself, through the
 * controller of the layer, which ClientController.selectMouser asks before the mousers of the
 * cells; this mouser hands the mouse on to that controller where the layer has one.
 * Elsewhere on the cells, in a mode of the view other than 0 (View.setMode), a drag draws a new
 * object of the mode's type over the cells dragged.
 */
public class MoveMouser extends M.Mouser
{
	/** The controller of the drawing layer that has the mouse, or null. */
	private M.ClientController drawing;
	/** The type of the object that the drag draws, 0 for none, and the pane and cell of the press. */
	private short mode;
	private int pane;
	private final R.CellRef start = new R.CellRef();

	public MoveMouser(CellEditController controller)
	{
		super(controller, (short) 0, true);
	}

	private R.SheetView2 view()
	{
		return (R.SheetView2) getView();
	}

	@Override
	public boolean down()
	{
		// A drawing found by hit takes the press. Otherwise the pane and cell of the press are
		// kept for up.
		if (drawing != null)
			return drawing.mouseDown(null, getX(), getY());
		// pane must be set before cellAt, which reads it.
		pane = view().getPane(getX(), getY());
		cellAt(start);
		return true;
	}

	@Override
	public boolean move()
	{
		if (drawing != null)
			drawing.mouseDragged();
		return true;
	}

	/** The new object covers the cells from the press to the release, whole. */
	@Override
	public boolean up()
	{
		// Once a drawing has taken the press, the release goes to it and no object is added.
		if (drawing != null)
		{
			drawing.mouseUp();
			return true;
		}
		R.CellRef end = new R.CellRef();
		cellAt(end);
		// The ends are one past the last cell. Example: a press on row 5, column 2 and a release
		// on row 3, column 4 add an object from row 3, column 2 to row 6, column 5.
		try
		{
			((R.BookContext) view().getBookModel()).addObject(mode, Math.min(start.row, end.row), Math.min(start.col, end.col),
					Math.max(start.row, end.row) + 1, Math.max(start.col, end.col) + 1);
		}
		catch (com.mirafen.CellException e)
		{
			view().showError(e);
		}
		// The whole device is repainted, also after an error.
		environment.getAdapter().invalidate();
		return true;
	}

	/**
	 * A mouser of the controller of a layer over the cells, such as the drawing, is hit by the
	 * mouse; or the mouse is on the cells in a drawing mode.
	 */
	@Override
	public boolean hit()
	{
		// Both are reset on each hit, so nothing is left over from an earlier drag.
		drawing = null;
		mode = 0;
		if (getView() instanceof ui.RichText)
		{
			for (client.ViewBase overlay : ((ui.RichText) getView()).getOverlays())
			{
				// The loop does not stop at the first hit, so the last overlay whose controller is
				// hit wins.
				if (overlay != null && overlay.getController() != null && overlay.getController().hitTest())
					drawing = overlay.getController();
			}
		}
		int at = view().getPane(getX(), getY());
		// A negative pane means the mouse is on no pane. mode then stays 0, and hit returns false
		// unless a drawing was found.
		if (drawing == null && at >= 0 && view().getPainter(at, 127).isInDrawingClient(getX(), getY()))
			mode = view().getBookViewInfo().getMode();
		return drawing != null || mode != 0;
	}

	// The cell under the mouse in the pane of the press, the nearest one where the mouse is beyond the cells.
	private void cellAt(R.CellRef cell)
	{
		R.GridPainter painter = view().getPainter(pane, 127);
		// The cell is always taken in the pane of the press, even when the mouse has crossed into
		// another pane.
		painter.m_colList.posToRC(getX(), cell, true);
		painter.m_rowList.posToRC(getY(), cell, true);
	}
}
