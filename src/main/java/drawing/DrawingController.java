package drawing;

/**
 * Turns the input on the drawing layer of a view into edits of its shapes.
 */
public class DrawingController extends M.ClientController
{
	/** The controller of the view that the drawing is shown in. */
	private final DrawingClientController client;

	public DrawingController(DrawingClientController client, DrawingView view)
	{
		super(view);
		this.client = client;
	}
}
