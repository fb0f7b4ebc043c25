package widget;

import device.DeviceScrollbar;

/** A scrollbar of a view; it shows the range and position that its model holds. */
public class Scrollbar implements scroll.ScrollInfo
{
	private AbstractScrollbarModel model;
	/** The scrollbar of the device that shows this one, once the view has placed it. */
	private DeviceScrollbar peer;

	public void setScrollbarModel(AbstractScrollbarModel model)
	{
		// The scrollbar leaves the list of its old model first, so only the new model updates it.
		// A null model throws.
		if (this.model != null)
			this.model.scrollbars.remove(this);
		this.model = model;
		model.scrollbars.add(this);
	}

	public DeviceScrollbar getPeer()
	{
		return peer;
	}

	public void setPeer(DeviceScrollbar peer)
	{
		this.peer = peer;
		// The peer is told of its scrollbar, which it reports the moves of the user to. A null
		// peer throws.
		peer.setScrollbar(this);
	}

	/**
	 * The user moved the scrollbar of the device to value, as msg tells (see
	 * RichText.scrollbarChanged): the model takes the value unless it is locked, and the view of
	 * the device scrolls.
	 */
	public void userMoved(int value, int msg)
	{
		// The view that the device shows must be a RichText. Its lock is held while the value is
		// written and the view scrolls.
		ui.RichText view = (ui.RichText) model.adapter.getView();
		view.getLock();
		try
		{
			// A locked model keeps its value, but the view still hears of the move and shows the
			// model again.
			if (!model.isLocked())
				model._setValue(value);
			view.scrollbarChanged(this, msg);
		}
		finally
		{
			view.releaseLock();
		}
	}

	/** The user let go of the thumb of the scrollbar of the device. */
	public void userReleased()
	{
		ui.RichText view = (ui.RichText) model.adapter.getView();
		view.getLock();
		try
		{
			view.scrollbarReleased(this);
		}
		finally
		{
			view.releaseLock();
		}
	}

	/** Shows the values of the model on the device. */
	public void update()
	{
		// Nothing shows until both a peer and a model are set.
		if (peer != null && model != null)
			peer.setValues(getValue(), getVisibleAmount(), getMinimum(), getMaximum());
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
		// These values go around the model, and the next update puts those of the model back.
		if (peer != null)
			peer.setValues(value, visibleAmount, minimum, maximum);
	}
}
