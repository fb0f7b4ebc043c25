package app.gfx;

/** An image that a device context draws. */
public class Image
{
	private final java.awt.Image image;

	public Image(java.awt.Image image)
	{
		// Keeps the image object as given, without copying it.
		this.image = image;
	}

	public java.awt.Image getImage()
	{
		return image;
	}
}
