/*
 * View tool that links a ViewToolBase to a CellEditController and reaches the workbook through the
 * controller's view.
 */
package R;

import M.ClientController;
import M.ViewToolBase;

public class SheetViewTool extends ViewToolBase 
{
	protected CellEditController controller;
	
	protected ViewHandler handler;

	protected SheetViewTool(ClientController client, CellEditController controller, short cursor)
	{
		super(client, cursor);
		this.controller =  controller;
		// controller is set first because initHandler passes it on; an override of initHandler
		// runs before the subclass's own field initializers.
		initHandler();
	}
	
	protected void initHandler() {
		
		handler = new ViewHandler(this, controller);
	}
	
	public SheetView2 getSSView()
	{
		return (SheetView2)controller.getView();
	}
	
	public Workbook getBook()
	{
		return getSSView().getBook();
	}
}
