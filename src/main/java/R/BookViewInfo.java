package R;

/**
 * The state of one view of a book: its window, its sheet tabs, the active and selected sheets, the
 * edit bar and what the user may do there.
 */
public class BookViewInfo
{
	/** The book that the view shows. */
	private final Workbook book;

	public BookViewInfo(Workbook book)
	{
		this.book = book;
	}

	/**
	 * Sets the window bounds, the active and first visible sheet tab, the share of the width the
	 * tabs take (0..1), the minimized state and whether the tabs show.
	 */
	public void init(int left, int top, int right, int bottom, int activeSheet, int firstSheet, double tabRatio, boolean hidden, boolean minimized, short showTabs)
	{
		// The view lies in a window of the program that embeds it, which alone is hidden or minimized.
		setViewBounds(left, top, right, bottom);
		this.activeSheet = activeSheet;
		// Any earlier selection of sheets is dropped, so after init only the active sheet is
		// selected.
		setOneSheetSelected(activeSheet);
		firstShownSheetTab = firstSheet;
		sheetTabRatio = tabRatio;
		this.showTabs = showTabs;
	}

	/** The first sheet whose tab shows, the share of the width that the tabs take and where they show (0 nowhere, 1 below, 2 above). */
	private int firstShownSheetTab;
	private double sheetTabRatio = 0.5;
	private short showTabs = 1;
	/** Whether a border is drawn around the view, and whether cells show marks of the type of their value. */
	private boolean border = true;
	private boolean showTypeMarkers;
	/** The window bounds of the view, in twips. */
	private final app.gfx.Rect viewBounds = new app.gfx.Rect();

	/** Whether the edit bar shows above the sheet, and the reference of the active cell in it. */
	private boolean m_bShowEditBar = true;
	private boolean showEditBarCellRef = true;

	public boolean isShowEditBar()
	{
		return m_bShowEditBar;
	}

	public void setShowEditBar(boolean show)
	{
		m_bShowEditBar = show;
	}

	public boolean isShowEditBarCellRef()
	{
		return showEditBarCellRef;
	}

	public void setShowEditBarCellRef(boolean show)
	{
		showEditBarCellRef = show;
	}

	/** The place of the book view in the list of the views of its book, set by the book; -1 outside it. */
	int index = -1;

	/** The number of the book view in its book. */
	public int getViewID()
	{
		// The number is the place in the list, so it is -1 while the view is outside the list.
		return index;
	}

	/** The place of the book view in the list of the views of its book. */
	public int getIndex()
	{
		return index;
	}

	/** The index of the active sheet and the indexes of the selected sheets. */
	private int activeSheet;
	private final java.util.BitSet selectedSheets = new java.util.BitSet();

	/** Selects the sheet with this index and no other. */
	public void setOneSheetSelected(int sheet)
	{
		selectedSheets.clear();
		selectedSheets.set(sheet);
	}

	/** The book that the view shows. */
	public Workbook getBook()
	{
		return book;
	}

	/** The sheet that the view shows. */
	public Worksheet getActiveSheet()
	{
		return book.getSheet(activeSheet);
	}

	public int getActiveSheetIndex()
	{
		return activeSheet;
	}

	public void setActiveSheet(int index)
	{
		// The selected sheets stay as they are; setOneSheetSelected makes a sheet the only
		// selected one.
		activeSheet = index;
	}

	/** The view information of the active sheet in this view. */
	public SheetViewInfo getActiveSheetViewInfo()
	{
		return getActiveSheet().findViewInfo(this);
	}

	public boolean isSheetSelected(int index)
	{
		return selectedSheets.get(index);
	}

	public void setSheetSelected(int index, boolean selected)
	{
		selectedSheets.set(index, selected);
	}

	public int getSelectedSheetCount()
	{
		return selectedSheets.cardinality();
	}

