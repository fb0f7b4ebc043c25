package base;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/** Converts text to the bytes of a character encoding. */
public class TextConverter
{
	private final Charset charset;

	public TextConverter(Charset charset)
	{
		this.charset = charset;
	}

	/**
	 * Converts the length characters of text from start into bytes; with bytes null it only
	 * counts them. Returns the number of bytes, or its negative when bytes is too short.
	 */
	public int fromUnicode(byte[] bytes, core.TextRun text, int start, int length)
	{
		// The encodings used here put no bytes before the text, such as a byte order mark.
		return continueFromUnicode(bytes, text, start, length);
	}

	/** As fromUnicode, but goes on from where the last conversion stopped. */
	public int continueFromUnicode(byte[] bytes, core.TextRun text, int start, int length)
	{
		// Characters that the encoding lacks become its replacement, such as '?'.
		ByteBuffer converted = charset.encode(CharBuffer.wrap(text.m_chars, start, length));
		// Zero characters give 0 bytes, never a negative result.
		int count = converted.remaining();
		if (bytes == null)
			return count;
		// When bytes is too short, nothing is written, and -count tells how many bytes are needed,
		// e.g. -5 for five.
		if (bytes.length < count)
			return -count;
		converted.get(bytes, 0, count);
		return count;
	}
}
