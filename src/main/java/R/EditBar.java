package R;

import client.ViewBase;

/** The bar above the sheet that shows the active cell's reference and content for editing. */
public class EditBar extends core.EditBarView
{
	public EditBar(CellEditController controller)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Paints the reference box and the text of the active cell in the part x, y, w, h of the bar. */
	@Override
	public void paint(app.gfx.DeviceContext dc, int x, int y, int w, int h)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The height in pixels that the bar needs. */
	public int getEditBarHeight()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Works out the height again, as the text in it or its font changed. */
	public void updateHeight()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Shows the reference and the content of the active cell again. */
	public void update()
	{
		throw new UnsupportedOperationException("#10");
	}

	public void invalidateLayout()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Places the bar, in pixels of the view it belongs to. */
	public void setBounds(int x, int y, int width, int height)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The field that the text of the active cell is edited in. */
	public fields.EntryField getEditField()
	{
		throw new UnsupportedOperationException("#10");
	}
}
