package engine;

/**
 * A list of items that auto fill continues, such as the days of the week.
 */
public class AutoFillList
{
	/** The text of item index. */
	public String getItem(int index)
	{
		throw new UnsupportedOperationException("#11");
	}
}
