package R;

import core.CloneContext;

public class ViewContext extends CloneContext
{
	/** The sheet that a sheet copy goes to. */
	public Worksheet getDstSheet()
	{
		throw new UnsupportedOperationException("#12");
	}
}
