package R;

import com.mirafen.CellException;

/**
 * Mouse tool that drags the bottom edge of a row heading to change the height of the row.
 */
public class RowResizeMouser extends M.Mouser
{
	/** The row whose edge is dragged, and the pixel where it starts. */
	private int rc, start;

	public RowResizeMouser(CellEditController controller)
	{
		super(controller, (short) 0, false);
	}

	@Override
	public boolean down()
	{
		return true;
	}

	@Override
	public boolean move()
	{
		return true;
	}

	/** The row takes the size from its start to where the mouse let go, in twips at the zoom of the view. */
	@Override
	public boolean up()
	{
		if (isClick())
			return true;
		SheetView2 view = (SheetView2) getView();
		// The pixels run from the start of the row to the pointer, both counted, and never go
		// below 0.
		int pixels = Math.max(getY() - start + 1, 0);
		int dpi = gfx.DisplayPreferences.getPreferences(view.getGroup()).getScreenResolutionX();
		// There are 1440 twips to an inch, and scale is a percentage: 20 pixels at 96 dpi and
		// scale 100 give 300 twips.
		int twips = pixels * 1440 * 100 / (dpi * view.getSheetViewInfo().getScale());
		try
		{
			BookContext model = (BookContext) view.getBookModel();
			model.setRowHeight(rc, twips);
		}
		catch (CellException e)
		{
			view.showError(e);
		}
		return true;
	}

	/** The mouse is on the headings, within 2 pixels of the end of a row. */
	@Override
	public boolean hit()
	{
		SheetView2 view = (SheetView2) getView();
		int pane = view.getPane(getX(), getY());
		if (pane < 0)
			return false;
		GridPainter painter = view.getPainter(pane, 127);
		// The row headings lie in the header band of the column list, so x is checked against that
		// band.
		RowColumnList headings = painter.m_colList;
		if (getX() < headings.headerStart || getX() > headings.headerEnd)
			return false;
		RowColumnList list = painter.m_rowList;
		for (int i = 0; i < list.entryCount; i++)
		{
			// The first entry within 2 pixels wins, title rows too.
			if (Math.abs(getY() - list.entries[i].end) <= 2)
			{
				rc = list.entries[i].rc;
				start = list.entries[i].start;
				return true;
			}
		}
		return false;
	}
}
