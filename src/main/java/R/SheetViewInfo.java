package R;

public class SheetViewInfo implements SheetOptions, core.CellCopyable
{
	/** The pane that has the focus: 0 bottom right, 1 top right, 2 bottom left, 3 top left. */
	private int activePane;

	/** The sheet and the book view that this is the view information of. */
	private final Worksheet sheet;
	private final BookViewInfo bookView;

	public SheetViewInfo(Worksheet sheet, BookViewInfo bookView)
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

	/** Zoom in percent, and the palette indices of the cell background and of the area beyond the cells. */
	private int scale = 100;
	private int backColor = 1;
	private int extraColor = 2;
	/** What the view shows; the selection and the scrollbars 0 never, 1 always, 2 only while the view is active. */
	private boolean showFormulas;
	private boolean showZeroValues = true;
	private boolean showGridLines = true;
	private boolean showRowHeadings = true;
	private boolean showColHeadings = true;
	private int showSelections = 1;
	private int showHScrollbar = 1;
	private int showVScrollbar = 1;
	private boolean allowFillRange = true;
	/** Where the view is split: in columns and rows when frozen, in twips otherwise; 0 for no split. */
	private boolean frozen;
	private int splitX;
	private int splitY;
	/** The first row of the upper and of the lower panes, and the first column of the left and of the right ones. */
	private int topRowUpper;
	private int topRowLower;
	private int leftColLeft;
	private int leftColRight;

	/** The selections of the four panes, numbered as activePane is. */
	private final Selection[] selections = { new Selection(this), new Selection(this), new Selection(this), new Selection(this) };

	/** Sets the view to what a new sheet shows. */
	public void init()
	{
		// A sheet that is not split shows its cells in the top left pane, with A1 selected.
		activePane = 3;
		for (Selection selection : selections)
			selection.setSelection(0, 0);
		frozen = false;
		splitX = splitY = 0;
		topRowUpper = topRowLower = leftColLeft = leftColRight = 0;
	}

	/** Sets the view to what a chart sheet shows: the chart fitted to the window. */
	public void initChartView()
	{
		scale = -1;
	}

	public void clear()
	{
		throw new UnsupportedOperationException("#10");
	}

	public void copy(SheetViewInfo src, core.CloneContext context)
	{
		copy(src);
	}

