package H;

import tools.CharReader;

/** Text from the clipboard, read one character at a time. */
public class ClipText implements CharReader
{
	private String text;
	private int pos;

	public ClipText(String text)
	{
		this.text = text;
	}

	public void restart()
	{
		pos = 0;
	}

	public char getNextChar()
	{
		// '\0' marks the end of the text, so a NUL inside the text reads the same as the end.
		return pos < text.length() ? text.charAt(pos++) : '\0';
	}

	/** Lets go of the text. */
	public void release()
	{
		// After release, getNextChar gives '\0' at once, even after restart.
		text = "";
		pos = 0;
	}
}
