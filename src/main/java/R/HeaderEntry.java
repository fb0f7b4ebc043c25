package R;

/** One visible row or column of a pane: its number, its pixel extent and how its header is drawn. */
public class HeaderEntry
{
	/** The row or column number. */
	public int rc;
	/** The first and the last pixel that it covers. */
	public int start;
	/**
	 * Both ends count: start 10 and end 29 make a row or column 20 pixels wide.
	 */
	public int end;
	/** Its outline level. */
	public int level;
	/** Whether a page break follows it. */
	public boolean pageBreak;
	/** The outline button drawn at it: 0 none. */
	public int buttonState;
}
