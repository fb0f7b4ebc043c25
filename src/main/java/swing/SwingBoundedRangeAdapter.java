package swing;

import device.RangeModel;

/**
 * Shows a range model to Swing as a bounded range model.
 */
public class SwingBoundedRangeAdapter extends device.BoundedRangeAdapter
{
	public SwingBoundedRangeAdapter(RangeModel model)
	{
		throw new UnsupportedOperationException("#10");
	}
}
