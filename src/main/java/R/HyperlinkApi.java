package R;

/** A hyperlink as the programming interface hands it out. */
public class HyperlinkApi
{
	/**
	 * Wraps the link it was given; the wrapper holds no other state.
	 */
	private final model.HyperlinkImpl m_link;

	public HyperlinkApi(model.HyperlinkImpl link)
	{
		m_link = link;
	}
}
