package R;

import packaging.ReaderContext;

/**
 * The DOM-only reader that StyleReader.getReadDirector picks when StAX is not used.
 */
public class DefaultReader extends StyleReader
{
	public DefaultReader(ReaderContext reader, BookContext book)
	{
		super(reader, book);
	}

	/** The parts are those that XlsxNames reads, which takes the DOM where it does itself. */
	@Override
	public void Construct() throws java.io.IOException
	{
		// A new XlsxNames is built on every call, from this reader's parts and environment.
		new XlsxNames(packageParts, environment).Construct();
	}
}
