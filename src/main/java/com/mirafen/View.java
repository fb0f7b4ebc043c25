package com.mirafen;

import R.CellRef;

import chart.ChartEvent;
import chart.ChartListener;

import core.LocaleSettings;
import base.InvalidArgumentException;
import core.FontUtils;
import core.TextRun;

import ui.UIListener;

import shared.ClipboardSupport;
import shared.ChartViewEvent;
import shared.ChartViewListener;

import app.gfx.RTree;
import app.gfx.Font;
import app.gfx.DeviceContext;
import app.gfx.Palette;

import R.ViewContext;
import model.HyperlinkImpl;
import core.ShapeAnchor;
import R.BookContext;
import R.SheetLayout;
import spreadsheet.SheetShapeAnchor;
import R.Worksheet;
import R.Selection;
import R.SheetEdits;
import R.CellEditController;
import model.FileInfo;
import R.ChartImpl;
import R.EventAdapter;
import drawing.escher.DrawingApi;
import R.Resources;
import R.SheetViewInfo;
import core.DataValidationImpl;
import R.ConditionalFormat;
import R.BookViewInfo;
import R.AnchoredObject;
import R.SheetView2;
import model.SaveOptions;
import R.Workbook;
import R.RangeAnchor;
import R.SheetController;

import drawing.escher.ShapeImpl;
import drawing.escher.ShapeApi;
import drawing.escher.TextShape;

import app.filter.DataFilterApi;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.Clipboard;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * A spreadsheet component with a built-in spreadsheet engine.
 * <p>
 * Most methods delegate to the book model of this view.
 */
public class View extends SpreadsheetPanel implements ChartListener, Serializable {
	
	/**
	 * Dialog return code
	 */
	public final static short CANCEL = 2;
	/**
	 * Dialog return code
	 */
	public final static short NO = 8;
	/**
	 * Dialog return code
	 */
	public final static short OK = 1;
	/**
	 * Dialog return code
	 */
	public final static short YES = 4;
	/**
	 * Copy option: formulas, values and formats.
	 */
	public final static short CopyAll = 7;
	/**
	 * Copy option bit for cell formats.
	 */
	public final static short CopyFormats = 4;
	/**
	 * Copy option bit for cell formulas.
	 */
	public final static short CopyFormulas = 1;
	/**
	 * Copy option bit for cell values.
	 */
	public final static short CopyValues = 2;
	/**
	 * Clear option for {@link #editClear(short)}: asks the user before
	 * clearing.
	 */
	public final static short ClearDlg = 0;
	/**
	 * Clear option bit for cell formats.
	 */
	public final static short ClearFormats = 1;
	/**
	 * Clear option bit for cell values.
	 */
	public final static short ClearCellValues = 2;
	/**
	 * Clear option: everything.
	 */
	public final static short ClearAll = 7;
	/**
	 * Show when necessary
	 */
	public final static short ShowAutomatic = 2;
	/**
	 * Hide
	 */
	public final static short ShowOff = 0;
	/**
	 * Show always
	 */
	public final static short ShowOn = 1;
	/**
	 * The sheet is shown in the tab bar.
	 */
	public final static short SheetStateShown = 0;
	/**
	 * The sheet is hidden in the tab bar.
	 */
	public final static short SheetStateHidden = 1;
	/**
	 * The sheet is very hidden.
	 */
	public final static short SheetStateVeryHidden = 2;
	/**
	 * Shift option for inserting and deleting ranges.
	 */
	public final static short ShiftHorizontal = 1;
	/**
	 * Shift option for inserting and deleting ranges.
	 */
	public final static short ShiftVertical = 2;
	/**
	 * Shift option for inserting and deleting ranges.
	 */
	public final static short ShiftRows = 3;
	/**
	 * Shift option for inserting and deleting ranges.
	 */
	public final static short ShiftColumns = 4;
	
	// flags for sheet protection
	/**
	 * No sheet protection flag set.
	 */
	public final static int sheetProtectionAllowNone = 0;
	/**
	 * Protection flag that allows editing of objects.
	 */
	public final static int sheetProtectionAllowEditObjects = (1 << 0);
	/**
	 * Protection flag that allows editing of scenarios.
	 */
	public final static int sheetProtectionAllowEditScenarios = (1 << 1);
	/**
	 * Protection flag that allows formatting of cells.
	 */
	public final static int sheetProtectionAllowFormatCells = (1 << 2);
	/**
	 * Protection flag that allows formatting of columns.
	 */
	public final static int sheetProtectionAllowFormatColumns = (1 << 3);
	/**
	 * Protection flag that allows formatting of rows.
	 */
	public final static int sheetProtectionAllowFormatRows = (1 << 4);
	/**
	 * Protection flag that allows insertion of columns.
	 */
	public final static int sheetProtectionAllowInsertColumns = (1 << 5);
	/**
	 * Protection flag that allows insertion of rows.
	 */
	public final static int sheetProtectionAllowInsertRows = (1 << 6);
	/**
	 * Protection flag that allows insertion of hyperlinks.
	 */
	public final static int sheetProtectionAllowInsertHyperlinks = (1 << 7);
	/**
	 * Protection flag that allows deletion of columns.
	 */
	public final static int sheetProtectionAllowDeleteColumns = (1 << 8);
	/**
	 * Protection flag that allows deletion of rows.
	 */
	public final static int sheetProtectionAllowDeleteRows = (1 << 9);
	/**
	 * Protection flag that allows selection of locked cells.
	 */
	public final static int sheetProtectionAllowSelectLocked = (1 << 10);
	/**
	 * Protection flag that allows sorting.
	 */
	public final static int sheetProtectionAllowSort = (1 << 11);
	/**
	 * Protection flag that allows use of the auto filter.
	 */
	public final static int sheetProtectionAllowUseAutoFilter = (1 << 12);
	/**
	 * Protection flag that allows use of pivot ranges.
	 */
	public final static int sheetProtectionAllowUsePivotRanges = (1 << 13);
	/**
	 * Protection flag that allows selection of unlocked cells.
	 */
	public final static int sheetProtectionAllowSelectUnlocked = (1 << 14);
	/**
	 * Default sheet protection settings
	 */
	public final static int sheetProtectionAllowDefault = sheetProtectionAllowSelectUnlocked
																						|	sheetProtectionAllowSelectLocked;
	/**
	 * Protection flag that allows in-cell editing of locked cells.
	 */
	public final static int sheetProtectionAllowLockedInCellEdit = (1 << 27);
	/**
	 * Protection flag that allows the edit focus on locked cells.
	 */
	public final static int sheetProtectionAllowLockedEditFocus = (1 << 26);
	/**
	 * Protection flag that allows changing locked cells.
	 */
	public final static int sheetProtectionAllowChangeLocked = (1 << 28);
	/**
	 * Protection flag that allows changing unlocked cells.
	 */
	public final static int sheetProtectionAllowChangeUnlocked = (1 << 29);
	/**
	 * Protection flag that allows use of outlining.
	 */
	public final static int sheetProtectionAllowUseOutlining = (1 << 30);
	/**
	 * Protection flag that allows everything.
	 */
	public final static int sheetProtectionAllowEverything = 0x80000000;
	// flags for workbook protection
	/**
	 * Workbook protection flag for the structure.
	 */
	public final static int bookProtectStructure = 0x80000000;
	/**
	 * Workbook protection flag for the window.
	 */
	public final static int bookProtectWindow = 0x40000000;
	
	/**
	 * Places the sheet tabs at the bottom.
	 */
	public final static short TabsBottom = 1;
	/**
	 * Hides the sheet tabs.
	 */
	public final static short TabsOff = 0;
	/**
	 * Places the sheet tabs at the top.
	 */
	public final static short TabsTop = 2;
	/**
	 * File type for tabbed text.
	 */
	public final static short FileTabbedText = 3;
	/**
	 * File type for the XLS format.
	 */
	public final static short FileExcel97 = 11;
	/**
	 * File type for the XLSX format.
	 */
	public final static short FileXLSX = 15;
	/**
	 * File type for the XLSX format.
	 */
	public final static short FileExcel2007 = 15;
	/**
	 * Cell type: empty
	 */
	public final static short TypeEmpty = 0;
	/**
	 * Cell type: number
	 */
	public final static short TypeNumber = 1;
	/**
	 * Cell type: text
	 */
	public final static short TypeText = 2;
	/**
	 * Cell type: logical
	 */
	public final static short TypeLogical = 3;
	/**
	 * Cell type: error
	 */
	public final static short TypeError = 4;
	/**
	 * Column widths in normal units.
	 */
	public final static short ColWidthUnitsNormal = 0;
	/**
	 * Column widths in twips.
	 */
	public final static short ColWidthUnitsTwips = 1;
	
	/**
	 * The view, controller, adapter and all listener lists are transient and are not part of the
	 * serialized form; m_bookModel is not transient.
	 */
	public static final long serialVersionUID = 1;
	/**
	 * The view that shows the book.
	 */
	protected transient SheetView2 m_ssView;
	/**
	 * The controller of the view.
	 */
	protected transient CellEditController m_ssController;
	/**
	 * Registered through initContextMenuListener. removeUiListeners unregisters, destroys and
	 * clears both fields.
	 */
	private transient ContextMenuListener contextMenuListener;
	private transient ContextMenuListener extraContextMenuListener;
	
	/**
	 * Field initializers run after the superclass constructor and before init, so this is already
	 * true when init calls initContextMenuListener.
	 */
	private transient boolean uiListenerEnabled = true;
	
	/**
	 * Each listener list stays null until appendListener creates it. Every dispatch in
	 * ListenerAdapter checks for null before creating an event.
	 */
	transient Vector startEditListeners;
	transient Vector endEditListeners;
	transient Vector cancelEditListeners;
	transient Vector validationFailedListeners;
	transient Vector selectionChangedListeners;
	transient Vector startRecalcListeners;
	transient Vector endRecalcListeners;
	transient Vector viewChangedListeners;
	transient Vector modifiedListeners;
	transient Vector objectListeners;
	transient Vector updateListeners;
	/**
	 * Listeners notified of chart selection and view changes.
	 */
	transient Vector children;
	/**
	 * Asked from last added to first; see ListenerAdapter.hyperlinkClicked.
	 */
	transient Vector hyperlinkListeners;
	transient Vector startCellModifyListeners;
	transient Vector endCellModifyListeners;
	
	/**
	 * The interface for all book and worksheet actions.
	 */
	protected BookContext m_bookModel;
	/**
	 * Forwards internal events to the registered listeners.
	 */
	protected transient ListenerAdapter m_listenerAdapter;
	
