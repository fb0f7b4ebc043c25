package core;

import device.DeviceScrollbar;

/** Makes the components of a device that views place on it. */
public interface ComponentFactory
{
	/** A scrollbar on the device, hidden until it is placed. */
	DeviceScrollbar createScrollbar(boolean vertical);

	/** The text area that lies over a cell of sheetView while it is edited; fullFeature when it shares its text with the edit bar. */
	device.DeviceTextArea createInCellTextArea(R.SheetView2 sheetView, client.DisplayZoom displayZoom, int type, boolean fullFeature);

	/** A panel of its own on which viewBase is shown, its input going to controller. */
	device.DevicePanel createPanel(client.ViewBase viewBase, M.ClientController controller);

	/** The field of editBar that the text of the active cell is edited in. */
	swing.EditBarTextArea createEditBarTextArea(EditBarView editBar);
}
