package drawing.escher;

/** Which image a picture shows. */
public class ImageDescriptor
{
	private final Blip blip;
	private final boolean linked;

	public ImageDescriptor(Blip blip, boolean linked)
	{
		this.blip = blip;
		this.linked = linked;
	}

	public Blip getBlip()
	{
		return blip;
	}

	/** The descriptor of the same image in the image table of group. */
	public ImageDescriptor copyTo(DrawingGroup group)
	{
		// The image data goes into the table of group; the linked flag carries over unchanged.
		return new ImageDescriptor(group.addImage(blip.getData()), linked);
	}
}
