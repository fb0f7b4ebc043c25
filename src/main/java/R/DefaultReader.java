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

	@Override
	public void Construct()
	{
		throw new UnsupportedOperationException("#15");
	}
}
