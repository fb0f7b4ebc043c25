package pivot;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import packaging.ReaderContext;
import packaging.RelationTable;

import R.Workbook;
import R.XlsxNames;

/**
 * The pivot caches of a book being read, by the cache id the file gives them.
 */
public class PivotCacheRegistry
{
	private final XlsxNames reader;
	private final Workbook book;
	private final Map<Integer, PivotCache> caches = new HashMap<Integer, PivotCache>();

	public PivotCacheRegistry(XlsxNames reader, Workbook book)
	{
		this.reader = reader;
		this.book = book;
	}

	public void add(int cacheId, PivotCache cache)
	{
		caches.put(cacheId, cache);
	}

	public void removeCache(Integer cacheId)
	{
		caches.remove(cacheId);
	}

	/**
	 * Fills the cache from its pivotCacheDefinition part at path; null when the part cannot be
	 * used.
	 */
	public PivotCache read(PivotCache cache, Element definition, RelationTable relations, ReaderContext packageParts, String path)
	{
		throw new UnsupportedOperationException("#15");
	}
}
