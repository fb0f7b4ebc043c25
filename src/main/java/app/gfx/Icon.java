package app.gfx;

/** A small image drawn at its own size, such as the icon of a sheet tab. */
public class Icon extends Image
{
	/**
	 * Adds nothing to Image; only the type sets an icon apart.
	 */
	public Icon(java.awt.Image image)
	{
		super(image);
	}
}
