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
		// Rect takes left, top, right and bottom here, so the part is built from x + w and y + h.
		app.gfx.Rect part = new app.gfx.Rect(x, y, x + w, y + h), bounds = new app.gfx.Rect();
		// Panes 0 to 3, skipping those not shown.
		for (int pane = 0; pane < 4; pane++)
		{
			if (!clientView.isVisiblePane(pane))
				continue;
			drawing.escher.DrawingView painter = clientView.getClientPainter(pane);
			painter.getDrawingClipRect(bounds);
			// Panes that miss the part are not painted. The rest are clipped to bounds, so their
			// shapes stay within their own cells.
			if (!bounds.intersect(part))
				continue;
			// saveClip and restoreClip pair up within each pane, so the clip of one pane does not
			// carry into the next.
			dc.saveClip(bounds);
			new ShapePainter(dc, painter, drawing).paintShapes();
			// Handles are painted after the shapes, so they lie on top of them.
			paintHandles(dc, painter, drawing);
			dc.restoreClip();
		}
	}

	/** Paints the shapes where painter places them on a printed page, without the selection handles. */
	public void print(app.gfx.DeviceContext dc, drawing.escher.DrawingView painter)
	{
		if (clientView.hasActiveDrawing())
			new ShapePainter(dc, painter, clientView.getActiveDrawing()).paintShapes();
	}

	/** The handles around a selected shape, by the edges that each moves: 1 left, 2 top, 4 right, 8 bottom. */
	static final int[] HANDLE_EDGES = { 1 | 2, 2, 4 | 2, 1, 4, 1 | 8, 8, 4 | 8 };
	/** How far from its middle a handle reaches, in pixels. */
	static final int HANDLE_REACH = 3;

	// A white square with a black frame on each handle of each selected shape.
	private void paintHandles(app.gfx.DeviceContext dc, drawing.escher.DrawingView painter, ShapeContainer drawing)
	{
		DrawingSelection selection = ((R.FieldHandler) drawing).getDrawingSelection();
		dc.setFill(9);
		dc.setPen(8);
		for (int i = 0; i < selection.getCount(); i++)
		{
			app.gfx.Rect rect = getRect(painter, selection.getShape(i));
			// Each handle is 2 * 3 + 1 = 7 pixels square, centred on its point.
			for (int edges : HANDLE_EDGES)
				dc.rectangle(handleX(rect, edges) - HANDLE_REACH, handleY(rect, edges) - HANDLE_REACH, 2 * HANDLE_REACH + 1, 2 * HANDLE_REACH + 1);
		}
	}

	static int handleX(app.gfx.Rect rect, int edges)
	{
		// With neither horizontal bit the handle sits in the middle. Example: left 10 and right 31
		// give 20 by integer division.
		return (edges & 1) != 0 ? rect.left : (edges & 4) != 0 ? rect.right : (rect.left + rect.right) / 2;
	}

	static int handleY(app.gfx.Rect rect, int edges)
	{
		// The same for y: 2 is the top, 8 the bottom, and with neither the middle.
		return (edges & 2) != 0 ? rect.top : (edges & 8) != 0 ? rect.bottom : (rect.top + rect.bottom) / 2;
	}

	/** The selection of the drawing of the sheet shown; null if the sheet has no drawing. */
	DrawingSelection getSelection()
	{
		return clientView.hasActiveDrawing() ? ((R.FieldHandler) clientView.getActiveDrawing()).getDrawingSelection() : null;
	}

	/** The painter of the pane shown at x, y of the view, over its cells; null if none is there. */
	drawing.escher.DrawingView getPainterAt(int x, int y)
	{
		if (!clientView.hasActiveDrawing())
			return null;
		app.gfx.Rect bounds = new app.gfx.Rect();
		// The first shown pane whose clip contains the point is returned.
		for (int pane = 0; pane < 4; pane++)
		{
			if (!clientView.isVisiblePane(pane))
				continue;
			drawing.escher.DrawingView painter = clientView.getClientPainter(pane);
			painter.getDrawingClipRect(bounds);
			if (bounds.contains(x, y))
				return painter;
		}
		return null;
	}

	/** The rectangle in pixels of the view that painter shows shape in. */
	app.gfx.Rect getRect(drawing.escher.DrawingView painter, drawing.escher.ShapeImpl shape)
	{
		ShapeContainer drawing = clientView.getActiveDrawing();
		return ShapePainter.getRect(painter, R.Worksheet.fromDrawingClient(drawing.getClient()), shape.getClientAnchorReadOnly());
	}

	/** The topmost shape that painter shows at x, y; null if none is there. */
	drawing.escher.ShapeImpl getShapeAt(drawing.escher.DrawingView painter, int x, int y)
	{
		ShapeContainer drawing = clientView.getActiveDrawing();
		// Walks from the last shape to the first, since later shapes are painted on top of earlier
		// ones.
		for (int i = drawing.getShapeCount() - 1; i >= 0; i--)
		{
			drawing.escher.ShapeImpl shape = drawing.getShapeImpl(i);
			// Comments show only their mark, and transient shapes and AutoFilter buttons are the cells' own.
			if (shape.m_visible && !(shape instanceof drawing.escher.TextShape) && !shape.isTransient()
					&& !(shape instanceof R.ComboBox && ((R.ComboBox) shape).isUsedByFilter()) && getRect(painter, shape).contains(x, y))
				return shape;
		}
		return null;
	}

	/**
	 * Marks the selected shapes and their handles for repainting. A DrawingSelection does not list
	 * its shapes yet, so the whole layer is marked, when it is shown on a device at all.
	 */
	public void invalidateSelection()
	{
		// Without a device there is nothing to repaint.
		if (getAdapter() != null)
			invalidate();
	}

	/** What the copies of the layer now being made are for (the hint of their context). */
	private int copyHint;

	/** Sets what copies of the layer are made for and returns what it was before. */
	public int setCopyHint(int hint)
	{
		// Returning the old hint lets a caller put it back once its copies are made.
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
