package pivot;

import java.util.ArrayList;
import java.util.List;

import core.NumericValue;
import core.TextRun;

/**
 * The source data of one or more pivot tables of a book.
 */
public class PivotCache extends R.PivotSource
{
	/**
	 * m_fieldNames, m_items and m_dateItems run in step: entry f of each is field f, and
	 * m_dateItems.get(f) is as long as m_items.get(f).
	 */
	int m_index;
	/** The sheet and range, or the defined name, that the data comes from. */
	String m_sourceSheet;
	/**
	 * All three stay null unless the cache definition has a worksheetSource element.
	 */
	String m_sourceRef;
	String m_sourceName;
	/** The names of the fields of the cache. */
	final List<TextRun> m_fieldNames = new ArrayList<TextRun>();
	/** The shared items of each field, as the pivot tables index them. */
	final List<List<NumericValue>> m_items = new ArrayList<List<NumericValue>>();
	/** For each field, which of its shared items are dates. */
	final List<List<Boolean>> m_dateItems = new ArrayList<List<Boolean>>();

	/** The position of the cache in the book's list of caches. */
	public int getIndex()
	{
		return m_index;
	}

	/** Sets the position of the cache in the book's list of caches. */
	public void setIndex(int index)
	{
		m_index = index;
	}
}
