/*
 * Declares Array, a core.CellArrayBase subclass constructed with SheetEntry.class.
 */
package U;

public class SheetEntry
{
	public static class Array extends core.CellArrayBase
	{
		public Array()
		{
			super(SheetEntry.class);
		}
	}
}
