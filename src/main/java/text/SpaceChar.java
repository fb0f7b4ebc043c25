package text;

/** A space in a justified run: its position, the width of the text before it and its own width. */
public class SpaceChar
{
	public char m_cChar;
	/**
	 * The index of the space in the text of its run.
	 */
	public int m_nPos;
	public int m_nWidthOfStringBefore;
	public int m_nCharWidth;
}
