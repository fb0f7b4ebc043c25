package base;

import java.util.Comparator;

import core.LocaleSettings;

/** Orders database records (db.filter.RecordKey) by the values of their columns, text by the collation of the group. */
public class RecordKeyComparator implements Comparator<Object>
{
	private final LocaleSettings group;

	public RecordKeyComparator(LocaleSettings group)
	{
		this.group = group;
	}

	@Override
	public int compare(Object a, Object b)
	{
		throw new UnsupportedOperationException("#14");
	}
}
