package drawing;

/** The controller of the view that a drawing is shown in, as the drawing layer sees it. */
public interface DrawingClientController
{
	/** The device that the view is shown on, which has the mouse. */
	device.DeviceAdapter getAdapter();

	/** Tells the listeners of the view that the user clicked obj. */
	void notifyObjClicked(com.mirafen.GRObject obj);

	/** Tells the listeners of the view that the user double-clicked obj. */
	void notifyObjDblClicked(com.mirafen.GRObject obj);

	/** The view, which tells its listeners of the focus and the values of objects. */
	R.SheetView2 getSSView();
}
