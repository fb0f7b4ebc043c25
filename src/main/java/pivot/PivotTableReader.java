/*
 * Builds a PivotRange from a pivotTableDefinition element and places it on the sheet. The table's
 * cache comes from the registry by cacheId, so that cache must be registered before read runs.
 * Each pivotField's items become an index into the cache's shared items. The row and column lines
 * are expanded to full item lists, and the data field names are resolved. Only then are the anchor
 * and the range added to the sheet, so every field the anchor depends on is already set.
 */
package pivot;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mirafen.CellException;
import common.AddressParser;
import packaging.XmlUtil;

import R.CellArea;
import R.Worksheet;
import R.XlsxNames;

/**
 * Reads the pivotTableDefinition parts of one sheet.
 */
public class PivotTableReader
{
	private final XlsxNames reader;
	private final Worksheet sheet;
	private final PivotCacheRegistry registry;

	public PivotTableReader(XlsxNames reader, Worksheet sheet, PivotCacheRegistry registry)
	{
		this.reader = reader;
		this.sheet = sheet;
		this.registry = registry;
	}

	/** Takes the name, cache, cells and layout of the table from definition and puts it on the sheet. */
	public void read(PivotRange range, Element definition) throws CellException
	{
		range.m_name = new core.TextRun(XmlUtil.getAttribute(definition, "name"));
		if (XmlUtil.hasAttribute(definition, "cacheId"))
			range.m_cache = registry.get(XmlUtil.getAttributeAsInt(definition, "cacheId"));
		Element location = XmlUtil.getChildNodeByTagName(definition, "location");
		CellArea area = new AddressParser().getArea(XmlUtil.getAttribute(location, "ref"));
		range.m_firstDataRow = getInt(location, "firstDataRow", 0);
		range.m_firstDataCol = getInt(location, "firstDataCol", 0);
		range.m_rowPageCount = getInt(location, "rowPageCount", 0);
		range.m_colPageCount = getInt(location, "colPageCount", 0);
		range.m_autoFormat = XmlUtil.getAttributeAsBoolean(definition, "useAutoFormatting");

		for (Element field : children(definition, "pivotFields", "pivotField"))
		{
			// Items that are not of the data (subtotals, blanks) show no shared item of the cache.
			Element[] items = children(field, "items", "item");
			int[] sharedItems = new int[items.length];
			for (int i = 0; i < items.length; i++)
			{
				String type = XmlUtil.getAttribute(items[i], "t");
				// Subtotal and blank items map to -1. For example, t="default" gives -1, x="3"
				// gives 3, and an item with no t and no x gives -1.
				sharedItems[i] = type != null && !type.equals("data") ? -1 : getInt(items[i], "x", -1);
			}
			range.m_fieldItems.add(sharedItems);
		}
		range.m_rowFields = readFields(definition, "rowFields");
		range.m_colFields = readFields(definition, "colFields");
		readItems(definition, "rowItems", range.m_rowItems);
		readItems(definition, "colItems", range.m_colItems);
		range.m_pageFieldCount = children(definition, "pageFields", "pageField").length;
		for (Element dataField : children(definition, "dataFields", "dataField"))
		{
			String name = XmlUtil.getAttribute(dataField, "name");
			int field = getInt(dataField, "fld", 0);
			// An unnamed data field takes its cache field's name, for example fld="2" takes field
			// 2's name, and becomes an empty name when there is no cache or fld is out of range.
			if (name == null && range.m_cache != null && field < range.m_cache.m_fieldNames.size())
				range.m_dataNames.add(range.m_cache.m_fieldNames.get(field));
			else
				range.m_dataNames.add(new core.TextRun(name == null ? "" : name));
		}

		// The anchor is set last; getBounds and pageAreaContains read m_anchor, and
		// PivotNameSource reads the lists filled above.
		range.m_anchor = range.new Anchor(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		range.m_anchor.insertAnchor(sheet, false);
		sheet.addPivotRange(range);
	}

	private static int[] readFields(Element definition, String listName)
	{
		Element[] fields = children(definition, listName, "field");
		int[] result = new int[fields.length];
		for (int i = 0; i < fields.length; i++)
			result[i] = getInt(fields[i], "x", 0);
		return result;
	}

	// Each line repeats the first r items of the line before it and adds its own.
	private static void readItems(Element definition, String listName, java.util.List<PivotRange.Item> lines)
	{
		int[] previous = new int[0];
		for (Element line : children(definition, listName, "i"))
		{
			PivotRange.Item item = new PivotRange.Item();
			// A line without t counts as "data"; only "blank" and "grand" are treated differently
			// later.
			item.type = XmlUtil.hasAttribute(line, "t") ? XmlUtil.getAttribute(line, "t") : "data";
			item.dataIndex = getInt(line, "i", 0);
			// r is capped at the previous line's length. For example, previous [1,4,2] with r="2"
			// and one x of v="7" gives [1,4,7].
			int repeated = Math.min(getInt(line, "r", 0), previous.length);
			NodeList own = XmlUtil.getChildNodesByTagName(line, "x");
			item.items = new int[repeated + own.getLength()];
			System.arraycopy(previous, 0, item.items, 0, repeated);
			for (int i = 0; i < own.getLength(); i++)
				item.items[repeated + i] = getInt((Element) own.item(i), "v", 0);
			lines.add(item);
			previous = item.items;
		}
	}

	// The elements named childName in the list element listName of parent; none when it has no list.
	private static Element[] children(Element parent, String listName, String childName)
	{
		Element list = XmlUtil.getChildNodeByTagName(parent, listName);
		NodeList nodes = list == null ? null : XmlUtil.getChildNodesByTagName(list, childName);
		// A missing list gives an empty array, so the callers' loops do nothing.
		Element[] result = new Element[nodes == null ? 0 : nodes.getLength()];
		for (int i = 0; i < result.length; i++)
			result[i] = (Element) nodes.item(i);
		return result;
	}

	private static int getInt(Element element, String name, int defaultValue)
	{
		return XmlUtil.hasAttribute(element, name) ? XmlUtil.getAttributeAsInt(element, name) : defaultValue;
	}
}
