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

	/**
	 * This class only adds to these three tables.
	 */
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
		// Counts across the drawings in the order they were added, each drawing's shapes in its
		// own order; with drawings of 3 and 2 shapes, the first shape of the second drawing is 3.
		int index = 0;
		for (int i = 0; i < m_drawings.getSize(); i++)
		{
			ShapeContainer drawing = (ShapeContainer) m_drawings.getObject(i);
			for (int j = 0; j < drawing.getShapeCount(); j++, index++)
				if (drawing.getShapeImpl(j) == shape)
					return index;
		}
		// -1 when the shape is in no drawing of this group.
		return -1;
	}

	/** The context of a copy that copies within the group. */
	public CloneContext getNullCopyInfo()
	{
		// Each call gives a new context, so no copy pairs carry over from one copy to the next.
		return new CloneContext();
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
		return createHandleFactory(client);
	}

	public ShapeHandle createShapeHandle(HandleFactory factory, int clonedKey, LoadContext context) throws Exception
	{
		// A shape read or copied keeps its id; later ids are handed out above it.
		ShapeHandle handle = new ShapeHandle(factory, clonedKey);
		// Ids read as 1030 then 1025 leave m_spidMax at 1030; the order of reading does not
		// matter.
		m_spidMax = Math.max(m_spidMax, clonedKey);
		m_handles.add(handle);
		return handle;
	}

	public DrawingGroup getDstCopy(CloneContext context)
	{
		// A copy within the book keeps the group; a copy of the book has made its own.
		DrawingGroup copy = (DrawingGroup) context.findDstCopy(this);
		return copy != null ? copy : this;
	}

	public void setDstCopy(DrawingGroup src, CloneContext context)
	{
		// Records this group as the copy of src, which getDstCopy then finds.
		context.setDstCopy(src, this);
	}

	/** The blip of the image file data in the image table, added unless a blip holds the same bytes. */
	public Blip addImage(byte[] data)
	{
		// Compares whole byte arrays one blip at a time; Arrays.equals also takes two null arrays
		// as equal, so null data finds a blip with null data.
		for (int i = 0; i < m_imageTable.getSize(); i++)
		{
			Blip blip = (Blip) m_imageTable.getObject(i);
			if (java.util.Arrays.equals(blip.getData(), data))
				return blip;
		}
		// A blip added here has no path, ids or tag; its format comes from its first bytes.
		Blip blip = new Blip(data, getImageFormat(data), null, (short) 0, 0, null, null, false, m_group, '\0');
		m_imageTable.add(blip);
		return blip;
	}

	// The format of image file data, from its first bytes.
	private static image.ImageFormat getImageFormat(byte[] data)
	{
		// Null data and data shorter than four bytes both give the error format.
		if (data == null || data.length < 4)
			return Blip.eFormatError;
		// Masking with 0xFF gives values 0 to 255, so they compare with the hex constants; Java
		// bytes are signed.
		int b0 = data[0] & 0xFF, b1 = data[1] & 0xFF, b2 = data[2] & 0xFF, b3 = data[3] & 0xFF;
		if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G')
			return image.ImageFormat.ePNG;
		// JPEG is known by its first two bytes alone.
		if (b0 == 0xFF && b1 == 0xD8)
			return image.ImageFormat.eJPEG;
		if (b0 == 0xD7 && b1 == 0xCD && b2 == 0xC6 && b3 == 0x9A)
			return image.ImageFormat.eWMF;
		// The EMF mark lies at offset 40, so more than 44 bytes are needed; it is checked before
		// BM, so data matching both is taken as EMF.
		if (data.length > 44 && data[40] == ' ' && data[41] == 'E' && data[42] == 'M' && data[43] == 'F')
			return image.ImageFormat.eEMF;
		if (b0 == 'B' && b1 == 'M')
			return image.ImageFormat.eDIB;
		return image.ImageFormat.eUnknown;
	}

	public void addDrawing(ShapeContainer drawing)
	{
		m_drawings.add(drawing);
	}

	/** Adds a drawing read from a file, with its drawing id: the clusters of that id are its own. */
	public void addDrawing(ShapeContainer drawing, int dgid, LoadContext context)
	{
		// The drawing is added even when no cluster has its id.
		addDrawing(drawing);
		for (int i = 0; i < m_clusters.getSize(); i++)
		{
			Cluster cluster = (Cluster) m_clusters.getObject(i);
			// Slots of the table may be empty, since clusters are set by index. Every cluster with
			// this id gets the drawing, so clusters must be added before their drawing.
			if (cluster != null && cluster.m_dgid == dgid)
				cluster.m_drawing = drawing;
		}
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
		// Each cluster of the file is a block of 1024 ids of its own, even when its drawing owns others.
		return new Cluster(dgid);
	}

	/** Puts cluster at position index of the cluster table and returns it. */
	public Cluster addCluster(Cluster cluster, int index, LoadContext context)
	{
		// The table grows to reach index; the cluster has no drawing until addDrawing is called
		// with its id.
		m_clusters.growAndSetObject(index, cluster);
		return cluster;
	}

	public void getLock()
	{
		// The drawings lock on the book's locale settings, not on this group.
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
