package R;

import device.DeviceAdapter;

/** Shows a control of a type of its own in a sheet view. */
public class CustomShapeView extends ShapeViewImpl
{
	/**
	 * Adds nothing to ShapeViewImpl but a type of its own.
	 */
	public CustomShapeView(SheetView2 view, DeviceAdapter adapter)
	{
		super(view, adapter);
	}
}
