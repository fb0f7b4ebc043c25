package R;

import device.DeviceAdapter;

/** Shows a chart in a sheet view. */
public class ChartShapeView extends ShapeViewImpl
{
	/**
	 * Adds nothing to ShapeViewImpl beyond its type.
	 */
	public ChartShapeView(SheetView2 view, DeviceAdapter adapter)
	{
		super(view, adapter);
	}
}
