package R;

import device.DeviceAdapter;
import drawing.escher.ShapeView;

/** Shows a shape of a sheet's drawing in a sheet view. */
public class ShapeViewImpl implements ShapeView
{
	protected final SheetView2 view;
	protected final DeviceAdapter adapter;

	public ShapeViewImpl(SheetView2 view, DeviceAdapter adapter)
	{
		this.view = view;
		this.adapter = adapter;
	}

	public void invalidate()
	{
		throw new UnsupportedOperationException("#18");
	}

	public void invalidateView()
	{
		throw new UnsupportedOperationException("#18");
	}
}
