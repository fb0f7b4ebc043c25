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

	/** The drawing group whose shape ids the factory hands out. */
	private final DrawingGroup m_group;

	/**
	 * Made through DrawingGroup.createHandleFactory, as makeDstCopyForClient does. The factories
	 * of one group share its id counter.
	 */
	HandleFactory(DrawingGroup group)
	{
		m_group = group;
	}

	/** A handle with a new shape id: the next after the largest of the group. */
	public ShapeHandle createHandle()
	{
		// The counter belongs to the group, so ids are unique across all its drawings. With
		// m_spidMax at 1024, the handle gets 1025 and the counter stays there.
		ShapeHandle handle = new ShapeHandle(this, ++m_group.m_spidMax);
		m_group.m_handles.add(handle);
		return handle;
	}

	/** Makes the copy of this factory for client, the copy of the drawing it served. */
	public HandleFactory makeDstCopyForClient(Client client, CloneContext context)
	{
		HandleFactory copy = m_group.getDstCopy(context).createHandleFactory(client);
		// Registered so that ShapeHandle.newInstance finds this copy through findDstCopy and takes
		// the new ids of copied shapes from it.
		context.setDstCopy(this, copy);
		return copy;
	}

	public void setDstCopy(HandleFactory src, CloneContext context)
	{
		context.setDstCopy(src, this);
	}

	/** Sets the last shape id that a loaded drawing used. */
	public void setLastSpid(int spid, LoadContext context)
	{
		// New ids are handed out above it.
		m_group.m_spidMax = Math.max(m_group.m_spidMax, spid);
	}
}