	/** An undo keeps the view information with the sheet: a new one for the copy of the sheet, which copy fills. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		return new SheetViewInfo((Worksheet) CopyUtil.getDstCopy(sheet, context), bookView);
	}

	public void copy(core.CellState state, core.CloneContext context)
	{
		copy((SheetViewInfo) state);
	}

	/** The view information of the same book view for the sheet that the context copies the sheet to. */
	public SheetViewInfo clone(core.CloneContext context)
	{
		SheetViewInfo info = new SheetViewInfo((Worksheet) CopyUtil.getDstCopy(sheet, context), bookView);
		info.copy(this);
		return info;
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

	/**
	 * Frozen or split panes: xSplit and ySplit are columns and rows when frozen, twips when split;
	 * pane is the active pane (0 bottom right, 1 top right, 2 bottom left, 3 top left).
	 */
	public void setPane(boolean frozen, boolean frozenNoSplit, int xSplit, int ySplit, int topRow, int leftCol, int pane)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getActivePane()
	{
		return activePane;
	}

	/** Makes pane the active pane. */
	public void setPane(int pane)
	{
		activePane = pane;
	}

	/** Takes over the view state of info. */
	public void copy(SheetViewInfo info)
	{
		activePane = info.activePane;
		for (int i = 0; i < selections.length; i++)
			selections[i].copy(info.selections[i], null);
		scale = info.scale;
		backColor = info.backColor;
		extraColor = info.extraColor;
		showFormulas = info.showFormulas;
		showZeroValues = info.showZeroValues;
		showGridLines = info.showGridLines;
		showRowHeadings = info.showRowHeadings;
		showColHeadings = info.showColHeadings;
		showSelections = info.showSelections;
		showHScrollbar = info.showHScrollbar;
		showVScrollbar = info.showVScrollbar;
		allowFillRange = info.allowFillRange;
		frozen = info.frozen;
		splitX = info.splitX;
		splitY = info.splitY;
		topRowUpper = info.topRowUpper;
		topRowLower = info.topRowLower;
		leftColLeft = info.leftColLeft;
		leftColRight = info.leftColRight;
	}

	/** Takes over the scroll positions, panes and selection of info; info copies the selection. */
	public void copyViewState(SheetViewInfo info, CopyInfo copyInfo)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Holds back the notifications of changes until endNoNotify. */
	public void beginNoNotify()
	{
		noNotify++;
	}

	/** Ends beginNoNotify; notify sends one notification for the changes made meanwhile. */
	public void endNoNotify(boolean notify)
	{
		if (--noNotify == 0 && notify)
			commitScroll();
	}

	/** How deep beginNoNotify calls nest; while above 0 the views are not told of changes. */
	private int noNotify;

	/** Tells the views of the book that the scroll positions changed, unless beginNoNotify holds that back. */
	public void commitScroll()
	{
		if (noNotify == 0)
		{
			int number = sheet.getSheetNumber();
			sheet.m_book.notifyModified(8, 0, number, 0, 0, number, 1048575, 16383);
		}
	}

	/** The selection of the active pane. */
	public Selection getSelection()
	{
		return selections[activePane];
	}

	/** The selection of pane. */
	public Selection getSelection(int pane)
	{
		return selections[pane];
	}

	/** Zoom in percent; 0 or -1 fit a chart sheet to the window. */
	public int getScale()
	{
		return scale;
	}

	public void setScale(short scale)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Fits a chart sheet to the window. */
	public void fitToWindow()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The palette index of the background of the cells. */
	public int getBackColor()
	{
		return backColor;
	}

	/** The palette index of the area beyond the last row and column. */
	public int getExtraColor()
	{
		return extraColor;
	}

	public void setBackColor(int color)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setExtraColor(int color)
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isShowFormulas()
	{
		return showFormulas;
	}

	public boolean isShowZeroValues()
	{
		return showZeroValues;
	}

	public boolean isShowGridLines()
	{
		return showGridLines;
	}

	/** Whether pane shows the row headings. */
	public boolean isShowRowHeading(int pane)
	{
		return showRowHeadings && (pane & 2) != 0;
	}

	/** Whether pane shows the column headings. */
	public boolean isShowColHeading(int pane)
	{
		return showColHeadings && (pane & 1) != 0;
	}

	/** Whether the selection shows: 0 never, 1 always, 2 only while the view is active. */
	public int getShowSelections()
	{
		return showSelections;
	}

	/** Whether the scrollbars show: 0 never, 1 always, 2 only while the view is active. */
	public int getShowHScrollbar()
	{
		return showHScrollbar;
	}

	public int getShowVScrollbar()
	{
		return showVScrollbar;
	}

	public boolean isAllowFillRange()
	{
		return allowFillRange;
	}

	/** What the user may do in the view: select cells, move with the arrow and tab keys, resize rows and columns, and so on. */
	public boolean isAllowSelections()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isAllowArrows()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isAllowTabs()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isAllowResize()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isAllowDelete()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isAllowFormulas()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isAllowAutoFill()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isAllowMoveRange()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether F2 opens the dialog that edits the text of the cell. */
	public boolean isAllowCellTextDlg()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether editing a locked cell shows an error. */
	public boolean isAllowLockedCellsErrMsg()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether a cell may be edited in place rather than in the edit bar only. */
	public boolean checkAllowInCellEditing()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Makes the pane that shows the cell at row, col the active pane and returns it. */
	public int pickActivePane(int row, int col)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Puts selection back as the selection of pane. */
	public void restoreSelection(int pane, Selection selection)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether drawing objects may be selected. */
	public boolean isAllowObjectSelections()
	{
		throw new UnsupportedOperationException("#10");
	}

	public boolean isFrozenPanes()
	{
		return frozen;
	}

	/** Whether the panes are frozen where the view is not split. */
	public boolean isFrozenWithoutSplit()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Lets the next split of frozen panes turn them into a split. */
	public void allowConvertFrozenToSplit()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Freezes the rows above frozenRow and the columns left of frozenCol. */
	public void setFrozen(int frozenRow, int frozenCol, boolean fromSplit)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getFrozenRow()
	{
		return frozen ? splitY : 0;
	}

	public int getFrozenCol()
	{
		return frozen ? splitX : 0;
	}

	public boolean isSplit()
	{
		return splitX > 0 || splitY > 0;
	}

	public boolean isSplitX()
	{
		return splitX > 0;
	}

	public boolean isSplitY()
	{
		return splitY > 0;
	}

	/** Where the view is split, in pixels; 0 for no split. */
	public int getSplitX()
	{
		return splitX;
	}

	public int getSplitY()
	{
		return splitY;
	}

	public app.gfx.Point getSplit()
	{
		return new app.gfx.Point(splitX, splitY);
	}

	public void setSplit(int x, int y)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void clearSplit()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The first column right of a split. */
	public void setSplitLeftCol(int col)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The first row below a split. */
	public void setSplitTopRow(int row)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getTopRowInUpperPane()
	{
		return topRowUpper;
	}

	public void setTopRowInUpperPane(int row)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getTopRowInLowerPane()
	{
		return topRowLower;
	}

	public void setTopRowInLowerPane(int row)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getTopRowInPane(int pane)
	{
		return (pane & 1) != 0 ? topRowUpper : topRowLower;
	}

	/** Clamped to the rows that pane may show; true when the top row changed. */
	public boolean setTopRowInPane(int pane, int row)
	{
		row = Math.max(getMinRow(pane), Math.min(row, getMaxRow(pane)));
		if (row == getTopRowInPane(pane))
			return false;
		if ((pane & 1) != 0)
			topRowUpper = row;
		else
			topRowLower = row;
		return true;
	}

	public int getLeftColInLeftPane()
	{
		return leftColLeft;
	}

	public void setLeftColInLeftPane(int col)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getLeftColInRightPane()
	{
		return leftColRight;
	}

	public void setLeftColInRightPane(int col)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getLeftColInPane(int pane)
	{
		return (pane & 2) != 0 ? leftColLeft : leftColRight;
	}

	/** Clamped to the columns that pane may show; true when the left column changed. */
	public boolean setLeftColInPane(int pane, int col)
	{
		col = Math.max(getMinCol(pane), Math.min(col, getMaxCol(pane)));
		if (col == getLeftColInPane(pane))
			return false;
		if ((pane & 2) != 0)
			leftColLeft = col;
		else
			leftColRight = col;
		return true;
	}

	/** The rows and columns that the view may show. */
	public int getMinRow()
	{
		return 0;
	}

	public int getMaxRow()
	{
		return 1048575;
	}

	public int getMinCol()
	{
		return 0;
	}

	public int getMaxCol()
	{
		return 16383;
	}

	/** The rows and columns that pane may show. */
	/** Frozen rows stay in the upper panes, so the lower ones start below them. */
	public int getMinRow(int pane)
	{
		return frozen && (pane & 1) == 0 ? splitY : getMinRow();
	}

	public int getMaxRow(int pane)
	{
		return frozen && splitY > 0 && (pane & 1) != 0 ? splitY - 1 : getMaxRow();
	}

	public int getMinCol(int pane)
	{
		return frozen && (pane & 2) == 0 ? splitX : getMinCol();
	}

	public int getMaxCol(int pane)
	{
		return frozen && splitX > 0 && (pane & 2) != 0 ? splitX - 1 : getMaxCol();
	}

	/** The scroll position of a chart sheet, in pixels. */
	public int getChartSheetHPos()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getChartSheetVPos()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the scroll position of a chart sheet without notifying. */
	public void setChartSheetHPosDirect(int pos, boolean update)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setChartSheetVPosDirect(int pos)
	{
		throw new UnsupportedOperationException("#10");
	}
}
