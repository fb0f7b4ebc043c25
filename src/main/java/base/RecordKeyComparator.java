package base;

import java.util.Comparator;

import core.LocaleSettings;
import core.NumericValue;
import db.filter.RecordKey;

/** Orders database records (db.filter.RecordKey) by the values of their columns, text by the collation of the group. */
public class RecordKeyComparator implements Comparator<Object>
{
	// Stands for a cell that is not there.
	private static final NumericValue s_empty = new NumericValue();

	private final LocaleSettings group;

	public RecordKeyComparator(LocaleSettings group)
	{
		this.group = group;
	}

	/** Column by column, the first that differs decides; texts compare in any case. */
	@Override
	public int compare(Object a, Object b)
	{
		RecordKey first = (RecordKey) a;
		RecordKey second = (RecordKey) b;
		// The column count comes from first: columns 2 to 4 give i = 0, 1, 2, and second is read
		// at the same offsets.
		for (int i = 0; i <= first.m_nCol2 - first.m_nCol1; i++)
		{
			NumericValue value = first.m_sheet.getCell(first.m_nRow, first.m_nCol1 + i);
			NumericValue other = second.m_sheet.getCell(second.m_nRow, second.m_nCol1 + i);
			// A missing cell on the left compares as an empty value; SECONDARY strength still
			// tells accents apart.
			int result = (value != null ? value : s_empty).compareValue(other, group, java.text.Collator.SECONDARY, true);
			if (result != 0)
				return result;
		}
		return 0;
	}
}