	/**
	 * Creates the spreadsheet control with a new book, without edit bar.
	 */
	public View() {
		
		// A null book makes init create a new one. The lock is taken only after this(...), because
		// getLock needs the book model that init creates.
		this(null, null);
		getLock();
		try {
			setShowEditBar(false);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Creates the spreadsheet control with a new book for the given locale,
	 * without edit bar.
	 *
	 * @param locale
	 */
	public View(final Locale locale) {
		// The same locale is given for both parts of the locale settings.
		this(null, new LocaleSettings(locale, locale));
		getLock();
		try {
			setShowEditBar(false);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Creates a view on the book of another view.
	 *
	 * @param copy
	 * the view whose book is shown
	 */
	public View(final View copy) {
		// A null copy gives a new book. Otherwise both views show the same Workbook object, not a
		// copy of it.
		this(copy != null ? copy.getModelBook() : null, null);
	}
	
	/**
	 * Creates a view on the given book; a new book is created if it is null.
	 *
	 * @param locale
	 * locale settings for a new book
	 */
	public View(final Workbook book, final LocaleSettings locale) {
		super(new SheetViewFactory());
		
		try {
			// Runs before init, so it is in place before any book is created or initialized here.
			FontUtils.setDefaultLocaleInfoFactory();
			init(book, locale, false);
		} catch (final IOException e) {
			// Constructors here declare no checked exceptions, so an IOException from init is
			// wrapped in an unchecked UndeclaredThrowableException.
			throw new UndeclaredThrowableException(e);
		}
	}
	
	/**
	 * Creates and initializes the view, the controller and the book model.
	 *
	 * @param resetAdapter
	 * true to attach a new adapter instead of initializing the book
	 */
	protected void init(Workbook book, final LocaleSettings locale,
																		final boolean resetAdapter) throws IOException {
		// A null book is replaced by a new one built from the locale settings.
		if (book == null) {
			book = new Workbook(locale);
		}
		// Locks the book directly: getLock of this view goes through m_bookModel, which is only
		// assigned further down. The lock is released in the finally block even when init throws.
		book.getLock();
		try {
			// With resetAdapter, a new adapter is attached and the book is not initialized.
			// Otherwise a book that is already inited, for example one shared with another view,
			// is left as it is.
			if (resetAdapter) {
				super.attachAdapter(new SheetViewFactory());
			} else if (!book.isInited()) {
				book.init();
				book.onNewBook();
			}
			// view and adapter are inherited fields; view and m_ssView refer to the same sheet
			// view.
			view = m_ssView = new SheetView2(book, adapter);
			
			m_ssController = new CellEditController(m_ssView);
			view.setController(m_ssController);
			
			// The adapter gets its container before init hands it the view and the controller.
			adapter.setContainer(this);
			adapter.init(m_ssView, m_ssController);
			
			// createListenerAdapter is called from the constructor, so an override runs before the
			// field initializers of a subclass.
			m_listenerAdapter = createListenerAdapter();
			// The adapter listens to view, controller and book; destroy removes it from the same
			// three.
			m_ssView.addViewListener(m_listenerAdapter);
			m_ssController.addControllerListener(m_listenerAdapter);
			// book() reads m_ssView, so this must follow the creation of the sheet view.
			book().addBookListener(m_listenerAdapter);
			
			// Assigned last: every method that delegates to m_bookModel, including getLock and
			// releaseLock, works only after this line.
			m_bookModel = new BookContext(m_ssView, m_ssController);
			
			// Runs once the view is fully wired, since the listener is created with this view.
			initContextMenuListener();
			
		} finally {
			book.releaseLock();
		}
	}
	
	/**
	 * Override to supply a subclass of ListenerAdapter; see the note in init about calls from the
	 * constructor.
	 */
	protected ListenerAdapter createListenerAdapter() {
		return new ListenerAdapter();
	}
	
	protected final Workbook book() {
		return m_ssView.getBook();
	}
	
	/**
	 * Add a listener that will be notified when the user cancels a cell edit.
	 */
	public void addCancelEditListener(final CancelEditListener listener) {
		getLock();
		try {
			cancelEditListeners = appendListener(cancelEditListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a vertical page break before the specified column.
	 */
	public void addColPageBreak(final int nCol) throws CellException {
		m_bookModel.addColPageBreak(nCol);
	}
	
	/**
	 * Add a listener that will be notified when the user has finished editing a
	 * cell.
	 */
	public void addEndEditListener(final EndEditListener listener) {
		getLock();
		try {
			endEditListeners = appendListener(endEditListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified after a recalculation.
	 */
	public void addEndRecalcListener(final EndRecalcListener listener) {
		getLock();
		try {
			endRecalcListeners = appendListener(endRecalcListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Append a listener to the given list, creating the list if it is null.
	 *
	 * @return the list
	 */
	Vector appendListener(Vector Vector, final EventListener listener) {
		// Callers must store the returned list, since a new Vector with capacity 1 is created when
		// the given one is null.
		getLock();
		try {
			if (Vector == null) {
				Vector = new Vector(1);
			}
			// Duplicates are not checked. A listener added twice is notified twice, and each
			// removal through removeFromList removes only its first occurrence.
			Vector.addElement(listener);
			return Vector;
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified when the user clicks on a hyperlink.
	 * The last added listener is asked first; a listener that handles the link
	 * stops the default handling.
	 */
	public void addHyperlinkListener(final HyperlinkListener listener) {
		getLock();
		try {
			hyperlinkListeners = appendListener(hyperlinkListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified before cells are modified.
	 */
	public void addStartCellModifyListener(final CellModifyListener listener) {
		getLock();
		try {
			startCellModifyListeners = appendListener(startCellModifyListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified after cells are modified.
	 */
	public void addEndCellModifyListener(final CellModifyListener listener) {
		getLock();
		try {
			endCellModifyListeners = appendListener(endCellModifyListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified when the book has been modified.
	 * Pending modified events are flushed first.
	 */
	public void addModifiedListener(final ModifiedListener listener) {
		getLock();
		try {
			// Pending modified events are flushed before the new listener is appended, so that
			// listener does not receive them.
			flushModifiedEvents();
			modifiedListeners = appendListener(modifiedListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add an object
	 */
	public GRObject addObject(final short type, final double startRow, final double startCol, final double endRow, final double endCol)
																																															throws CellException
	{
		return m_bookModel.addObject(type, startRow, startCol, endRow, endCol);
	}
	
	/**
	 * Add a listener that will be notified of object events.
	 */
	public void addObjectListener(final ObjectListener listener) {
		getLock();
		try {
			objectListeners = appendListener(objectListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a page break at the active cell.
	 */
	public void addPageBreak() throws CellException {
		m_bookModel.addPageBreak();
	}
	
	/**
	 * Add a picture loaded from a URL.
	 */
	protected GRObject addPicture(final double startRow, final double startCol, final double endRow, final double endCol, final URL url)
																																																		throws CellException
	{
		return m_bookModel.addPicture(startRow, startCol, endRow, endCol, url);
	}
	
	/**
	 * Add a picture anchored to the indicated range.
	 *
	 * @param startRow
	 * row number of top left
	 * @param startCol
	 * column number of top left
	 * @param endRow
	 * row number of bottom right
	 * @param endCol
	 * column number of bottom right
	 * @param path
	 * The filename of the image
	 */
	public GRObject addPicture(final double startRow, final double startCol, final double endRow, final double endCol, final String path)
																																																			throws CellException
	{
		return m_bookModel.addPicture(startRow, startCol, endRow, endCol, path);
	}
	
	/**
	 * @param data picture data
	 * @return GRObject
	 * @throws CellException
	 */
	protected GRObject addPictureX(final double startRow, final double startCol, final double endRow, final double endCol, final byte[] data)
																																																				throws CellException
	{
		return m_bookModel.addPicture(startRow, startCol, endRow, endCol, data);
	}
	
	protected GRObject addPolygon(final double startRow, final double startCol, final double endRow, final double endCol, final Point[] pointArray,
																										final boolean fillArea) throws CellException {
		return m_bookModel.addPolygon(startRow, startCol, endRow, endCol, pointArray, fillArea);
	}
	
	/**
	 * Add an object to the selection.
	 */
	public void addSelection(final GRObject object) {
		m_bookModel.addSelection(object);
	}
	
	/**
	 * Get the first object of the sheet.
	 */
	public GRObject getFirstObject() {
		return m_bookModel.getFirstObject();
	}
	
	protected GRObject getObject(final int id) {
		return m_bookModel.getObject(id);
	}
	
	protected GRObject getObject(final String name) {
		return m_bookModel.getObject(name);
	}
	
	/**
	 * Get the Nth selected object (0 based).
	 */
	public GRObject getSelectedObject(final int nNth) throws CellException {
		return m_bookModel.getSelectedObject(nNth);
	}
	
	/**
	 * Remove an object
	 */
	public void removeObject(final GRObject object) throws CellException {
		m_bookModel.removeObject(object);
	}
	
	/**
	 * @return the number of selected objects
	 */
	public int getSelectedObjectCount() {
		return m_bookModel.getSelectedObjectCount();
	}
	
	/**
	 * Get the selection as text.
	 */
	protected String getSelectionX() {
		return m_bookModel.getSelection();
	}
	
	/**
	 * Get the merged cells of the active sheet.
	 *
	 * @return Array of merged ranges, or <code>null</code> if there are none.
	 */
	public RangeRef[] getMergedCells() throws Exception {
		final Worksheet worksheet = m_bookModel.sheetImpl();
		final ArrayList mergedCellList = new ArrayList();
		// Step 1: Iterate through merged cells and collect their RangeRefs.
		final RTree.Iterator mergedTree = worksheet.getMergedCellsIterator();
		while (mergedTree.next()) {
			final RangeAnchor mergedRangeAnchor = (RangeAnchor) mergedTree.get();
			// Each entry is copied into a new RangeRef.
			final RangeRef mergedRangeRef = new RangeRef(mergedRangeAnchor.getRow1(), mergedRangeAnchor.getCol1(), mergedRangeAnchor.getRow2(),
																																		mergedRangeAnchor.getCol2());
			mergedCellList.add(mergedRangeRef);
		}
		
		// Step 2: Convert the list to a RangeRef array.
		final int nSize = mergedCellList.size();
		// No merged ranges gives null, not an empty array.
		if (nSize == 0) { return null; }
		final RangeRef[] rangeRefArray = new RangeRef[nSize];
		for (int i = 0; i < nSize; i++) {
			rangeRefArray[i] = (RangeRef) mergedCellList.get(i);
		}
		
		return rangeRefArray;
	}
	
	protected void setSelection(final GRObject object) {
		m_bookModel.setSelection(object);
	}
	
	/**
	 * Add a horizontal page break at the specified row.
	 */
	public void addRowPageBreak(final int nRow) throws CellException {
		m_bookModel.addRowPageBreak(nRow);
	}
	
	/**
	 * Add a range to the selection.
	 */
	public void addSelection(final int startRow, final int startCol, final int endRow, final int endCol) throws CellException {
		m_bookModel.addSelection(startRow, startCol, endRow, endCol);
	}
	
	/**
	 * Add a listener that will be notified when the selection changes.
	 */
	public void addSelectionChangedListener(final SelectionChangedListener listener) {
		getLock();
		try {
			selectionChangedListeners = appendListener(selectionChangedListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified when the user starts editing a cell.
	 */
	public void addStartEditListener(final StartEditListener listener) {
		getLock();
		try {
			startEditListeners = appendListener(startEditListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified before a recalculation.
	 */
	public void addStartRecalcListener(final StartRecalcListener listener) {
		getLock();
		try {
			startRecalcListeners = appendListener(startRecalcListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void addUpdateListener(final UpdateListener listener) {
		getLock();
		try {
			updateListeners = appendListener(updateListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified when an entry fails validation.
	 */
	public void addValidationFailedListener(final ValidationFailedListener listener) {
		getLock();
		try {
			validationFailedListeners = appendListener(validationFailedListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Add a listener that will be notified when the view changes.
	 */
	public void addViewChangedListener(final ViewChangedListener listener) {
		getLock();
		try {
			viewChangedListeners = appendListener(viewChangedListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Attach this view to the given book.
	 */
	public void attach(final Workbook book) {
		m_bookModel.attach(book);
	}
	
	/**
	 * Attach this view to the book of another view.
	 */
	public void attach(final View book) {
		m_bookModel.attach(book.getBookModel());
	}
	
	/**
	 * Attach this view to the named book.
	 */
	public void attach(final String sFileName) throws CellException {
		m_bookModel.attach(sFileName);
	}
	
	/**
	 * Cancel edit mode, leaving the cell unchanged.
	 */
	public void cancelEdit() {
		m_bookModel.cancelEdit();
	}
	
	/**
	 * Convert a character width to twips.
	 */
	public int charWidthToTwips(final int nCharWidth) {
		return m_bookModel.charWidthToTwips(nCharWidth);
	}
	
	public void checkRecalc() {
		m_bookModel.checkRecalc();
	}
	
	/**
	 * Converts from a Color to an RGB integer.
	 */
	public static int color2RGB(final Color aColor) {
		// Alpha is dropped. Example: red 255, green 128, blue 0 gives 0xFF8000 = 16744448.
		return aColor.getRed() << 16 | aColor.getGreen() << 8 | aColor.getBlue();
	}
	
	public void childIsActive() {
		getLock();
		try {
			getAdapter().childIsActive();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Clear the specified range according to the flags.
	 */
	public void clearRange(final int top, final int left, final int bottom, final int right, final short flags) throws CellException {
		m_bookModel.clearRange(top, left, bottom, right, flags);
	}
	
	/**
	 * The clone shows the same book through a new view; the book itself is not copied.
	 */
	@Override
	public Object clone() {
		return new View(this);
	}
	
	/**
	 * Copy everything from another view.
	 */
	public void copyAll(final View spreadsheet) throws CellException {
		getLock();
		try {
			m_ssView.copyAll((spreadsheet.getBookModel()).getSSView());
		} finally {
			releaseLock();
		}
	}
	
	public void copyAllToBook(final Workbook copyBook) throws CellException {
		m_bookModel.copyAllToBook(copyBook);
	}
	
	/**
	 * Copy data from an array to the sheet.
	 */
	public void copyDataFromArray(final int nSheetIndex, final int nFirstRow, final int nFirstCol, final int nLastRow, final int nLastCol,
																		final double[][] numericArray) throws CellException {
		m_bookModel.copyDataFromArray(nSheetIndex, nFirstRow, nFirstCol, nLastRow, nLastCol, numericArray);
	}
	
	/**
	 * Copy data from the sheet to an array.
	 */
	public void copyDataToArray(final int nSheetIndex, final int nFirstRow, final int nFirstCol, final int nLastRow, final int nLastCol,
																	final double[][] numericArray) throws CellException {
		m_bookModel.copyDataToArray(nSheetIndex, nFirstRow, nFirstCol, nLastRow, nLastCol, numericArray);
	}
	
	/**
	 * Copy everything from one range to a range of another view.
	 */
	public void copyRange(final int nSrcSheetNum, final int nSrcFirstRow, final int nSrcFirstCol, final int nSrcLastRow, final int nSrcLastCol,
																		final View tgtSS, final int nTgtSheetNum, final int nTgtFirstRow, final int nTgtFirstCol, final int nTgtLastRow,
																		final int nTgtLastCol) throws CellException {
		m_bookModel.copyRange(nSrcSheetNum, nSrcFirstRow, nSrcFirstCol, nSrcLastRow, nSrcLastCol, tgtSS.getBookModel(), nTgtSheetNum, nTgtFirstRow,
																nTgtFirstCol, nTgtLastRow, nTgtLastCol, CopyAll);
	}
	
	/**
	 * Copy the parts selected by the copy options from one range to a range of
	 * another view.
	 */
	public void copyRange(
	// Source Dimensions
																					final int nSrcSheetNum, final int nSrcFirstRow, final int nSrcFirstCol, final int nSrcLastRow, final int nSrcLastCol,
																					// Spreadsheet
																					final View tgtSS, // Target Dimensions
																					final int nTgtSheetNum, final int nTgtFirstRow, final int nTgtFirstCol, final int nTgtLastRow, final int nTgtLastCol,
																					// copy options
																					final short options) throws CellException {
		m_bookModel.copyRange(nSrcSheetNum, nSrcFirstRow, nSrcFirstCol, nSrcLastRow, nSrcLastCol, tgtSS.getBookModel(), nTgtSheetNum, nTgtFirstRow,
																nTgtFirstCol, nTgtLastRow, nTgtLastCol, options);
		
	}
	
	/**
	 * Copy everything from one range to a range of another view.
	 */
	public void copyRange(
	// Source Dimensions
																					final int nSrcFirstRow, final int nSrcFirstCol, final int nSrcLastRow, final int nSrcLastCol,
																					// Spreadsheet
																					final View tgtSS,
																					// Target Dimensions
																					final int nTgtFirstRow, final int nTgtFirstCol, final int nTgtLastRow, final int nTgtLastCol) throws CellException {
		m_bookModel.copyRange(nSrcFirstRow, nSrcFirstCol, nSrcLastRow, nSrcLastCol, tgtSS.getBookModel(), nTgtFirstRow, nTgtFirstCol, nTgtLastRow,
																nTgtLastCol, CopyAll);
		
	}
	
	/**
	 * Copy the parts selected by the copy options from one range to a range of
	 * another view.
	 */
	public void copyRange(
	// Source Dimensions
																					final int nSrcFirstRow, final int nSrcFirstCol, final int nSrcLastRow, final int nSrcLastCol,
																					// Spreadsheet
																					final View tgtSS, // Target Dimensions
																					final int nTgtFirstRow, final int nTgtFirstCol, final int nTgtLastRow, final int nTgtLastCol,
																					// copy options
																					final short options) throws CellException {
		m_bookModel.copyRange(nSrcFirstRow, nSrcFirstCol, nSrcLastRow, nSrcLastCol, tgtSS.getBookModel(), nTgtFirstRow, nTgtFirstCol, nTgtLastRow,
																nTgtLastCol, options);
		
	}
	
	/**
	 * Remove the autofill items of the specified column.
	 *
	 * @param col
	 * The column nr.
	 */
	public void deleteAutoFillItems(final int col) throws CellException {
		m_bookModel.deleteAutoFillItems(col);
	}
	
	/**
	 * Delete an existing defined name
	 */
	public void deleteDefinedName(final String name) throws CellException {
		m_bookModel.deleteDefinedName(name);
	}
	
	/**
	 * Delete the specified range, shifting cells as given.
	 */
	public void deleteRange(final int nFirstRow, final int nFirstCol, final int nLastRow, final int nLastCol, final short flags) throws CellException {
		m_bookModel.deleteRange(nFirstRow, nFirstCol, nLastRow, nLastCol, flags);
	}
	
	/**
	 * Delete sheets.
	 *
	 * @param nFirstSheet
	 * First Sheet to delete
	 * @param nSheets
	 * Number of sheets to delete
	 */
	public void deleteSheets(final int nFirstSheet, final int nSheets) throws CellException {
		m_bookModel.deleteSheets(nFirstSheet, nSheets);
	}
	
	/**
	 * Clean up when this control is destroyed.
	 */
	@Override
	public void destroy() {
		if (m_ssView == null || m_ssView.getGroup() == null) {
			super.destroy();
		}
		
		// Removes the adapter from the view, controller and book it was added to in init.
		m_ssView.removeViewListener(m_listenerAdapter);
		m_ssController.removeControllerListener(m_listenerAdapter);
		m_bookModel.book().removeBookListener(m_listenerAdapter);
		
		removeUiListeners();
		super.destroy();
	}
	
	/**
	 * Any exception is swallowed so a failing context menu never stops construction; the view then
	 * runs without that listener.
	 */
	private void initContextMenuListener() {
		if (uiListenerEnabled) {
			try {
				contextMenuListener = new ContextMenuListener(this);
				addUIListener(contextMenuListener);
			} catch (final Exception e) {
				// do nothing
			}
		}
	}
	
	public void addUIListener(final UIListener listener) {
		getAdapter().addUIListener(listener);
	}
	
	/**
	 * Each listener is unregistered before it is destroyed, and its field is set to null, so a
	 * second call does nothing.
	 */
	private void removeUiListeners() {
		if (extraContextMenuListener != null) {
			removeUIListener(extraContextMenuListener);
			extraContextMenuListener.destroy();
			extraContextMenuListener = null;
		}
		
		if (contextMenuListener != null) {
			removeUIListener(contextMenuListener);
			contextMenuListener.destroy();
			contextMenuListener = null;
		}
	}
	
	protected void removeUIListener(final UIListener listener) {
		getAdapter().removeUIListener(listener);
	}
	
	/**
	 * Draw the spreadsheet's content with the print settings of the book.
	 */
	public void draw(final Graphics g, final int offsetX, final int offsetY, final int width, final int height, final int firstRow, final int firstCol,
																final int[] tRows, final int[] tCols, final int clipX, final int clipY, final int clipWidth, final int clipHeight)
																																																														throws CellException
	{
		// A missing device context throws code 1 before any drawing. Print settings come from the
		// book, not from the screen view.
		getLock();
		try {
			final DeviceContext dc = adapter.getDC(g);
			if (dc == null) {
				throwError((short) 1);
			}
			
			final SheetLayout printInfo = m_bookModel.getBookModelImpl().printInfo();
			
			// Overlays for the printer are created before the sheet is drawn.
			m_ssView.createOverlaysForPrinter();
			// The last flag is true when grid lines, row headings or column headings are printed.
			m_ssView.draw(dc, offsetX, offsetY, width, height, firstRow, firstCol, tRows, tCols, clipX, clipY, clipWidth, clipHeight, true, true,
														printInfo.isNoColor(), printInfo.getScale(), printInfo.isHCenter(), printInfo.isVCenter(),
														printInfo.isShowGridLines() || printInfo.isShowRowHeading() || printInfo.isShowColHeading());
			
			adapter.release(dc);
			
		} finally {
			releaseLock();
		}
		
	}
	
	/**
	 * Never returns normally, but callers cannot show that to the compiler, so they call it inside
	 * a branch.
	 */
	final void throwError(final short code) throws CellException {
		throw new CellException(code);
	}
	
	/**
	 * Clear the selections according to the flags. With
	 * <code>ClearDlg</code> the user is asked first.
	 */
	public void editClear(final short flags) throws CellException {
		clearSelections(flags, true);
	}
	
	void clearSelections(short flags, final boolean bThrow) throws CellException {
		getLock();
		try {
			// ClearDlg (0) and any flags without a bit of ClearAll take the dialog path. For
			// example flags 8 gives 8 & 7 = 0 and asks the user. Flags 9 gives 9 & 7 = 1 and goes
			// on to the check below.
			if ((flags & ClearAll) == 0) {
				// no clear option given: ask whether to clear everything
				final Resources resources = Resources.getResources(m_bookModel.getBook().getGroup());
				// With nothing selected the method returns silently, without showing the dialog.
				if (m_bookModel.getSelectionCount() == 0) { return; }
				// Style 12 equals YES | NO (4 | 8), the same style validationFailed passes for
				// warnings. Only a YES answer clears, and it recurses with ClearAll. Both answers
				// return after the dialog.
				if (messageBox(resources.getString(1073741887), resources.getString(1073741888), (short) 12) == YES) {
					clearSelections(ClearAll, bThrow);
				}
				return;
			}
			
			try {
				// Bits outside ClearAll are rejected with code 2, the code editPasteSpecial and
				// getPaletteEntry also throw. Example: 9 & ~7 = 8, so flags 9 throws.
				if ((flags & ~ClearAll) != 0) {
					throwError((short) 2);
				}
				// The code passed to checkLocked depends on bThrow; editClear always passes true.
				getSheetController().checkLocked(bThrow ? (short) 15 : (short) 14);
				// edit stays null when the controller wants no undoable edit, and is passed on to
				// fireUndoableEdit as null.
				final SheetEdits edit = m_ssController.wantsUndoableEdit() ? SheetEdits.getRegionEdit(m_ssView, 1073741924) : null;
				// The selection count is read again on every pass. One undo edit covers all areas
				// and is fired once, after all of them are cleared.
				for (int i = 0; i < m_bookModel.getSelectionCount(); i++) {
					getSheetController().clearRange(selectionModel().getAreaConst(i), false, (short) 6, flags, true);
				}
				m_ssController.fireUndoableEdit(edit);
			} catch (final RuntimeException e) {
				throw new CellException(e);
			}
		} finally {
			releaseLock();
		}
	}
	
	SheetController getSheetController() {
		return m_ssController.getAction();
	}
	
	Selection selectionModel() {
		return m_ssView.getSelection();
	}
	
	Palette palette() {
		return m_ssView.getPalette();
	}
	
	SheetViewInfo viewInfo() {
		return m_ssView.getSheetViewInfo();
	}
	
	/**
	 * Copy the selected cells to the clipboard.
	 */
	public void editCopy() throws CellException {
		m_bookModel.editCopy();
	}
	
	/**
	 * Copy the top row of the selection to the other rows.
	 */
	public void editCopyDown() throws CellException {
		m_bookModel.editCopyDown();
	}
	
	/**
	 * Copy the left column of the selection to the other columns.
	 */
	public void editCopyRight() throws CellException {
		m_bookModel.editCopyRight();
	}
	
	/**
	 * Cut the selected cells to the clipboard.
	 */
	public void editCut() throws CellException {
		m_bookModel.editCut();
	}
	
	/**
	 * Delete the selected cells, shifting as given.
	 */
	public void editDelete(final short nShift) throws CellException {
		m_bookModel.editDelete(nShift);
	}
	
	/**
	 * Delete the selected sheets.
	 */
	public void editDeleteSheets() throws CellException {
		m_bookModel.editDeleteSheets();
	}
	
	/**
	 * Insert cells at the selection, shifting as given.
	 */
	public void editInsert(final short nShift) throws CellException {
		m_bookModel.editInsert(nShift);
	}
	
	/**
	 * Insert sheets
	 */
	public void editInsertSheets() throws CellException {
		m_bookModel.editInsertSheets();
	}
	
	/**
	 * Paste the clipboard contents to the selection.
	 */
	public void editPaste() throws CellException {
		m_bookModel.editPaste();
	}
	
	/**
	 * Paste the parts of the clipboard contents selected by the flags.
	 */
	public void editPaste(final short flags) throws CellException {
		m_bookModel.editPaste(flags);
	}
	
	/**
	 * Paste the parts of the clipboard contents selected by the copy options;
	 * other bits are rejected.
	 */
	public void editPasteSpecial(final short flags) throws CellException {
		// Only copy option bits are allowed. Example: 5 (formulas and formats) passes; 8 throws
		// code 2.
		if ((flags & ~CopyAll) != 0) {
			throwError((short) 2);
		}
		editPaste(flags);
	}
	
	/**
	 * Finish editing the active cell.
	 */
	public void endEdit() throws CellException {
		m_bookModel.endEdit();
	}
	
	/**
	 * Set the text of an error number.
	 */
	public void setErrorText(final int errNumber, final String strText) throws CellException {
		m_bookModel.setErrorText(errNumber, strText);
	}
	
	/**
	 * Returns the text of an error number.
	 */
	public String errorNumberToText(final int errNumber) throws CellException {
		return m_bookModel.errorNumberToText(errNumber);
	}
	
	/**
	 * Set a custom message.
	 */
	public void setCustomMessage(final int mesgNr, final String customMessage) throws CellException {
		m_bookModel.setCustomMessage(mesgNr, customMessage);
	}
	
	
	/**
	 * Print the spreadsheet to a PDF file
	 *
	 * @param fileName
	 * @throws CellException
	 * @throws IOException
	 */
	public void exportPDF(final String fileName) throws CellException, IOException {
		final FileOutputStream f = new FileOutputStream(fileName);
		exportPDF(f, true);
		f.close();
	}
	
	/**
	 * Print the spreadsheet as PDF to a stream
	 */
	public void exportPDF(final OutputStream f, final boolean showPrintProgressDialog) throws CellException {
		final PdfOptions doc = new PdfOptions();
		final PdfPrinterJob job = new PdfPrinterJob(f, doc);
		
		// The third argument is 0 when the progress dialog is shown and 1 when it is not.
		final PrintWindow printWindow = new PrintWindow(this, job, showPrintProgressDialog ? 0 : 1);
		printWindow.filePrint(null);
		
	}
	
	/**
	 * Print the spreadsheet as PDF to a stream
	 */
	public void exportPDF(final OutputStream f) throws CellException {
		exportPDF(f, true);
	}
	
	/**
	 * Print with the current print settings.
	 */
	public void filePrint(final boolean immediate) throws CellException {
		filePrint(immediate, null);
	}
	
	/**
	 * Print with the current print settings.
	 */
	public void filePrint(final boolean immediate, final Object parent) throws CellException {
		m_bookModel.filePrint(immediate, parent);
	}
	
	/**
	 * Find the specified text in the specified range.
	 */
	public FindReplaceInfo findFirst(final int nSheet, final int top, final int left, final int bottom, final int right, final int direction,
																						final String searchVal, final int flags) throws CellException {
		return m_bookModel.findFirst(nSheet, top, left, bottom, right, direction, searchVal, flags);
	}
	
	/**
	 * Find the specified text in the specified range.
	 */
	public FindReplaceInfo findFirst(final int top, final int left, final int bottom, final int right, final String searchVal, final int flags)
																																																		throws CellException {
		return m_bookModel.findFirst(top, left, bottom, right, searchVal, flags);
	}
	
	/**
	 * Find the specified text.
	 */
	public FindReplaceInfo findFirst(final String searchVal, final int flags) throws CellException {
		return m_bookModel.findFirst(searchVal, flags);
	}
	
	/**
	 * Find the next occurrence of searchVal using the flags specified.
	 */
	public FindReplaceInfo findNext(final String searchVal, final int flags) throws CellException {
		return m_bookModel.findNext(searchVal, flags);
	}
	
	/**
	 * Find the next occurrence of searchVal using the flags specified.
	 */
	public FindReplaceInfo findNext(final String searchVal, final int flags, final FindReplaceInfo info) {
		return m_bookModel.findNext(searchVal, flags, info);
	}
	
	/**
	 * Inform listeners about pending modified events.
	 */
	public void flushModifiedEvents() {
		m_bookModel.flushModifiedEvents();
	}
	
	/**
	 * Format a range reference; a single cell is formatted without a colon.
	 *
	 * @param absolute
	 * Specifies if row and column are to be absolute ("$A$1"), or
	 * relative ("A1").
	 */
	public String formatRCNr(final int top, final int left, final int bottom, final int right, final boolean absolute) throws CellException {
		getLock();
		try {
			// A single cell gives one reference such as "$A$1"; a range joins two, such as
			// "$A$1:$B$2".
			if (top == bottom && left == right) { return formatRCNr(top, left, absolute); }
			return formatRCNr(top, left, absolute) + ":" + formatRCNr(bottom, right, absolute);
		} finally {
			releaseLock();
		}
		
	}
	
	/**
	 * Format a cell reference.
	 */
	public String formatRCNr(final int row, final int col, final boolean absolute) throws CellException {
		return m_bookModel.formatRCNr(row, col, absolute);
	}
	
	/**
	 * Converts a formula into a range.
	 */
	public RangeRef formulaToRangeRef(final String formula) throws CellException {
		return m_bookModel.formulaToRangeRef(formula);
	}
	
	/**
	 * Converts a local formula into a range.
	 */
	public RangeRef formulaToRangeRefLocal(final String formula) throws CellException {
		return m_bookModel.formulaToRangeRefLocal(formula);
	}
	
	/**
	 * Get the active cell.
	 */
	public CellRef getActiveCell() throws CellException {
		return m_bookModel.getActiveCell();
	}
	
	/**
	 * Get the active column
	 */
	public int getActiveCol() {
		return m_bookModel.getActiveCol();
	}
	
	/**
	 * Get the active row
	 */
	public int getActiveRow() {
		return m_bookModel.getActiveRow();
	}
	
	/**
	 * Get the autofill items for the specified column.
	 */
	public String getAutoFillItems(final int col) throws CellException {
		return m_bookModel.getAutoFillItems(col);
	}
	
	/**
	 * Get the number of autofill item lists.
	 */
	public int getAutoFillItemsCount() {
		return m_bookModel.getAutoFillItemsCount();
	}
	
	/**
	 * Get the background color
	 */
	public Color getBackGroundColor() {
		return indexToColor(viewInfo().getBackColor());
	}
	
	/** Return the background color index */
	public int getBackColorIndex() {
		return viewInfo().getBackColor();
	}
	
	/**
	 * Get the cell format of the selection.
	 *
	 * @return CellFormat
	 */
	public CellFormat getCellFormat() {
		return new CellFormat(m_bookModel.getCellFormat());
	}
	
	/**
	 * Get the cell format of a range.
	 */
	public CellFormat getCellFormat(final int top, final int left, final int bottom, final int right) throws CellException {
		return new CellFormat(m_bookModel.getCellFormat(top, left, bottom, right));
	}
	
	/**
	 * Get the cell format of a range.
	 */
	public CellFormat getCellFormat(final int row, final int col, final int nFirstRow, final int nFirstCol, final int nLastRow, final int nLastCol)
																																																	throws CellException
	{
		return new CellFormat(m_bookModel.getCellFormat(row, col, nFirstRow, nFirstCol, nLastRow, nLastCol));
	}
	
	/**
	 * Get the cell format of the selection into the specified CellFormat.
	 */
	public void getCellFormat(final CellFormat destinationFormat) {
		m_bookModel.getCellFormat(destinationFormat.getFormat());
	}
	
	/**
	 * Get the cell format of a range into the specified CellFormat.
	 */
	public void getCellFormat(final CellFormat destinationFormat, final int top, final int left, final int bottom, final int right) throws CellException {
		m_bookModel.getCellFormat(destinationFormat.getFormat(), top, left, bottom, right);
	}
	
	/**
	 * Get the cell format of a range into the specified CellFormat.
	 */
	public void getCellFormat(final CellFormat destinationFormat, final int row, final int col, final int nFirstRow, final int nFirstCol,
															final int nLastRow, final int nLastCol) throws CellException {
		m_bookModel.getCellFormat(destinationFormat.getFormat(), row, col, nFirstRow, nFirstCol, nLastRow, nLastCol);
	}
	
	/**
	 * Return the selection as clipboard text.
	 */
	public String getClip() throws CellException {
		return m_bookModel.getClip();
	}
	
	/**
	 * Return the values of the selection as clipboard text.
	 */
	public String getClipValues() throws CellException {
		return m_bookModel.getClipValues();
	}
	
	/**
	 * Get the clipboard used by all views.
	 */
	public static Clipboard getClipboard() {
		return ClipboardSupport.s_clipboardAdapter.getClipboard();
	}
	
	/**
	 * Get the active Column
	 */
	public int getCol() throws CellException {
		return m_bookModel.getCol();
	}
	
	/**
	 * Get the header text of a column.
	 */
	public String getColText(final int col) throws CellException {
		return m_bookModel.getColText(col);
	}
	
	/**
	 * Get the width of the column in the current column width units.
	 */
	public int getColWidth(final int col) throws CellException {
		return m_bookModel.getColWidth(col);
	}
	
	/**
	 * Get the width of the column in twips.
	 */
	public int getColWidthTwips(final int col) throws CellException {
		return m_bookModel.getColWidthTwips(col);
	}
	
	/**
	 * Get the current column width units.
	 */
	public short getColWidthUnits() {
		return m_bookModel.getColWidthUnits();
	}
	
	/**
	 * Get the default column width.
	 */
	public int getDefaultColWidth() {
		return m_bookModel.getDefaultColWidth();
	}
	
	/**
	 * Set the outline level of columns.
	 */
	public void setColOutlineLevel(final int startCol, final int endCol, final int level, final boolean ungroup) throws Exception {
		m_bookModel.setColOutlineLevel(startCol, endCol, level, ungroup);
		
	}
	
	/**
	 * Get the outline level of a column.
	 */
	public int getColOutlineLevel(final int col) throws Exception {
		return m_bookModel.getColOutlineLevel(col);
	}
	
	/**
	 * Set whether summary columns come before the detail.
	 */
	public void setSummaryColsBeforeDetail(final boolean summaryBeforeDetail) {
		m_bookModel.setColSummaryBeforeDetail(summaryBeforeDetail);
	}
	
	/**
	 * Get whether summary columns come before the detail.
	 */
	public boolean isSummaryColsBeforeDetail() {
		return m_bookModel.isColSummaryBeforeDetail();
	}
	
	/**
	 * Get the default font name
	 */
	public String getDefaultFontName() {
		return m_bookModel.getDefaultFontName();
	}
	
	/**
	 * Get the default font size
	 */
	public int getDefaultFontSize() {
		return m_bookModel.getDefaultFontSize();
	}
	
	/**
	 * Get the default row height.
	 */
	public int getDefaultRowHeight() {
		return m_bookModel.getDefaultRowHeight();
	}
	
	/**
	 * Return the defined name with the given number.
	 */
	public String getDefinedName(final int definedNameNr) throws CellException {
		return m_bookModel.getDefinedName(definedNameNr);
	}
	
	public boolean isHiddenDefinedName(final int nr) throws CellException {
		// Valid numbers are 0 to getDefinedNameCount() - 1; others throw InvalidArgumentException.
		if (nr < 0 || nr >= getDefinedNameCount()) {
			throw new InvalidArgumentException();
		}
		return m_bookModel.bookImpl().getDefinedName(nr).isHidden();
		
	}
	
	/**
	 * Return the value of the specified defined name
	 */
	public String getDefinedName(final String definedName) throws CellException {
		return m_bookModel.getDefinedName(definedName);
	}
	
	/**
	 * Return the number of defined names.
	 */
	public int getDefinedNameCount() {
		return m_bookModel.getDefinedNameCount();
	}
	
	/**
	 * Return the value of the specified defined name in local form.
	 */
	public String getDefinedNameLocal(final String definedName) throws CellException {
		return m_bookModel.getDefinedNameLocal(definedName);
	}
	
	/**
	 * Get the entry of the active cell.
	 */
	public String getEntry() throws CellException {
		return m_bookModel.getEntry(getActiveRow(), getActiveCol());
	}
	
	/**
	 * Get the entry of a cell.
	 */
	public String getEntry(final int nRow, final int nCol) throws CellException {
		return m_bookModel.getEntry(nRow, nCol);
	}
	
	/**
	 * Get the entry of a cell.
	 */
	public String getEntry(final int nSheet, final int nRow, final int nCol) throws CellException {
		return m_bookModel.getEntry(nSheet, nRow, nCol);
	}
	
	/**
	 * Get the entry of a named cell.
	 */
	public String getEntry(final String definedName) throws CellException {
		return m_bookModel.getEntry(definedName);
	}
	
	/** returns the extra color */
	public Color getExtraColor() {
		return indexToColor(viewInfo().getExtraColor());
	}
	
	/** Return the extra color index */
	public int getExtraColorIndex() {
		return viewInfo().getExtraColor();
	}
	
	/**
	 * Return the filename of the spreadsheet.
	 */
	public String getFileName() {
		return m_bookModel.getFileName();
	}
	
	public NumberFormatEntry getFirstNumberFormat() throws CellException {
		return m_bookModel.getFirstNumberFormat();
	}
	
	/**
	 * Get the fixed column.
	 */
	public int getFixedCol() {
		return m_bookModel.getFixedCol();
	}
	
	/**
	 * Get the number of fixed columns.
	 */
	public int getFixedCols() {
		return m_bookModel.getFixedCols();
	}
	
	/**
	 * Get the fixed row
	 */
	public int getFixedRow() {
		return m_bookModel.getFixedRow();
	}
	
	/**
	 * Get the number of fixed rows
	 */
	public int getFixedRows() {
		return m_bookModel.getFixedRows();
	}
	
	/**
	 * Get the formatted text of the active cell.
	 */
	public String getFormattedText() throws CellException {
		
		return m_bookModel.getFormattedText(getActiveRow(), getActiveCol());
	}
	
	/**
	 * Get the formatted text of a cell.
	 */
	public String getFormattedText(final int nRow, final int nCol) throws CellException {
		return m_bookModel.getFormattedText(nRow, nCol);
	}
	
	public String getFormattedText(final int nSheet, final int nRow, final int nCol) throws CellException {
		return m_bookModel.getFormattedText(nSheet, nRow, nCol);
	}
	
	/**
	 * Get the formula of the active cell.
	 */
	public String getFormula() throws CellException {
		return m_bookModel.getFormula(getActiveRow(), getActiveCol());
	}
	
	public String getFormula(final int nRow, final int nCol) throws CellException {
		return m_bookModel.getFormula(nRow, nCol);
	}
	
	public String getFormula(final int nSheet, final int nRow, final int nCol) throws CellException {
		return m_bookModel.getFormula(nSheet, nRow, nCol);
	}
	
	/**
	 * Get the formula of the active cell in local form.
	 */
	public String getFormulaLocal() throws CellException {
		return m_bookModel.getFormulaLocal(getActiveRow(), getActiveCol());
	}
	
	public String getFormulaLocal(final int nRow, final int nCol) throws CellException {
		return m_bookModel.getFormulaLocal(nRow, nCol);
	}
	
	public String getFormulaLocal(final int nSheet, final int nRow, final int nCol) throws CellException {
		return m_bookModel.getFormulaLocal(nSheet, nRow, nCol);
	}
	
	/**
	 * Return the group of the book.
	 */
	public String getGroup() {
		return m_bookModel.getGroup();
	}
	
	/**
	 * Get the height of the header
	 */
	public int getHeaderHeight() {
		return m_bookModel.getHeaderHeight();
	}
	
	/**
	 * Get the width of the header column
	 */
	public int getHeaderWidth() {
		return m_bookModel.getHeaderWidth();
	}
	
	/**
	 * Get max number of iterations.
	 */
	public int getIterationMax() {
		return m_bookModel.getIterationMax();
	}
	
	/**
	 * Get tolerance for iterated calculations.
	 */
	public double getIterationMaxChange() {
		return m_bookModel.getIterationMaxChange();
	}
	
	/**
	 * Get the last column.
	 */
	public int getLastCol() {
		return m_bookModel.getLastCol();
	}
	
	/**
	 * Get the last column of a row.
	 */
	public int getLastColForRow(final int nRow) throws CellException {
		return m_bookModel.getLastColForRow(nRow);
	}
	
	/**
	 * Get the last row.
	 */
	public int getLastRow() {
		return m_bookModel.getLastRow();
	}
	
	/**
	 * Get the leftmost visible column.
	 */
	public int getLeftCol() throws CellException {
		return m_bookModel.getLeftCol();
	}
	
	@Override
	public void getLock() {
		m_bookModel.getLock();
	}
	
	public int getMaxCol() {
		return m_bookModel.getMaxCol();
	}
	
	public int getMaxRow() {
		return m_bookModel.getMaxRow();
	}
	
	public int getMinCol() {
		return m_bookModel.getMinCol();
	}
	
	public int getMinRow() {
		return m_bookModel.getMinRow();
	}
	
	/**
	 * Get the edit mode.
	 */
	public short getMode() {
		return m_bookModel.getMode();
	}
	
	/**
	 * Get the next vertical page break.
	 */
	public int getNextColPageBreak(final int nCol) throws CellException {
		return m_bookModel.getNextColPageBreak(nCol);
	}
	
	public NumberFormatEntry getNextNumberFormat(final NumberFormatEntry format) throws CellException {
		return m_bookModel.getNextNumberFormat(format);
	}
	
	/**
	 * Get the next horizontal page break
	 */
	public int getNextRowPageBreak(final int nRow) throws CellException {
		return m_bookModel.getNextRowPageBreak(nRow);
	}
	
	/**
	 * Get the number in the active cell.
	 */
	public double getNumber() throws CellException {
		return m_bookModel.getNumber();
	}
	
	/**
	 * Get the number in the cell.
	 */
	public double getNumber(final int nRow, final int nCol) throws CellException {
		return m_bookModel.getNumber(nRow, nCol);
	}
	
	/**
	 * Get the number in the cell.
	 */
	public double getNumber(final int nSheet, final int nRow, final int nCol) throws CellException {
		return m_bookModel.getNumber(nSheet, nRow, nCol);
	}
	
	/**
	 * Get an entry in the palette (0..55).
	 */
	public Color getPaletteEntry(final int nEntry) throws CellException {
		// Public entries 0..55 map to palette indexes 8..63: entry 0 is index 8 and entry 55 is
		// index 63. Other values throw code 2.
		if (nEntry < 0 || nEntry > 55) { throw new CellException((short) 2); }
		
		getLock();
		try {
			// palette entries start at index 8
			return paletteColor(nEntry + 8);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Returns the JFrame that contains this component, or null.
	 *
	 * @return Parent Frame
	 */
	public JFrame getParentFrame() {
		JFrame frame = null;
		if (frame == null) {
			Container p = this;
			while ((p = ((Component) p).getParent()) != null) {
				if (p instanceof JFrame) { return (JFrame) p; }
			}
		}
		return frame;
	}
	
	/**
	 * Get the edit mode for polygons.
	 */
	public short getPolyEditMode() {
		return m_bookModel.getPolyEditMode();
	}
	
	/**
	 * Get the print area.
	 */
	public String getPrintArea() throws CellException {
		return m_bookModel.getPrintArea();
	}
	
	/**
	 * Get the print area in local form.
	 */
	public String getPrintAreaLocal() throws CellException {
		return m_bookModel.getPrintAreaLocal();
	}
	
	/**
	 * Get the print bottom margin.
	 */
	public double getPrintBottomMargin() {
		return m_bookModel.getPrintBottomMargin();
	}
	
	/**
	 * Get the print footer.
	 */
	public String getPrintFooter() {
		return m_bookModel.getPrintFooter();
	}
	
	/**
	 * Get the print footer margin.
	 */
	public double getPrintFooterMargin() {
		return m_bookModel.getPrintFooterMargin();
	}
	
	/**
	 * Get the print header.
	 */
	public String getPrintHeader() {
		return m_bookModel.getPrintHeader();
	}
	
	/**
	 * Get the print header margin.
	 */
	public double getPrintHeaderMargin() {
		return m_bookModel.getPrintHeaderMargin();
	}
	
	/**
	 * Get the print left margin.
	 */
	public double getPrintLeftMargin() {
		return m_bookModel.getPrintLeftMargin();
	}
	
	/**
	 * Get the print right margin.
	 */
	public double getPrintRightMargin() {
		return m_bookModel.getPrintRightMargin();
	}
	
	/**
	 * Get the print scale in percent.
	 */
	public int getPrintScale() {
		return m_bookModel.getPrintScale();
	}
	
	/**
	 * Get the number of pages across to fit the print to.
	 */
	public int getPrintScaleFitHPages() {
		return m_bookModel.getPrintScaleFitHPages();
	}
	
	/**
	 * Get the number of pages down to fit the print to.
	 */
	public int getPrintScaleFitVPages() {
		return m_bookModel.getPrintScaleFitVPages();
	}
	
	/**
	 * Get the print titles.
	 */
	public String getPrintTitles() throws CellException {
		return m_bookModel.getPrintTitles();
	}
	
	/**
	 * Get the print titles in local form.
	 */
	public String getPrintTitlesLocal() throws CellException {
		return m_bookModel.getPrintTitlesLocal();
	}
	
	/**
	 * Get the print top margin.
	 */
	public double getPrintTopMargin() {
		return m_bookModel.getPrintTopMargin();
	}
	
	/**
	 * Get the active Row.
	 */
	public int getRow() throws CellException {
		return m_bookModel.getRow();
	}
	
	/**
	 * Get the height of the row.
	 */
	public int getRowHeight(final int nRow) throws CellException {
		return m_bookModel.getRowHeight(nRow);
	}
	
	/**
	 * Get the header text of a row.
	 */
	protected String getRowText(final int nRow) throws CellException {
		return m_bookModel.getRowText(nRow);
	}
	
	/**
	 * Get the ending selection column
	 */
	public int getSelEndCol() throws CellException {
		return m_bookModel.getSelEndCol();
	}
	
	/**
	 * Get the ending selection row
	 */
	public int getSelEndRow() throws CellException {
		return m_bookModel.getSelEndRow();
	}
	
	/**
	 * Get the starting selection column
	 */
	public int getSelStartCol() throws CellException {
		return m_bookModel.getSelStartCol();
	}
	
	/**
	 * Get the starting selection row
	 */
	public int getSelStartRow() throws CellException {
		return m_bookModel.getSelStartRow();
	}
	
	/**
	 * Get the range of the first selection.
	 */
	public RangeRef getSelection() throws CellException {
		// The first selection is number 0.
		return m_bookModel.getSelection(0);
	}
	
	/**
	 * Get the range of the specified selection.
	 */
	public RangeRef getSelection(final int nth) throws CellException {
		return m_bookModel.getSelection(nth);
	}
	
	/**
	 * Get the number of selections.
	 */
	public int getSelectionCount() {
		return m_bookModel.getSelectionCount();
	}
	
	/**
	 * Get the selection in local form.
	 */
	public String getSelectionLocal() {
		return m_bookModel.getSelectionLocal();
	}
	
	/**
	 * Return the active sheet number
	 */
	public int getSheet() {
		return m_bookModel.getSheet();
	}
	
	/**
	 * Get the name of the specified sheet.
	 */
	public String getSheetName(final int sheetNr) throws CellException {
		return m_bookModel.getSheetName(sheetNr);
	}
	
	/**
	 * Copy the specified sheet.
	 */
	public void copySheet(final int nSheet) throws Exception {
		m_bookModel.copySheet(nSheet);
	}
	
	/**
	 * Return the hidden state of the active sheet.
	 */
	public int getSheetHiddenState() {
		return m_bookModel.sheet().getHiddenState();
	}
	
	/**
	 * Set the hidden state of the active sheet.
	 */
	public void setSheetHidden(final int nHiddenState) throws CellException {
		// Expected values are SheetStateShown, SheetStateHidden and SheetStateVeryHidden (0 to 2).
		m_bookModel.sheet().setHiddenState((short) nHiddenState);
	}
	
	/**
	 * Get the sheet view info object
	 */
	protected SheetViewInfo getSheetViewInfo() {
		return m_bookModel.getSheetViewInfo();
	}
	
	/**
	 * Get the display setting of the horizontal scroll bar.
	 */
	public short getShowHScrollBar() {
		return m_bookModel.getShowHScrollBar();
	}
	
	/**
	 * Get the display setting of the selections.
	 */
	protected short getShowSelections() {
		return m_bookModel.getShowSelections();
	}
	
	/**
	 * Get the position of the sheet tabs.
	 */
	public short getShowTabs() {
		return m_bookModel.getShowTabs();
	}
	
	/**
	 * Get the display setting of the vertical scroll bar.
	 */
	public short getShowVScrollBar() {
		return m_bookModel.getShowVScrollBar();
	}
	
	/**
	 * Get the cell contents of a range as tab delimited text.
	 */
	public String getTabbedText(final int top, final int left, final int bottom, final int right, final boolean formattedText) throws CellException {
		return m_bookModel.getTabbedText(top, left, bottom, right, formattedText);
	}
	
	/**
	 * Get the text of the active cell.
	 */
	public String getText() throws CellException {
		return m_bookModel.getText(getActiveRow(), getActiveCol());
	}
	
	/**
	 * Get the text of a cell.
	 */
	public String getText(final int nRow, final int nCol) throws CellException {
		return m_bookModel.getText(nRow, nCol);
	}
	
	/**
	 * Get the text of a cell.
	 */
	public String getText(final int nSheet, final int nRow, final int nCol) throws CellException {
		return m_bookModel.getText(nSheet, nRow, nCol);
	}
	
	/**
	 * Get the text of the top left header.
	 */
	protected String getTopLeftText() {
		return m_bookModel.getTopLeftText();
	}
	
	/**
	 * Get the topmost visible row.
	 */
	public int getTopRow() throws CellException {
		return m_bookModel.getTopRow();
	}
	
	/**
	 * Get the type of data in the active cell.
	 */
	public short getType() throws CellException {
		return m_bookModel.getType();
	}
	
	/**
	 * Get the type of data in the cell: <code>TypeEmpty</code>,
	 * <code>TypeNumber</code>, <code>TypeText</code>,
	 * <code>TypeLogical</code> or <code>TypeError</code>.
	 */
	public short getType(final int nRow, final int nCol) throws CellException {
		return m_bookModel.getType(nRow, nCol);
	}
	
	/**
	 * Get the type of data in the cell.
	 */
	public short getType(final int nSheet, final int nRow, final int nCol) throws CellException {
		return m_bookModel.getType(nSheet, nRow, nCol);
	}
	
	/**
	 * Get the view scale.
	 */
	public int getViewScale() {
		return m_bookModel.getViewScale();
	}
	
	/**
	 * Set the view scale.
	 */
	public void setViewScale(final int nScale) throws CellException {
		m_bookModel.setViewScale(nScale);
	}
	
	/**
	 * Return the name of the workbook.
	 */
	public String getWorkbookName() {
		return m_bookModel.getWorkbookName();
	}
	
	/**
	 * Returns the color of a palette index.
	 */
	Color paletteColor(final int nColorNumber) {
		final int nColor = palette().getRGB(nColorNumber);
		// Same unpacking as rgb2Color: bits 16..23 are red, 8..15 green and 0..7 blue.
		return new Color(nColor >> 16 & 0xFF, nColor >> 8 & 0xFF, nColor & 0xFF);
	}
	
	/**
	 * Initialize the workbook.
	 */
	public void initWorkbook() throws CellException, OutOfMemoryError {
		m_bookModel.initWorkbook();
	}
	
	/**
	 * Insert cells, shifting as given.
	 */
	public void insertRange(final int nFirstRow, final int nFirstCol, final int nLastRow, final int nLastCol, final short nShift) throws CellException {
		m_bookModel.insertRange(nFirstRow, nFirstCol, nLastRow, nLastCol, nShift);
	}
	
	/**
	 * Insert sheets.
	 */
	public void insertSheets(final int nSheetNum, final int nSheetCount) throws CellException {
		m_bookModel.insertSheets(nSheetNum, nSheetCount);
	}
	
	protected boolean isAllowArrows() {
		return m_bookModel.isAllowArrows();
	}
	
	public boolean isAllowAutoFill() {
		return m_bookModel.isAllowAutoFill();
	}
	
	public boolean isAllowDelete() {
		return m_bookModel.isAllowDelete();
	}
	
	public boolean isAllowEditHeaders() {
		return m_bookModel.isAllowEditHeaders();
	}
	
	public boolean isAllowFillRange() {
		return m_bookModel.isAllowFillRange();
	}
	
	public boolean isAllowFormulas() {
		return m_bookModel.isAllowFormulas();
	}
	
	public boolean isAllowInCellEditing() {
		return m_bookModel.isAllowInCellEditing();
	}
	
	public boolean isAllowMoveRange() {
		return m_bookModel.isAllowMoveRange();
	}
	
	protected boolean isAllowObjSelections() {
		return m_bookModel.isAllowObjSelections();
	}
	
	protected boolean isAllowResize() {
		return m_bookModel.isAllowResize();
	}
	
	public boolean isAllowSelections() {
		return m_bookModel.isAllowSelections();
	}
	
	protected boolean isAllowTabs() {
		return m_bookModel.isAllowTabs();
	}
	
	/**
	 * Get whether the book is recalculated automatically.
	 */
	public boolean isAutoRecalc() {
		return m_bookModel.isAutoRecalc();
	}
	
	/**
	 * Get whether the view has a border.
	 */
	public boolean isBorder() {
		return m_bookModel.isBorder();
	}
	
	public boolean isCanEditPaste() {
		return canEditPaste();
	}
	
	public boolean isCanEditPasteSpecial() {
		return canEditPasteSpecial();
	}
	
	public boolean isColHeaderSelected() {
		return m_bookModel.isColHeaderSelected();
	}
	
	/**
	 * Test if the specified column is hidden.
	 */
	public boolean isColHidden(final int col) throws CellException {
		return m_bookModel.isColHidden(col);
	}
	
	public boolean isDefaultRowHeightAutomatic() {
		return m_bookModel.isDefaultRowHeightAutomatic();
	}
	
	/**
	 * Get whether protection is enabled.
	 */
	public boolean isEnableProtection() {
		return m_bookModel.isEnableProtection();
	}
	
	/**
	 * Set whether protection is enabled.
	 */
	public void setEnableProtection(final boolean enableProtection) {
		m_bookModel.setEnableProtection(enableProtection);
	}
	
	/**
	 * Check to see if the specified sheet is protected.
	 */
	public boolean isSheetProtected(final int sheetNr) throws CellException {
		return m_bookModel.isSheetProtected(sheetNr);
	}
	
	/**
	 * Protect or unprotect a sheet; protection uses the default flags.
	 */
	public void setSheetProtected(final int sheetNr, final boolean protect, final String password) throws CellException {
		// Protecting uses ChangeUnlocked | SelectUnlocked | SelectLocked = (1 << 29) | (1 << 14) |
		// (1 << 10) = 0x20004400. Unprotecting passes AllowEverything, 0x80000000, with protect
		// false.
		final int flags = protect ? (sheetProtectionAllowChangeUnlocked | sheetProtectionAllowDefault)
																																														: sheetProtectionAllowEverything;
		m_bookModel.setSheetProtection(sheetNr, protect, password, flags);
	}
	
	/**
	 * Set the workbook protection.
	 */
	public void setBookProtection(final boolean protectBook, final int flags, final String password) throws Exception{
		// The book model takes the password before the flags; the order differs from this method's
		// parameters.
		m_bookModel.setBookProtection(protectBook, password, flags);
	}
	
	/**
	 * Protect a sheet with the given flags; no flags means unprotected.
	 */
	public void setSheetProtected(final int sheetNr, final int flags, final String password) throws Exception {
		
		// Only sheetProtectionAllowNone (0) unprotects. Any other value protects with exactly
		// those flags, so AllowEverything here protects, unlike in the boolean overload.
		m_bookModel.setSheetProtection(sheetNr, (flags != sheetProtectionAllowNone), password, flags);
	}
	
	protected boolean isEnterMovesDown() {
		return m_bookModel.isEnterMovesDown();
	}
	
	/**
	 * Get Format paint mode
	 */
	public boolean isFormatPaintMode() {
		return m_bookModel.isFormatPaintMode();
	}
	
	/**
	 * Get whether iterated calculations are enabled.
	 */
	public boolean isIterationEnabled() {
		return m_bookModel.isIterationEnabled();
	}
	
	/**
	 * Get whether the active cell contains a logical value.
	 */
	public boolean isLogical() throws CellException {
		return m_bookModel.isLogical(getActiveRow(), getActiveCol());
	}
	
	/**
	 * Get whether the cell contains a logical value.
	 */
	public boolean isLogical(final int nRow, final int nCol) throws CellException {
		return m_bookModel.isLogical(nRow, nCol);
	}
	
	/**
	 * Get whether the cell contains a logical value.
	 */
	public boolean isLogical(final int nSheetNr, final int nRow, final int nCol) throws CellException {
		return m_bookModel.isLogical(nSheetNr, nRow, nCol);
	}
	
	public boolean isPrecisionAsDisplayed() {
		return m_bookModel.isPrecisionAsDisplayed();
	}
	
	public boolean isPrintColHeading() {
		return m_bookModel.isPrintColHeading();
	}
	
	public boolean isPrintGridLines() {
		return m_bookModel.isPrintGridLines();
	}
	
	public boolean isPrintHCenter() {
		return m_bookModel.isPrintHCenter();
	}
	
	public boolean isPrintLandscape() {
		return m_bookModel.isPrintLandscape();
	}
	
	public boolean isPrintLeftToRight() {
		return m_bookModel.isPrintLeftToRight();
	}
	
	public boolean isPrintNoColor() {
		return m_bookModel.isPrintNoColor();
	}
	
	public boolean isPrintRowHeading() {
		return m_bookModel.isPrintRowHeading();
	}
	
	public boolean isPrintScaleFitToPage() {
		return m_bookModel.isPrintScaleFitToPage();
	}
	
	public boolean isPrintVCenter() {
		return m_bookModel.isPrintVCenter();
	}
	
	/**
	 * Get the repaint flag.
	 */
	public boolean isRepainting() {
		return m_bookModel.isRepaint();
	}
	
	public boolean isRowHeaderSelected() {
		return m_bookModel.isRowHeaderSelected();
	}
	
	/**
	 * Get whether the row height is automatic.
	 */
	public boolean isRowHeightAutomatic(final int nRow) throws CellException {
		return m_bookModel.isRowHeightAutomatic(nRow);
	}
	
	/**
	 * Check if a row is hidden.
	 */
	public boolean isRowHidden(final int nRow) throws CellException {
		return m_bookModel.isRowHidden(nRow);
	}
	
	protected boolean isRowMode() {
		return m_bookModel.isRowMode();
	}
	
	public boolean isScrollToLastRC() {
		return m_bookModel.isScrollToLastRC();
	}
	
	/**
	 * Get whether the sheet is selected.
	 */
	public boolean isSheetSelected(final int sheetNr) throws CellException {
		return m_bookModel.isSheetSelected(sheetNr);
	}
	
	public boolean isShowColHeading() {
		return m_bookModel.isShowColHeading();
	}
	
	/**
	 * Get the edit bar flag
	 */
	public boolean isShowEditBar() {
		return m_bookModel.isShowEditBar();
	}
	
	public boolean isShowEditBarCellRef() {
		return m_bookModel.isShowEditBarCellRef();
	}
	
	/**
	 * Determine if formulas are displayed instead of their values.
	 */
	public boolean isShowFormulas() {
		return m_bookModel.isShowFormulas();
	}
	
	public boolean isShowGridLines() {
		return m_bookModel.isShowGridLines();
	}
	
	public boolean isShowRowHeading() {
		return m_bookModel.isShowRowHeading();
	}
	
	public boolean isShowTypeMarkers() {
		return m_bookModel.isShowTypeMarkers();
	}
	
	public boolean isShowZeroValues() {
		return m_bookModel.isShowZeroValues();
	}
	
	public boolean isTopLeftHeaderSelected() {
		return m_bookModel.isTopLeftHeaderSelected();
	}
	
	/**
	 * Show a message box.
	 *
	 * @param msg
	 * MessageBox String
	 * @param caption
	 * MessageBox Dialog Caption
	 * @param style
	 * style flags of the dialog
	 */
	public int messageBox(final String msg, final String caption, final short style) {
		getLock();
		try {
			// The result is compared against the dialog return codes OK, YES and NO.
			return getAdapter().messageBox(msg, caption, style);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Move a range so that its top left corner is at row, col.
	 */
	public void moveRange(final int top, final int left, final int bottom, final int right, final int row, final int col) throws CellException {
		m_bookModel.moveRange(top, left, bottom, right, row, col);
	}
	
	public void objectBringToFront() {
		m_bookModel.objectBringToFront();
	}
	
	/**
	 * Convert an object position into pixels.
	 */
	public short objectPosToPixels(final double startRow, final double startCol, final double endRow, final double endCol, final Rectangle rectResult)
																																															throws CellException
	{
		return m_bookModel.objectPosToPixels(startRow, startCol, endRow, endCol, rectResult);
	}
	
	/**
	 * Convert an object position into twips.
	 */
	public short objectPosToTwips(final double startRow, final double startCol, final double endRow, final double endCol, final Rectangle rectResult)
																																															throws CellException
	{
		return m_bookModel.objectPosToTwips(startRow, startCol, endRow, endCol, rectResult);
	}
	
	public void objectSendToBack() {
		m_bookModel.objectSendToBack();
	}
	
	/**
	 * Convert a range into pixels.
	 */
	public short rangeToPixels(final int top, final int left, final int bottom, final int right, final Rectangle rectResult) throws CellException {
		return m_bookModel.rangeToPixels(top, left, bottom, right, rectResult);
	}
	
	/**
	 * Convert a range into twips.
	 */
	public short rangeToTwips(final int top, final int left, final int bottom, final int right, final Rectangle rectResult) throws CellException
	
	{
		return m_bookModel.rangeToTwips(top, left, bottom, right, rectResult);
	}
	
	/**
	 * Read an XLSX file.
	 */
	public void readXLSX(final String fileName) throws Exception {
		m_bookModel.readXLSX(fileName);
	}
	
	/**
	 * Read an XLSX file from an input stream.
	 */
	public void readXLSX(final InputStream inputStream) throws Exception {
		m_bookModel.readXLSX(inputStream);
	}
	
	/**
	 * Write an XLSX file.
	 */
	public void writeXLSX(final String fileName) throws Exception {
		m_bookModel.writeXLSX(fileName);
	}
	
	/**
	 * Write XLSX to an output stream.
	 */
	public void writeXLSX(final OutputStream outputStream) throws Exception {
		m_bookModel.writeXLSX(outputStream);
	}
	
	/**
	 * Load text in clipboard format at the selection.
	 */
	public void setCSVString(final String csv) throws Exception {
		// Same call as setClip: the text goes to the selection in clipboard format.
		m_bookModel.setClip(csv);
	}
	
	/**
	 * Read a file from an input stream.
	 */
	public short read(final InputStream inputStream) throws IOException, CellException {
		return m_bookModel.read(inputStream);
	}
	
	/**
	 * Read a file from an input stream.
	 */
	public short read(final InputStream inputStream, final String fileName) throws IOException, CellException {
		// The name is passed as file info; the return value is the file type that was read.
		return m_bookModel.read(inputStream, new FileInfo(fileName)).getFileType();
	}
	
	/**
	 * Read a file.
	 */
	public short read(final String fileName) throws IOException, CellException {
		return m_bookModel.read(fileName);
	}
	
	public short read(final String fileName, final String fileType) throws IOException, CellException {
		return m_bookModel.read(fileName, new FileInfo(fileType)).getFileType();
	}
	
	/**
	 * Read a file from an array of bytes.
	 */
	public short readFromBlob(final byte[] bytes) throws CellException, IOException {
		return m_bookModel.readFromBlob(bytes);
	}
	
	/**
	 * Read a file from a URL.
	 */
	public short readURL(final String spec) throws IOException, CellException {
		return m_bookModel.readURL(spec);
	}
	
	/**
	 * Read a file from a URL.
	 */
	public short readURL(final URL url) throws IOException, CellException {
		return m_bookModel.readURL(url, new FileInfo()).getFileType();
	}
	
	/**
	 * Read a file from a URL.
	 */
	public short readURL(final String spec, final String name) throws Exception {
		return m_bookModel.readURL(spec, new FileInfo(name)).getFileType();
	}
	
	protected short readURL(final String spec, final int nSheet, final String sSheetName) throws IOException, CellException {
		return m_bookModel.readURL(spec, nSheet, sSheetName);
	}
	
	
	/**
	 * Recalculate the book.
	 */
	public void recalc() throws CellException {
		getLock();
		try {
			book().recalc();
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Recalculate all formulas of the book.
	 */
	public void recalcAll() throws CellException {
		getLock();
		try {
			book().recalcAllNow();
		} finally {
			releaseLock();
		}
	}
	
	@Override
	public void releaseLock() {
		m_bookModel.releaseLock();
	}
	
	public void removeCancelEditListener(final CancelEditListener listener) {
		getLock();
		try {
			removeFromList(cancelEditListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Remove a vertical page break.
	 */
	public void removeColPageBreak(final int nCol) throws CellException {
		m_bookModel.removeColPageBreak(nCol);
	}
	
	public void removeEndEditListener(final EndEditListener listener) {
		getLock();
		try {
			removeFromList(endEditListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeEndRecalcListener(final EndRecalcListener listener) {
		getLock();
		try {
			removeFromList(endRecalcListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Removes a listener from the given list.
	 */
	void removeFromList(final Vector Vector, final EventListener listener) {
		getLock();
		try {
			// the list does not exist until a listener has been added
			if (Vector != null) {
				Vector.removeElement(listener);
			}
		} finally {
			releaseLock();
		}
	}
	
	public void removeHyperlinkListener(final HyperlinkListener listener) {
		getLock();
		try {
			removeFromList(hyperlinkListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeStartCellModifyListener(final CellModifyListener listener) {
		getLock();
		try {
			removeFromList(startCellModifyListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeEndCellModifyListener(final CellModifyListener listener) {
		getLock();
		try {
			removeFromList(endCellModifyListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeModifiedListener(final ModifiedListener listener) {
		getLock();
		try {
			// Pending modified events are flushed before the listener is removed, so it still
			// receives them.
			flushModifiedEvents();
			removeFromList(modifiedListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeObjectListener(final ObjectListener listener) {
		getLock();
		try {
			removeFromList(objectListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Remove the page break at the active cell.
	 */
	public void removePageBreak() throws CellException {
		m_bookModel.removePageBreak();
	}
	
	/**
	 * Remove a horizontal page break
	 */
	public void removeRowPageBreak(final int nRow) throws CellException {
		m_bookModel.removeRowPageBreak(nRow);
	}
	
	public void removeSelectionChangedListener(final SelectionChangedListener listener) {
		getLock();
		try {
			removeFromList(selectionChangedListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeStartEditListener(final StartEditListener listener) {
		getLock();
		try {
			removeFromList(startEditListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeStartRecalcListener(final StartRecalcListener listener) {
		getLock();
		try {
			removeFromList(startRecalcListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeUpdateListener(final UpdateListener listener) {
		getLock();
		try {
			removeFromList(updateListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeValidationFailedListener(final ValidationFailedListener listener) {
		getLock();
		try {
			removeFromList(validationFailedListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	public void removeViewChangedListener(final ViewChangedListener listener) {
		getLock();
		try {
			removeFromList(viewChangedListeners, listener);
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * Replace text.
	 */
	public boolean replace(final String replaceText, final String replaceWith, final int flags, final FindReplaceInfo replaceInfo)
																																																throws CellException
	{
		return m_bookModel.replace(replaceText, replaceWith, flags, replaceInfo);
	}
	
	public void rewindLock(final int count) {
		getView().rewindLock(count);
	}
	
	/**
	 * Converts from an RGB integer to a Color.
	 */
	public static Color rgb2Color(final int rgb) {
		// Inverse of color2RGB; bits above the low 24 are ignored. Both 0xFF8000 and 0x12FF8000
		// give (255, 128, 0).
		return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
	}
	
	/**
	 * Save the current view state.
	 */
	public void saveWindowInfo() {
		m_bookModel.saveViewInfo();
	}
	
	/**
	 * Scroll the tab bar so the tab of the active sheet is visible.
	 */
	public void showActiveTab() {
		m_bookModel.getLock();
		try {
			// The window info is saved before the tab is scrolled into view.
			saveWindowInfo();
			m_bookModel.getSSView().ensureVisibleTab(m_bookModel.getSheet());
		} finally {
			m_bookModel.releaseLock();
		}
	}
	
	/**
	 * Set the active cell to the specified row and column.
	 */
	public void setActiveCell(final int nRow, final int nCol) throws CellException {
		m_bookModel.setActiveCell(nRow, nCol);
	}
	
	protected void setAllowArrows(final boolean allowArrows) {
		m_bookModel.setAllowArrows(allowArrows);
	}
	
	public void setAllowAutoFill(final boolean autofill) {
		m_bookModel.setAllowAutoFill(autofill);
	}
	
	public void setAllowDelete(final boolean enableDelete) {
		m_bookModel.setAllowDelete(enableDelete);
	}
	
	public void setAllowEditHeaders(final boolean enableEditHeaders) {
		m_bookModel.setAllowEditHeaders(enableEditHeaders);
	}
	
	public void setAllowFillRange(final boolean allowFill) {
		m_bookModel.setAllowFillRange(allowFill);
	}
	
	public void setAllowFormulas(final boolean enableFormulas) {
		m_bookModel.setAllowFormulas(enableFormulas);
	}
	
	public void setAllowInCellEditing(final boolean inCellEditing) {
		m_bookModel.setAllowInCellEditing(inCellEditing);
	}
	
	public void setAllowMoveRange(final boolean allowMove) {
		m_bookModel.setAllowMoveRange(allowMove);
	}
	
	protected void setAllowObjectSelections(final boolean allowObjectSelections) {
		m_bookModel.setAllowObjectSelections(allowObjectSelections);
	}
	
	protected void setAllowResize(final boolean allowResize) {
		m_bookModel.setAllowResize(allowResize);
	}
	
	public void setAllowSelections(final boolean enabled) {
		m_bookModel.setAllowSelections(enabled);
	}
	
	protected void setAllowTabs(final boolean allowTabs) {
		m_bookModel.setAllowTabs(allowTabs);
	}
	
	/**
	 * Set the autofill items of a column.
	 */
	public void setAutoFillItems(final int column, final String entryList) throws CellException {
		m_bookModel.setAutoFillItems(column, entryList);
	}
	
	/**
	 * Set whether the book is recalculated automatically.
	 */
	public void setAutoRecalc(final boolean value) {
		m_bookModel.setAutoRecalc(value);
	}
	
	/**
	 * Sets the background color to the closest match in the palette.
	 */
	public void setBackGroundColor(final Color aColor) {
		getLock();
		try {
			// The nearest palette index is stored, so the color read back can differ from the one
			// set.
			final int nColor = m_ssView.getPalette().getNearestPaletteIndex(aColor.getRGB(), 1);
			viewInfo().setBackColor(nColor);
		} finally {
			releaseLock();
		}
		
	}
	
	public void setBackColorIndex(final int color) {
		viewInfo().setBackColor(color);
	}
	
	/**
	 * Set whether the view has a border.
	 */
	public void setBorder(final boolean value) {
		m_bookModel.setBorder(value);
	}
	
	/**
	 * Sets the bounds; the clip values are ignored.
	 */
	@Override
	public void setBoundsWithClip(final int x, final int y, final int width, final int height, final int clipX, final int clipY, final int clipWidth,
																		final int clipHeight) {
		setBounds(x, y, width, height);
	}
	
	/**
	 * Set the cell format of the selection.
	 */
	public void setCellFormat(final CellFormat format) throws CellException {
		m_bookModel.setCellFormat(format.getFormat());
	}
	
	/**
	 * Set the cell format of a range.
	 */
	public void setCellFormat(final CellFormat format, final int top, final int left, final int bottom, final int right) throws CellException {
		m_bookModel.setCellFormat(format.getFormat(), top, left, bottom, right);
	}
	
	/**
	 * Set the cell format of a range.
	 */
	public void setCellFormat(final CellFormat format, final int nRow, final int nCol, final int nFirstRow, final int nFirstCol, final int nLastRow,
															final int nLastCol) throws CellException {
		m_bookModel.setCellFormat(format.getFormat(), nRow, nCol, nFirstRow, nFirstCol, nLastRow, nLastCol);
	}
	
	/**
	 * Load text in clipboard format at the selection.
	 */
	public void setClip(final String csv) throws CellException {
		m_bookModel.setClip(csv);
	}
	
	/**
	 * Load values in clipboard format at the selection.
	 */
	public void setClipValues(final String csv) throws CellException {
		m_bookModel.setClipValues(csv);
	}
	
	/**
	 * Set the clipboard used by all views.
	 */
	public static void setClipboard(final Clipboard clipboard) {
		ClipboardSupport.s_clipboardAdapter.setClipboard(clipboard);
	}
	
	/**
	 * Set the active Column
	 */
	public void setCol(final int nCol) throws CellException {
		m_bookModel.setCol(nCol);
	}
	
	public void setColHeaderSelected(final boolean enable) {
		m_bookModel.setColHeaderSelected(enable);
	}
	
	/**
	 * Hide or show a range of columns.
	 */
	public void setColHidden(final int startCol, final int endCol, final boolean hide) throws CellException {
		m_bookModel.setColHidden(startCol, endCol, hide);
	}
	
	public void setColHidden(final int col, final boolean hide) throws CellException {
		m_bookModel.setColHidden(col, hide);
	}
	
	/**
	 * Set the header text of a column.
	 */
	public void setColText(final int col, final String headerName) throws CellException {
		m_bookModel.setColText(col, headerName);
	}
	
	public void setColWidth(final int columnNr, final int width) throws CellException {
		m_bookModel.setColWidth(columnNr, width);
	}
	
	public void setColWidth(final int range1, final int range2, final int inWidth, final boolean bAutoSize) throws CellException {
		m_bookModel.setColWidth(range1, range2, inWidth, bAutoSize);
	}
	
	public void setColWidthAuto(final int top, final int left, final int bottom, final int right, final boolean showmax) throws CellException {
		m_bookModel.setColWidthAuto(top, left, bottom, right, showmax);
	}
	
	/**
	 * Set the width of a column in twips.
	 */
	public void setColWidthTwips(final int columnNr, final int width) throws CellException {
		m_bookModel.setColWidthTwips(columnNr, width);
	}
	
	/**
	 * Set the width of a range of columns in twips.
	 */
	public void setColWidthTwips(final int firstCol, final int lastCol, final int width, final boolean showmax) throws CellException {
		m_bookModel.setColWidthTwips(firstCol, lastCol, width, showmax);
	}
	
	/**
	 * Set the column width units.
	 */
	public void setColWidthUnits(final short units) throws CellException {
		m_bookModel.setColWidthUnits(units);
	}
	
	/**
	 * Set the default column width.
	 */
	public void setDefaultColWidth(final int nWidth) throws CellException {
		m_bookModel.setDefaultColWidth(nWidth);
	}
	
	/**
	 * Set the default font name and size.
	 */
	public void setDefaultFont(final String defaultName, final int size) {
		m_bookModel.setDefaultFont(defaultName, size);
	}
	
	/**
	 * Set the default font name.
	 */
	public void setDefaultFontName(final String sDefaultFontName) {
		m_bookModel.setDefaultFontName(sDefaultFontName);
	}
	
	/**
	 * Set the default font size.
	 */
	public void setDefaultFontSize(final int size) {
		m_bookModel.setDefaultFontSize(size);
	}
	
	/**
	 * Set the default row height.
	 */
	public void setDefaultRowHeight(final int nRowHeightTwips) throws CellException {
		m_bookModel.setDefaultRowHeight(nRowHeightTwips);
	}
	
	public void setDefaultRowHeightAutomatic(final boolean automatic) throws CellException {
		m_bookModel.setDefaultRowHeightAutomatic(automatic);
	}
	
	/**
	 * Set the defined name as specified
	 */
	public void setDefinedName(final String name, final String formula) throws CellException {
		m_bookModel.setDefinedName(name, formula);
	}
	
	/**
	 * Set the defined name in local form
	 */
	public void setDefinedNameLocal(final String name, final String formula) throws CellException {
		m_bookModel.setDefinedNameLocal(name, formula);
	}
	
	protected void setEnterMovesDown(final boolean enterMovesDown) {
		m_bookModel.setEnterMovesDown(enterMovesDown);
	}
	
	/**
	 * Enter a value into a cell as a number or text as applicable.
	 */
	public void setTextAsValue(final int sheetNr, final int nRow, final int nCol, final String entryValue) throws CellException {
		m_bookModel.setEntry(sheetNr, nRow, nCol, entryValue);
	}
	
	/**
	 * Enter a value into a cell as a number or text as applicable.
	 */
	public void setTextAsValue(final int nRow, final int nCol, final String entryValue) throws CellException {
		m_bookModel.setEntry(nRow, nCol, entryValue);
	}
	
	/**
	 * Enter a value into the active cell as a number or text as applicable.
	 */
	public void setTextAsValue(final String entryValue) throws CellException {
		m_bookModel.setEntry(getActiveRow(), getActiveCol(), entryValue);
	}
	
	/**
	 * Enter a value into a named cell as a number or text as applicable.
	 */
	public void setTextAsValue(final String definedName, final String entryValue) throws CellException {
		m_bookModel.setEntry(definedName, entryValue);
	}
	
	/**
	 * Sets the extra color to the closest match in the palette.
	 */
	public void setExtraColor(final Color aColor) {
		getLock();
		try {
			final int nColor = palette().getNearestPaletteIndex(aColor.getRGB(), 2);
			viewInfo().setExtraColor(nColor);
		} finally {
			releaseLock();
		}
		
	}
	
	/**
	 * Set the extra color index.
	 */
	public void setExtraColorIndex(final int color) {
		viewInfo().setExtraColor(color);
	}
	
	protected void setFileName(final String sFileName) throws IOException {
		m_bookModel.setFileName(sFileName);
	}
	
	/**
	 * Set the fixed column.
	 */
	public void setFixedCol(final int nCol) throws CellException {
		m_bookModel.setFixedCol(nCol);
	}
	
	/**
	 * Set the number of fixed columns.
	 */
	public void setFixedCols(final int nCols) throws CellException {
		m_bookModel.setFixedCols(nCols);
	}
	
	/**
	 * Set the fixed columns.
	 */
	public void setFixedCols(final int nCol, final int nCols) throws CellException {
		m_bookModel.setFixedCols(nCol, nCols);
	}
	
	/**
	 * Set the fixed row
	 */
	public void setFixedRow(final int nRow) throws CellException {
		m_bookModel.setFixedRow(nRow);
	}
	
	/**
	 * Set the number of fixed rows.
	 */
	public void setFixedRows(final int nRows) throws CellException {
		m_bookModel.setFixedRows(nRows);
	}
	
	/**
	 * Set the fixed rows.
	 */
	public void setFixedRows(final int zeroBasedRowNr, final int nRows) throws CellException {
		m_bookModel.setFixedRows(zeroBasedRowNr, nRows);
	}
	
	public void setFormatPaintMode(final boolean formatPaintMode) throws CellException {
		m_bookModel.setFormatPaintMode(formatPaintMode);
	}
	
	/**
	 * Sets the formula of a cell.
	 */
	public void setFormula(final int nSheetNr, final int nRow, final int nCol, final String sFormula) throws CellException {
		m_bookModel.setFormula(nSheetNr, nRow, nCol, sFormula);
	}
	
	/**
	 * Sets the formula of a cell.
	 */
	public void setFormula(final int nRow, final int nCol, final String formula) throws CellException {
		m_bookModel.setFormula(nRow, nCol, formula);
	}

	public void setArrayFormula(final int nFirstRow, final int nFirstCol, final int nLastRow, final int nLastCol, final String formula) throws CellException {
		m_bookModel.enterArrayFormula(nFirstRow, nFirstCol, nLastRow, nLastCol, formula);
	}
	
	/**
	 * Sets the formula of the current cell.
	 */
	public void setFormula(final String formula) throws CellException {
		m_bookModel.setFormula(formula);
	}
	
	/**
	 * Sets the formula of a cell in local form.
	 */
	public void setFormulaLocal(final int nSheetNr, final int nRow, final int nCol, final String sLocalFormula) throws CellException {
		m_bookModel.setFormulaLocal(nSheetNr, nRow, nCol, sLocalFormula);
	}
	
	/**
	 * Sets the formula of a cell in local form.
	 */
	public void setFormulaLocal(final int nRow, final int nCol, final String sFormula) throws CellException {
		m_bookModel.setFormulaLocal(nRow, nCol, sFormula);
	}
	
	/**
	 * Sets the formula of the current cell in local form.
	 */
	public void setFormulaLocal(final String sFormula) throws CellException {
		m_bookModel.setFormulaLocal(sFormula);
	}
	
	/**
	 * Set the group of the book.
	 */
	public void setGroup(final String sGroup) throws CellException {
		m_bookModel.setGroup(sGroup);
	}
	
	public void setHeaderHeight(final int height) throws CellException {
		m_bookModel.setHeaderHeight(height);
	}
	
	public void setHeaderSelection(final boolean topLeft, final boolean row, final boolean col) {
		m_bookModel.setHeaderSelection(topLeft, row, col);
	}
	
	public void setHeaderWidth(final int width) throws CellException {
		m_bookModel.setHeaderWidth(width);
	}
	
	/**
	 * Sets whether iterated calculations are enabled.
	 */
	public void setIterationEnabled(final boolean enable) {
		m_bookModel.setIterationEnabled(enable);
	}
	
	/**
	 * Set max number of iterations.
	 */
	public void setIterationMax(final int max) {
		m_bookModel.setIterationMax(max);
	}
	
	/**
	 * Set tolerance for iterated calculations.
	 */
	public void setIterationMaxChange(final double change) {
		m_bookModel.setIterationMaxChange(change);
	}
	
	/**
	 * Set the leftmost visible column.
	 */
	public void setLeftCol(final int nLeftCol) throws CellException {
		m_bookModel.setLeftCol(nLeftCol);
	}
	
	/**
	 * Enter a logical value into a cell.
	 */
	public void setLogical(final int nSheetNr, final int nRow, final int nCol, final boolean bLogicalValue) throws CellException {
		m_bookModel.setLogical(nSheetNr, nRow, nCol, bLogicalValue);
	}
	
	/**
	 * Enter a logical value into a cell.
	 */
	public void setLogical(final int nRow, final int nCol, final boolean bLogicalValue) throws CellException {
		m_bookModel.setLogical(nRow, nCol, bLogicalValue);
	}
	
	/**
	 * Enter a logical value into the active cell.
	 */
	public void setLogical(final boolean bLogicalValue) throws CellException {
		m_bookModel.setLogical(getActiveRow(), getActiveCol(), bLogicalValue);
	}
	
	public void setMaxCol(final int col) throws CellException {
		m_bookModel.setMaxCol(col);
	}
	
	public void setMaxRow(final int row) throws CellException {
		m_bookModel.setMaxRow(row);
	}
	
	public void setMinCol(final int col) throws CellException {
		m_bookModel.setMinCol(col);
	}
	
	public void setMinRow(final int row) throws CellException {
		m_bookModel.setMinRow(row);
	}
	
	public void setMode(final short editMode) throws CellException {
		m_bookModel.setMode(editMode);
	}
	
	/**
	 * Returns the number of sheets in the book.
	 */
	public int getNumSheets() {
		return m_bookModel.getNumSheets();
	}
	
	/**
	 * Returns the number of sheets in the book.
	 */
	public int getSheetsCount() {
		return m_bookModel.getNumSheets();
	}
	
	/**
	 * Set the number of sheets in the book.
	 */
	public void setNumSheets(final int nSheets) throws CellException {
		m_bookModel.setNumSheets(nSheets);
	}
	
	/**
	 * Set the number of sheets in the book.
	 */
	public void setSheetsCount(final int sheets) throws CellException {
		m_bookModel.setNumSheets(sheets);
	}
	
	/**
	 * Enter a number into the active cell.
	 */
	public void setNumber(final double value) throws CellException {
		m_bookModel.setNumber(getActiveRow(), getActiveCol(), value);
	}
	
	/**
	 * Enter a number into a cell.
	 */
	public void setNumber(final int row, final int col, final double aValue) throws CellException {
		m_bookModel.setNumber(row, col, aValue);
	}
	
	/**
	 * Enter a number into a cell.
	 */
	public void setNumber(final int nSheet, final int row, final int col, final double aValue) throws CellException {
		
		m_bookModel.setNumber(nSheet, row, col, aValue);
	}
	
	/**
	 * Set an entry in the palette; entries start at internal index 8.
	 */
	public void setPaletteEntry(final int paletteEntry, final Color aColor) throws CellException {
		// Public entry n is palette index n + 8, as in getPaletteEntry: entry 0 is index 8.
		m_bookModel.bookImpl().getPalette().setRGB(8 + paletteEntry, aColor.getRGB());
		
	}
	
	/**
	 * Set the edit mode for polygons.
	 */
	public void setPolyEditMode(final short polyEditMode) throws CellException {
		m_bookModel.setPolyEditMode(polyEditMode);
	}
	
	public void setPrecisionAsDisplayed(final boolean precisionAsDisplayed) {
		m_bookModel.setPrecisionAsDisplayed(precisionAsDisplayed);
	}
	
	/**
	 * Set the print area to the selection.
	 */
	public void setPrintArea() throws CellException {
		m_bookModel.setPrintArea();
	}
	
	/**
	 * Set the print area.
	 */
	public void setPrintArea(final String area) throws CellException {
		m_bookModel.setPrintArea(area);
	}
	
	/**
	 * Set the print area in local form.
	 */
	public void setPrintAreaLocal(final String area) throws CellException {
		m_bookModel.setPrintAreaLocal(area);
	}
	
	public void setPrintBottomMargin(final double bottomMargin) {
		m_bookModel.setPrintBottomMargin(bottomMargin);
	}
	
	public void setPrintColHeading(final boolean value) {
		m_bookModel.setPrintColHeading(value);
	}
	
	public void setPrintFooter(final String footer) {
		m_bookModel.setPrintFooter(footer);
	}
	
	public void setPrintFooterMargin(final double footerMargin) {
		m_bookModel.setPrintFooterMargin(footerMargin);
	}
	
	public void setPrintGridLines(final boolean value) {
		m_bookModel.setPrintGridLines(value);
	}
	
	public void setPrintHCenter(final boolean value) {
		m_bookModel.setPrintHCenter(value);
	}
	
	public void setPrintHeader(final String header) {
		m_bookModel.setPrintHeader(header);
	}
	
	public void setPrintHeaderMargin(final double headerMargin) {
		m_bookModel.setPrintHeaderMargin(headerMargin);
	}
	
	public void setPrintLandscape(final boolean landscape) {
		m_bookModel.setPrintLandscape(landscape);
	}
	
	public void setPrintLeftMargin(final double leftMargin) {
		m_bookModel.setPrintLeftMargin(leftMargin);
	}
	
	public void setPrintLeftToRight(final boolean printLeftToRight) {
		m_bookModel.setPrintLeftToRight(printLeftToRight);
	}
	
	public void setPrintNoColor(final boolean noColor) {
		m_bookModel.setPrintNoColor(noColor);
	}
	
	public void setPrintRightMargin(final double rightMargin) {
		m_bookModel.setPrintRightMargin(rightMargin);
	}
	
	public void setPrintRowHeading(final boolean value) {
		m_bookModel.setPrintRowHeading(value);
	}
	
	/**
	 * Set the print scale in percent.
	 */
	public void setPrintScale(final int nPrintScale) throws CellException {
		m_bookModel.setPrintScale(nPrintScale);
	}
	
	/**
	 * Set the print scale, or fit the print to a number of pages.
	 */
	public void setPrintScale(final int printScale, final boolean fitToPage, final int nFitToPageAcross, final int nFitToPageDown) throws CellException {
		m_bookModel.setPrintScale(printScale, fitToPage, nFitToPageAcross, nFitToPageDown);
	}
	
	public void setPrintScaleFitHPages(final int nFitToPageAcross) throws CellException {
		m_bookModel.setPrintScaleFitHPages(nFitToPageAcross);
	}
	
	public void setPrintScaleFitToPage(final boolean fitToPage) {
		m_bookModel.setPrintScaleFitToPage(fitToPage);
	}
	
	public void setPrintScaleFitVPages(final int nFitToPageDown) throws CellException {
		m_bookModel.setPrintScaleFitVPages(nFitToPageDown);
	}
	
	/**
	 * Set the print titles from the selection.
	 */
	public void setPrintTitles() throws CellException {
		m_bookModel.setPrintTitles();
	}
	
	/**
	 * Set the print titles.
	 */
	public void setPrintTitles(final String titles) throws CellException {
		m_bookModel.setPrintTitles(titles);
	}
	
	/**
	 * Set the print titles in local form.
	 */
	public void setPrintTitlesLocal(final String titles) throws CellException {
		m_bookModel.setPrintTitlesLocal(titles);
	}
	
	public void setPrintTopMargin(final double topMargin) {
		m_bookModel.setPrintTopMargin(topMargin);
	}
	
	public void setPrintVCenter(final boolean value) {
		m_bookModel.setPrintVCenter(value);
	}
	
	public void setPrintPaperSize(final int width, final int height) throws CellException {
		m_bookModel.setPrintPaperSize(width, height);
	}
	
	/**
	 * Set the repaint flag.
	 */
	public void setRepainting(final boolean repaint) {
		m_bookModel.setRepaint(repaint);
	}
	
	/**
	 * Set the active Row.
	 */
	public void setRow(final int nRow) throws CellException {
		m_bookModel.setRow(nRow);
	}
	
	public void setRowHeaderSelected(final boolean enable) {
		m_bookModel.setRowHeaderSelected(enable);
	}
	
	public void setRowHeight(final int nFirstRow, final int nLastRow, final int inHeight, final boolean defaultHeight, final boolean automatic)
																																																	throws CellException
	{
		m_bookModel.setRowHeight(nFirstRow, nLastRow, inHeight, defaultHeight, automatic);
	}
	
	public void setRowHeight(final int row, final int inHeight) throws CellException {
		m_bookModel.setRowHeight(row, inHeight);
	}
	
	public void setRowHeightAuto(final int top, final int left, final int bottom, final int right, final boolean bAuto) throws CellException {
		m_bookModel.setRowHeightAuto(top, left, bottom, right, bAuto);
	}
	
	/**
	 * Set whether the height of a row is automatic.
	 */
	public void setRowHeightAutomatic(final int nRow, final boolean automatic) throws CellException {
		m_bookModel.setRowHeightAutomatic(nRow, automatic);
	}
	
	/**
	 * Hide or show a range of rows.
	 */
	public void setRowHidden(final int startRow, final int endRow, final boolean hide) throws CellException {
		m_bookModel.setRowHidden(startRow, endRow, hide);
	}
	
	/**
	 * Hide or show a row.
	 */
	public void setRowHidden(final int row, final boolean hide) throws CellException {
		m_bookModel.setRowHidden(row, hide);
	}
	
	protected void setRowMode(final boolean rowMode) {
		m_bookModel.setRowMode(rowMode);
	}
	
	/**
	 * Set the header text of a row.
	 */
	public void setRowText(final int nRow, final String rowText) throws CellException {
		m_bookModel.setRowText(nRow, rowText);
	}
	
	public void setRowOutlineLevel(final int startRow, final int endRow, final int level, final boolean ungroup) throws Exception {
		m_bookModel.setRowOutlineLevel(startRow, endRow, level, ungroup);
	}
	
	/**
	 * Get the outline level of a row.
	 */
	public int getRowOutlineLevel(final int row) throws Exception {
		return m_bookModel.getRowOutlineLevel(row);
	}
	
	/**
	 * Set whether summary rows come before the detail.
	 */
	public void setSummaryRowsBeforeDetail(final boolean summaryRowsBeforeDetail) {
		m_bookModel.setRowSummaryBeforeDetail(summaryRowsBeforeDetail);
	}
	
	/**
	 * Get whether summary rows come before the detail.
	 */
	public boolean isSummaryRowsBeforeDetail() {
		return m_bookModel.isRowSummaryBeforeDetail();
	}
	
	public void setScrollToLastRC(final boolean enable) {
		m_bookModel.setScrollToLastRC(enable);
	}
	
	/** Set the ending selection column */
	public void setSelEndCol(final int end) throws CellException {
		m_bookModel.setSelEndCol(end);
	}
	
	/** Set the ending selection row */
	public void setSelEndRow(final int end) throws CellException {
		m_bookModel.setSelEndRow(end);
	}
	
	/** Set the starting selection column */
	public void setSelStartCol(final int start) throws CellException {
		m_bookModel.setSelStartCol(start);
	}
	
	/** Set the starting selection row */
	public void setSelStartRow(final int start) throws CellException {
		m_bookModel.setSelStartRow(start);
	}
	
	/**
	 * Select a range.
	 */
	public void setSelection(final int top, final int left, final int bottom, final int right) throws CellException {
		m_bookModel.setSelection(top, left, bottom, right);
	}
	
	/**
	 * Select a range.
	 */
	public void setSelection(final RangeRef range) throws CellException {
		m_bookModel.setSelection(range);
	}
	
	/**
	 * Select a range given as text.
	 */
	public void setSelection(final String sSelection) throws CellException {
		m_bookModel.setSelection(sSelection);
	}
	
	/**
	 * Select a range given as text in local form.
	 */
	public void setSelectionLocal(final String selection) throws CellException {
		m_bookModel.setSelectionLocal(selection);
	}
	
	/**
	 * Set the active sheet.
	 */
	public void setSheet(final int sheetNr) throws CellException {
		m_bookModel.setSheet(sheetNr);
	}
	
	/**
	 * Set the name of the specified sheet
	 */
	public void setSheetName(final int sheetNr, final String sheetName) throws CellException {
		m_bookModel.setSheetName(sheetNr, sheetName);
	}
	
	/**
	 * Set whether the sheet is selected.
	 */
	public void setSheetSelected(final int sheetNr, final boolean enable) throws CellException {
		m_bookModel.setSheetSelected(sheetNr, enable);
	}
	
	public void setShowColHeading(final boolean show) {
		m_bookModel.setShowColHeading(show);
	}
	
	/**
	 * Set the edit bar flag
	 */
	public void setShowEditBar(final boolean show) {
		m_bookModel.setShowEditBar(show);
	}
	
	public void setShowEditBarCellRef(final boolean showEditBarCellRef) {
		m_bookModel.setShowEditBarCellRef(showEditBarCellRef);
	}
	
	/**
	 * Show formulas instead of their values.
	 */
	public void setShowFormulas(final boolean showFormulas) {
		m_bookModel.setShowFormulas(showFormulas);
	}
	
	public void setShowGridLines(final boolean show) {
		m_bookModel.setShowGridLines(show);
	}
	
	/**
	 * Set the display setting of the horizontal scroll bar.
	 */
	public void setShowHScrollBar(final short showHScrollBar) throws CellException {
		m_bookModel.setShowHScrollBar(showHScrollBar);
	}
	
	public void setShowRowHeading(final boolean show) {
		m_bookModel.setShowRowHeading(show);
	}
	
	/**
	 * Set the display setting of the selections.
	 */
	public void setShowSelections(final short nSelectionMode) throws CellException {
		m_bookModel.setShowSelections(nSelectionMode);
	}
	
	/**
	 * Set the position of the sheet tabs: <b>TabsTop</b>,
	 * <b>TabsBottom</b> or <b>TabsOff</b>.
	 */
	public void setShowTabs(final short showTabs) throws CellException {
		m_bookModel.setShowTabs(showTabs);
	}
	
	public void setShowTypeMarkers(final boolean showTypeMarkers) {
		m_bookModel.setShowTypeMarkers(showTypeMarkers);
	}
	
	/**
	 * Set the display setting of the vertical scroll bar.
	 */
	public void setShowVScrollBar(final short showVScrollBar) throws CellException {
		m_bookModel.setShowVScrollBar(showVScrollBar);
	}
	
	public void setShowZeroValues(final boolean showZeroValues) {
		m_bookModel.setShowZeroValues(showZeroValues);
	}
	
	/**
	 * Set cell contents from tab delimited text starting at the given cell.
	 *
	 * @return the range that was filled
	 */
	public RangeRef setTabbedText(final int nRow, final int nCol, final boolean formattedText, final String tabbedText) throws CellException {
		return m_bookModel.setTabbedText(nRow, nCol, formattedText, tabbedText);
	}
	
	/**
	 * Set the text of a cell.
	 */
	public void setText(final int nSheetNr, final int nRow, final int nCol, final String text) throws CellException {
		m_bookModel.setText(nSheetNr, nRow, nCol, text);
	}
	
	/**
	 * Set the text of a cell.
	 */
	public void setText(final int nRow, final int nCol, final String cont) throws CellException {
		m_bookModel.setText(nRow, nCol, cont);
	}
	
	/**
	 * Set the text of the active cell.
	 */
	public void setText(final String cont) throws CellException {
		m_bookModel.setText(getActiveRow(), getActiveCol(), cont);
	}
	
	protected void setTopLeftHeaderSelected(final boolean enable) {
		m_bookModel.setTopLeftHeaderSelected(enable);
	}
	
	/**
	 * Set the text of the top left header.
	 */
	protected void setTopLeftText(final String text) throws CellException {
		m_bookModel.setTopLeftText(text);
	}
	
	/**
	 * Set the topmost visible row.
	 */
	public void setTopRow(final int nTopRow) throws CellException {
		m_bookModel.setTopRow(nTopRow);
	}
	
	/**
	 * Set the workbook name.
	 *
	 * @param workbookName name of the workbook
	 */
	public void setWorkbookName(final String workbookName) {
		m_bookModel.setWorkbookName(workbookName);
	}
	
	/**
	 * Scroll so the active cell is visible.
	 */
	public void showActiveCell() throws CellException {
		m_bookModel.showActiveCell();
	}
	
	/**
	 * Show an error message box.
	 *
	 * @param error
	 * The error message to display
	 */
	public void showError(final String error) {
		messageBox(error, "Gridora", (short) 513);
	}
	
	/**
	 * Show the message of an error in a message box.
	 */
	public void showError(final Throwable e) {
		// A throwable without a message passes null as the text.
		showError(e.getMessage());
	}
	
	/**
	 * Sort a range by the given keys.
	 */
	public void sort(final int top, final int left, final int bottom, final int right, final boolean ascending, final int[] keyRef) throws CellException {
		m_bookModel.sort(top, left, bottom, right, ascending, keyRef);
	}
	
	/**
	 * Sort a range by up to three keys.
	 */
	public void sort3(final int top, final int left, final int bottom, final int right, final boolean ascending, final int key1, final int key2,
																											final int key3) throws CellException {
		m_bookModel.sort3(top, left, bottom, right, ascending, key1, key2, key3);
	}
	
	/**
	 * Start editing the active cell.
	 */
	public void startEdit(final boolean formulaEntry, final boolean bAppendText, final boolean immediatelyPropagate) {
		m_bookModel.startEdit(formulaEntry, bAppendText, immediatelyPropagate);
	}
	
	/**
	 * Convert twips to a character width.
	 */
	public int twipsToCharWidth(final int nTwips) {
		return m_bookModel.twipsToCharWidth(nTwips);
	}
	
	/**
	 * Convert a location in twips into a cell reference.
	 */
	public CellRef twipsToRC(final int x, final int y) {
		return m_bookModel.twipsToRC(x, y);
	}
	
	public int unwindLock() {
		return getView().unwindLock();
	}
	
	/**
	 * Write a range to a stream in the given file type.
	 */
	protected void write(final OutputStream output, final int nFirstSheet, final int nFirstRow, final int nFirstCol, final int nLastSheet,
																					final int nLastRow, final int nLastCol, final short fileType) throws IOException, CellException {
		m_bookModel.write(output, nFirstSheet, nFirstRow, nFirstCol, nLastSheet, nLastRow, nLastCol, fileType);
	}
	
	/**
	 * Write the book to a stream in the given file type.
	 */
	protected void write(final OutputStream output, final short fileType) throws IOException, CellException {
		m_bookModel.write(output, fileType);
	}
	
	/**
	 * Write a range to a file in the given file type.
	 */
	protected void write(final String fileName, final int nFirstSheet, final int nFirstRow, final int nFirstCol, final int nLastSheet, final int nLastRow,
																				final int nLastCol, final short fileType) throws IOException, CellException {
		m_bookModel.write(fileName, nFirstSheet, nFirstRow, nFirstCol, nLastSheet, nLastRow, nLastCol, fileType);
	}
	
	/**
	 * Write the book to a file in the given file type.
	 */
	public void write(final String fileName, final short fileType) throws IOException, CellException {
		m_bookModel.write(fileName, fileType);
	}
	
	public byte[] writeToBlob() throws IOException, CellException {
		return m_bookModel.writeToBlob();
	}
	
	/**
	 * Write the book to a URL.
	 */
	public void writeURL(final String sURL, final short fileType) throws IOException, CellException {
		m_bookModel.writeURL(sURL, fileType);
	}
	
	/**
	 * Write the book to a URL.
	 */
	public void writeURL(final URL url, final short fileType) throws IOException, CellException {
		m_bookModel.writeURL(url, fileType);
	}
	
	/**
	 * Write the book to a file in XLS format.
	 *
	 * @param fileName
	 * filename to create.
	 */
	public void write(final String fileName) throws IOException, CellException {
		// Writes the XLS format (FileExcel97).
		m_bookModel.write(fileName, FileExcel97);
	}
	
	/**
	 * Write the book to a file as tabbed text.
	 */
	public void writeCSV(final String fileName) throws IOException, CellException {
		// Writes tabbed text (FileTabbedText), not comma separated values.
		m_bookModel.write(fileName, FileTabbedText);
	}
	
	/**
	 * Write the book to a file in XLS format.
	 */
	public void write(final String fileName, final String password) throws IOException, CellException {
		m_bookModel.write(fileName, new SaveOptions(FileExcel97, 0, password, null, (short) 2));
	}
	
	/**
	 * Write the book to a stream in XLS format.
	 */
	public void write(final OutputStream outputStream) throws IOException, CellException {
		m_bookModel.write(outputStream, FileExcel97);
	}
	
	/**
	 * Write the book to a stream as tabbed text.
	 */
	public void writeCSV(final OutputStream outputStream) throws IOException, CellException {
		m_bookModel.write(outputStream, FileTabbedText);
	}
	
	
	
	/**
	 * Returns the book as tabbed text.
	 */
	public String toCSV() throws IOException, CellException {
		
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		m_bookModel.write(outputStream, FileTabbedText);
		
		// The bytes are decoded as UTF-8.
		return outputStream.toString("UTF-8");
		
	}
	
	/**
	 * Write the book to a stream in XLS format.
	 */
	public void write(final OutputStream outputStream, final String password) throws IOException, CellException {
		m_bookModel.write(outputStream, new SaveOptions(FileExcel97, 0, password, null, (short) 2));
	}
	
	/**
	 * Add a hyperlink to a range of the active sheet.
	 */
	public void addHyperlink(final int startRow, final int startCol, final int endRow, final int endCol, final String address, final int addressType,
																							final String addressSub) throws CellException {
		m_bookModel.addHyperlink(m_bookModel.getSheet(), startRow, startCol, endRow, endCol, address, addressType, addressSub);
	}
	
	/**
	 * Return the hyperlinks in a range.
	 */
	public HyperLink[] getHyperlinks(final int top, final int left, final int bottom, final int right) {
		final HyperlinkImpl[] inSheets = m_bookModel.getHyperlinks(top, left, bottom, right);
		final HyperLink[] hyperlinks = new HyperLink[inSheets.length];
		for (int i = 0; i < inSheets.length; i++) {
			hyperlinks[i] = new HyperLink(inSheets[i]);
		}
		return hyperlinks;
	}
	
	/**
	 * Return the hyperlinks of a sheet.
	 */
	public HyperLink[] getHyperlinks(final int nSheet) throws CellException {
		final HyperlinkImpl[] inSheets = m_bookModel.getHyperlinks(nSheet);
		final HyperLink[] hyperlinks = new HyperLink[inSheets.length];
		for (int i = 0; i < inSheets.length; i++) {
			hyperlinks[i] = new HyperLink(inSheets[i]);
		}
		return hyperlinks;
	}
	
	/**
	 * Get the hyperlink of a cell, or null.
	 */
	public HyperLink getHyperlink(final int nRow, final int nCol) throws Exception {
		final HyperlinkImpl[] hyperlinks = m_bookModel.getHyperlinks(nRow, nCol, nRow, nCol);
		// Null and an empty result both give null. When several hyperlinks cover the cell, only
		// the first is returned.
		if (hyperlinks == null || hyperlinks.length == 0) { return null; }
		return new HyperLink(hyperlinks[0]);
	}
	
	/**
	 * Remove a hyperlink.
	 */
	public void removeHyperlink(final HyperLink hl) throws CellException {
		m_bookModel.removeHyperlink(hl.getImpl());
	}
	
	/**
	 * Set the conditional formats
	 */
	public void setConditionalFormats(final ConditionFormat[] conditionalFormat) throws CellException {
		final ConditionalFormat[] cfArray = new ConditionalFormat[conditionalFormat.length];
		// Unwraps each public wrapper to its delegate, keeping the order.
		for (int i = 0; i < conditionalFormat.length; i++) {
			cfArray[i] = conditionalFormat[i].getDelegate();
		}
		m_bookModel.setConditionalFormats(cfArray);
	}
	
	/**
	 * Return the conditional formats
	 */
	public ConditionFormat[] getConditionalFormats() throws CellException {
		final ConditionalFormat[] cfArray = m_bookModel.getConditionalFormats();
		final ConditionFormat[] cfArrayAPI = new ConditionFormat[cfArray.length];
		for (int i = 0; i < cfArray.length; i++) {
			cfArrayAPI[i] = new ConditionFormat(cfArray[i]);
		}
		return cfArrayAPI;
	}
	
	/**
	 * Create a conditional format for the active sheet.
	 */
	public ConditionFormat CreateConditionFormat() {
		// The new format belongs to the sheet that is active when this is called.
		return new ConditionFormat(new ConditionalFormat(m_bookModel.getBook().getSheet(m_bookModel.getSheet())));
	}
	
	public void setDataValidation(final DataValidation dataValidation) throws Exception {
		m_bookModel.setDataValidation(dataValidation.getDelegate());
		
	}
	
	public DataValidation CreateDataValidation() {
		return new DataValidation(m_bookModel.CreateDataValidation());
	}
	
	public DataValidation getValidation(final int row, final int col) {
		final DataValidationImpl dataValidation = m_bookModel.getValidation(row, col);
		// Null when the cell has no validation rule.
		return dataValidation == null ? null : new DataValidation(dataValidation);
	}
	
	public void setXMLStaxMode(final boolean STAXMode) {
		m_bookModel.setXMLStaxMode(STAXMode);
	}
	
	public void setTextSelection(final int start, final int end) throws Exception {
		m_bookModel.setTextSelection(start, end);
	}
	
	/**
	 * Copy a sheet of another view into a sheet of this view.
	 *
	 * @param view
	 * source view
	 * @param vSheet
	 * sheet of the source view
	 * @param thisSheet
	 * sheet of this view
	 */
	public void CopySheetFromBook(final View view, final int vSheet, final int thisSheet) throws CellException {
		final Workbook sourceBook = view.book();
		final Workbook copyBook = book();
		getLock();
		view.getLock();
		try {
			// Captured before the copy so the selection can be set back to this sheet afterwards.
			final int activeSheet = getSheet();
			// This changes the default font of the whole target book, not only the target sheet.
			final Font d = sourceBook.getDefaultFont();
			copyBook.setDefaultFont(d.m_name, d.m_nHeight);
			final Worksheet sourceSheet = sourceBook.getSheet(vSheet);
			final Worksheet targetSheet = copyBook.getSheet(thisSheet);
			copyBook.gc(true, false);
			sourceBook.gc(true, false);
			targetSheet.setName(sourceSheet.getName());
			final ViewContext context = new ViewContext(copyBook, sourceBook);
			// The target is cleared first, so the copy replaces its contents instead of merging
			// with them. Sheet-level names are copied before the cells, and row and column info
			// after them.
			targetSheet.clear();
			targetSheet.copySheetLevelNames(sourceSheet);
			targetSheet.copy(sourceSheet, context);
			targetSheet.copySheetRowColInfo(sourceSheet);
			// Null means the source sheet has no print area; the target then keeps its print area
			// as clear() left it.
			final String printArea = sourceBook.getPrintArea(sourceSheet, sourceBook.getGroup().getBasicLocaleInfo(536870912));
			if (printArea != null) {
				copyBook.setPrintArea(targetSheet, printArea, copyBook.getGroup().getBasicLocaleInfo(536870912));
			}
			targetSheet.getBook().gc(true, false);
			// When the target sheet is selected, the selection goes back to the sheet that was
			// active before the copy, and the view info is saved.
			if (isSheetSelected(thisSheet)) {
				m_ssView.getBookViewInfo().setOneSheetSelected(activeSheet);
				m_ssView.saveViewInfo();
			}
			
		} finally {
			releaseLock();
			view.releaseLock();
		}
	}
	
	/**
	 * Sets the tab font
	 *
	 * @param name
	 * - the name of the font
	 * @param size
	 * - the size of the font
	 * @param bold
	 * - bold
	 * @param italic
	 * - italic
	 */
	public void setTabFont(final String name, final int size, final boolean bold, final boolean italic) {
		final Font font = new Font(name, size, bold, italic);
		// Copies into the existing tab font object instead of replacing it.
		m_ssView.getTabFont().copy(font);
	}
	
	/**
	 * make a chart sheet at this index
	 */
	public void setChartSheet(final int index) throws CellException {
		final Worksheet worksheet = m_bookModel.checkSheet(index);
		worksheet.initChartSheet();
	}
	
	/**
	 * Move a chart to a chart sheet.
	 *
	 * @param sheet
	 * name of the chart sheet
	 */
	public void chartSheet(final ChartShape shape, final String sheet) throws CellException {
		final ChartImpl chart = (ChartImpl) shape.getGrObject().getShapeImpl();
		m_bookModel.setChartLocation(chart, -1, true, sheet);
	}
	
	public void moveSheet(final int to) throws InvalidArgumentException {
		m_bookModel.moveSheet(to);
		
	}
	
	/**
	 * @return boolean indicating if the paste should be enabled
	 */
	public boolean canEditPaste() {
		return m_bookModel.canEditPaste();
	}
	
	/**
	 * @return boolean indicating if the paste special should be enabled
	 */
	public boolean canEditPasteSpecial() {
		return m_bookModel.canEditPasteSpecial();
	}
	
	/** @return this object's book model */
	protected BookContext getBookModel() {
		return m_bookModel;
	}
	
	private ChartViewEvent toEvent(final ChartEvent event) {
		return new ChartViewEvent(new ChartModelWrapper(event.getChartModel()));
	}
	
	private ChartViewListener childAt(final int i) {
		return (ChartViewListener) children.elementAt(i);
	}
	
	/**
	 * A null list counts as no listeners.
	 */
	private int childCount() {
		return (children != null) ? children.size() : 0;
	}
	
	private boolean hasChildren() {
		return childCount() > 0;
	}
	
	/**
	 * Returns the API object for an internal object; the book model maps to
	 * this view.
	 */
	protected Object getAPIObject(final Object object) {
		final Object result = m_bookModel.getBookModelImpl().getAPIObject(object);
		// The internal book model maps back to this view, so callers see the public View instead
		// of BookContext.
		return result == m_bookModel ? this : result;
	}
	
	public void selectionChanged(final ChartEvent event) {
		// The event is built once and shared by all chart view listeners, and only when there are
		// any.
		if (hasChildren()) {
			final ChartViewEvent e = toEvent(event);
			for (int i = 0; i < childCount(); i++) {
				childAt(i).selectionChanged(e);
			}
		}
	}
	
	public void viewChanged(final ChartEvent event) {
		if (hasChildren()) {
			final ChartViewEvent e = toEvent(event);
			for (int i = 0; i < childCount(); i++) {
				childAt(i).viewChanged(e);
			}
		}
	}
	
	public void addComment(final int row, final int col, final String text, final String author) throws Exception{
		final DrawingApi dr = m_bookModel.getDrawing();
		// The anchor values lie beyond the commented cell. For row 2, col 3 the values passed are
		// 4.5, 2.5, 7.0, 7.0.
		final ShapeAnchor anchor = dr.createShapeAnchor(col + 1.5, row + 0.5, col + 4.0, row + 5.0);
		final ShapeImpl shape = ((ShapeImpl.API) dr.addShape(DrawingApi.eShapeComment, anchor)).getShapeImpl();
		// Row and column are stored as short, so only values up to 32767 keep their value;
		// getComment matches against these stored values.
		shape.setText(text);
		((TextShape)shape).setRow((short) row);
		((TextShape)shape).setCol((short) col);
		((TextShape)shape).setAuthor(author);
		m_bookModel.sheetImpl().newCell(row, col, false, false, false);
	}
	
	public CommentShape getComment(final int row, final int col) throws Exception{
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			final ShapeImpl shape = obj.getShapeImpl();
			if (shape instanceof TextShape) {
				final ShapeImpl commentshape = shape;
				// shape type 4 marks a comment
				if (commentshape.m_eShape == 4) {
					final short r = ((TextShape) commentshape).getRow();
					final short c = ((TextShape) commentshape).getCol();
					// Returns the first matching comment in object order. When none matches, this
					// throws instead of returning null.
					if (row == r && col == c){
						return new CommentShape(commentshape);
					}
				}
			}
		}
		throw new Exception("No comment found");
	}
	
	public int getCommentCount() {
		int i = 0;
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			final ShapeImpl shape = obj.getShapeImpl();
			if (shape instanceof TextShape) {
				final ShapeImpl commentshape = shape;
				if (commentshape.m_eShape == 4) {
					i++;
				}
			}
		}
		return i;
	}
	
	public CommentShape getComment(int index) throws Exception{
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			final ShapeImpl shape = obj.getShapeImpl();
			if (shape instanceof TextShape) {
				final ShapeImpl commentshape = shape;
				if (commentshape.m_eShape == 4) {
					// A negative index throws at the first comment found. With no comments at all,
					// it reaches the final throw.
					if (index < 0){
						throw new Exception("No comment found");
					}
					// Post-decrement: index 2 skips two comments and returns the third (2, then 1,
					// then 0 matches). Valid indexes are 0 to getCommentCount() - 1, which counts
					// the same shapes.
					if (index-- <= 0){
						return new CommentShape(commentshape);
					}
				}
			}
		}
		throw new Exception("No comment found");
	}
	
	public void removeComment(final CommentShape shape) throws Exception{
		m_bookModel.removeObject(new GRObject(shape.getDelegate()));
	}
	
	public PictureShape addPicture(final double row1,
																	final double col1,
																	final double row2,
																	final double col2,
																	final byte [] data) throws Exception{
		return new PictureShape(m_bookModel.addPicture(row1, col1, row2, col2, data), (short) 3);
	}
	
	public PictureShape getPictureShape(int pictureIndex) throws Exception {
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			ShapeImpl shape = obj.getShapeImpl();
			// Fully qualified because PictureShape in this package is the public wrapper that this
			// method returns.
			if (shape instanceof drawing.escher.PictureShape) {
				  if (pictureIndex < 0){
					throw new Exception("No Picture found");
				}
				  // Same index rule as getComment(int): index n returns the (n+1)th picture in
				  // object order.
				  if (pictureIndex-- <= 0){
					return new PictureShape(obj, (short) 3);
				}
			}
		}
		throw new Exception("No chart found");
	}

	public void removePicture(int pictureIndex) throws Exception {
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			ShapeImpl shape = obj.getShapeImpl();
			if (shape instanceof drawing.escher.PictureShape) {
				if (pictureIndex < 0){
					throw new Exception("No image found");
				}
				// Removes and returns at once, so the loop never continues over a list it has
				// changed.
				if (pictureIndex-- <= 0){
					 m_bookModel.removeObject(obj);
					 return;
				}
			}
		}
		throw new Exception("No image found");
	}
	
	public int getPictureCount(){
		int count = 0;
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			ShapeImpl shape = obj.getShapeImpl();
			if (shape instanceof drawing.escher.PictureShape) {
				count++;
			}
		}
		return count;
	}
	
	public ChartShape addChart(final double row1, final double col1, final double row2, final double col2) throws CellException{
		// Object type 4 is added and cast to GRChart, as in copyChartTo.
		final ChartImpl.API shape = ((GRChart) m_bookModel.addObject((short) 4, row1, col1, row2, col2)).getFcChart();
		return new ChartShape(shape);
	}
	
	/**
	 * Turn the sheet at this index into a chart sheet with a chart.
	 */
	public ChartShape addChartSheet(final int sheet) throws CellException {
		final Worksheet worksheet = m_bookModel.getBook().getSheet(sheet);
		// The sheet is made active before getDrawing, which takes no sheet argument.
		m_bookModel.setSheet(sheet);
		worksheet.setSheetType((short) 1);
		final DrawingApi dr = m_bookModel.getDrawing();
		final ShapeAnchor anchor = dr.createShapeAnchor(0, 19, 6, 29);
		final ChartImpl.API api = dr.addChart(anchor);
		return new ChartShape(api);
	}
	
	public ChartShape getChart(int chartIndex) throws Exception {
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			// Charts are recognized by the GRObject type, not by the shape, unlike comments and
			// pictures.
			if (obj instanceof GRChart) {
				  if (chartIndex < 0){
					throw new Exception("No chart found");
				}
				  if (chartIndex-- <= 0){
					GRChart chart = (GRChart)obj;
					return new ChartShape(chart.getFcChart());
				}
			}
		}
		throw new Exception("No chart found");
	}

	public void removeChart(int chartIndex) throws Exception{
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			if (obj instanceof GRChart) {
				if (chartIndex < 0){
					throw new Exception("No chart found");
				}
				if (chartIndex-- <= 0){
					 m_bookModel.removeObject(obj);
					 return;
				}
			}
		}
		throw new Exception("No chart found");
	}
	
	public int getChartCount(){
		int count = 0;
		for (GRObject obj = m_bookModel.getFirstObject(); obj != null; obj = obj.getNextObject()) {
			if (obj instanceof GRChart) {
				count++;
			}
		}
		return count;
	}
	
	Color indexToColor(final int i) {
		
		final int rgb = palette().getRGB(i);
		return new Color(Palette.getRValue(rgb), Palette.getGValue(rgb), Palette.getBValue(rgb));
	}
	
	@Override
	public Workbook getModelBook() {
		return m_bookModel.getBook();
	}
	
	public Worksheet getSelSheet() {
		return m_bookModel.getBook().getSheet(m_bookModel.getSheet());
	}
	
	protected BookViewInfo getBookViewInfo() {
		return m_bookModel.getBookViewInfo();
	}
	
	protected CellEditController getSSController() {
		return m_ssController;
	}
	
	public SheetViewFactory getBookAdapter() {
		return (SheetViewFactory) getSSView().getAdapter();
	}
	
	protected SheetView2 getSSView() {
		return m_ssView;
	}
	
	/**
	 * @return the book model
	 */
	protected BookContext getBM() {
		return m_bookModel;
	}
	
	/**
	 * Add a picture at the active cell and select it.
	 */
	public void addPicture(final InputStream ins) throws CellException{
		
		final AnchoredObject ao = new AnchoredObject();
		// Anchored to the active cell alone (same start and end row and column).
		ao.m_bDontSize = true;
		
		final int row = getActiveRow();
		final int col = getActiveCol();
		
		ao.set(row, col, row, col);
		
		final ShapeApi obj = m_bookModel.getDrawing().addPicture(ins, new SheetShapeAnchor(ao, this.getSSView().getSheet()));
		// The new picture becomes the only selected shape.
		m_bookModel.getDrawing().clearSelection();
		m_bookModel.getDrawing().setSelection(obj);
	}
	
	public ShapeObj getFirstShapeObj(){
		return ShapeObj.getNextShapeObj(m_bookModel.getFirstObject());
	}
	
	public ShapeObj getSelectedShapeObj(final int i) throws CellException{
		return ShapeObj.getNextShapeObj(m_bookModel.getSelectedObject(i));
	}
	
	public void removeShapeObj(final ShapeObj s) throws CellException{	
		m_bookModel.removeObject(s.getGrObject());
	}
	
	public int getSelectedShapeObjCount(){
		return m_bookModel.getSelectedObjectCount();
	}
	
	public void groupShapes() throws CellException{
		DrawingApi d = m_bookModel.getDrawing();
		// Groups whatever shapes are selected right now.
		d.groupShapes(d.getSelectedShapes());
	}
	
	public void ungroupShapes() throws CellException{
		DrawingApi d = m_bookModel.getDrawing();
		d.ungroupShapes(d.getSelectedShapes());
	}
	
	/** renders this view */
	@Override
	public void paint(final Graphics g){
		
		// The hint is set before super.paint so it applies to everything painted after it. With
		// antialiasing on, g must be a Graphics2D.
		if(textAntialiasing){
			((Graphics2D)g).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		
		super.paint(g);
		
		
	}
	
	@Override
	public void setTextAntialiasing(final boolean textAntialiasing) {
		super.setTextAntialiasing(textAntialiasing);
	}
	
	/**
	 * Get whether context menus are shown.
	 */
	public boolean isShowContextMenus() {
		return m_bookModel.isAllowShortcutMenus();
	}
	
	
	/**
	 * Set whether context menus are shown.
	 * @param showContextMenus
	 */
	public void setShowContextMenus(final boolean showContextMenus) {
		m_bookModel.setAllowShortcutMenus(showContextMenus);
		// The view info is saved at once so the view keeps the new context menu setting.
		m_bookModel.saveViewInfo();
	}
	
	public boolean isPrintAutoPageNumbering() {
		return m_bookModel.isPrintAutoPageNumbering();
	}
	
	public void setPrintAutoPageNumbering(boolean print) {
		m_bookModel.setPrintAutoPageNumbering(print);
	}
	
	public int getPrintFirstPageNumber() {
		return m_bookModel.getPrintStartPageNumber();
	}
	
	public void setPrintFirstPageNumber(int pageno) throws CellException {
		m_bookModel.setPrintStartPageNumber(pageno);
	}
	
	public int getPrintPaperSize() {
		return m_bookModel.getPrintPaperSize();
	}
	
	public void setPrintPaperSize(int size) throws CellException {
		m_bookModel.setPrintPaperSize((short) size);
	}
	
	public int getValueFormatCount() throws CellException {
		return m_bookModel.bookImpl().getValueFormatCount();
	}
	
	public int getValueFormatType(int formatIndex) throws CellException {
		// Valid indexes are 0 to getValueFormatCount() - 1. The same check guards
		// isValueFormatHidden and getValueFormatStr.
		if (formatIndex < 0 || formatIndex >= getValueFormatCount()){
			throw new InvalidArgumentException();
		}
		return m_bookModel.bookImpl().getValueFormat(formatIndex).getType();
	}
	
	public boolean isValueFormatHidden(int formatIndex) throws CellException {
		if (formatIndex < 0 || formatIndex >= getValueFormatCount()){
			throw new InvalidArgumentException();
		}
		return m_bookModel.bookImpl().getValueFormat(formatIndex).isHidden();
	}
	
	public String getValueFormatStr(int formatIndex) throws CellException {
		if (formatIndex < 0 || formatIndex >= getValueFormatCount()){
			throw new InvalidArgumentException();
		}
		TextRun run = new TextRun();
		Workbook b = m_bookModel.bookImpl();
		b.getValueFormat(formatIndex).
			unparse(b.getGroup(), b.getGroup().getBasicLocaleInfo(536870912), run);
		return run.toString();
	}

	public boolean isLotusEvaluation(int sheetIndex) throws CellException {
		// Valid sheet indexes are 0 to getNumSheets() - 1, also in setLotusEvaluation.
		if (sheetIndex < 0 || sheetIndex >= getNumSheets()){
			throw new InvalidArgumentException();
		}
		return m_bookModel.bookImpl().getSheet(sheetIndex).isLotusEvaluation();
	}

	public void setLotusEvaluation(int sheetIndex, boolean eval) throws CellException {
		if (sheetIndex < 0 || sheetIndex >= getNumSheets()){
			throw new InvalidArgumentException();
		}
		m_bookModel.bookImpl().getSheet(sheetIndex).setLotusEvaluation(eval);
	}
	
	public void autoFilter() throws CellException {
		try{
			m_bookModel.getLock();
			m_bookModel.getSelectedRangeImpl().autoFilter();
		}finally{
			m_bookModel.releaseLock();
		}
	}

	public void removeFilter() throws CellException {
		
		try{
			m_bookModel.getLock();
			
			DataFilterApi f = m_bookModel.getAutoFilter();
			// Without an auto filter there is nothing to stop.
			if (f != null){
				f.stop();
			}
			
		}finally{
			m_bookModel.releaseLock();	
		}
	}
	
	public ChartShape copyChartTo(ChartShape shape, 
			  					int row1,
			  					int col1,
			  					int row2,
								int col2) throws CellException{
		
		// A new chart object is created at the target range before the source chart is copied into
		// it.
		GRChart clone = (GRChart)m_bookModel.addObject((short) 4, row1, col1, row2, col2);
        ChartImpl.API newApi = clone.getFcChart();
        // keep the ID of the new chart when copying the source into it
        int id = clone.getID();
        newApi.copy(shape.getChartApi());
        // The anchor is set again after the copy, so the new chart keeps the requested range.
        clone.setID(id);
        
        ((AnchoredObject)newApi.getFcChartImpl().getClientAnchorReadOnly()).set(row1, col1, row2, col2);
        
        return new ChartShape(newApi);
	}
	
	public void clearCell(int row, int col){
		m_bookModel.clearCell(row,col);
	}

	public int getSheetTabColor(){
		return m_bookModel.sheetImpl().getSheetTabColor();
	}
	
	public void setSheetTabColor(Color color){
		// The nearest palette index is stored, not the exact color.
		int i = m_bookModel.bookImpl().getPalette().getNearestPaletteIndex(color.getRGB(), 8);
		m_bookModel.sheetImpl().setSheetTabColor(i);
	}
	
	public void setDropDownBKColor(int color){
		m_bookModel.bookImpl().dropdownBKColor = color;
	}
	
	public void setDropDownFontName(String name){
		m_bookModel.bookImpl().dropdownFontName = name;
	}
	
	public void setDropDownFontSize(int size){
		m_bookModel.bookImpl().dropdownFontSize = size;
	}
	
	public void setDropDownItemsSorted(boolean sorted){
		m_bookModel.bookImpl().dropdownSorted = sorted;
	}
	
	
	
	/**
	 * Sets the selected text of the current cell.
	 */
	@Override
	public void setSelLine(int start, int end, int coloffset){
		super.setSelLine(start, end, coloffset);
	}

	/**
	 * The ListenerAdapter responds to the internal events and fires listener
	 * events accordingly.
	 */
	protected class ListenerAdapter extends EventAdapter {
		
		private String getFragment(final String url) {
			// Splits at the last '#': "a.xls#Sheet1!A1" gives "Sheet1!A1". "a.xls#" and a link
			// with no '#' both give null.
			final int dotPos = url.lastIndexOf("#");
			
			if (dotPos < 0) { return null; }
			
			final String result = url.substring(dotPos + 1);
			
			if (result.length() < 1) { return null; }
			
			return result;
		}
		
		private String stripFragment(final String url) {
			// "a.xls#B2" gives "a.xls", and a link without '#' is returned unchanged. "#B2" gives
			// null, because nothing precedes the '#'.
			final int dotPos = url.lastIndexOf("#");
			
			if (dotPos < 0) { return url; }
			
			final String result = url.substring(0, dotPos);
			
			if (result.length() < 1) { return null; }
			
			return result;
		}
		
		private void selectRange(final String ra, View targetView) throws CellException {
			// A null or empty range changes neither selection nor scroll position.
			if (ra == null || ra.equals("")) { return; }
			
			targetView.setSelection(ra);
			
			// Example: for "B2:D40" the view first shows D40 and then B2, with B2 as the active
			// cell. A single cell such as "B2" skips the corner step.
			final RangeRef range = targetView.formulaToRangeRef(ra);
			
			// scroll to the far corner first so the whole range gets visible
			if (range != null && (range.getRow1() != range.getRow2() || range.getCol1() != range.getCol2())) {
				targetView.setActiveCell(range.getRow2(), range.getCol2());
				targetView.showActiveCell();
				targetView.setActiveCell(range.getRow1(), range.getCol1());
				
			}
			
			
			targetView.showActiveCell();
			
		}
		

		private String lastPathSegment(String s) {
			if (s == null) {
				return null;
			}
			
			// Splits only at File.separator, so on systems whose separator is '/' a backslash path
			// is returned whole. A name without a separator is returned unchanged.
			int pos = s.lastIndexOf(File.separator);
			
			if (pos > -1) {
				return s.substring(pos + 1);
			} else {
				return s;
			}
		}
		
		private String parentDirOf(String f) {
			if (f == null) 
				return null;
			File file = new File(f);
			// A file that does not exist gives null, which openLink treats as a relative name. An
			// existing bare name such as "a.xls" also gives null, because File.getParent has no
			// parent to return.
			if (!file.exists())
				return null;
			return file.getParent();
		}
		
		/** Opens a link: in this view, a workbook, the browser or the system */
		private void openLink(String link) {
			// targetView is always this view, so every linked workbook is attached to this view.
			View targetView = View.this;
			
			if (link == null){
				return;
			}
			// The book name is treated as a path. currentSheet is its last segment; currentDir is
			// its parent directory, known only when that file exists.
			String hostName = m_bookModel.getBook().getName();
			String currentSheet = lastPathSegment(hostName);
			String currentDir = parentDirOf(hostName);
			
			// handle local reference to current
			if (currentSheet != null && currentSheet.equalsIgnoreCase(link)) {
				try {
					
					targetView.attach(link);
					return;
					
				} catch (Exception e) {
					// Continue despite exception
				}
			}
			
			// Only names ending exactly in ".xls" after the fragment is cut are taken here. For
			// "book.xls#A1" the raw name "book.xls" has length 8, so suffixPos is 4, where ".xls"
			// starts: taken. For "book.xlsx" suffixPos is 5 but ".xls" starts at 4: not taken.
			if (link.lastIndexOf(".xls") >= 0) {
				String rawFileName = stripFragment(link);
				int suffixPos = rawFileName.length() - 4; // 4 is the length of ".xls"
				if (rawFileName.lastIndexOf(".xls") == suffixPos) {
					
					try {
						
						String fileName = rawFileName;
						// A name whose file does not exist counts as relative and is looked up in
						// the directory of the current book. If that directory is unknown, the
						// name is used as given.
						if (parentDirOf(rawFileName) == null){// relative
							if (currentDir != null){
								fileName = currentDir + File.separator + rawFileName;
							}
						}
						boolean isCurrentFile = (currentSheet != null && currentSheet.equalsIgnoreCase(link));
						
						targetView.attach(fileName);
						
						// After attaching, the fragment after the last '#' is selected.
						// getFragment gives null for a missing or empty fragment, and then nothing
						// is selected.
						if ( targetView != null && getFragment( link ) != null) {
							selectRange( getFragment( link ), ( targetView ));
						}
						
						if (targetView != null) {
							return; // We're done linking.
						}
						
						
						
					} catch (Exception e) {}
					// continue
				}
			}
			
			// check for applet context
			try {
			// Inside an applet, the browser opens the link. Relative links resolve against the
			// applet's document base, and a successful showDocument ends the handling. Any
			// exception here falls through to the workbook and system handling.
			Applet applet = findApplet(targetView);
			if (applet != null){
					URL url;
					AppletContext context = applet.getAppletContext(); 
					if (context != null){
							String strURL = link;
							if (link.startsWith("www.")) {
								strURL = "http://" + link;
							}
							url = new URL(applet.getDocumentBase(), strURL);
							context.showDocument(url);
							return;
					}
				}
		    }
             catch (Exception e){
				}

			// handle reference to another workbook
			
			try {
				
					String fileName = "";
					
					// A link starting with '#' addresses a range of the current file: the '#' is
					// dropped and the file is currentSheet. Other links need a bracketed file name
					// such as "[book.xls]Sheet1!A1".
					if (link.startsWith("#")) {
						fileName = currentSheet;
						link = link.substring(1);
					} else {
						fileName = sheetNameFromLink(link);
					}
					
					
					// Without brackets fileName is null, and handling moves on to the external
					// helpers.
					if (fileName != null) {

						if (parentDirOf(fileName) == null) // relative
						{
							if (currentDir != null)
								fileName = currentDir + File.separator + fileName;
						}
						boolean isCurrentFile = (hostName != null && hostName.equalsIgnoreCase(fileName));
						// After attaching, the part after ']' is selected. For a '#' link,
						// pathFromLink returns the remaining link unchanged because it has no
						// brackets.
						targetView.attach(fileName);
						if (targetView != null) {
							// Also select the named range.
							selectRange(pathFromLink(link), targetView);
							
							return;
						}
					}
					
				} catch (Exception e) {}
			
			// a file that is a program is not handed to the system, which would run it
			final String target = String.valueOf(stripFragment(link)).toLowerCase(Locale.ROOT);
			if (!target.matches("(https?|ftp|mailto):.*|www\\..*")
					&& target.matches(".*\\.(exe|com|bat|cmd|pif|scr|msi|msc|cpl|hta|jar|lnk|vbs|vbe|js|jse|wsf|wsh|ps1)")) {
				return;
			}
			
			// open the link with a system helper
			try {
				
				Runtime rt = Runtime.getRuntime();
				if (rt != null) {
					
					// HyperlinkHelper is tried first, with the full link including its fragment.
					// If exec throws, for example because no such program can be found, the next
					// attempt runs.
					rt.exec(new String[] { "HyperlinkHelper", link });
					return;
				}
			} catch (Exception e) {
				// continue
			}
			try {
				
				
				// The second attempt passes the link without its fragment. Both exec calls use the
				// array form, so the link reaches the program as one argument and is not split at
				// spaces.
				Runtime rt = Runtime.getRuntime();
				if (rt != null) {
					
					// Launch the link in its default application.
					rt.exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", stripFragment(link) });
					return;
				}
			} catch (Exception e) {
			}			
			
		}

		/** Returns the text in square brackets of the link, or null. */
		private String sheetNameFromLink(String link) {
			// Examples: "[book.xls]Sheet1!A1" gives "book.xls"; "[]A1" gives null because stop -
			// start is 1; no '[' gives null.
			int start = link.indexOf("[");
			if (start < 0) {
				return null;
			}
			int stop = link.indexOf("]");
			// Uses the first ']' in the link. A ']' before the '[' makes stop - start negative,
			// which also gives null.
			if (stop < 0 || (stop - start <= 1)) {
				return null;
			}
			return link.substring(start+1, stop);
		}

		/** Returns the part of the link after the square brackets. */
		private String pathFromLink(String link) {
			if (sheetNameFromLink(link) != null){
				// "[book.xls]Sheet1!A1" gives "Sheet1!A1". A link without a valid bracketed name
				// is returned unchanged.
				return link.substring(link.indexOf("]")+1);
			} 
			return link;
		}

		/**
		 * Lets the hyperlink listeners handle the link first, otherwise opens it.
		 */
		@Override
		public boolean hyperlinkClicked(String url, int targetWindow) {
			boolean consumed = false;
			final View targetView = View.this;
			
			if (hyperlinkListeners != null) {
				final HyperlinkEvent event = new HyperlinkEvent(targetView, url, targetWindow);
				// Walks from the last added listener to the first. The first listener that returns
				// true ends the loop, and the default handling below is skipped.
				for ( int i= hyperlinkListeners.size() - 1; i >=0 ; i--) {
					if(((HyperlinkListener) hyperlinkListeners.elementAt(i)).linkClicked(event)){
						consumed = true;
						break;
					}
				}
			}
			
			if(consumed){
				return true;
			}
			
			// A link with a bracketed file name and a negative target window is handled as target
			// 0, so it stays in this view instead of going to openLink.
			if (targetWindow < 0 && sheetNameFromLink(url) != null) {
				targetWindow = 0;
			}
			
			switch (targetWindow) {
				
				case 0:
					// Any failure to attach or select is swallowed; the click still counts as
					// handled.
					try {
						// For "[book.xls]Sheet1!A1" this attaches "book.xls" and then selects
						// "Sheet1!A1". A link without brackets is selected as a range of the book
						// already shown.
						final String sheetName = sheetNameFromLink(url);
						if (sheetName != null) {
							url = pathFromLink(url);
							targetView.attach(sheetName);
						}
						if (targetView != null) {
							selectRange(url, targetView);
						}
					} catch (Exception e) {
						
					}
					
					break;
				
				default:
					openLink(url);
					
			}
			// Returns true even when no listener consumed the link, because the default handling
			// has run by now.
			return true;
		}
		
		
		
		/**
		 * Notifies the start cell modify listeners.
		 *
		 * @return true if a listener canceled the modification
		 */
		@Override
		public boolean richStartModified(CellModifyEvent.ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1, int sourceRow2, int sourceCol2, int targetSheet,
																			int targetRow1, int targetCol1, int targetRow2, int targetCol2) {
			if (startCellModifyListeners != null) {
				final CellModifyEvent event = new CellModifyEvent(View.this, action, sourceSheet, sourceRow1, sourceCol1, sourceRow2, sourceCol2, targetSheet, targetRow1, targetCol1, targetRow2, targetCol2);
				for (int i = 0; i < startCellModifyListeners.size(); i++) {
					((CellModifyListener) startCellModifyListeners.elementAt(i)).modified(event);
				}
				// Every listener is notified even after one cancels, because they share one event.
				// True tells the caller to cancel the modification. Without listeners the result
				// is always false.
				return event.isCanceled();
			}
			return false;
		}
		
		/**
		 * Notifies the end cell modify listeners.
		 */
		@Override
		public void richEndModified(CellModifyEvent.ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1, int sourceRow2, int sourceCol2, int targetSheet,
																int targetRow1, int targetCol1, int targetRow2, int targetCol2) {
			if (endCellModifyListeners != null) {
				final CellModifyEvent event = new CellModifyEvent(View.this, action, sourceSheet, sourceRow1, sourceCol1, sourceRow2, sourceCol2, targetSheet, targetRow1, targetCol1, targetRow2, targetCol2);
				for (int i = 0; i < endCellModifyListeners.size(); i++) {
					((CellModifyListener) endCellModifyListeners.elementAt(i)).modified(event);
				}
			}
		}
		
		/**
		 * Indicate that the user has canceled editing a cell.
		 */
		@Override
		public void cancelEdit() {
			if (cancelEditListeners != null) {
				final CancelEditEvent event = new CancelEditEvent(View.this);
				for (int i = 0; i < cancelEditListeners.size(); i++) {
					((CancelEditListener) cancelEditListeners.elementAt(i)).cancelEdit(event);
				}
			}
		}
		
		/**
		 * Indicate that editing of a cell has finished.
		 *
		 * @return whether the edit was canceled by a listener
		 */
		@Override
		public boolean endEdit(TextRun cellText, boolean canceled) {
			if (endEditListeners != null) {
				
				final EndEditEvent event = new EndEditEvent(View.this, cellText);
				
				for (int i = 0; i < endEditListeners.size(); i++) {
					((EndEditListener) endEditListeners.elementAt(i)).endEdit(event);
				}
				// With listeners present, the incoming canceled value is replaced by the event's
				// state; it is not passed into the event.
				canceled = event.isCanceled();
			}
			return canceled;
		}
		
		/**
		 * Indicate that the View has performed a recalculation.
		 */
		@Override
		public void endRecalc(boolean isRealTime) {
			if (endRecalcListeners != null) {
				final EndRecalcEvent event = new EndRecalcEvent(View.this, isRealTime);
				for (int i = 0; i < endRecalcListeners.size(); i++) {
					((EndRecalcListener) endRecalcListeners.elementAt(i)).endRecalc(event);
				}
			}
		}
		
		/**
		 * Indicate that the book has been modified.
		 */
		@Override
		public void modified() {
			if (modifiedListeners != null) {
				final ModifiedEvent event = new ModifiedEvent(View.this);
				for (int i = 0; i < modifiedListeners.size(); i++) {
					((ModifiedListener) modifiedListeners.elementAt(i)).modified(event);
				}
			}
		}
		
		@Override
		  public void bookInited() {
			    // Clears the drawing model whenever the book reports that it has been initialized.
			    m_bookModel.clearDrawingModel();
			  }
		
		private Applet findApplet( Component this1 )
	    {
	        while( this1 != null )
	        {
	            // Returns the nearest Applet ancestor of the component, or null when the view is
	            // not inside an applet.
	            if( this1 instanceof Applet )
	            {
	                return( Applet )this1;
	            }
	
	            this1 = this1.getParent();
	        }
	
	        return null;
	    }
		
		/**
		 * Indicate that the selection has changed.
		 */
		@Override
		public void selectionChanged() {
			if (selectionChangedListeners != null) {
				final SelectionChangedEvent event = new SelectionChangedEvent(View.this);
				for (int i = 0; i < selectionChangedListeners.size(); i++) {
					((SelectionChangedListener) selectionChangedListeners.elementAt(i)).selectionChanged(event);
				}
				
			}
		}
		
		/**
		 * Indicate that editing of a cell starts.
		 *
		 * @return whether the edit was canceled by a listener
		 */
		@Override
		public boolean startEdit(TextRun cellText, boolean canceled) {
			if (startEditListeners != null) {
				final StartEditEvent event = new StartEditEvent(View.this, cellText);
				for (int i = 0; i < startEditListeners.size(); i++) {
					((StartEditListener) startEditListeners.elementAt(i)).startEdit(event);
				}
				// As in endEdit, the listeners' event state replaces the incoming canceled value
				// whenever listeners are registered.
				canceled = event.isCanceled();
			}
			return canceled;
		}
		
		@Override
		public void objectClicked(GRObject object) {
			if (objectListeners != null) {
				final ObjectEvent event = new ObjectEvent(View.this, object);
				for (int i = 0; i < objectListeners.size(); i++) {
					((ObjectListener) objectListeners.elementAt(i)).objectClicked(event);
				}
			}
		}
		
		@Override
		public void objectDblClicked(GRObject object) {
			if (objectListeners != null) {
				final ObjectEvent event = new ObjectEvent(View.this, object);
				for (int i = 0; i < objectListeners.size(); i++) {
					((ObjectListener) objectListeners.elementAt(i)).objectDblClicked(event);
				}
			}
		}
		
		@Override
		public void objectGotFocus(GRObject object) {
			if (objectListeners != null) {
				final ObjectEvent event = new ObjectEvent(View.this, object);
				for (int i = 0; i < objectListeners.size(); i++) {
					((ObjectListener) objectListeners.elementAt(i)).objectGotFocus(event);
				}
			}
		}
		
		@Override
		public void objectLostFocus(GRObject object) {
			if (objectListeners != null) {
				final ObjectEvent event = new ObjectEvent(View.this, object);
				for (int i = 0; i < objectListeners.size(); i++) {
					((ObjectListener) objectListeners.elementAt(i)).objectLostFocus(event);
				}
			}
		}
		
		@Override
		public void objectValueChanged(GRObject object) {
			if (objectListeners != null) {
				final ObjectEvent event = new ObjectEvent(View.this, object);
				for (int i = 0; i < objectListeners.size(); i++) {
					((ObjectListener) objectListeners.elementAt(i)).objectValueChanged(event);
				}
			}
		}
		
		/**
		 * Indicate that the View is about to recalculate.
		 */
		@Override
		public void startRecalc() {
			if (startRecalcListeners != null) {
				final StartRecalcEvent event = new StartRecalcEvent(View.this);
				for (int i = 0; i < startRecalcListeners.size(); i++) {
					((StartRecalcListener) startRecalcListeners.elementAt(i)).startRecalc(event);
				}
			}
		}
		
		/**
		 * Notifies the validation failed listeners.
		 *
		 * @return the action chosen by the listeners
		 */
		@Override
		public short validationFailed(Worksheet sheet, int nRow, int nCol, short flags, TextRun localValue, TextRun oldValue) {
			
			if (validationFailedListeners != null) {
				final ValidationFailedEvent event = new ValidationFailedEvent(View.this, localValue, sheet.getSheetNumber(), nRow, nCol, oldValue, flags);
				for (int i = 0; i < validationFailedListeners.size(); i++) {
					((ValidationFailedListener) validationFailedListeners.elementAt(i)).validationFailed(event);
				}
				// All listeners share one event, so the action read here is whatever the last
				// listener left in it. Without listeners, flags keeps the value passed in by the
				// engine.
				flags = event.getAction();
			}
			// Unless a listener or another view of the book has chosen, a warning takes the entry (2) when the user
			// says yes to it and information once the user has read it; a stop refuses it.
			final DataValidationImpl rule = sheet.getValidation(nRow, nCol);
			if (flags == 1 && rule != null && rule.getErrorStyle() != DataValidation.eStop) {
				// A non-empty oldValue is used as the message text. An empty one falls back to the
				// message of eBadValidationRule.
				final String message = oldValue.getLength() != 0 ? oldValue.toString() : R.ValidationException.eBadValidationRule.getMessage();
				// Only a NO answer keeps NO (8). Any other answer, including OK from the box used
				// for the other styles, becomes 2, which the comment above describes as taking the
				// entry.
				flags = messageBox(message, rule.getErrorBoxTitle(), rule.getErrorStyle() == DataValidation.eWarning ? (short) (YES | NO) : OK) == NO ? NO : 2;
			}
			return flags;
		}
		
		/**
		 * Indicate that the view has changed.
		 */
		@Override
		public void viewChanged() {
			if (viewChangedListeners != null) {
				final ViewChangedEvent event = new ViewChangedEvent(View.this);
				for (int i = 0; i < viewChangedListeners.size(); i++) {
					((ViewChangedListener) viewChangedListeners.elementAt(i)).viewChanged(event);
				}
			}
		}
		
		/**
		 * Indicate that the view has been updated.
		 */
		@Override
		public void viewUpdate() {
			if (updateListeners != null) {
				final UpdateEvent event = new UpdateEvent(View.this);
				for (int i = 0; i < updateListeners.size(); i++) {
					((UpdateListener) updateListeners.elementAt(i)).update(event);
				}
			}
			
		}
		
		@Override
		public Object getBookModel() {
			// Gives event sources the BookContext of this view.
			return m_bookModel;
		}
		
		public ListenerAdapter() {}
	}
	
	public static String getVersionString(){
		return "    Gridora 4.1.0" + "  \n\n Copyright 2003-2014 Gridora.";	
	}
	
}
