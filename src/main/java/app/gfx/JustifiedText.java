package app.gfx;

/** Text with fonts over ranges of characters and an alignment, laid out in lines. */
public class JustifiedText
{
	/** Sets the font of the characters from start to end. */
	public void setFont(Font font, int start, int end)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setVerticalAlignment(int alignment)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The characters of the text. */
	public core.TextRun getCharBuffer()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The alignment and the line layout of the text. */
	public TextFormat getStyle()
	{
		throw new UnsupportedOperationException("#18");
	}
}
