package drawing.escher;

import core.LoadContext;
import core.CloneContext;

/** Hands out the shape ids of one drawing, from the clusters of its drawing group. */
public class HandleFactory
{
	/** The drawing that a handle factory serves. */
	public interface Client
	{
	}

	/** A handle with a new shape id. */
	public ShapeHandle createHandle()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Makes the copy of this factory for client, the copy of the drawing it served. */
	public HandleFactory makeDstCopyForClient(Client client, CloneContext context)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setDstCopy(HandleFactory src, CloneContext context)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Sets the last shape id that a loaded drawing used. */
	public void setLastSpid(int spid, LoadContext context)
	{
		throw new UnsupportedOperationException("#21");
	}
}
