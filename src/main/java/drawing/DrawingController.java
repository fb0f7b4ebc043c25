package drawing;

import M.Mouser;
import R.CheckBoxField;
import R.ComboBox;
import app.gfx.Rect;
import drawing.escher.ShapeImpl;
import spreadsheet.SheetShapeAnchor;

/**
 * Turns the input on the drawing layer of a view into edits of its shapes.
 */
public class DrawingController extends M.ClientController
{
	/** The controller of the view that the drawing is shown in. */
	private final DrawingClientController client;
	/** One mouser for each handle of a selected shape, as DrawingView.HANDLE_EDGES lists them, and one that moves a shape. */
	private final ShapeMouser[] handleMousers = new ShapeMouser[DrawingView.HANDLE_EDGES.length];
	/**
	 * Edges 1|2|4|8 move all four edges, which moves the shape without resizing it. ShapeMouser
	 * also uses this value to tell the move mouser from the handle mousers.
	 */
	private final ShapeMouser moveMouser = new ShapeMouser(1 | 2 | 4 | 8);
	/** The view of the combo or list box whose list a click opened last, or null. */
	private ComboBox.View listView;

	public DrawingController(DrawingClientController client, DrawingView view)
	{
		super(view);
		this.client = client;
		// One mouser per handle, in the order of HANDLE_EDGES, so the handles are tried in that
		// order.
		for (int i = 0; i < handleMousers.length; i++)
			handleMousers[i] = new ShapeMouser(DrawingView.HANDLE_EDGES[i]);
	}

	/** The drawing layer has no device of its own: the mouse is on the device of the client's view. */
	@Override
	public device.DeviceAdapter getAdapter()
	{
		return client.getAdapter();
	}

	/** Closes the list that a click on a combo or list box opened, with nothing picked. */
	public void closeList()
	{
		if (listView != null)
		{
			// onCancel runs before destroy, so the list ends with nothing picked. Clearing
			// listView makes a second call do nothing.
			listView.onCancel();
			listView.destroy();
			listView = null;
		}
	}

	/** The handles of the selected shapes are tried first, then the shapes under the mouse. */
	@Override
	protected boolean selectMouser(Mouser[] aMouser)
	{
		// Handles are tried first, so a handle lying over a shape resizes it rather than moving
		// the shape under it.
		for (ShapeMouser handle : handleMousers)
			if (handle.hit())
			{
				aMouser[0] = handle;
				return true;
			}
		if (moveMouser.hit())
		{
			aMouser[0] = moveMouser;
			return true;
		}
		return false;
	}

	/**
	 * Moves the edges of a shape with the mouse (all four move the shape), through its anchor so
	 * that it stays anchored to the cells it is then over. A check box is clicked instead, and a
	 * combo or list box opens its list.
	 */
	private class ShapeMouser extends Mouser
	{
		private final int edges;
		private ShapeImpl shape;
		private drawing.escher.DrawingView painter;
		private int downX, downY;
		// The edges of the shape, in points of the sheet, when the button went down, and the
		// pixels that a point of it took on the pane then.
		private double left, top, right, bottom, pixelsPerPointX, pixelsPerPointY;

		ShapeMouser(int edges)
		{
			super(DrawingController.this, (short) 0, false);
			this.edges = edges;
		}

		@Override
		public boolean hit()
		{
			DrawingView drawingView = (DrawingView) view;
			// Reads the last mouse position of the device.
			int x = getAdapter().getMouseX(), y = getAdapter().getMouseY();
			painter = drawingView.getPainterAt(x, y);
			shape = null;
			if (painter == null)
				return false;
			// A handle mouser looks only at selected shapes and takes the first whose handle is
			// within HANDLE_REACH pixels on both axes. The move mouser takes the topmost shape
			// under the mouse.
			if (edges != (1 | 2 | 4 | 8))
			{
				DrawingSelection selection = drawingView.getSelection();
				for (int i = 0; i < selection.getCount() && shape == null; i++)
				{
					Rect rect = drawingView.getRect(painter, selection.getShape(i));
					if (Math.abs(x - DrawingView.handleX(rect, edges)) <= DrawingView.HANDLE_REACH
							&& Math.abs(y - DrawingView.handleY(rect, edges)) <= DrawingView.HANDLE_REACH)
						shape = selection.getShape(i);
				}
			}
			else
				shape = drawingView.getShapeAt(painter, x, y);
			return shape != null;
		}

