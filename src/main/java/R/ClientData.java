package R;

public class ClientData
{
	/** Whether the shape stays locked whatever its own locked setting, as the autofilter buttons do. */
	private boolean alwaysLocked;

	public void setAlwaysLocked(boolean alwaysLocked)
	{
		this.alwaysLocked = alwaysLocked;
	}
}
