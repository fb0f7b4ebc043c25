package R;

/**
 * Turns the input on an edit bar into edits of the active cell.
 */
public class EditBarController extends M.ClientController
{
	/**
	 * Passes the bar to ClientController and adds no handling of its own.
	 */
	public EditBarController(EditBar bar)
	{
		super(bar);
	}
}