		@Override
		public boolean down()
		{
			downX = getAdapter().getMouseX();
			downY = getAdapter().getMouseY();
			// A double click is reported and the press then goes on, so it still reaches the check
			// box, list and move steps below.
			if (getAdapter().getClickCount() == 2)
				client.notifyObjDblClicked(com.mirafen.GRObject.of(shape));
			if (shape instanceof CheckBoxField)
				return true;
			if (shape instanceof ComboBox)
			{
				openList((ComboBox) shape, ((DrawingView) view).getRect(painter, shape));
				return true;
			}
			// A shape that does not allow selection is neither selected nor moved.
			if (!shape.isAllowSelection())
				return false;
			// Only the move mouser selects the shape; a handle belongs to a shape that is already
			// selected.
			if (edges == (1 | 2 | 4 | 8))
				client.getSSView().selectObject(shape, false);
			SheetShapeAnchor anchor = (SheetShapeAnchor) shape.getAPI().getShapeAnchor();
			left = anchor.getLeft();
			top = anchor.getTop();
			right = anchor.getRight();
			bottom = anchor.getBottom();
			// The columns and rows are shown at the width of their text on the device, so a point
			// of the sheet takes the pixels that the shape's own extent shows it at; a shape with
			// no extent goes by the pixels per inch of the painter, which take the zoom in.
			Rect rect = ((DrawingView) view).getRect(painter, shape);
			// Example: edges at 0 and 72 points shown 96 pixels wide give 96 / 72 = 1.33 pixels
			// per point. With no extent and 96 pixels per inch, the result is again 96 / 72.
			pixelsPerPointX = right > left ? rect.getWidth() / (right - left) : ((R.GridPainter) painter).pixelsPerInchX / 72.0;
			pixelsPerPointY = bottom > top ? rect.getHeight() / (bottom - top) : ((R.GridPainter) painter).pixelsPerInchY / 72.0;
			getAdapter().invalidate();
			return true;
		}

		@Override
		public boolean move()
		{
			// A check box is a ComboBox too.
			if (!(shape instanceof ComboBox))
				place();
			return true;
		}

		@Override
		public boolean up()
		{
			// No box, check box or not, is ever placed. A check box is toggled only when it is
			// released exactly where it was pressed.
			int x = getAdapter().getMouseX(), y = getAdapter().getMouseY();
			if (!(shape instanceof ComboBox))
				place();
			else if (shape instanceof CheckBoxField && x == downX && y == downY)
			{
				((CheckBoxField) shape).toggleState();
				client.getSSView().objectValueChanged(com.mirafen.GRObject.of(shape));
				getAdapter().invalidate();
			}
			// A press and release at one place is a click.
			if (x == downX && y == downY)
				client.notifyObjClicked(com.mirafen.GRObject.of(shape));
			return true;
		}

		// Opens the list of box under rect, as the button of the drop-down of cell validation opens
		// its list; the item picked there is written to the box's linked cell by its model.
		private void openList(ComboBox box, Rect rect)
		{
			// Only one list is open at a time; an earlier one is cancelled first.
			closeList();
			R.CellFrame frame = new R.CellFrame()
			{
				@Override
				public Rect getRC()
				{
					return rect;
				}
			};
			// The frame stands in for a cell. Its rectangle is the box's, so the list opens under
			// the box.
			frame.m_ssView = client.getSSView();
			frame.m_adapter = getAdapter();
			frame.m_fc = box;
			listView = new ComboBox.View(frame);
			// The listener of the validation list would enter the item in the active cell.
			listView.m_listener = new R.ViewHost(listView)
			{
			};
			// The list opens at the mouse position of the press.
			listView.onShow(getAdapter().getMouseX(), getAdapter().getMouseY());
		}

		// Sets the anchor of the shape to its edges as they were at the press, with the edges that
		// the mouser moves offset by how far the mouse went since.
		private void place()
		{
			// A shape that may not be transformed keeps its anchor, and nothing is repainted.
			if (!shape.isAllowTransform())
				return;
			// The offsets are measured from the press, not from the last move, so rounding does
			// not add up over a drag. Example: 40 pixels at 1.33 pixels per point is 30 points.
			double dx = (getAdapter().getMouseX() - downX) / pixelsPerPointX;
			double dy = (getAdapter().getMouseY() - downY) / pixelsPerPointY;
			SheetShapeAnchor anchor = (SheetShapeAnchor) shape.getAPI().getShapeAnchor();
			// Each bit offsets only its own edge: 1 left, 2 top, 4 right, 8 bottom.
			anchor.setPosition((edges & 1) != 0 ? left + dx : left, (edges & 2) != 0 ? top + dy : top,
					(edges & 4) != 0 ? right + dx : right, (edges & 8) != 0 ? bottom + dy : bottom);
			try
			{
				shape.getAPI().setShapeAnchor(anchor);
			}
			catch (Exception e)
			{
				// A shape that may not be moved stays where it is.
				return;
			}
			getAdapter().invalidate();
		}
	}
}
