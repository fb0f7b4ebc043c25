package drawing.escher;

import core.LoadContext;

/** A block of shape ids that one drawing of a drawing group owns. */
public class Cluster
{
	/** The id of the drawing that owns the block. */
	final int m_dgid;
	/** How many ids of the block are in use. */
	int m_spidCount;
	/** The drawing that owns the block, once it is read. */
	ShapeContainer m_drawing;

	/**
	 * Made with no ids in use and no drawing until DrawingGroup.addDrawing ties one.
	 */
	Cluster(int dgid)
	{
		m_dgid = dgid;
	}

	/** Sets how many ids of the block are in use. */
	public void setSpidCount(int count, LoadContext context)
	{
		m_spidCount = count;
	}
}
