package R;

import device.DeviceAdapter;

/** Shows a check box in a sheet view. */
public class CheckBoxShapeView extends ShapeViewImpl
{
	/**
	 * Adds nothing to ShapeViewImpl beyond its type.
	 */
	public CheckBoxShapeView(SheetView2 view, DeviceAdapter adapter)
	{
		super(view, adapter);
	}
}
