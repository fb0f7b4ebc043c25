package app.gfx;

/** An image map being built while drawing; a nested map knows the map it was opened in. */
public class ImageMap
{
	private final ImageMap m_parent;

	public ImageMap(ImageMap parent)
	{
		// getParent returns exactly what was passed here, null included.
		m_parent = parent;
	}

	public ImageMap getParent()
	{
		return m_parent;
	}
}
