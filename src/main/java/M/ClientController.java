package M;

public abstract class ClientController
{
	public void clearUndoableEdits()
	{
		throw new UnsupportedOperationException("#20");
	}
}
