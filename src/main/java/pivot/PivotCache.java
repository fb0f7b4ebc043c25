package pivot;

/**
 * The source data of one or more pivot tables of a book.
 */
public class PivotCache
{
	/** The position of the cache in the book's list of caches. */
	public int getIndex()
	{
		throw new UnsupportedOperationException("#15");
	}
}
