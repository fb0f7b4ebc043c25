package R;

/** The text box of a shape: the text that it shows and that the textbox editor edits. */
public class Textbox
{
	/**
	 * Final, so getMFText always hands out the same object.
	 */
	private final app.gfx.JustifiedText m_text = new app.gfx.JustifiedText();

	/** Its text with fonts and alignment. */
	public app.gfx.JustifiedText getMFText()
	{
		return m_text;
	}
}
