package tools;

/** Text read one character at a time; '\0' marks its end. */
public interface CharReader
{
	/** Goes back to the first character. */
	void restart();

	/**
	 * Returns '\0' at the end, so a '\0' within the text also reads as its end.
	 */
	char getNextChar();
}
