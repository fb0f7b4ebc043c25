package drawing.escher;

/** A shape that shows an image. */
public class PictureShape extends ShapeImpl
{
	private boolean m_bEmf;

	/** Whether the image data is an EMF metafile rather than a bitmap. */
	public void setEmf(boolean emf)
	{
		m_bEmf = emf;
	}

	public PictureShape(ShapeContainer drawing, ClientAnchor anchor)
	{
		super(drawing, anchor, (short)0);
		throw new UnsupportedOperationException("#18");
	}

	/** Sets the image from the bytes of an image file. */
	public void setImageData(byte[] data)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setImageDescriptor(ImageDescriptor descriptor)
	{
		throw new UnsupportedOperationException("#18");
	}
}
