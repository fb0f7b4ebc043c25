package widget;

/** A scrollbar of a view; it shows the range and position that its model holds. */
public class Scrollbar implements scroll.ScrollInfo
{
	private AbstractScrollbarModel model;

	public void setScrollbarModel(AbstractScrollbarModel model)
	{
		this.model = model;
	}

	public int getValue()
	{
		return model.getValue();
	}

	public int getMinimum()
	{
		return model.getMinimum();
	}

	public int getMaximum()
	{
		return model.getMaximum();
	}

	/** The part of the range that the view shows at once. */
	public int getVisibleAmount()
	{
		return model.getExtent();
	}

	public boolean getValueIsAdjusting()
	{
		return model.getValueIsAdjusting();
	}

	/** Shows the values given instead of those of the model, as for a chart sheet. */
	public void setValues(int value, int visibleAmount, int minimum, int maximum)
	{
		throw new UnsupportedOperationException("#10");
	}
}
