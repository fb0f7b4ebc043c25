package R;

/**
 * Mouse tool for clicks on what a cell holds itself, such as a hyperlink, before the selection tools are tried.
 */
public class CellMouser extends M.Mouser
{
	public CellMouser(CellEditController controller)
	{
		super(controller, (short) 0, false);
	}

	/**
	 * Pressing and dragging do nothing here; only the release acts.
	 */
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

	/** A click, the mouse not moved since the press, follows the hyperlink of the cell. */
	@Override
	public boolean up()
	{
		SheetView2 view = (SheetView2) getView();
		if (isClick() && view.isHyperlink(getX(), getY()))
			view.followHyperlink();
		return true;
	}

	/** The mouse is on the hyperlink of a cell, and no cell is being edited. */
	@Override
	public boolean hit()
	{
		SheetView2 view = (SheetView2) getView();
		// The pane test comes first, so a point outside every pane is never tested for a
		// hyperlink.
		return !((CellEditController) environment).isEditing() && view.getPane(getX(), getY()) >= 0 && view.isHyperlink(getX(), getY());
	}
}
