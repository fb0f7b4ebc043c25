package core;

import client.ViewBase;

/**
 * The view of an edit bar: the field that shows and edits the content of the active cell above
 * the sheet.
 */
public abstract class EditBarView extends ViewBase
{
	/** An edit bar on the device of adapter, showing model. */
	protected EditBarView(mvc.ModelInterface model, device.DeviceAdapter adapter)
	{
		super(model, adapter);
	}

	/** Marks the part x, y, width, height of the bar, in its pixels, for repainting. */
	public void invalidate(int x, int y, int width, int height)
	{
		// The adapter does the repainting; the bar keeps no dirty region of its own.
		getAdapter().invalidate(x, y, width, height);
	}
}
