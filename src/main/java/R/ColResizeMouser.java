package R;

import com.mirafen.CellException;

/**
 * Mouse tool that drags the right edge of a column heading to change the width of the column.
 */
public class ColResizeMouser extends M.Mouser
{
	/** The column whose edge is dragged, and the pixel where it starts. */
	private int rc, start;

	public ColResizeMouser(CellEditController controller)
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

	/** The column takes the size from its start to where the mouse let go, in twips at the zoom of the view. */
	@Override
	public boolean up()
	{
		// A press without a drag leaves the width as it is.
		if (isClick())
			return true;
		SheetView2 view = (SheetView2) getView();
		// The +1 counts the start pixel itself; a drag to the left of the start gives width 0.
		int pixels = Math.max(getX() - start + 1, 0);
		int dpi = gfx.DisplayPreferences.getPreferences(view.getGroup()).getScreenResolutionX();
		// Twips at 1440 an inch, with the scale in percent: 100 pixels at 96 dpi and scale 100
		// give 1500 twips.
		int twips = pixels * 1440 * 100 / (dpi * view.getSheetViewInfo().getScale());
		try
		{
			BookContext model = (BookContext) view.getBookModel();
			model.setColWidthTwips(rc, twips);
		}
		catch (CellException e)
		{
			view.showError(e);
		}
		return true;
	}

	/** The mouse is on the headings, within 2 pixels of the end of a column. */
	@Override
	public boolean hit()
	{
		SheetView2 view = (SheetView2) getView();
		int pane = view.getPane(getX(), getY());
		if (pane < 0)
			return false;
		GridPainter painter = view.getPainter(pane, 127);
		RowColumnList headings = painter.m_rowList;
		if (getY() < headings.headerStart || getY() > headings.headerEnd)
			return false;
		RowColumnList list = painter.m_colList;
		// The first column whose end lies within reach is taken.
		for (int i = 0; i < list.entryCount; i++)
		{
			if (Math.abs(getX() - list.entries[i].end) <= 2)
			{
				rc = list.entries[i].rc;
				start = list.entries[i].start;
				return true;
			}
		}
		return false;
	}
}
