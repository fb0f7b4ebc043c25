package R;

/**
 * The view state of one sheet in one book view: zoom, colours, what shows, split or frozen panes,
 * scroll positions and the selection of each pane. Panes are numbered by two bits, 1 for the upper
 * ones and 2 for the left ones, so 3 is top left and 0 is bottom right.
 */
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
	private boolean showOutlineSymbols = true;
	/** Where the view is split: in columns and rows when frozen, in twips otherwise; 0 for no split. */
	private boolean frozen;
	/** Whether frozen panes unfreeze to no split rather than to a split at the same place. */
	private boolean frozenNoSplit;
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
		// Every pane gets A1, whichever pane becomes active later.
		for (Selection selection : selections)
			selection.setSelection(0, 0);
		frozen = false;
		splitX = splitY = 0;
		topRowUpper = topRowLower = leftColLeft = leftColRight = 0;
	}

	/** Sets the view to what a chart sheet shows: the chart fitted to the window. */
	public void initChartView()
	{
		// Only the zoom changes; unlike fitToWindow, this keeps the chart's scroll position.
		scale = -1;
	}

	/** Sets the view back to what a new view information holds. */
	public void clear()
	{
		// A fresh instance resets zoom, colours, options and bounds, and init then sets the active
		// pane, selections and scroll positions. The chart scroll positions and the notification
		// depth are not part of copy and stay as they were.
		copy(new SheetViewInfo(sheet, bookView));
		init();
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
		// An unchanged zoom sends no notification.
		if (zoom != scale)
		{
			setScale(zoom);
			// The views lay out their panes again at the new size of the cells.
			notifyViews(0x5008);
		}
	}

	/**
	 * Zoom in percent, for the page layout view when pageLayout is set.
	 */
	public void setZoom(short zoom, boolean pageLayout)
	{
		// The view has no page layout view: the zoom of that view leaves the normal zoom as it is.
		if (!pageLayout)
			setScale(zoom);
	}

	/**
	 * The page views of a file. The view has the normal view only, which draws the page breaks
	 * always: a sheet saved in a page view shows in it as it is.
	 */
	public void setPageView(boolean pageView, boolean pageBreakPreview)
	{
	}

	/**
	 * The display options of the sheet in this view and its top-left cell.
	 */
	public void setSheetView(boolean showFormulas, boolean showGridLines, boolean showHeadings, boolean showTypeMarkers, boolean showZeros, boolean defaultGridColor,
			boolean rightToLeft, boolean showOutlineSymbols, boolean showPageBreaks, boolean selected, int topRow, int leftCol, ViewListener listener)
	{
		// The grid colour, the reading order and the page breaks are drawn as the view always draws them.
		this.showFormulas = showFormulas;
		this.showGridLines = showGridLines;
		// One flag sets both the row and the column headings.
		showRowHeadings = showColHeadings = showHeadings;
		this.showZeroValues = showZeros;
		this.showOutlineSymbols = showOutlineSymbols;
		// The type markers are an option of the whole book view, which the program sets.
		bookView.setSheetSelected(sheet.getSheetNumber(), selected);
		// The upper and the lower panes scroll to the same cell.
		topRowUpper = topRowLower = topRow;
		leftColLeft = leftColRight = leftCol;
	}

	/**
	 * Frozen or split panes: xSplit and ySplit are columns and rows when frozen, twips when split;
	 * pane is the active pane (0 bottom right, 1 top right, 2 bottom left, 3 top left).
	 */
	public void setPane(boolean frozen, boolean frozenNoSplit, int xSplit, int ySplit, int topRow, int leftCol, int pane)
	{
		// A freeze of no rows and no columns is no freeze.
		this.frozen = frozen && (xSplit > 0 || ySplit > 0);
		this.frozenNoSplit = frozenNoSplit;
		// Negative splits count as none.
		splitX = Math.max(xSplit, 0);
		splitY = Math.max(ySplit, 0);
		// topRow and leftCol are the first cell of the bottom right pane.
		if (splitY > 0)
			topRowLower = topRow;
		if (splitX > 0)
			leftColRight = leftCol;
		activePane = pane;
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
		setBounds(info.minRow, info.minCol, info.maxRow, info.maxCol);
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
		showOutlineSymbols = info.showOutlineSymbols;
		frozen = info.frozen;
		frozenNoSplit = info.frozenNoSplit;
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
		activePane = info.activePane;
		for (int i = 0; i < selections.length; i++)
			selections[i].copy(info.selections[i], copyInfo);
		// Zoom, colours, display options and bounds stay those of this view.
		frozen = info.frozen;
		frozenNoSplit = info.frozenNoSplit;
		splitX = info.splitX;
		splitY = info.splitY;
		topRowUpper = info.topRowUpper;
		topRowLower = info.topRowLower;
		leftColLeft = info.leftColLeft;
		leftColRight = info.leftColRight;
	}

	/** Holds back the notifications of changes until endNoNotify. */
	public void beginNoNotify()
	{
		noNotify++;
	}

	/** Ends beginNoNotify; notify sends one notification for the changes made meanwhile. */
	public void endNoNotify(boolean notify)
	{
		// Only the outermost end sends, and it sends one notification however many changes were
		// made.
		if (--noNotify == 0 && notify)
			commitScroll();
	}

	/** How deep beginNoNotify calls nest; while above 0 the views are not told of changes. */
	private int noNotify;

	/** Tells the views of the book that the scroll positions changed, unless beginNoNotify holds that back. */
	public void commitScroll()
	{
		notifyViews(8);
	}

	/** Tells the views of the book of event, a change of the view information, unless beginNoNotify holds that back. */
	void notifyViews(int event)
	{
		if (noNotify == 0)
		{
			int number = sheet.getSheetNumber();
			// The change spans the whole sheet, all of its rows and columns.
			sheet.m_book.notifyModified(event, 0, number, 0, 0, number, 1048575, 16383);
		}
	}

	/** The selection of the active pane. */
	public Selection getSelection()
	{
		// A pane outside 0 to 3 throws, since there are four selections.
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
		this.scale = scale;
	}

	/** Fits a chart sheet to the window. */
	public void fitToWindow()
	{
		scale = -1;
		// Fitting to the window also scrolls the chart back to 0, 0.
		chartSheetHPos = chartSheetVPos = 0;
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
		backColor = color;
		// Each display change notifies at once unless beginNoNotify holds it back.
		notifyViews(8);
	}

	public void setExtraColor(int color)
	{
		extraColor = color;
		notifyViews(8);
	}

	public boolean isShowFormulas()
	{
		return showFormulas;
	}

	public void setShowFormulas(boolean show)
	{
		showFormulas = show;
		notifyViews(8);
	}

	public boolean isShowZeroValues()
	{
		return showZeroValues;
	}

	public void setShowZeroValues(boolean show)
	{
		showZeroValues = show;
		notifyViews(8);
	}

	public boolean isShowGridLines()
	{
		return showGridLines;
	}

	public void setShowGridLines(boolean show)
	{
		showGridLines = show;
		notifyViews(8);
	}

	/** Whether the view shows the row and the column headings at all. */
	public boolean isShowRowHeading()
	{
		return showRowHeadings;
	}

	public void setShowRowHeading(boolean show)
	{
		showRowHeadings = show;
		notifyViews(8);
	}

	public boolean isShowColHeading()
	{
		return showColHeadings;
	}

	public void setShowColHeading(boolean show)
	{
		showColHeadings = show;
		notifyViews(8);
	}

	/** Whether the buttons of the outline show beside the headings. */
	public boolean isShowOutlineSymbols()
	{
		return showOutlineSymbols;
	}

	/** Whether pane shows the row headings. */
	public boolean isShowRowHeading(int pane)
	{
		// Row headings belong to the left panes and column headings to the upper ones.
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

	public void setShowSelections(int show)
	{
		showSelections = show;
		notifyViews(8);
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

	public void setShowHScrollbar(int show)
	{
		showHScrollbar = show;
		notifyViews(0x4008);
	}

	public void setShowVScrollbar(int show)
	{
		showVScrollbar = show;
		notifyViews(0x4008);
	}

	public boolean isAllowFillRange()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_FILL_RANGE);
	}

	/** What the user may do in the view: select cells, move with the arrow and tab keys, resize rows and columns, and so on. */
	public boolean isAllowSelections()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_SELECTIONS);
	}

	public boolean isAllowArrows()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_ARROWS);
	}

	public boolean isAllowTabs()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_TABS);
	}

	public boolean isAllowResize()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_RESIZE);
	}

	public boolean isAllowDelete()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_DELETE);
	}

	public boolean isAllowFormulas()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_FORMULAS);
	}

	public boolean isAllowAutoFill()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_AUTO_FILL);
	}

	public boolean isAllowMoveRange()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_MOVE_RANGE);
	}

	/** Whether F2 opens the dialog that edits the text of the cell. */
	public boolean isAllowCellTextDlg()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_CELL_TEXT_DLG);
	}

	/** Whether editing a locked cell shows an error. */
	public boolean isAllowLockedCellsErrMsg()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_LOCKED_CELLS_ERR_MSG);
	}

	/** Whether a cell may be edited in place rather than in the edit bar only. */
	public boolean checkAllowInCellEditing()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_IN_CELL_EDITING);
	}

	/** Makes the pane that shows the cell at row, col the active pane and returns it. */
	public int pickActivePane(int row, int col)
	{
		movePane(getPaneAt(row, col));
		return activePane;
	}

	/** The pane that shows the cell at row, col: of frozen panes the one whose rows and columns hold it, of split ones the active one. */
	public int getPaneAt(int row, int col)
	{
		if (!frozen)
			return activePane;
		// Rows at or below the frozen row are in the lower panes, and columns at or right of the
		// frozen column are in the right ones; with no frozen rows, every cell counts as upper.
		// With frozen row 5 and frozen column 2, the cell at row 10, column 1 is in pane 2, bottom
		// left.
		return (splitY > 0 && row >= getFrozenRow() ? 0 : 1) | (splitX > 0 && col >= getFrozenCol() ? 0 : 2);
	}

	/** Puts selection back as the selection of pane. */
	public void restoreSelection(int pane, Selection selection)
	{
		selections[pane].copy(selection, null);
	}

	/** Whether drawing objects may be selected. */
	public boolean isAllowObjectSelections()
	{
		return bookView.isAllow(BookViewInfo.ALLOW_OBJECT_SELECTIONS);
	}

	public boolean isFrozenPanes()
	{
		return frozen;
	}

	/** Whether the panes are frozen where the view is not split. */
	public boolean isFrozenWithoutSplit()
	{
		return frozen && frozenNoSplit;
	}

	/** Lets the next split of frozen panes turn them into a split. */
	public void allowConvertFrozenToSplit()
	{
		frozenNoSplit = false;
	}

	/** Freezes the rows above frozenRow and the columns left of frozenCol. */
	public void setFrozen(int frozenRow, int frozenCol, boolean fromSplit)
	{
		// The frozen rows and columns are counted from the first ones of the top left pane; the
		// panes below and right of them start right after them.
		splitY = Math.max(frozenRow - topRowUpper, 0);
		splitX = Math.max(frozenCol - leftColLeft, 0);
		// A freeze at or before the first shown row or column freezes nothing in that direction.
		// With topRowUpper 3, frozenRow 5 gives splitY 2 and getFrozenRow 5 again, while frozenRow
		// 2 gives 0.
		frozen = splitX > 0 || splitY > 0;
		// A freeze made from a split may turn back into a split.
		frozenNoSplit = !fromSplit;
		if (splitY > 0)
			topRowLower = frozenRow;
		if (splitX > 0)
			leftColRight = frozenCol;
		// The pane that scrolls takes the selection.
		movePane(splitY > 0 ? splitX > 0 ? 0 : 2 : splitX > 0 ? 1 : 3);
	}

	/** Makes pane the active pane, with the selection of the pane that was active. */
	private void movePane(int pane)
	{
		if (pane != activePane)
		{
			// The old pane keeps its selection, and the new one takes a copy of it.
			selections[pane].copy(selections[activePane], null);
			activePane = pane;
		}
	}

	/** The first row below the frozen rows and the first column right of the frozen columns; 0 where none are frozen. */
	public int getFrozenRow()
	{
		return frozen && splitY > 0 ? topRowUpper + splitY : 0;
	}

	public int getFrozenCol()
	{
		return frozen && splitX > 0 ? leftColLeft + splitX : 0;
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

	/** Splits the view at x, y twips into the client area, without freezing. */
	public void setSplit(int x, int y)
	{
		// A split with both values at 0 leaves no split and no freeze.
		frozen = false;
		splitX = Math.max(x, 0);
		splitY = Math.max(y, 0);
	}

	/** Takes away the split and the frozen panes; the top left pane takes the selection. */
	public void clearSplit()
	{
		frozen = false;
		splitX = splitY = 0;
		movePane(3);
	}

	/** The first column right of a split. */
	public void setSplitLeftCol(int col)
	{
		leftColRight = col;
	}

	/** The first row below a split. */
	public void setSplitTopRow(int row)
	{
		topRowLower = row;
	}

	public int getTopRowInUpperPane()
	{
		return topRowUpper;
	}

	public void setTopRowInUpperPane(int row)
	{
		setTopRowInPane(3, row);
	}

	public int getTopRowInLowerPane()
	{
		return topRowLower;
	}

	public void setTopRowInLowerPane(int row)
	{
		setTopRowInPane(0, row);
	}

	public int getTopRowInPane(int pane)
	{
		return (pane & 1) != 0 ? topRowUpper : topRowLower;
	}

	/** Clamped to the rows that pane may show; true when the top row changed. */
	public boolean setTopRowInPane(int pane, int row)
	{
		// The row is clamped first, so a row out of bounds that clamps to the current top row
		// reports no change.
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
		setLeftColInPane(3, col);
	}

	public int getLeftColInRightPane()
	{
		return leftColRight;
	}

	public void setLeftColInRightPane(int col)
	{
		setLeftColInPane(0, col);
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
		return minRow;
	}

	public int getMaxRow()
	{
		return maxRow;
	}

	public int getMinCol()
	{
		return minCol;
	}

	public int getMaxCol()
	{
		return maxCol;
	}

	/** Limits the rows and columns that the view may show to minRow to maxRow and minCol to maxCol. */
	public void setBounds(int minRow, int minCol, int maxRow, int maxCol)
	{
		this.minRow = minRow;
		this.minCol = minCol;
		this.maxRow = maxRow;
		this.maxCol = maxCol;
	}

	/**
	 * By default the whole sheet: rows 0 to 1048575 and columns 0 to 16383.
	 */
	private int minRow, minCol, maxRow = 1048575, maxCol = 16383;

	/** The rows and columns that pane may show; frozen rows stay in the upper panes, so the lower ones start below them. */
	public int getMinRow(int pane)
	{
		// A frozen row of 0 leaves the lower panes starting at the first row of the view.
		return frozen && (pane & 1) == 0 ? Math.max(getFrozenRow(), getMinRow()) : getMinRow();
	}

	public int getMaxRow(int pane)
	{
		// With frozen row 5, the upper panes end at row 4. splitY must be above 0 here, since
		// getFrozenRow is otherwise 0 and the limit would be -1.
		return frozen && splitY > 0 && (pane & 1) != 0 ? Math.min(getFrozenRow() - 1, getMaxRow()) : getMaxRow();
	}

	public int getMinCol(int pane)
	{
		// Columns follow the same rule: with frozen column 2, the left panes show up to column 1
		// and the right ones from column 2.
		return frozen && (pane & 2) == 0 ? Math.max(getFrozenCol(), getMinCol()) : getMinCol();
	}

	public int getMaxCol(int pane)
	{
		return frozen && splitX > 0 && (pane & 2) != 0 ? Math.min(getFrozenCol() - 1, getMaxCol()) : getMaxCol();
	}

	/** The scroll position of a chart sheet, in pixels; -1 until the painter centers the chart. */
	private int chartSheetHPos = -1;
	private int chartSheetVPos = -1;

	/** The scroll position of a chart sheet, in pixels. */
	public int getChartSheetHPos()
	{
		return chartSheetHPos;
	}

	public int getChartSheetVPos()
	{
		return chartSheetVPos;
	}

	/** Sets the scroll position of a chart sheet without notifying; update tells the views of the book all the same. */
	public void setChartSheetHPosDirect(int pos, boolean update)
	{
		chartSheetHPos = pos;
		// The vertical position never notifies. Setting it before the horizontal one, with update
		// set, lets one notification cover both.
		if (update)
			commitScroll();
	}

	public void setChartSheetVPosDirect(int pos)
	{
		chartSheetVPos = pos;
	}
}
