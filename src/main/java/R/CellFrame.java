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
		throw new UnsupportedOperationException("#10");
	}

	/** The rectangle of the cell, in pixels of the view. */
	public Rect getRC()
	{
		throw new UnsupportedOperationException("#10");
	}

	public Persistence.Adapter getAdapter()
	{
		throw new UnsupportedOperationException("#10");
	}

	public ClientController getController()
	{
		throw new UnsupportedOperationException("#10");
	}

	public DeviceAdapter getClientAdapter()
	{
		throw new UnsupportedOperationException("#10");
	}
}
