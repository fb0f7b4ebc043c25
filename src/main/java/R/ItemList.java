package R;

import com.mirafen.CellException;
import core.Errors;

import java.util.ArrayList;
import java.util.regex.Pattern;

/** The items of a list control, set and read as one text in which a separator ends each item. */
public class ItemList
{
	private final char separator;
	private final ArrayList<String> items = new ArrayList<>();

	public ItemList(char separator)
	{
		this.separator = separator;
	}

	public ItemList(ItemList src)
	{
		separator = src.separator;
		items.addAll(src.items);
	}

	public int size()
	{
		return items.size();
	}

	/** The item at index, counted from 0. */
	public String get(int index) throws CellException
	{
		checkIndex(index);
		return items.get(index);
	}

	public void add(String item)
	{
		items.add(item);
	}

	public void remove(int index) throws CellException
	{
		checkIndex(index);
		items.remove(index);
	}

	/** Replaces the items by those of text; a separator at the end of text adds no empty item. */
	public void setItems(String text)
	{
		items.clear();
		// Needed because splitting an empty text would give one empty item.
		if (text.length() > 0) {
			// Quoted so that a separator such as '.' or '|' is taken literally. split drops
			// trailing empty items, so "a;b;" gives a and b, while "a;;b" keeps an empty middle
			// item.
			for (String item : text.split(Pattern.quote(String.valueOf(separator))))
				items.add(item);
		}
	}

	/** The items joined by the separator. */
	public String getItems()
	{
		// The separator goes only between items: a and b give "a;b".
		return String.join(String.valueOf(separator), items);
	}

	private void checkIndex(int index) throws CellException
	{
		if (index < 0 || index >= items.size())
			Errors.throwBadArgument();
	}
}
