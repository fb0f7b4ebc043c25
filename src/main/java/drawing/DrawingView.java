package drawing;

import client.ViewBase;
import drawing.escher.DrawingGroup;
import drawing.escher.ShapeContainer;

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
		if (!clientView.hasActiveDrawing())
			return;
		// Each pane shows its part of the sheet, and the shapes over it, within its cells.
		ShapeContainer drawing = clientView.getActiveDrawing();
		app.gfx.Rect part = new app.gfx.Rect(x, y, x + w, y + h), bounds = new app.gfx.Rect();
		for (int pane = 0; pane < 4; pane++)
		{
			if (!clientView.isVisiblePane(pane))
				continue;
			drawing.escher.DrawingView painter = clientView.getClientPainter(pane);
			painter.getDrawingClipRect(bounds);
			if (!bounds.intersect(part))
				continue;
			dc.saveClip(bounds);
			new ShapePainter(dc, painter, drawing).paintShapes();
			dc.restoreClip();
		}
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

	/** What the copies of the layer now being made are for (the hint of their context). */
	private int copyHint;

	/** Sets what copies of the layer are made for and returns what it was before. */
	public int setCopyHint(int hint)
	{
		int old = copyHint;
		copyHint = hint;
		return old;
	}

	/** The zoom of the view changed, so the shapes are laid out again. */
	public void viewScaleChanged()
	{
		// The shapes are placed from their anchors each time they are painted, so painting them
		// again lays them out at the new scale.
		if (getAdapter() != null)
			invalidate();
	}
}
