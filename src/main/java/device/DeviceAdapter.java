package device;

import M.ClientController;
import R.ComboBox;
import R.Popup;
import client.ViewBase;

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
}
