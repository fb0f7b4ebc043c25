package device;

import R.ComboBox;
import R.Popup;

public class DeviceAdapter
{
	public Popup createComboBoxPopup(ComboBox.View view)
	{
		throw new UnsupportedOperationException("#10");
	}

}
