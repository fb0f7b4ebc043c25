package R;

/**
 * Carries out the actions of a sheet view tool through the controller of the view.
 */
public class ViewHandler
{
	/**
	 * Both are set once, at construction.
	 */
	private final SheetViewTool tool;
	private final CellEditController controller;

	public ViewHandler(SheetViewTool tool, CellEditController controller)
	{
		this.tool = tool;
		this.controller = controller;
	}
}