	/** For each sheet of the book, whether it is selected; a new array. */
	public boolean[] getSheetsSelected()
	{
		// The array is as long as the book has sheets, so selection bits at or past the sheet
		// count are not returned.
		boolean[] selected = new boolean[book.getSheetCount()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = selectedSheets.get(i);
		return selected;
	}

	public void setSheetsSelected(boolean[] selected)
	{
		// Cleared first, so the sheets at or past the length of the array end up unselected.
		selectedSheets.clear();
		for (int i = 0; i < selected.length; i++)
			selectedSheets.set(i, selected[i]);
	}

	/** What the user may do in the view, as the bits below. */
	public static final int ALLOW_SELECTIONS = 1, ALLOW_ARROWS = 2, ALLOW_TABS = 4, ALLOW_RESIZE = 8, ALLOW_DELETE = 16,
			ALLOW_FORMULAS = 32, ALLOW_AUTO_FILL = 64, ALLOW_MOVE_RANGE = 128, ALLOW_FILL_RANGE = 256, ALLOW_IN_CELL_EDITING = 512,
			ALLOW_OBJECT_SELECTIONS = 1024, ALLOW_EDIT_HEADERS = 2048, ALLOW_SHORTCUT_MENUS = 4096, ALLOW_CELL_TEXT_DLG = 8192,
			ALLOW_LOCKED_CELLS_ERR_MSG = 16384, ALLOW_DESIGNER = 32768, ENTER_MOVES_DOWN = 65536, ROW_MODE = 131072,
			SCROLL_TO_LAST_RC = 262144;
	/** All is allowed but editing the headings, F2's dialog and the designer; Enter moves down. */
	private int allow = ALLOW_SELECTIONS | ALLOW_ARROWS | ALLOW_TABS | ALLOW_RESIZE | ALLOW_DELETE | ALLOW_FORMULAS | ALLOW_AUTO_FILL
			| ALLOW_MOVE_RANGE | ALLOW_FILL_RANGE | ALLOW_IN_CELL_EDITING | ALLOW_OBJECT_SELECTIONS | ALLOW_SHORTCUT_MENUS
			| ALLOW_LOCKED_CELLS_ERR_MSG | ENTER_MOVES_DOWN;

	/** Whether the bit of what the user may do is set. */
	public boolean isAllow(int flag)
	{
		return (allow & flag) != 0;
	}

	public void setAllow(int flag, boolean set)
	{
		// flag may hold several bits, which are then all set or all cleared together.
		allow = set ? allow | flag : allow & ~flag;
	}

	/** Whether the user may open the designer with F3. */
	public boolean isAllowDesigner()
	{
		return isAllow(ALLOW_DESIGNER);
	}

	/** What a press of the mouse on the cells does: 0 selects them, the others draw a new object. */
	private short mode;

	public short getMode()
	{
		return mode;
	}

	public void setMode(short mode)
	{
		this.mode = mode;
	}

	/** The object that programs see this view as, which the book names in what it tells of changes. */
	public Object getAPI()
	{
		// A book view has no object of its own for programs: the book knows it by this information.
		return this;
	}

	/** The first sheet whose tab shows. */
	public int getFirstShownSheetTab()
	{
		return firstShownSheetTab;
	}

	public void setFirstShownSheetTab(int index)
	{
		firstShownSheetTab = index;
	}

	/** The share of the width of the view that the sheet tabs take, 0 to 1. */
	public double getSheetTabRatio()
	{
		return sheetTabRatio;
	}

	public void setSheetTabRatio(double ratio)
	{
		// Clamped to 0..1, so 1.5 is stored as 1 and -0.2 as 0.
		sheetTabRatio = Math.max(0, Math.min(ratio, 1));
	}

	/** Where the sheet tabs show: 0 nowhere, 1 below the sheet, 2 above it. */
	public short getShowTabs()
	{
		return showTabs;
	}

	public void setShowTabs(short show)
	{
		showTabs = show;
	}

	public boolean isBorder()
	{
		return border;
	}

	public void setBorder(boolean border)
	{
		this.border = border;
	}

	/** Whether cells show marks of the type of their value. */
	public boolean isShowTypeMarkers()
	{
		return showTypeMarkers;
	}

	public void setShowTypeMarkers(boolean show)
	{
		showTypeMarkers = show;
	}

	/** The window bounds of the view. */
	public void setViewBounds(int left, int top, int right, int bottom)
	{
		viewBounds.set(left, top, right, bottom);
	}

	/** Takes over the state of info. */
	public void copy(BookViewInfo info)
	{
		// Everything but the book and the index is taken over, so this stays a view of its own
		// book at its own place.
		firstShownSheetTab = info.firstShownSheetTab;
		sheetTabRatio = info.sheetTabRatio;
		showTabs = info.showTabs;
		border = info.border;
		showTypeMarkers = info.showTypeMarkers;
		viewBounds.copy(info.viewBounds);
		m_bShowEditBar = info.m_bShowEditBar;
		showEditBarCellRef = info.showEditBarCellRef;
		allow = info.allow;
		mode = info.mode;
		activeSheet = info.activeSheet;
		// Cleared before the or, so the selection becomes equal to that of info rather than
		// joining it.
		selectedSheets.clear();
		selectedSheets.or(info.selectedSheets);
	}

	/** Takes over the active sheet, the selected sheets and the tabs of info. */
	public void copyViewState(BookViewInfo info, CopyInfo copyInfo)
	{
		// The window bounds, the allow bits, the mode, the border, the type marks and the edit bar
		// stay as they are.
		activeSheet = info.activeSheet;
		selectedSheets.clear();
		selectedSheets.or(info.selectedSheets);
		firstShownSheetTab = info.firstShownSheetTab;
		sheetTabRatio = info.sheetTabRatio;
		showTabs = info.showTabs;
	}

	/** The view no longer uses this information. */
	public void release()
	{
		// Takes the view out of the list of views of its book; this object still holds the book.
		book.removeBookView(this);
	}
}
