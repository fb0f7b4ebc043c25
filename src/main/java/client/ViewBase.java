package client;

import M.ClientController;
import com.mirafen.CellException;

public abstract class ViewBase
{
	protected ClientController controller;

	public ClientController getController()
	{
		return controller;
	}

	public void setController(ClientController controller)
	{
		this.controller = controller;
	}

	public void invalidate()
	{
		throw new UnsupportedOperationException("#10");
	}

	public void showError(CellException error)
	{
		throw new UnsupportedOperationException("#10");
	}
}
