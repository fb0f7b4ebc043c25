package R;

/** The sizes of the rows or the columns of one pane, worked out from the sheet for its zoom. */
public class LayoutCache extends LayoutInfo
{
	private final int pane;
	/** The rows or the columns of the sheet. */
	private DimensionInfo info;
	private boolean cols;
	/** Pixels per inch at the zoom, for sizes in twips. */
	private int unit;
	/** Whether column widths are in twips rather than in 1/256 of the width of a character. */
	private boolean twips;
	/** The size in pixels of the headers: the height of the column headers or the width of the row headers. */
	public int headerSize;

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
		this.cols = cols;
		info = cols ? sheet.m_colInfo : sheet.m_rowInfo;
		unit = cols ? colUnit : rowUnit;
		twips = sheet.m_book.twipsWidths;
		// At least 1, so toPixels never divides by zero for a zero character width.
		unitWidth = Math.max(charWidth, 1);
		// Set last, as toPixels needs cols, unit, twips and unitWidth to be set above.
		headerSize = toPixels(info.getHeaderSize());
	}

	/**
	 * Row heights are in twips; column widths in 1/256 of the width of '0' with the padding of
	 * Excel, so that 2342 units at 7 pixels a character give 64 pixels, or in twips.
	 */
	private int toPixels(int size)
	{
		if (!cols || twips)
			return (int) (((long) size * unit + 720) / 1440);
		return (int) ((size + 128 / unitWidth) * (long) unitWidth / 256);
	}

	/** 0 for a hidden row or column. */
	public int getSize(int rc)
	{
		DimensionEntry entry = info.getInfo(rc);
		return entry.isHidden() ? 0 : toPixels(entry.getSize());
	}

	public int getDefaultSize()
	{
		return toPixels(info.getDefaultSize());
	}

	/** The run of rows or columns that rc belongs to. */
	public DimensionEntry getEntry(int rc)
	{
		return info.getInfo(rc);
	}
}
