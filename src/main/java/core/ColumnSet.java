package core;

/** Which of the two kinds of lines of a sheet: its rows or its columns. */
public class ColumnSet
{
	public static final ColumnSet ROWS = new ColumnSet();
	/**
	 * Each kind is one instance, compared by identity with ROWS or COLUMNS.
	 */
	public static final ColumnSet COLUMNS = new ColumnSet();
}
