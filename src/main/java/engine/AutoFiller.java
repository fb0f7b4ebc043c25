package engine;

import R.Worksheet;

import base.InvalidArgumentException;

import core.LocaleInfo;
import core.LocaleSettings;

import java.util.ArrayList;

/**
 * Finds the series that auto fill continues from the cells of a sheet, in the lists it knows: the
 * custom lists of the book and the names of the days and months of its locale.
 */
public class AutoFiller
{
	private final LocaleSettings group;
	private final ArrayList<AutoFillList> lists = new ArrayList<>();

	public AutoFiller(LocaleSettings group)
	{
		this.group = group;
	}

	public int getListCount()
	{
		return lists.size();
	}

	/** Custom list index. */
	public AutoFillList getList(int index) throws InvalidArgumentException
	{
		if (index < 0 || index >= lists.size())
			throw new InvalidArgumentException();
		return lists.get(index);
	}

	/** Makes custom list index hold the items of text, separated by commas; index getListCount() adds a list. */
	public void setList(int index, String text) throws InvalidArgumentException
	{
		// Blank text is refused. An index equal to the size appends a list.
		if (index < 0 || index > lists.size() || text.trim().isEmpty())
			throw new InvalidArgumentException();
		if (index == lists.size())
			lists.add(new AutoFillList(text));
		else
			lists.set(index, new AutoFillList(text));
	}

	public void deleteList(int index) throws InvalidArgumentException
	{
		// Checks the index, throwing as getList does.
		getList(index);
		lists.remove(index);
	}

	/**
	 * Looks for a list that the cell at row, col continues, reading back from fromRow, fromCol (0 for
	 * the row or column of the cell): every cell from there on must hold the item after the one
	 * before it. Puts the list in lists[0], the index of the next item in items[0] and, when counts
	 * is given, the number of cells read in counts[0]. False if there is none.
	 */
	public boolean findSeries(Worksheet sheet, int row, int col, AutoFillList[] lists, int[] items, int[] counts, int fromRow, int fromCol)
	{
		// 0 means none given, so row or column 0 can start the read only for a cell in that row or
		// column.
		if (fromRow == 0)
			fromRow = row;
		if (fromCol == 0)
			fromCol = col;
		for (AutoFillList list : getLists())
		{
			int index = -1;
			int count = 0;
			// Reads fromRow..row by fromCol..col, row by row. The first item may be any in the
			// list; each later one must be the next, wrapping from last to first.
			run: for (int r = fromRow; r <= row; r++)
				for (int c = fromCol; c <= col; c++)
				{
					int found = indexOf(list, sheet.getText(r, c));
					// Example, with days Sun..Sat: Fri, Sat, Sun matches with a count of 3, and
					// items[0] becomes 1 (Mon).
					if (found < 0 || index >= 0 && found != (index + 1) % list.getItemCount())
					{
						// A mismatch resets count, so the whole range must match; a partial run is
						// no series.
						count = 0;
						break run;
					}
					index = found;
					count++;
				}
			// The first list that matches wins, so custom lists come before the locale's names.
			if (count > 0)
			{
				lists[0] = list;
				items[0] = (index + 1) % list.getItemCount();
				if (counts != null)
					counts[0] = count;
				return true;
			}
		}
		return false;
	}

	// The custom lists first, then the names of the days and months.
	private ArrayList<AutoFillList> getLists()
	{
		ArrayList<AutoFillList> all = new ArrayList<>(lists);
		// Built on every call, so a change of locale shows at the next search.
		LocaleInfo info = group.getBasicLocaleInfo();
		all.add(new AutoFillList(info.m_asDays));
		all.add(new AutoFillList(info.m_asShortDays));
		all.add(new AutoFillList(info.m_asMonths));
		all.add(new AutoFillList(info.m_asShortMonths));
		return all;
	}

	private int indexOf(AutoFillList list, String text)
	{
		// Case is ignored as the locale settings compare. With duplicates, the first equal item
		// wins.
		for (int i = 0; i < list.getItemCount(); i++)
			if (group.equalsIgnoreCase(list.getItem(i), text))
				return i;
		return -1;
	}
}
