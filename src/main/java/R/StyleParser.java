package R;

/**
 * Style-part parsing on behalf of one StyleReader.
 */
public class StyleParser
{
	/**
	 * The reader this parser works for, set once at construction.
	 */
	private final StyleReader reader;

	public StyleParser(StyleReader reader)
	{
		this.reader = reader;
	}
}
