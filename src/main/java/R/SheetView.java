package R;

public class SheetView
{
	private Worksheet sheet;
	private BookViewInfo bookView;

	/** The view of sheet in the book view bookView. */
	public SheetView(Worksheet sheet, BookViewInfo bookView)
	{
		this.sheet = sheet;
		this.bookView = bookView;
	}

	public Worksheet getSheet()
	{
		return sheet;
	}

	public BookViewInfo getBookView()
	{
		return bookView;
	}

	/** Sets the view to what a new sheet shows. */
	public void init()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the view to what a chart sheet shows. */
	public void initChartView()
	{
		throw new UnsupportedOperationException("#10");
	}

	public void clear()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The selection in pane 0 to 3. */
	public Selection getSelection(int pane)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Takes the settings of src. */
	public void copy(SheetView src)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void copy(SheetView src, core.CloneContext context)
	{
		throw new UnsupportedOperationException("#10");
	}

	public SheetView clone(core.CloneContext context)
	{
		throw new UnsupportedOperationException("#10");
	}

	/**
	 * Zoom in percent; the listener, if any, hears of the change.
	 */
	public void setZoom(short zoom, ViewListener listener)
	{
		throw new UnsupportedOperationException("#10");
	}

	/**
	 * Zoom in percent, for the page layout view when pageLayout is set.
	 */
	public void setZoom(short zoom, boolean pageLayout)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setPageView(boolean pageView, boolean pageBreakPreview)
	{
		throw new UnsupportedOperationException("#10");
	}

	/**
	 * The display options of the sheet in this view and its top-left cell.
	 */
	public void setSheetView(boolean showFormulas, boolean showGridLines, boolean showHeadings, boolean showTypeMarkers, boolean showZeros, boolean defaultGridColor,
			boolean rightToLeft, boolean showOutlineSymbols, boolean showPageBreaks, boolean selected, int topRow, int leftCol, ViewListener listener)
	{
		throw new UnsupportedOperationException("#10");
	}

	public Selection getSelection()
	{
		throw new UnsupportedOperationException("#10");
	}

	/**
	 * Frozen or split panes: xSplit and ySplit are columns and rows when frozen, twips when split;
	 * pane is the active pane (0 bottom right, 1 top right, 2 bottom left, 3 top left).
	 */
	public void setPane(boolean frozen, boolean frozenNoSplit, int xSplit, int ySplit, int topRow, int leftCol, int pane)
	{
		throw new UnsupportedOperationException("#10");
	}
}
