package engine;

/**
 * A list of items that auto fill continues, such as the days of the week.
 */
public class AutoFillList
{
	private final String[] items;

	public AutoFillList(String[] items)
	{
		this.items = items;
	}

	/** The list of the items in text, separated by commas; blanks around an item are dropped. */
	public AutoFillList(String text)
	{
		// "Mon, Tue ,Wed" gives Mon, Tue and Wed. Empty text gives one empty item.
		this(text.trim().split("\\s*,\\s*"));
	}

	/** The text of item index. */
	public String getItem(int index)
	{
		return items[index];
	}

	public int getItemCount()
	{
		return items.length;
	}

	/** The items, separated by commas. */
	public String getItems()
	{
		// No blank follows a comma, so the list above gives Mon,Tue,Wed.
		return String.join(",", items);
	}
}
