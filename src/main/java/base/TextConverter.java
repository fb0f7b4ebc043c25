package base;

/** Converts text to the bytes of a character encoding. */
public class TextConverter
{
	/**
	 * Converts the length characters of text from start into bytes; with bytes null it only
	 * counts them. Returns the number of bytes.
	 */
	public int fromUnicode(byte[] bytes, core.TextRun text, int start, int length)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** As fromUnicode, but goes on from where the last conversion stopped. */
	public int continueFromUnicode(byte[] bytes, core.TextRun text, int start, int length)
	{
		throw new UnsupportedOperationException("#15");
	}
}
