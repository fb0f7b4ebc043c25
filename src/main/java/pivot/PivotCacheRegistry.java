package pivot;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import core.NumericValue;
import core.TextRun;
import packaging.ReaderContext;
import packaging.RelationTable;
import packaging.XmlUtil;

import R.Workbook;
import R.XlsxNames;

/**
 * The pivot caches of a book being read, by the cache id the file gives them.
 */
public class PivotCacheRegistry
{
	private final XlsxNames reader;
	private final Workbook book;
	/**
	 * Keyed by the cacheId of the workbook part; it need not match a cache's index in the book.
	 */
	private final Map<Integer, PivotCache> caches = new HashMap<Integer, PivotCache>();

	public PivotCacheRegistry(XlsxNames reader, Workbook book)
	{
		this.reader = reader;
		this.book = book;
	}

	public void add(int cacheId, PivotCache cache)
	{
		// A second cache under the same id replaces the first.
		caches.put(cacheId, cache);
	}

	public void removeCache(Integer cacheId)
	{
		caches.remove(cacheId);
	}

	/** The cache with the id, or null. */
	public PivotCache get(int cacheId)
	{
		return caches.get(cacheId);
	}

	/**
	 * Fills the cache from its pivotCacheDefinition part at path; null when the part cannot be
	 * used.
	 */
	public PivotCache read(PivotCache cache, Element definition, RelationTable relations, ReaderContext packageParts, String path)
	{
		// The fields and their shared items are all that the tables name; the records are not read.
		Element fields = XmlUtil.getChildNodeByTagName(definition, "cacheFields");
		// Without cacheFields there is nothing the tables can name, so the part is dropped and the
		// cache is not filled.
		if (fields == null)
			return null;
		Element source = XmlUtil.getChildNodeByTagName(definition, "cacheSource");
		Element sheetSource = source == null ? null : XmlUtil.getChildNodeByTagName(source, "worksheetSource");
		// Only a worksheet source is recorded; any other kind of source leaves the sheet, ref and
		// name null.
		if (sheetSource != null)
		{
			cache.m_sourceSheet = XmlUtil.getAttribute(sheetSource, "sheet");
			cache.m_sourceRef = XmlUtil.getAttribute(sheetSource, "ref");
			cache.m_sourceName = XmlUtil.getAttribute(sheetSource, "name");
		}
		NodeList fieldElements = XmlUtil.getChildNodesByTagName(fields, "cacheField");
		for (int i = 0; i < fieldElements.getLength(); i++)
		{
			Element field = (Element) fieldElements.item(i);
			String name = XmlUtil.getAttribute(field, "name");
			// A field with no name still takes a slot, so that field numbers stay aligned with
			// m_items and m_dateItems.
			cache.m_fieldNames.add(new TextRun(name == null ? "" : name));
			List<NumericValue> items = new ArrayList<NumericValue>();
			List<Boolean> dates = new ArrayList<Boolean>();
			Element shared = XmlUtil.getChildNodeByTagName(field, "sharedItems");
			// Only element children are items; text and comment nodes are skipped. A field without
			// sharedItems gets empty lists.
			for (Node node = shared == null ? null : shared.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element item = (Element) node;
				String value = XmlUtil.getAttribute(item, "v");
				NumericValue itemValue = new NumericValue();
				switch (item.getNodeName())
				{
				// A missing or non-numeric v throws here, which ends the read of the whole part.
				case "n": itemValue.setValue(Double.parseDouble(value)); break;
				case "s": itemValue.setText(value); break;
				case "b": itemValue.setValue(value.equals("1") || value.equalsIgnoreCase("true")); break;
				// Codes are 1-based positions in ERRORS, so "#DIV/0!" gives 2; a text not in the
				// list gives indexOf -1, so code 0.
				case "e": itemValue.setExcelError(ERRORS.indexOf(value) + 1); break;
				case "d": itemValue.setValue(toSerial(value)); break;
				// Any other element, such as m for a missing value, becomes an empty item so that
				// later items keep their positions.
				default: itemValue.setEmpty(); break;
				}
				items.add(itemValue);
				// A date is stored as its serial number, so this flag is the only record that the
				// item was a date.
				dates.add(item.getNodeName().equals("d"));
			}
			cache.m_items.add(items);
			cache.m_dateItems.add(dates);
		}
		return cache;
	}

	/** The error values by their codes 1 to 7. */
	private static final List<String> ERRORS = Arrays.asList("#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A");

	/** The date serial of an xsd:dateTime, counted in days from 30 December 1899. */
	private static double toSerial(String dateTime)
	{
		// For example, 2000-01-01T12:00:00 gives 36526.5. LocalDateTime.parse accepts only a local
		// date and time, so a date alone or one with an offset throws.
		LocalDateTime base = LocalDateTime.of(1899, 12, 30, 0, 0);
		return ChronoUnit.MILLIS.between(base, LocalDateTime.parse(dateTime)) / 86400000.0;
	}
}
