package xmlreader;

/**
 * A part that is not well-formed XML, or a value that does not parse as the type asked for.
 */
public class XmlParseException extends Exception
{
	/**
	 * For failures with no exception underneath, as a value that is not a boolean.
	 */
	public XmlParseException(String message)
	{
		super(message);
	}

	public XmlParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
