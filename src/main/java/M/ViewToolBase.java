package M;

/**
 * A tool that works on the view of a controller, shown with its own cursor.
 */
public abstract class ViewToolBase
{
	/** The controller that the tool works for. */
	protected ClientController client;
	protected short cursor;

	/**
	 * The cursor is only stored here; what shows it is up to the subclasses.
	 */
	protected ViewToolBase(ClientController client, short cursor)
	{
		this.client = client;
		this.cursor = cursor;
	}
}
