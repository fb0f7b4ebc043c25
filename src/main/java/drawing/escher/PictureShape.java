package drawing.escher;

/** A shape that shows an image. */
public class PictureShape extends ShapeImpl
{
	/**
	 * Carried over to copies; only setEmf changes it.
	 */
	private boolean m_bEmf;
	/** The image shown, or null before one is set. */
	private ImageDescriptor m_image;

	/** Whether the image data is an EMF metafile rather than a bitmap. */
	public void setEmf(boolean emf)
	{
		m_bEmf = emf;
	}

	public PictureShape(ShapeContainer drawing, ClientAnchor anchor)
	{
		super(drawing, anchor, (short)0);
		// The auto shape of a picture is the picture frame.
		m_eShape = 75;
	}

	protected PictureShape(PictureShape shape, core.CloneContext copyInfo)
	{
		super(shape, copyInfo);
		m_bEmf = shape.m_bEmf;
		// The image goes into the image table of the copy's own drawing group, which may differ
		// from the source's. A null image stays null.
		m_image = shape.m_image == null ? null : shape.m_image.copyTo(m_dg.m_dgg);
	}

	@Override
	protected core.Copyable copy(core.CloneContext copyInfo)
	{
		return new PictureShape(this, copyInfo);
	}

	/** Sets the image from the bytes of an image file; the drawing group keeps each image once. */
	public void setImageData(byte[] data)
	{
		setImageDescriptor(new ImageDescriptor(m_dg.m_dgg.addImage(data), false));
	}

	public void setImageDescriptor(ImageDescriptor descriptor)
	{
		m_image = descriptor;
		// The layout depends on the image, so it is computed again.
		invalidateObjLayout();
	}

	/** The image of the picture in the image table of its drawing group, or null for none. */
	public Blip getBlip()
	{
		return m_image == null ? null : m_image.getBlip();
	}
}
