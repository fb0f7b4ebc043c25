package drawing;

import client.ViewBase;
import drawing.escher.DrawingGroup;

/**
 * The layer over the panes of a sheet view that shows the shapes of its drawing and the
 * selection among them.
 */
public class DrawingView extends ViewBase
{
	private final DrawingGroup group;
	private final ClientView clientView;

	public DrawingView(DrawingGroup group, ClientView clientView)
	{
		this.group = group;
		this.clientView = clientView;
	}

	/** Paints the shapes and the selection handles that lie in the part x, y, w, h of the view. */
	@Override
	public void paint(app.gfx.DeviceContext dc, int x, int y, int w, int h)
	{
		throw new UnsupportedOperationException("#18");
	}

	/**
	 * Marks the selected shapes and their handles for repainting. A DrawingSelection does not list
	 * its shapes yet, so the whole layer is marked, when it is shown on a device at all.
	 */
	public void invalidateSelection()
	{
		if (getAdapter() != null)
			invalidate();
	}

	/** The zoom of the view changed, so the shapes are laid out again. */
	public void viewScaleChanged()
	{
		throw new UnsupportedOperationException("#18");
	}
}
