package R;

import device.DeviceAdapter;

/** Shows a drop-down list in a sheet view. */
public class DropDownShapeView extends ShapeViewImpl
{
	/**
	 * Adds nothing to ShapeViewImpl; both arguments go straight to it.
	 */
	public DropDownShapeView(SheetView2 view, DeviceAdapter adapter)
	{
		super(view, adapter);
	}
}
