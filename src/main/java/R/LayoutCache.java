package R;

/** The sizes of the rows or the columns of one pane, worked out from the sheet for its zoom. */
public class LayoutCache extends LayoutInfo
{
	private final int pane;

	public LayoutCache(int pane)
	{
		this.pane = pane;
	}

	/**
	 * Reads the sizes from sheet for a zoom of colUnit and rowUnit pixels per inch and a character
	 * width of charWidth pixels; cols chooses the columns, antialiased the print layout.
	 */
	public void init(Worksheet sheet, SheetViewInfo viewInfo, SheetOptions options, int colUnit, int rowUnit, int charWidth,
			boolean cols, boolean antialiased)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getSize(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getDefaultSize()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The run of rows or columns that rc belongs to. */
	public DimensionEntry getEntry(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}
}
