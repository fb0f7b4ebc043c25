package R;

/** The sizes in pixels of the rows or the columns of a sheet at one zoom. */
public abstract class LayoutInfo
{
	/** The pixels of one unit of width at this zoom. */
	public int unitWidth;

	/** The size in pixels of row or column rc. */
	public abstract int getSize(int rc);

	/** The size in pixels of a row or column that has no size of its own. */
	public abstract int getDefaultSize();
}
