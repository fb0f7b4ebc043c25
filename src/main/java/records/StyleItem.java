package records;

/**
 * An entry of a style table (a fill, a border, ...) that the writer stores once.
 */
public abstract class StyleItem
{
	/**
	 * 0 when the two items are equal.
	 */
	public abstract int compare(StyleItem another);
}
