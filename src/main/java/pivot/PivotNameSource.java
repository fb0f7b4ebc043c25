package pivot;

import java.util.ArrayList;
import java.util.List;

import core.NumericValue;
import core.TextRun;

/**
 * The names that identify one value cell of a pivot table: the data field and, for each row and
 * column field, the field and its item.
 */
public class PivotNameSource
{
	private final PivotRange range;
	private TextRun summaryName;
	/**
	 * Set by init; the pair getters are to be used only when it is false.
	 */
	private boolean badRef;
	/** The field and the shared item of the cache of each pair. */
	private final List<int[]> pairs = new ArrayList<int[]>();

	PivotNameSource(PivotRange range)
	{
		this.range = range;
	}

	/** Takes the names of the cell at row, col. */
	public void init(int row, int col)
	{
		// Resets the names of the last cell, so that a bad cell leaves no name behind.
		pairs.clear();
		summaryName = null;
		R.CellArea bounds = range.getBounds();
		PivotRange.Item rowItem = item(range.m_rowItems, row - bounds.getRow1() - range.m_firstDataRow);
		PivotRange.Item colItem = item(range.m_colItems, col - bounds.getCol1() - range.m_firstDataCol);
		badRef = rowItem == null || colItem == null || range.m_cache == null;
		if (badRef)
			return;
		// A line that the data fields do not split has dataIndex 0, so the larger of the two is
		// the one that names a data field.
		int dataIndex = Math.max(rowItem.dataIndex, colItem.dataIndex);
		// Rows go before columns, so a data field of -2 among the column fields overrides one
		// among the rows.
		dataIndex = addPairs(range.m_rowFields, rowItem, dataIndex);
		dataIndex = addPairs(range.m_colFields, colItem, dataIndex);
		// One bad pair marks the whole cell bad, even though pairs may already hold the good ones.
		if (badRef || dataIndex >= range.m_dataNames.size())
			badRef = true;
		else
			summaryName = range.m_dataNames.get(dataIndex);
	}

	// The line at index of the rows or columns, where a table without lines has one, or null when the
	// cell is not on a line of values.
	private static PivotRange.Item item(List<PivotRange.Item> items, int index)
	{
		if (items.isEmpty() && index == 0)
		{
			PivotRange.Item only = new PivotRange.Item();
			only.items = new int[0];
			return only;
		}
		if (index < 0 || index >= items.size() || "blank".equals(items.get(index).type))
			return null;
		return items.get(index);
	}

	// Adds a pair for each field of the line (none on a grand total) and gives back the data field,
	// which the items name where the data fields stand among the fields.
	private int addPairs(int[] fields, PivotRange.Item item, int dataIndex)
	{
		// A grand total line names no field item.
		if ("grand".equals(item.type))
			return dataIndex;
		// Fields and items past the shorter of the two lists are ignored.
		for (int k = 0; k < Math.min(fields.length, item.items.length); k++)
		{
			int field = fields[k];
			if (field == -2)
			{
				dataIndex = item.items[k];
				continue;
			}
			int[] fieldItems = field >= 0 && field < range.m_fieldItems.size() ? range.m_fieldItems.get(field) : null;
			int x = item.items[k];
			// Both the item map of the field and the cache are checked here, so that the getters
			// can index without checks.
			if (fieldItems == null || x < 0 || x >= fieldItems.length || fieldItems[x] < 0
					|| field >= range.m_cache.m_items.size() || fieldItems[x] >= range.m_cache.m_items.get(field).size())
				badRef = true;
			else
				pairs.add(new int[] { field, fieldItems[x] });
		}
		return dataIndex;
	}

	/** The name of the data field of the cell. */
	public TextRun getSummaryName()
	{
		return summaryName;
	}

	/** The number of field and item pairs. */
	public int getNameCount()
	{
		return pairs.size();
	}

	public TextRun getFieldName(int index)
	{
		// index runs from 0 to getNameCount() - 1, after an init that left isBadRef false.
		return range.m_cache.m_fieldNames.get(pairs.get(index)[0]);
	}

	public NumericValue getItemValue(int index)
	{
		int[] pair = pairs.get(index);
		return range.m_cache.m_items.get(pair[0]).get(pair[1]);
	}

	/** Whether the item of pair index is a date or time. */
	public boolean isDateTime(int index)
	{
		int[] pair = pairs.get(index);
		return range.m_cache.m_dateItems.get(pair[0]).get(pair[1]);
	}

	/** Whether the cell is not one that the names can identify. */
	public boolean isBadRef()
	{
		return badRef;
	}
}
