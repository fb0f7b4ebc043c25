package R;

/** The text box of a shape. */
public class Textbox
{
	/** Its text with fonts and alignment. */
	public app.gfx.JustifiedText getMFText()
	{
		throw new UnsupportedOperationException("#18");
	}
}
