package drawing.escher;

import core.CellArrayBase;
import core.CloneContext;
import core.LoadContext;
import core.LocaleSettings;
import host.HostClient;

/**
 * The drawings of one book (or of its headers and footers): their shape id clusters, the images
 * they share and the colours used last.
 */
public class DrawingGroup
{
	/** The host the drawings are shown in. */
	public HostClient m_client;

	/** The images of the drawings, by blip index. */
	public final CellArrayBase m_imageTable = new CellArrayBase(Blip.class);

	public final CellArrayBase m_handleFactories = new CellArrayBase(HandleFactory.class);
	public final CellArrayBase m_handles = new CellArrayBase(ShapeHandle.class);
	public final CellArrayBase m_clusters = new CellArrayBase(Cluster.class);

	/** The largest shape id in use. */
	public int m_spidMax;

	/** The colours used last, a ring of eight. */
	public final int[] m_mruColors = new int[8];
	public int m_nMruColors;
	public int m_nMruPos;

	/** Whether this group holds the header and footer pictures. */
	public boolean bHeaderFooter;

	/** The locale settings of the book, whose lock the drawings share. */
	private final LocaleSettings m_group;
	/** The drawings of the group. */
	private final CellArrayBase m_drawings = new CellArrayBase(ShapeContainer.class);

	public DrawingGroup(LocaleSettings group)
	{
		m_group = group;
	}

	public LocaleSettings getGroup()
	{
		return m_group;
	}

	/** The position of shape among all the shapes of the group. */
	public int indexOf(ShapeImpl shape)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The context of a copy that copies within the group. */
	public CloneContext getNullCopyInfo()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** A factory of the shape ids of the drawing client, from the ids of this group. */
	public HandleFactory createHandleFactory(HandleFactory.Client client)
	{
		HandleFactory factory = new HandleFactory(this);
		m_handleFactories.add(factory);
		return factory;
	}

	public HandleFactory createHandleFactory(HandleFactory.Client client, int clonedKey, LoadContext context)
	{
		throw new UnsupportedOperationException("#18");
	}

	public ShapeHandle createShapeHandle(HandleFactory factory, int clonedKey, LoadContext context) throws Exception
	{
		throw new UnsupportedOperationException("#18");
	}

	public DrawingGroup getDstCopy(CloneContext context)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setDstCopy(DrawingGroup src, CloneContext context)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void addDrawing(ShapeContainer drawing)
	{
		m_drawings.add(drawing);
	}

	/** Adds a drawing read from a file, with its drawing id. */
	public void addDrawing(ShapeContainer drawing, int dgid, LoadContext context)
	{
		throw new UnsupportedOperationException("#21");
	}

	public boolean containsDrawing(ShapeContainer drawing)
	{
		return m_drawings.find(drawing) >= 0;
	}

	public void removeDrawing(ShapeContainer drawing)
	{
		m_drawings.remove(drawing);
	}

	/** The cluster of shape ids that drawing dgid owns. */
	public Cluster getCluster(int dgid, LoadContext context)
	{
		throw new UnsupportedOperationException("#21");
	}

	/** Puts cluster at position index of the cluster table and returns it. */
	public Cluster addCluster(Cluster cluster, int index, LoadContext context)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void getLock()
	{
		m_group.getLock();
	}

	public void releaseLock()
	{
		m_group.releaseLock();
	}

	/** Marks the layout of the drawings as out of date: every shape is laid out and shown again. */
	public void invalidateLayout()
	{
		for (int i = 0; i < m_drawings.getSize(); i++)
		{
			ShapeContainer drawing = (ShapeContainer) m_drawings.getObject(i);
			for (int j = 0; j < drawing.getShapeCount(); j++)
				drawing.getShapeImpl(j).invalidate();
		}
	}
}
