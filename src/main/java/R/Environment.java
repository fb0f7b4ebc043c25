package R;

/** The application that the view runs in, as the controls reach it. */
public class Environment
{
	/**
	 * One shared instance; it has no fields, so every caller gets the same answers.
	 */
	private static final Environment adapter = new Environment();

	/** The environment of the running application. */
	public static Environment getAdapter()
	{
		return adapter;
	}

	/**
	 * Hands a context click on a control to the application; true if it took it. The application
	 * hears of clicks through the UI listeners of its views, not through the environment, so the
	 * environment takes none and the click stays with the view.
	 */
	public boolean userClick()
	{
		return false;
	}
}
