package R;

import device.DeviceAdapter;

/** Shows a button in a sheet view. */
public class ButtonShapeView extends ShapeViewImpl
{
	/**
	 * Adds nothing to ShapeViewImpl; both arguments go straight to it.
	 */
	public ButtonShapeView(SheetView2 view, DeviceAdapter adapter)
	{
		super(view, adapter);
	}
}
