package drag;

import R.CellEditController;

/**
 * Mouse tool that drags the drawing objects and controls lying on the sheet.
 * The drawing layer over the cells takes the presses on its shapes itself, through the
 * controller of the layer, which ClientController.selectMouser asks before the mousers of the
 * cells; this mouser hands the mouse on to that controller where the layer has one.
 */
public class MoveMouser extends M.Mouser
{
	/** The controller of the drawing layer that has the mouse, or null. */
	private M.ClientController drawing;

	public MoveMouser(CellEditController controller)
	{
		super(controller, (short) 0, true);
	}

	@Override
	public boolean down()
	{
		return drawing.mouseDown(null, getX(), getY());
	}

	@Override
	public boolean move()
	{
		drawing.mouseDragged();
		return true;
	}

	@Override
	public boolean up()
	{
		drawing.mouseUp();
		return true;
	}

	/** A mouser of the controller of a layer over the cells, such as the drawing, is hit by the mouse. */
	@Override
	public boolean hit()
	{
		drawing = null;
		if (getView() instanceof ui.RichText)
		{
			for (client.ViewBase overlay : ((ui.RichText) getView()).getOverlays())
			{
				if (overlay != null && overlay.getController() != null && overlay.getController().hitTest())
					drawing = overlay.getController();
			}
		}
		return drawing != null;
	}
}
