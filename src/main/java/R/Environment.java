package R;

/** The application that the view runs in, as the controls reach it. */
public class Environment
{
	/** The environment of the running application. */
	public static Environment getAdapter()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Hands a context click on a control to the application; true if it took it. */
	public boolean userClick()
	{
		throw new UnsupportedOperationException("#20");
	}
}
