package device;

import M.ClientController;
import R.ComboBox;
import R.Popup;
import client.ViewBase;
import core.LocaleSettings;

public class DeviceAdapter
{
	public Popup createComboBoxPopup(ComboBox.View view)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Binds the adapter to the view it shows and the controller its input goes to. */
	public void init(ViewBase view, ClientController controller)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The controller that the input on the device goes to. */
	public ClientController getController()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Marks the whole device for repainting. */
	public void invalidate()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The locale settings that the device shows text with. */
	public LocaleSettings getGroup()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The view that the device shows. */
	public ViewBase getView()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the device repaints now; false while painting is held back. */
	public boolean isRepaint()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The layout rules for text on the device, such as its reading order. */
	public app.gfx.TextLayout createTextLayout()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The system clipboard as the device reaches it, or null. */
	public ui.ClipboardAdapter getClipboardAdapter()
	{
		throw new UnsupportedOperationException("#10");
	}
}
