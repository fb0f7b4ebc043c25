package drawing;

import client.ViewBase;
import drawing.escher.DrawingGroup;

/**
 * The layer over the panes of a sheet view that shows the shapes of its drawing and the
 * selection among them.
 */
public class DrawingView extends ViewBase
{
	private final DrawingGroup group;
	private final ClientView clientView;

	public DrawingView(DrawingGroup group, ClientView clientView)
	{
		this.group = group;
		this.clientView = clientView;
	}

	/** Marks the selected shapes and their handles for repainting. */
	public void invalidateSelection()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The zoom of the view changed, so the shapes are laid out again. */
	public void viewScaleChanged()
	{
		throw new UnsupportedOperationException("#18");
	}
}
