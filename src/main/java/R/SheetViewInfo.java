package R;

public class SheetViewInfo
{
	/** The pane that has the focus: 0 bottom right, 1 top right, 2 bottom left, 3 top left. */
	private int activePane;

	public int getActivePane()
	{
		return activePane;
	}
}
