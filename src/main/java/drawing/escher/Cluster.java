package drawing.escher;

import core.LoadContext;

/** A block of shape ids that one drawing of a drawing group owns. */
public class Cluster
{
	/** Sets how many ids of the block are in use. */
	public void setSpidCount(int count, LoadContext context)
	{
		throw new UnsupportedOperationException("#21");
	}
}
