package R;

import M.ClientController;
import device.DeviceAdapter;
import drawing.escher.Persistence;

public class CellFrame
{
	public Persistence.Adapter getAdapter()
	{
		throw new UnsupportedOperationException("#10");
	}

	public ClientController getController()
	{
		throw new UnsupportedOperationException("#10");
	}

	public DeviceAdapter getClientAdapter()
	{
		throw new UnsupportedOperationException("#10");
	}
}
