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

	/** The shapes are painted by the drawing layer over the panes, which is painted again. */
	public void invalidate()
	{
		view.invalidateOverlays();
	}

	/** The shape is placed from its anchor each time it is painted, so painting it again lays it out. */
	public void invalidateView()
	{
		// Same as invalidate: the view's whole overlay layer is painted again, not only this
		// shape.
		view.invalidateOverlays();
	}
}
