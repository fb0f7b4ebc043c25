package R;

import M.ClientController;
import app.gfx.Rect;
import device.DeviceAdapter;
import drawing.escher.FormControl;
import drawing.escher.Persistence;
import drawing.escher.ShapeImpl;

/** Hosts the view of a form control in a cell of a sheet view. */
public class CellFrame
{
	/** The sheet view that shows the cell. */
	public SheetView2 m_ssView;
	/** The adapter of the device that the control's view paints on. */
	public DeviceAdapter m_adapter;
	/** The control. */
	public FormControl m_fc;

	public ShapeImpl getShape()
	{
		return m_fc;
	}

	/** The painter of the pane that shows the cell. */
	public GridPainter getPainter()
	{
		// The control's anchor must be an AnchoredObject, or the cast fails.
		AnchoredObject anchor = (AnchoredObject) m_fc.getClientAnchorReadOnly();
		// The pane is the one that holds the anchor's top-left cell.
		return m_ssView.getPainter(m_ssView.getSheetViewInfo().getPaneAt(anchor.getRow1(), anchor.getCol1()), 123);
	}

	/** The rectangle of the cell, in pixels of the view. */
	public Rect getRC()
	{
		// The cell at the top left of the control's anchor, as the painter lays it out.
		AnchoredObject anchor = (AnchoredObject) m_fc.getClientAnchorReadOnly();
		Rect rect = new Rect();
		// A one-cell range: row1 and col1 given as both corners.
		getPainter().getRangeRect(anchor.getRow1(), anchor.getCol1(), anchor.getRow1(), anchor.getCol1(), rect, true, true);
		return rect;
	}

	public Persistence.Adapter getAdapter()
	{
		// The control reaches the user's actions through the device of the sheet view and its UI listeners.
		final DeviceAdapter client = getClientAdapter();
		// Each call makes a new adapter, bound to the device adapter of the view at the time of
		// the call.
		return new Persistence.Adapter()
		{
			// The device passes every event on to its listeners, which may consume it.
			public boolean wantsUIEvents()
			{
				return true;
			}

			public int getMouseX()
			{
				return client.getMouseX();
			}

			public int getMouseY()
			{
				return client.getMouseY();
			}

			public void fireUIEvent(app.sheet.ViewEvent event)
			{
				client.fireUIEvent(event);
			}

			public DeviceAdapter getClient()
			{
				return client;
			}
		};
	}

	public ClientController getController()
	{
		return m_ssView.getController();
	}

	public DeviceAdapter getClientAdapter()
	{
		return m_ssView.getAdapter();
	}
}
