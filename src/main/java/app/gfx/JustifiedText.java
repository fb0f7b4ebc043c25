package app.gfx;

/** Text with fonts over ranges of characters and an alignment, laid out in lines. */
public class JustifiedText
{
	private final core.TextRun m_chars = new core.TextRun();
	private final TextFormat m_style = new TextFormat();
	/** 0 top, 1 centre, 2 bottom. */
	private int m_verticalAlignment;
	/** The fonts set over ranges of the characters, later ones over earlier ones. */
	private final java.util.ArrayList<FontRange> m_fonts = new java.util.ArrayList<>();

	private static final class FontRange
	{
		final Font font;
		final int start;
		final int end;

		FontRange(Font font, int start, int end)
		{
			this.font = font;
			this.start = start;
			this.end = end;
		}
	}

	/** Sets the font of the characters from start to end. */
	public void setFont(Font font, int start, int end)
	{
		// Ranges are only ever added. End is exclusive, so start 2 and end 5 cover characters 2, 3
		// and 4.
		m_fonts.add(new FontRange(font, start, end));
	}

	/** The font of the character at index, or null where none was set. */
	public Font getFont(int index)
	{
		// Searches from the newest range, so that the later font wins where ranges overlap.
		for (int i = m_fonts.size(); i-- > 0;)
			if (index >= m_fonts.get(i).start && index < m_fonts.get(i).end)
				return m_fonts.get(i).font;
		return null;
	}

	public void setVerticalAlignment(int alignment)
	{
		m_verticalAlignment = alignment;
	}

	public int getVerticalAlignment()
	{
		return m_verticalAlignment;
	}

	/** The characters of the text. */
	public core.TextRun getCharBuffer()
	{
		return m_chars;
	}

	/** The alignment and the line layout of the text. */
	public TextFormat getStyle()
	{
		return m_style;
	}
}
