package swing;

import device.RangeModel;

/**
 * Shows a range model to Swing as a bounded range model.
 */
public class SwingBoundedRangeAdapter extends device.BoundedRangeAdapter
{
	/** The range model that Swing sees through the adapter. */
	private final RangeModel model;

	public SwingBoundedRangeAdapter(RangeModel model)
	{
		// The model is kept as given; a null is not checked here.
		this.model = model;
	}
}
