/*
 * Shows the active sheet of a Workbook in up to four panes, each drawn by its own GridPainter,
 * along with scrollbars, sheet tabs, an optional edit bar, a drawing overlay and drop-downs that
 * sit in cells. Changes are reported through modified, which ORs flag bits and widens a sheet, row
 * and column bound in the pending fields; updateGUI later drains them through flushChanges,
 * refreshes the panes and notifies the SheetListeners. Painters are rebuilt lazily: requestRebuild
 * sets needsRebuild, and the next getPainter re-attaches all four painters to the current sheet.
 * Any step that measures or paints is bracketed by beginPaint and endPaint, which share one device
 * context across nested calls through paintDepth. Splits, freezing, scroll positions and
 * selections live in the active SheetViewInfo, and the two low bits of a pane index decide which
 * rows and columns a pane shares with the others.
 */
package R;

import com.mirafen.DataValidation;

import core.CancelledException;
import core.CellCopyable;
import core.ColumnSet;
import core.CellState;
import core.DataValidationImpl;
import core.NumericValue;
import core.CloneContext;
import core.CopyableBase;
import core.DstCopy;
import core.DstCopyable;
import core.JustifiedRun;
import core.LocaleInfo;
import core.LocaleSettings;
import core.LockFlag;
import core.ModelException;
import core.TextRun;
import core.ValueFormat;

import drawing.escher.ClientAnchor;
import drawing.ClientView;
import drawing.escher.ShapeContainer;
import drawing.escher.DrawingClient;
import drawing.DrawingClientController;
import drawing.DrawingSelection;
import drawing.DrawingView;
import drawing.escher.FormControl;
import drawing.escher.ShapeImpl;
import drawing.escher.ShapeView;
import drawing.UndoableObject;

import app.gfx.Bounds;
import app.gfx.DeviceContext;
import gfx.DisplayPreferences;
import app.gfx.Font;
import app.gfx.Icon;
import app.gfx.Justification;
import app.gfx.Palette;
import app.gfx.Point;
import app.gfx.Rect;
import app.gfx.Region;
import app.gfx.TextLayout;

import model.HyperlinkImpl;
import hyperlink.HyperlinkList;

import pivot.PivotRangeView;

import render.ImageDeviceContext;

import ui.CellEditHandler;
import M.ClientController;
import ui.ClientViewHandle;
import ui.ClipboardAdapter;
import device.DeviceAdapter;
import M.Mouser;
import ui.RichText;

import util.MathUtil;

import widget.AbstractScrollbarModel;
import widget.Scrollbar;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;
import com.mirafen.GRObject;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterAbortException;
import java.util.Arrays;
import java.util.Map;

/**
 * Registers itself as a BookListener of its book in the constructor and in setBook, and
 * unregisters in destroy and setBook, so change notices stop once the view is destroyed or moved
 * to another book.
 */
public final class SheetView2 extends RichText implements BookListener {

	/**
	 * True only for a clone made while an undo state is saved; such a copy skips the work of
	 * updateGUI and invalidateAll.
	 */
	private final boolean undoSaveCopy;
	/**
	 * Slots follow the constructor: 0 vertical leading, 1 vertical trailing, 2 horizontal leading,
	 * 3 horizontal trailing; modified and refreshScrollbars call changed on all four.
	 */
	private ScrollbarModel[] scrollbarModels = new ScrollbarModel[4];

	/**
	 * One painter per pane index 0..3, built with its own index; the array is never replaced, so
	 * the painters are re-attached in place when the sheet changes.
	 */
	private GridPainter[] panePainters = new GridPainter[] { new GridPainter(0), new GridPainter(1),
			new GridPainter(2), new GridPainter(3) };

	/**
	 * Set by the outermost beginPaint and cleared by the matching endPaint; setColWidthAuto and
	 * setRowHeightAuto test it for null to decide whether they have to open their own paint
	 * bracket.
	 */
	private DeviceContext deviceContext;
	/**
	 * True when deviceContext came from getDC, so it has to be released once the outermost paint
	 * ends; an offscreen fallback context is not released.
	 */
	private boolean dcAcquired;

	/**
	 * True if the painters need to be rebuilt from the current book and sheet.
	 */
	boolean needsRebuild = true;

	/**
	 * Keeps track of nested paint calls.
	 */
	private int paintDepth;

	/**
	 * All pending changes and their union.
	 */
	private int pendingChanges;
	/**
	 * Union of every paneDelta since the last flush; the bounds below hold the smallest first and
	 * largest last sheet, row and column reported in that time.
	 */
	private int pendingPaneFlags;
	private int pendingFirstSheet;
	private int pendingFirstRow;
	private int pendingFirstCol;
	private int pendingLastSheet;
	private int pendingLastRow;
	private int pendingLastCol;

	/**
	 * Client view handed to the drawing layer.
	 */
	private final ClientViewImpl clientView = new ClientViewImpl(this);

	/**
	 * Makes the next updateCheckScroll recompute checkScrollX and checkScrollY from the split
	 * state.
	 */
	private boolean splitDirty = true;

	/**
	 * Guards the body of modified against re-entry; scrollbarChanged also ignores scrollbar events
	 * while it is set, so updates made inside modified are not echoed back as scrolls.
	 */
	public boolean m_bInModified;
	/**
	 * Prevents the selection sync in modified from running again while it is already syncing.
	 */
	public boolean m_bInEatSelectionChanged;

	/**
	 * While set, scrollbarChanged ignores scrollbar events.
	 */
	LockFlag scrollLock = new LockFlag();

	/**
	 * Filled by isHyperlink for the cell under the pointer and read by the no-argument
	 * followHyperlink; a type of -1 means no link was found.
	 */
	private String hyperlinkLink = null;
	private String hyperlinkToolTip = null;
	private int hyperlinkType = -1;
	private int hyperlinkRow;
	private int hyperlinkCol;

	transient int[] scratchPos = new int[2];

	private int scrollStep = 0;

	protected Workbook book;

	/**
	 * When set and showing the same sheet, modified copies this view's sheet or book view info
	 * into it and notifies it as well.
	 */
	public SheetView2 m_parentInfoView;

	private BookViewInfo bookViewInfo;

	/**
	 * A null book makes the view use the new Workbook handed to the superclass; that book stays
	 * locked until listener registration and the view info are set up.
	 */
	public SheetView2(Workbook book, DeviceAdapter adapter) {
		super(book != null ? book : new Workbook(), adapter);
		// The models are created and stored in scrollbarModels as they are bound; bindScrollbar
		// skips any scrollbar that does not exist.
		bindScrollbar(vScrollbars[0], scrollbarModels[0] = new ScrollbarModel(true, false));
		bindScrollbar(vScrollbars[1], scrollbarModels[1] = new ScrollbarModel(true, true));
		bindScrollbar(hScrollbars[0], scrollbarModels[2] = new ScrollbarModel(false, false));
		bindScrollbar(hScrollbars[1], scrollbarModels[3] = new ScrollbarModel(false, true));
		setTabModel(tabModel);
		undoSaveCopy = false;
		boolean ensureBook = false;
		if (book == null) {
			// getModel returns the Workbook created in the super call, so both refer to the same
			// book.
			book = (Workbook) getModel();

			// Hold the lock until the book is completely set up.
			book.getLock();
			ensureBook = true;
		}
		this.book = book;

		initScratchObjects();
		requestFullRepaint();

		// Book view info is created only when the book has sheets; otherwise getBookViewInfo
		// builds it on first use.
		if (book.getSheetCount() > 0)
			getBookViewInfo();

		book.addBookListener(this);
		// Starting from the book's current count makes flushModifiedEvents notify only about
		// changes made after the view was built.
		lastModifiedCount = book.getModifiedCount();

		if (ensureBook)
			releaseLock();
	}

	/**
	 * Clone constructor: the remaining state is filled in by copyFrom; undoSaveCopy records
	 * whether the clone serves an undo save.
	 */
	protected SheetView2(SheetView2 oldv, CloneContext ctx) {
		super(oldv, ctx);
		setTabModel(tabModel);
		undoSaveCopy = ctx != null && ctx.isUndoSave();
	}

	private void bindScrollbar(Scrollbar sb, ScrollbarModel m) {
		if (sb != null)
			sb.setScrollbarModel(m);
	}

	@Override
	protected CellCopyable copy(CloneContext ctx) {
		return new SheetView2(this, ctx);
	}

	/**
	 * Clones the book, bounds, drawing view and view info through the same context, takes over the
	 * pivot view and flags as they are, maps m_parentInfoView through the context's copy table,
	 * and ends with invalidateAll so the copy lays itself out again.
	 */
	@Override
	protected void copyFrom(CellState src, CloneContext ctx) {
		SheetView2 oldv = (SheetView2) src;
		book = (Workbook) CopyUtil.clone(oldv.book, ctx);
		clientBounds = (Bounds) CopyUtil.clone(oldv.clientBounds, ctx);
		paneBounds = (Bounds[]) CopyUtil.clone(oldv.paneBounds, ctx);
		lastActive = oldv.lastActive;
		checkScrollY = oldv.checkScrollY;
		checkScrollX = oldv.checkScrollX;
		drawingView = (DrawingView) CopyUtil.clone(oldv.drawingView, ctx);
		pivotRangeView = oldv.pivotRangeView;
		wasActive = oldv.wasActive;
		super.copyFrom(src, ctx);
		m_parentInfoView = (SheetView2) CopyUtil.getDstCopy(oldv.m_parentInfoView, ctx);
		bookViewInfo = (BookViewInfo) CopyUtil.clone(oldv.bookViewInfo, ctx);
		invalidateAll();
	}

	public ClientView getClientView() {
		return clientView;
	}

	/**
	 * Only works for handles made by getClientView, since it casts to ClientViewImpl.
	 */
	public static SheetView2 fromClientView(ClientViewHandle dv) {
		return ((ClientViewImpl) dv).getView();
	}

	@Override
	public void createOverlaysForPrinter() {
		initDrawingView();
	}

	/**
	 * Builds the drawing view only when the book has a drawing group and none exists yet.
	 */
	private void initDrawingView() {
		if (!hasDrawingView() && book.hasDrawingGroup())
			getDrawingView();
	}

	private boolean hasDrawingView() {
		return drawingView != null;
	}

	/**
	 * Creates the drawing view lazily; with no active sheet the painters and view info are
	 * refreshed first. It is registered as overlay 1, the slot that bookInited removes again.
	 */
	public DrawingView getDrawingView() {
		if (drawingView == null) {
			if (getSheet() == null) {
				refreshAll();
				getBookViewInfo();
			}
			drawingView = new DrawingView(book.getDrawingGroupImpl(), getClientView());
			if (controller != null && (controller instanceof CellEditController))
				drawingView.setController(((CellEditController) controller).createDrawingController());
			addOverlay(1, drawingView);
		}
		return drawingView;
	}

	/**
	 * Does nothing until the book is initialised; otherwise asks for a pivot view when the active
	 * sheet has pivot ranges and none exists yet.
	 */
	private void refreshPivotView() {
		if (!book.isInited())
			return;

		Worksheet sheet = getSheet();
		if (pivotRangeView == null && sheet != null && sheet.getPivotRangeCount() > 0)
			getPivotRangeView();
	}

	public boolean hasPivotRangeView() {
		refreshPivotView();
		return pivotRangeView != null;
	}

	public PivotRangeView getPivotRangeView() {
		if (pivotRangeView == null) {
		}
		return pivotRangeView;
	}

	/**
	 * Locking goes through the group, so every view of the same group shares one lock;
	 * ClientViewImpl forwards here as well.
	 */
	@Override
	public void getLock() {
		getGroup().getLock();
	}

	@Override
	public void releaseLock() {
		getGroup().releaseLock();
	}

	public Palette createPalette() {
		return new Palette();
	}

	public TextLayout createTextLayout() {
		return environment.createTextLayout();
	}

	/**
	 * Repaints the formula rows of each visible pane without the background flag; endRecalc does
	 * the same with it set.
	 */
	public void startRecalc() {
		invalidatePainters(false);
	}

	public boolean richStartModified(CellModifyEvent.ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1, int sourceRow2,
			int sourceCol2, int targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2) {

		return false;
	}

	public void richEndModified(CellModifyEvent.ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1, int sourceRow2,
			int sourceCol2, int targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2) {

	}

	public void endClipboard() {
		ClipboardAdapter cp = getAdapter().getClipboardAdapter();
		if (cp != null)
			cp.clearContents();
	}

	public void endRecalc(boolean done) {
		invalidatePainters(true);
	}

	public short validationFailed(Worksheet sheet, int row, int col, short style, TextRun title, TextRun message) {
		return style;
	}

	/**
	 * Detaches from the book first so no change notices arrive during teardown, then stops any
	 * edit and format painting, destroys the edit bar and releases the view info; book is null
	 * afterwards, so later calls that read it get null.
	 */
	@Override
	public void destroy() {
		book.removeBookListener(this);
		CellEditController ctrl = (CellEditController) getController();
		if (ctrl != null) {
			ctrl.endEdit(false, false);
			ctrl.cancelFormatPaint();
			if (editBar != null)
				editBar.destroy();
		}
		if (bookViewInfo != null)
			bookViewInfo.release();
		book = null; // For GC
		super.destroy();
	}

	/**
	 * Drops the drawing selection and overlay so the next getDrawingView builds one for the book's
	 * new drawing group.
	 */
	public void bookInited() {
		getSelection().destroyDrawingSelection();
		removeOverlay(1);
		drawingView = null;
	}

	public void bookUpdate(boolean success) throws InterruptedException {
	}

	/**
	 * Applies the changes gathered by modified in one pass, then resets the union and bounds; it
	 * does nothing when no book bits are pending, even if pane bits are.
	 */
	void flushChanges() {
		CellEditController cc = (CellEditController) getController();

		if (pendingChanges != 0) {
			// Bit 0x800: shapes came or went, so the drawing layer is made if the book had none and is painted again.
			if ((pendingChanges & 0x800) != 0) {
				initDrawingView();
				invalidateOverlays();
				invalidateSelection();
			}

			// Any pending bit other than bit 3 and the shapes' bit 0x800 cancels format painting.
			if (cc != null && (pendingChanges & ~0x808) != 0)
				cc.cancelFormatPaint();

			// Bit 0x40000 repaints the sheet tab view.
			if ((pendingChanges & 0x40000) != 0)
				invalidateTabView();

			// The branches exclude each other: any of the four low bits asks for a full rebuild,
			// which covers the narrower pane and row cases below.
			if ((pendingChanges & 0xf) != 0) {
				requestRebuild();
			} else if ((pendingPaneFlags & 0xc) != 0) {
				for (int pane = 0; pane < 4; pane++) {
					if ((pendingPaneFlags & 8) != 0)
						panePainters[pane].m_colList.invalidate();
					if ((pendingPaneFlags & 4) != 0)
						panePainters[pane].m_rowList.invalidate();
				}
				invalidate();
			} else if ((pendingChanges & 0xe0) != 0 && getSheet() != null) {
				int sheetNo = getSheet().getSheetNumber();
				if (sheetNo >= pendingFirstSheet && sheetNo <= pendingLastSheet) {
					invalidateRange(pendingFirstRow, pendingLastRow, (pendingPaneFlags & 0x10) != 0);
				}
			}

			// Firsts are set above and lasts below any value modified records, so the next call's
			// bounds replace them through the min and max tests.
			pendingChanges = 0;
			pendingPaneFlags = 0;
			pendingFirstSheet = 32768;
			pendingLastSheet = -2;
			pendingFirstRow = 1048576;
			pendingLastRow = -2;
			pendingFirstCol = 16384;
			pendingLastCol = -2;
		}
	}

	/**
	 * True while updateGUI runs its main pass; nested updateGUI calls only run the superclass
	 * part, and scrollbarChanged ignores events meanwhile.
	 */
	boolean inUpdateGUI;

	/**
	 * Runs the superclass update, flushes changes, hands edit state across on activation changes,
	 * notifies listeners, begins and ends a paint on each visible pane, refreshes panes, flushes
	 * again and finally runs the superclass update once more.
	 */
	@Override
	public void updateGUI() {
		if (undoSaveCopy || inUpdateGUI) {
			super.updateGUI();
			return;
		}

		inUpdateGUI = true; // Guards against re-entrant updates.

		super.updateGUI();
		CellEditController cc = (CellEditController) getController();
		flushChanges();

		// When the view becomes active and another view holds an edit in progress, that edit
		// holder is shared; otherwise an existing active edit is re-pointed at the bar editor or
		// the cell editor. Losing activity clears an active edit that belongs to another view.
		boolean active = isActive();
		if (lastActive != active) {
			lastActive = active;
			EditState ec;
			if (active) {
				if (cc != null && (ec = cc.editHolder) != null) {
					SheetView2 curv;
					if ((curv = ec.getTarget()) != null && curv != this && curv.getController() != null
							&& ((CellEditController) curv.getController()).getEditState().isEditing()) {
						cc.activeEdit = ((CellEditController) curv.getController()).editHolder;
					} else if (cc.activeEdit != null) {
						cc.setCurCellEdit(ec.isBarEditing() && cc.editHolder.barEditor != null ? ec.barEditor
								: ec.getEditor());
					}
				}
			} else if (cc != null && cc.activeEdit != cc.editHolder)
				cc.activeEdit = null;
			if (cc != null)
				cc.focusEditor();
		}

		// selectionPending is set by sheetViewInfoChanged and by a failed finishEdit in modified,
		// so listeners hear of the selection change once here.
		if (selectionPending) {
			notifySelectionChanged();
			selectionPending = false;
		}
		updateActiveState();
		if (editBar != null)
			editBar.update();

		if (cc != null)
			cc.refreshEditState();

		// Flags 127 include layout checking and the refit of dirty rows; the first pane that
		// begins painting sends notifyViewChanged once per needsAttach and lays out the editor if
		// it is the active pane.
		int activePane = getSheetViewInfo().getActivePane();
		for (int i = 0; i < 4; i++) {
			if (isVisiblePane(i) && beginPaint(i, null, 127)) {
				if (needsAttach) {
					notifyViewChanged();
					if (cc != null) {
						if (i == activePane)
							cc.layoutEditor();
					}
					needsAttach = false;
				}
				endPaint(i);
			}
		}

		updateChartPainter();

		// refreshPane only acts while paneLayoutDirty is set, and the flag is cleared once every
		// visible pane is done.
		for (int i = 0; i < 4; i++) {
			if (isVisiblePane(i))
				refreshPane(i);
		}
		clearPaneDirty();
		// Second flush: changes recorded while panes were painted or refreshed are applied in this
		// same update.
		flushChanges();
		flushModifiedEvents();
		fireViewUpdate();

		// The guard is dropped before the calculation engine check and the last superclass update,
		// so updates they start run in full.
		inUpdateGUI = false;
		Workbook book = getBook();
		book.getCalcEngine().checkInvokeLater(book);
		super.updateGUI(); // Flush any modifications caused by fireViewUpdate.
	}

	private boolean hasBookViewInfo() {
		return bookViewInfo != null;
	}

	/**
	 * Short form with no cell bounds: its last sheet, row and column of -2 never raise the pending
	 * maxima, so on its own it marks no row range for repaint.
	 */
	public void modified(int bookDelta, int sheetDelta) {
		modified(bookDelta, sheetDelta, 16384, 100000, 16384, -2, -2, -2);
	}

	/**
	 * Reacts at once to some bits when view info exists, then always ORs both deltas into the
	 * pending fields and widens the pending bounds for flushChanges.
	 */
	public void modified(int bookDelta, int paneDelta, int firstSheet, int firstRow, int firstCol, int lastSheet,
			int lastRow, int lastCol) {
		if (hasBookViewInfo()) {
			// Keeps a parent view on the same sheet in step when no pane bits are given: a
			// bookDelta of exactly 8 copies the sheet view info, bits 0x40002 copy the book view
			// info when both views share a book.
			if (m_parentInfoView != null && getSheet() == m_parentInfoView.getSheet() && paneDelta == 0) {
				if (bookDelta == 8 && getSheet() == m_parentInfoView.getSheet()) {
					m_parentInfoView.getSheetViewInfo().copy(getSheetViewInfo());
					m_parentInfoView.modified(bookDelta, 0);
				} else if ((bookDelta & 0x40002) != 0) {
					if (getBook() == m_parentInfoView.getBook()) {
						m_parentInfoView.getBookViewInfo().copy(getBookViewInfo());
						m_parentInfoView.modified(bookDelta, 0);
					}
				}
			}

			// Bits 0x20000, 0x4000 and 0x1000 invalidate the tabs, the layout and the drawing
			// scale respectively.
			if ((bookDelta & 0x20000) != 0)
				invalidateTabs();

			if ((bookDelta & 0x4000) != 0)
				invalidateLayout();

			if ((bookDelta & 0x1000) != 0)
				notifyScaleChanged();

			// Bit 0x100 syncs the selection of every pane and repaints it; if the controller
			// cannot finish its edit, the selection notice waits for updateGUI. The bit is cleared
			// here so it never reaches pendingChanges.
			if ((bookDelta & 0x100) != 0) {
				if (!m_bInEatSelectionChanged) {
					m_bInEatSelectionChanged = true;
					for (int i = 0; i < 4; i++) {
						if (getSheetViewInfo() != null)
							getSheetViewInfo().getSelection(i).sync();
					}
					invalidateSelection();
					CellEditController cc = (CellEditController) getController();
					if ((cc != null && !cc.finishEdit()))
						selectionPending = true;
					m_bInEatSelectionChanged = false;
				}
				bookDelta &= ~0x100;
			}

			// The rest runs only on the outermost call; calls made from inside it just merge their
			// flags below.
			if (!m_bInModified) {
				m_bInModified = true;

				if ((bookDelta & 0x40000) != 0)
					invalidateTabView();

				if ((bookDelta & 0x1000f) != 0) {
					if ((paneDelta & 0x80) != 0)
						sheetViewInfoChanged();

					if (book != null && book.getSheetCount() > 0) {
						// Bit 1 reloads the book with its headless active sheet; bits 1 and 4 are
						// consumed here and do not reach pendingChanges when the book has sheets.
						if ((bookDelta & 1) != 0) {
							setBook(book, true, book.getHeadlessBookViewInfo().getActiveSheet(), true);
						}

						// Bit 4 with pane bits 0x300 scrolls the tab strip so the active sheet's
						// tab is shown.
						if ((bookDelta & 4) != 0 && (paneDelta & 0x300) != 0)
							ensureVisibleTab(getBookViewInfo().getActiveSheetIndex());

						bookDelta &= ~5;
					}

					if ((paneDelta & 0x40) != 0)
						refreshAll();

					if ((bookDelta & 2) != 0)
						updateEditBar();

					// Bits 2 or 8 refresh all four scrollbar models; bit 0x10000 resets the
					// selection areas of every pane.
					if ((bookDelta & 0xa) != 0) {
						for (int pane = 0; pane < 4; pane++)
							scrollbarModels[pane].changed();
					}

					if ((bookDelta & 0x10000) != 0) {
						for (int pane = 0; pane < 4; pane++)
							getSelection(pane).resetAreas();
					}
					requestRebuild();
				}
				updateGUILater();
				m_bInModified = false;
			}
		}

		// Merging widens the range: a call for rows 5..9 followed by one for rows 2..4 leaves 2..9
		// pending until the next flush.
		pendingChanges |= bookDelta;
		pendingPaneFlags |= paneDelta;
		if (firstSheet < pendingFirstSheet)
			pendingFirstSheet = firstSheet;
		if (firstRow < pendingFirstRow)
			pendingFirstRow = firstRow;
		if (firstCol < pendingFirstCol)
			pendingFirstCol = firstCol;
		if (lastSheet > pendingLastSheet)
			pendingLastSheet = lastSheet;
		if (lastRow > pendingLastRow)
			pendingLastRow = lastRow;
		if (lastCol > pendingLastCol)
			pendingLastCol = lastCol;
	}

	/**
	 * Listener storage with viewListenerCount slots in use; the array doubles when full, starting
	 * from two.
	 */
	private SheetListener[] viewListeners = new SheetListener[2];
	private int viewListenerCount;

	/**
	 * Adding the same listener twice stores it twice, and it is then notified twice.
	 */
	public void addViewListener(SheetListener viewListener) {
		if (viewListenerCount == viewListeners.length) {
			SheetListener[] la = new SheetListener[viewListeners.length * 2];
			System.arraycopy(viewListeners, 0, la, 0, viewListenerCount);
			viewListeners = la;
		}
		viewListeners[viewListenerCount++] = viewListener;
	}

	/**
	 * Removes every occurrence by compacting the survivors in order, then nulls the freed tail
	 * slots.
	 */
	public void removeViewListener(SheetListener viewListener) {
		int index = 0;
		for (int i = 0; i < viewListenerCount; i++) {
			if (viewListeners[i] != viewListener)
				viewListeners[index++] = viewListeners[i];
		}
		for (int i = index; i < viewListenerCount; i++)
			viewListeners[i] = null;
		viewListenerCount = index;
	}

	void fireViewUpdate() {
		for (int i = 0; i < viewListenerCount; i++)
			viewListeners[i].viewUpdate();
	}

	public void objectValueChanged(GRObject object) {
		for (int i = 0; i < viewListenerCount; i++)
			viewListeners[i].objectValueChanged(object);
	}

	/**
	 * Selects shape, with the shapes selected before when add is set; the shapes that leave the
	 * selection lose the focus, and shape gets it unless it had it.
	 */
	public void selectObject(ShapeImpl shape, boolean add) {
		DrawingSelection selection = getSelection().getDrawingSelection();
		boolean selected = false;
		// objectLostFocus is sent for the other shapes before the selection is cleared, while
		// getShape still returns them.
		for (int i = 0; i < selection.getCount(); i++)
			if (selection.getShape(i) == shape)
				selected = true;
			else if (!add)
				for (int j = 0; j < viewListenerCount; j++)
					viewListeners[j].objectLostFocus(GRObject.of(selection.getShape(i)));
		if (!add)
			selection.clear();
		selection.add(shape);
		for (int j = 0; j < viewListenerCount && !selected; j++)
			viewListeners[j].objectGotFocus(GRObject.of(shape));
	}

	/** Ends the selection of shapes, as a click on a cell does: each shape that was selected loses the focus. */
	public void deselectObjects() {
		DrawingSelection selection = getSelection().getDrawingSelection();
		// An absent or empty drawing selection sends no notices and causes no repaint.
		if (selection == null || selection.getCount() == 0)
			return;
		for (int i = 0; i < selection.getCount(); i++)
			for (int j = 0; j < viewListenerCount; j++)
				viewListeners[j].objectLostFocus(GRObject.of(selection.getShape(i)));
		selection.clear();
		invalidateOverlays();
	}

	void notifySelectionChanged() {
		for (int i = 0; i < viewListenerCount; i++)
			viewListeners[i].selectionChanged();
	}

	void notifyViewChanged() {
		for (int i = 0; i < viewListenerCount; i++)
			viewListeners[i].viewChanged();
	}

	void notifyModified() {
		for (int i = 0; i < viewListenerCount; i++)
			viewListeners[i].modified();
	}

	/**
	 * Reads the active pane of the current sheet's view info.
	 */
	public int getLeftCol() {
		return getLeftCol(getSheetViewInfo().getActivePane());
	}

	/**
	 * While needsRebuild is set the painters are not attached, so the stored view info is read;
	 * afterwards the pane painter's column list is read.
	 */
	public int getLeftCol(int pane) {
		return needsRebuild ? getSheetViewInfo().getLeftColInPane(pane) : panePainters[pane].m_colList.getFirst();
	}

	public void setLeftCol(int leftCol) {
		setLeftCol(getSheetViewInfo().getActivePane(), leftCol);
	}

	/**
	 * The stored value is re-read after a change, so the painters get whatever the view info kept.
	 * Every painter whose bit 2 matches the pane's shares its columns and is moved too, also when
	 * any column scroll is pending; commitScroll runs in every case.
	 */
	public void setLeftCol(int pane, int leftCol) {
		boolean sheetChanged = getSheetViewInfo().setLeftColInPane(pane, leftCol);
		if (sheetChanged)
			leftCol = getSheetViewInfo().getLeftColInPane(pane);

		if (!needsRebuild) {
			for (int i = 0; i < 4; i++) {
				if ((i & 2) == (pane & 2)
						&& (panePainters[i].m_colList.getFirst() != leftCol || colScrollPending())) {

					panePainters[i].m_colList.scrollToEnd = false;
					panePainters[i].m_colList.setFirst(leftCol);
					sheetChanged = true;
				}
			}
		}
		if (sheetChanged)
			invalidateAll();
		getSheetViewInfo().commitScroll();
	}

	public int getTopRow() {
		return getTopRow(getSheetViewInfo().getActivePane());
	}

	public int getTopRow(int pane) {
		return needsRebuild ? getSheetViewInfo().getTopRowInPane(pane) : panePainters[pane].m_rowList.getFirst();
	}

	public void setTopRow(int topRow) {
		setTopRow(getSheetViewInfo().getActivePane(), topRow);
	}

	/**
	 * Mirrors setLeftCol for rows: painters whose bit 1 matches the pane's share the top row and
	 * are moved together.
	 */
	public void setTopRow(int pane, int topRow) {
		boolean sheetChanged = getSheetViewInfo().setTopRowInPane(pane, topRow);
		if (sheetChanged)
			topRow = getSheetViewInfo().getTopRowInPane(pane);
		if (!needsRebuild) {
			for (int i = 0; i < 4; i++) {
				if ((i & 1) == (pane & 1)
						&& (panePainters[i].m_rowList.getFirst() != topRow || rowScrollPending())) {

					panePainters[i].m_rowList.scrollToEnd = false;
					panePainters[i].m_rowList.setFirst(topRow);
					sheetChanged = true;
				}
			}
		}
		if (sheetChanged)
			invalidateAll();
		getSheetViewInfo().commitScroll();
	}

	/**
	 * Opens a paint bracket; every true result must be matched by endPaint for the same pane so
	 * paintDepth returns to zero and the context is released. A false result has already undone
	 * the depth.
	 */
	boolean beginPaint(int pane, DeviceContext dc, int flags) {
		++paintDepth;

		GridPainter painter;

		// Reason 0 lets getPainter rebuild painters but starts no measuring; it returns null when
		// there is no active sheet.
		if ((painter = getPainter(pane, 0)) != null) {
			// Only the outermost call sets up a device context; nested calls reuse deviceContext.
			if (paintDepth == 1) {
				if (dc == null) {
					dc = getDC();
					if (dc != null)
						dcAcquired = true;
					else {
						// Without a window context a 1-by-1 image context stands in, so text can
						// still be measured offscreen.
						dc = new ImageDeviceContext();
						dc.init(null, new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(),
								environment, false, getGroup());
					}
				}

				try {
					if (dc == null)
						dc = getDC();
					painter.beginPaint(dc);
				} catch (Throwable e) {
					if (dcAcquired) {
						release(dc);
						dcAcquired = false;
					}
					--paintDepth;
					return false;
				}
				deviceContext = dc;

				try {
					if ((flags & 0x10) != 0)
						checkLayout();

					// Flag 8 refits the height of the sheet's dirty rows across columns 0..16383
					// and clears them; an error from the refit is not passed on.
					if ((flags & 8) != 0) {
						Worksheet sheet = getSheet();
						if (sheet.dirtyRowFirst <= sheet.dirtyRowLast) {
							try {
								setRowHeightAuto(sheet.dirtyRowFirst, 0, sheet.dirtyRowLast, 16383, true, true);
								sheet.clearDirtyRows();
							} catch (Throwable e) {
							}
						}
					}

					// The same pane's painter begun again before its rows or columns are refreshed
					// with the given flags; a failure here closes the bracket and reports false.
					GridPainter current = getPainter(pane, 0);
					current.beginPaint(dc);
					current.refreshRowsOrCols(flags);
				} catch (Throwable e) {
					endPaint(pane);
					return false;
				}
			}

			// A nested call for another pane begins that pane's painter on the shared context when
			// it has no graphics yet.
			if (painter.graphics == null) {
				painter.beginPaint(deviceContext);
			}
			return true;
		}
		--paintDepth;
		return false;
	}

	/**
	 * Only the call that brings paintDepth back to zero ends the painter and releases an acquired
	 * context.
	 */
	void endPaint(int pane) {
		if (--paintDepth == 0) {
			getPainter(pane, 0).endPaint();
			if (dcAcquired) {
				release(deviceContext);
				dcAcquired = false;
			}
			deviceContext = null;
		}
	}

	/**
	 * Fits column widths on the given sheet and returns true whenever no exception is thrown.
	 */
	public boolean setColumnWidthAuto(Worksheet sheet, int firstRow, int firstCol, int lastRow, int lastCol,
			boolean all) throws CellException {
		setColWidthAuto(sheet, firstRow, firstCol, lastRow, lastCol, all, false);
		return true;
	}

	public void setColWidthAuto(int firstRow, int firstCol, int lastRow, int lastCol, boolean all)
			throws CellException {
		setColWidthAuto(getSheet(), firstRow, firstCol, lastRow, lastCol, all, false);
	}

	/**
	 * Fits only cells flagged for attention: the range is flagged, clipped to the sheet's last row
	 * and column, fitted and unflagged; a range over rows 0..1048575 counts as whole columns.
	 */
	public void setColumnWidthAuto(Worksheet sheet, ColumnSpec ciRange) throws CellException {
		sheet.setAttentionFlag(ciRange, true);
		int row2 = MathUtil.min(sheet.getLastRow(), ciRange.getRow2());
		int col2 = MathUtil.min(sheet.getLastCol(), ciRange.getCol2());
		setColWidthAuto(sheet, ciRange.getRow1(), ciRange.getCol1(), row2, col2,
				ciRange.getRow1() == 0 && ciRange.getRow2() == 1048575, true);
		sheet.setAttentionFlag(ciRange, false);
	}

	/**
	 * Sets each column in firstCol..lastCol to the widest text found in firstRow..lastRow plus a
	 * fixed margin, inside a format-change bracket, and notifies the sheet when any width changed.
	 */
	public void setColWidthAuto(Worksheet sheet, int firstRow, int firstCol, int lastRow, int lastCol, boolean 
			all, boolean attention) throws CellException {
		getBookViewInfo();
		SheetViewInfo svi = getSheetViewInfo(sheet);

		boolean beginPaint = false;
		// Reuses an open paint bracket; otherwise opens one with flag 8 and returns without change
		// if that fails.
		if (deviceContext == null) {
			if (beginPaint(svi.getActivePane(), null, 8))
				beginPaint = true;
			else
				return;
		}

		try {
			Workbook book = sheet.m_book;
			LocaleSettings st = book.getGroup();
			book.checkRecalc(true);

			// With all set, the widths are reset below, so the column list is refreshed even if no
			// text is found.
			boolean updateColList = all;
			LayoutInfo colLayout = panePainters[svi.getActivePane()].colsLayout;
			LayoutInfo rowLayout = panePainters[svi.getActivePane()].rowsLayout;
			int zoomScale = svi.getScale();
			int logPixelsY = deviceContext.getLogPixelsY();

			int saveBeginCI = firstCol;

			sheet.beginFormatChange(false, true, 0, saveBeginCI);
			try {
				final int beginCI = firstCol;
				// Current widths are captured before the reset, so text is measured against the
				// widths the columns had.
				int sizes[] = new int[lastCol - firstCol + 1];
				for (int i = 0; i < sizes.length; i++)
					sizes[i] = colLayout.getSize(firstCol + i);

				if (all)
					sheet.m_colInfo.setSize(firstCol, lastCol, sheet.m_colInfo.getDefaultSize(), true, false);

				int screenRes = colLayout.unitWidth;
				final double ROWEXTRA = 182; // Spacing
				Rect paintRect = null;
				CellFormat format = null;
				Object measured = null;
				ValueFormat fmtdesc = null;
				Justification runs = null;
				JustifiedRun justif = new JustifiedRun();

				// The margin is 182 width units, or its twips value when the book keeps widths in
				// twips.
				double extra = ROWEXTRA;

				// Make room for a standard column extra in twips.
				if (book.twipsWidths) {
					extra = deviceContext.device2TwipsY((ROWEXTRA * screenRes * 100) / (256 * (double) zoomScale));
				}

				// firstCol itself advances as the current column; beginCI keeps the start for
				// indexing sizes.
				for (; firstCol <= lastCol; firstCol++) {
					FlagBuffer bi = new FlagBuffer(sheet, firstRow, firstCol, lastRow, firstCol);

					// A full column pass measures the column header text first.
					boolean fullCols = firstRow == 0 && lastRow == 1048575;
					// Whole columns first measure the column header text with the book's default
					// format, then restart at the first cell with fullCols cleared.
					boolean haveNext = bi.getFirst();
					if (fullCols || haveNext) {
						int maxPix = -1;
						while (true) {
							// In attention mode, unflagged cells are stepped over; when none
							// remain, the loop ends with the width found so far.
							if (attention && !bi.m_cell.needsAttention()) {
								if (bi.getNext())
									continue;
							} else {
								CellFormat tmpFormat = fullCols ? sheet.m_book.getDefaultFormat() : bi.m_cell.getFormat();
								int heightTwips = rowLayout.getSize(bi.m_nRow);
								int widthTwips = sizes[firstCol - beginCI];
								boolean merged = tmpFormat.m_bMergeCells
										&& sheet.getMergedCell(bi.m_nRow, firstCol).getNrCols() > 1;

								// Hidden rows of height zero and cells merged across several
								// columns add no width.
								if (heightTwips > 0 && !merged) {

									// Only set new font if format is new
									if (tmpFormat != format) {
										format = tmpFormat;
										fmtdesc = tmpFormat.m_valueFormat;
										runs = fullCols ? null : bi.m_cell.getTextRuns();
										Font font = tmpFormat.m_font;
										deviceContext.setFont(font, zoomScale, logPixelsY);
									}
									boolean hasText = false;
									short textOritent = format.m_eOrientation;
									// Header text is measured unrotated with a reset format; cell
									// values go through their value format, which reports whether
									// any text results.
									if (fullCols) {
										textOritent = 0;
										justif.resetFormat();
										String s = sheet.getColText(firstCol);
										if (hasText = s != null)
											justif.init(s);
									} else if (!bi.m_cell.isEmpty()) {
										hasText = fmtdesc.format(st, bi.m_cell, justif);
									}

									if (hasText) {
										int strWidth = 0;
										if (!fullCols) {
											// A zero number is reset when the sheet hides zero
											// values.
											if (bi.m_cell.isNumber() && !svi.isShowZeroValues() && bi.m_cell.isZero())
												justif.resetFormat();

											// Widths of the formatted value's space characters are
											// added for unrotated text without rich runs.
											if (textOritent == 0 && runs == null) {
												for (int i = 0; i < justif.m_nSpaceChars; i++)
													strWidth += deviceContext.getTextWidth(justif.m_spaceChars[i].m_cChar);
											}
										}

										if (paintRect == null)
											paintRect = new Rect();

										// The measuring box is the column width less three points'
										// worth of pixels, one less than the row height high.
										paintRect.set(0, 0, widthTwips - 3 * deviceContext.getPixelsPerPointX(),
												heightTwips - 1);

										// Rotated text gets 0x1000 plus the rotation value, other
										// text 32768; wrapping, line breaks or alignment 5 add
										// 0x100.
										long options = textOritent != 0
												? (0x1000L | DeviceContext.getRotationValue(textOritent))
												: 32768L;
										if ((fullCols || bi.m_cell.isText()) && (format.m_bWrap
												|| justif.findCRLF(0) >= 0 || format.getHorizontalAlignment() == 5))
											options |= 0x100L;
										// paintRect.right is read afterwards as the text extent.
										deviceContext.drawText(justif, paintRect, options, runs);

										int finalWidth = strWidth + (paintRect.right + deviceContext.getTextDescent());
										CellDecoration fd = sheet.getCellDecoration(bi.m_nRow, bi.m_nCol);
										if (fd != null) {
											// The decoration width is converted from twips to
											// pixels and rounded: 144 twips at 96 pixels per inch
											// give 9.6 + 0.5, so 10.
											finalWidth += (int) (((double) fd.getWidth() * deviceContext.getLogPixelsY()) / 1440.0 + 0.5);
										}
										int pix;
										// Pixels become stored width units: twips at 1440 per inch
										// corrected for zoom, or 256 units per unitWidth pixels;
										// 70 px with unitWidth 7 give 2560.
										if (book.twipsWidths) {
											pix = ((finalWidth * 1440) / (deviceContext.getLogPixelsX()));
											if (zoomScale != 100) {
												pix = (int) (pix * 100.0 / zoomScale + 0.5);
											}
										} else {
											pix = (int) (finalWidth * 256.0 / screenRes + 0.5);
										}
										if (pix > 65280) // limit very wide columns
											pix = 65280;
										if (maxPix == -1 || pix > maxPix)
											maxPix = pix;
									}
								}
								// After the header pass the cell walk restarts from the first
								// cell; other passes simply advance.
								if (!fullCols) {
									if (bi.getNext())
										continue;
								} else {
									fullCols = false;
									if (bi.getFirst())
										continue;
								}
							}
							// The widest value plus the margin is stored; 2560 plus 182 gives
							// 2742.
							if (maxPix != -1) {
								updateColList = true;
								sheet.m_colInfo.setSize(firstCol, firstCol, (int) (maxPix + extra + 0.5), false, false);
							}
							break;
						}
					}
				}
			} finally {
				// Always closes the format-change bracket. When a width was set or "all" was
				// true, the whole sheet is re-notified and every row is marked for height
				// re-fit.
				sheet.endFormatChange(false, true, 0, saveBeginCI);
				if (updateColList) {
					book.beginNotify();
					try {
						book.notifyModified(64, 8, sheet.getSheetNumber(), 0, 0, sheet.getSheetNumber(), 1048575,
								16383);
						sheet.markDirtyRows(0, 1048575);
					} finally {
						book.endNotify();
					}
				}
			}
		} catch (Exception e) {
			throw new CellException(e);
		} finally {
			if (beginPaint)
				endPaint(svi.getActivePane());
		}
	}

	/**
	 * Resolution comes from the group's display preferences, not from the current device context.
	 */
	int screenResolutionX() {
		DisplayPreferences sp = DisplayPreferences.getPreferences(getGroup());
		return sp.getScreenResolutionX();
	}

	int screenResolutionY() {
		DisplayPreferences sp = DisplayPreferences.getPreferences(getGroup());
		return sp.getScreenResolutionY();
	}

	public void setRowHeightAuto(int firstRow, int firstCol, int lastRow, int lastCol, boolean confirmed,
			boolean computeAll) throws CellException {
		setRowHeightAuto(getSheet(), firstRow, firstCol, lastRow, lastCol, confirmed, computeAll);
	}

	public boolean setRowHeightAuto(Worksheet sheet, int firstRow, int firstCol, int lastRow, int lastCol,
			boolean confirmed) throws CellException {

		setRowHeightAuto(sheet, firstRow, firstCol, lastRow, lastCol, confirmed, false);

		return true;
	}

	/**
	 * Sets each row in firstRow..lastRow to the height of its tallest measured cell, with floors
	 * from the tallest column font and, when confirmed, the default row height; rows of equal
	 * height are written in runs.
	 */
	public void setRowHeightAuto(Worksheet sheet, int firstRow, int firstCol, int lastRow, int lastCol,
			boolean confirmed, boolean computeAll) throws CellException {
		// The active pane comes from the sheet's headless view info, while zoomScale below comes
		// from this view's active sheet.
		SheetViewInfo svi = sheet.getHeadlessSheetViewInfo();
		boolean beginPaint = false;
		if (deviceContext == null) {
			if (beginPaint(svi.getActivePane(), null, 0))
				beginPaint = true;
			else
				return;
		}

		LayoutInfo colLayout = panePainters[svi.getActivePane()].colsLayout;
		int saveFirstRow = firstRow;
		sheet.beginFormatChange(true, false, saveFirstRow, 0);
		try {
		Workbook m_book = sheet.m_book;
		Rect paintRect = null;
		int zoomScale = getSheetViewInfo().getScale();

		boolean updateRowList = false;
		// The default row height is kept as the minimum height.
		int globalMinResHeight = sheet.m_rowInfo.getDefaultSize();
		// The tallest column font gives the minimum height as well.
		int maxTextHeight = 0;
		int logPixelsY = deviceContext.getLogPixelsY();
		DimensionEntry colInfo;
		// Steps across column info ranges, not single columns, measuring each range's font once.
		for (int i = firstCol; i <= lastCol; i = colInfo.getLastRC() + 1) {
			colInfo = sheet.m_colInfo.getInfo(i);
			Font font = colInfo.getFormat().getFont();
			deviceContext.setFont(font, zoomScale, logPixelsY);
			int s = deviceContext.getTextHeight();
			if (s > maxTextHeight)
				maxTextHeight = s;
		}
		// Tallest font height in pixels to twips, corrected for zoom: height 15 at 96 dpi and zoom
		// 100 gives (16*1440+48)/96 = 240, then (24000+50)/100 = 240.
		int globalMinColHeight = (((maxTextHeight + 1) * 1440 + logPixelsY / 2) / logPixelsY * 100 + zoomScale / 2)
				/ zoomScale;

		Font tmpFont = null;
		CellFormat f = null;
		ValueFormat fmtdesc = null;
		JustifiedRun ji = new JustifiedRun();
		int thisRowCount = firstRow;
		int lastRowHeight = -1;
		Object measured = null;
		// Bounded to lastRow; past it no more stored rows exist, so the skipping code jumps
		// straight to the end of an info range.
		int max = sheet.getRow2();
		if (max > lastRow)
			max = lastRow;
		int i = firstRow;
		while (i <= lastRow) {
			int wantedRowLen = 0;
			DimensionEntry tmpRowInfo = sheet.m_rowInfo.getInfo(i);
			Row row = null;
			rowDone: {
				if (!tmpRowInfo.hidden) {
					// Only rows whose custom flag equals computeAll are measured; others keep
					// their stored size, and hidden rows get zero.
					if (computeAll == tmpRowInfo.custom) {
						row = sheet.getRow(i);
						// The walk starts at the row's getCell2 clipped to lastCol and goes left;
						// the first pass, with no cell yet, yields the height of the row format's
						// font.
						int nextCol = row != null ? row.getCell2() : -1;
						if (nextCol > lastCol)
							nextCol = lastCol;

						CellFormat tmpFormat = tmpRowInfo.getFormat();
						int colWidth = colLayout.getDefaultSize();
						Cell e = null;
						while (true) {
							if (tmpFormat != f) {
								f = tmpFormat;
								fmtdesc = f.m_valueFormat;
								Font font = f.m_font;
								if (font != tmpFont) {
									tmpFont = font;
									deviceContext.setFont(font, zoomScale, logPixelsY);
								}
							}
							CellRange mergedRange = null;
							// A cell counts only with a nonzero width, and if merged only when the
							// merge is one row high and starts at this column.
							if (colWidth > 0
									&& (!f.m_bMergeCells || (mergedRange = sheet.getMergedCell(i, nextCol + 1)).getNrRows() == 1
											&& mergedRange.getCol1() == nextCol + 1)) {
								int thisRowHeight = deviceContext.getTextHeight() + 1;
								if (e != null) {
									Justification textRuns = e.getTextRuns();
									short textOritent = f.m_eOrientation;
									boolean addHeight = e.isText() && (f.m_bWrap
											|| e.m_text.findCRLF(0) >= 0 || f.getHorizontalAlignment() == 5);
									if ((addHeight || textOritent != 0 || textRuns != null)
											&& fmtdesc.format(m_book.getGroup(), (NumericValue) e, ji)) {
										if (paintRect == null)
											paintRect = new Rect();
										// The box is the column width less 4, moved right by the
										// indent for alignment 1 and widened by the other columns
										// of a merge.
										paintRect.set(0, 0, colWidth - 4, 0);

										if (f.getHorizontalAlignment() == 1 && f.getIndent() != 0) {
											paintRect.left += deviceContext.getAverageCharWidth() * f.getIndent();
										}
										if (f.m_bMergeCells) {
											for (int col = mergedRange.getCol1() + 1; col <= mergedRange.getCol2(); ++col)
												paintRect.right += colLayout.getSize(col);
										}
										// paintRect.bottom is read back as the text height and
										// kept when it exceeds the font height.
										if (paintRect.right > 0) {
											long options = 16384L;
											if (addHeight)
												options |= 0x100L;
											if (textOritent != 0)
												options |= DeviceContext.getRotationValue(textOritent);
											deviceContext.drawText(ji, paintRect, options, textRuns);
											if (paintRect.bottom + 1 > thisRowHeight)
												thisRowHeight = paintRect.bottom + 1;
										}
									}
								}
								if (thisRowHeight > wantedRowLen) // use maxHeight
									wantedRowLen = thisRowHeight;
							}

							// Step left to the previous stored cell of the row.
							Cell[] cells;
							int index;
							do {
								// Once the walk passes firstCol, the row is done: decorations are
								// added, the height is capped, converted and floored.
								if (nextCol < firstCol) {
									CellDecoration fd = sheet.getCellDecoration(i, nextCol);
									if (fd != null) {
										int finalHeight = (int) (((double) fd.getHeight() * deviceContext.getLogPixelsY())
												/ 1440.0 + 0.5);
										if (finalHeight > wantedRowLen)
											wantedRowLen = finalHeight;
									}

									if (wantedRowLen > 28800) // Too big!
										wantedRowLen = 28800;

									// now screen pixels to twips
									wantedRowLen = (wantedRowLen * 1440 + screenResolutionY() / 2) / (screenResolutionY());
									// Example: 20 px at 96 per inch give (28800+48)/96 = 300
									// twips, and at zoom 200 that becomes 150.
									if (zoomScale != 100) {
										wantedRowLen = (int) (wantedRowLen * 100.0 / zoomScale + 0.5);
									}

									if (wantedRowLen < globalMinColHeight) {
										wantedRowLen = globalMinColHeight;
									}

									if (confirmed && wantedRowLen < globalMinResHeight) {
										wantedRowLen = globalMinResHeight;
									}
									break rowDone;
								}
								// Steps left to the nearest stored cell; that cell's format and
								// the width of its column are used next.
								cells = row.m_cells;
								index = nextCol;
								nextCol = index - 1;
							} while ((e = cells[index]) == null);
							tmpFormat = e.getFormat();
							colWidth = colLayout.getSize(nextCol + 1);
						}
					}
					wantedRowLen = tmpRowInfo.getSize();
				}
			}
			// Equal heights are grouped: a run from thisRowCount ends when a different height
			// appears and is written with one setSize.
			boolean add1 = false;
			if (lastRowHeight != wantedRowLen) {
				if (lastRowHeight != -1) {
					sheet.m_rowInfo.setSize(thisRowCount,
							i - 1, lastRowHeight, sheet.m_rowInfo.customDefault && computeAll, computeAll);
					lastRowHeight = -1;
				}
				// A run starts only when the new height differs from the row's current height.
				if (!tmpRowInfo.hidden && wantedRowLen != sheet.getRowHeight(i)) {
					updateRowList = true;
					lastRowHeight = wantedRowLen;
					thisRowCount = i;
				}
				// Rows without cells move i through later rows of the same info range that also
				// have no cells, so they join the current run; past max the jump goes straight to
				// the range end.
				if (row == null) {
					int tmpOrigCI = tmpRowInfo.getLastRC();
					if (computeAll != tmpRowInfo.custom)
						i = tmpOrigCI;
					// rows without cells are skipped up to the end of the info range
					while (i < tmpOrigCI) {
						if (i > max) {
							i = tmpOrigCI;
						} else if (sheet.getRow(i + 1) != null)
							break;
						i++;
						add1 = true;
					}
				}
			} else {
				// the height's equal, so skip ahead past the last stored row.
				if (i > max)
					i = tmpRowInfo.getLastRC();
			}
			if (!add1)
				i++;
		}
		// Writes the last open run; under computeAll its end is pulled back before a row range
		// that is not custom.
		if (lastRowHeight != -1) {
			if (--i > lastRow)
				i = lastRow;
			if (computeAll) {
				DimensionEntry iInfo = sheet.m_rowInfo.getInfo(i);
				if (!iInfo.custom)
					i = iInfo.getFirstRC() - 1;
			}
			sheet.m_rowInfo.setSize(thisRowCount,
					i, lastRowHeight, sheet.m_rowInfo.customDefault && computeAll, computeAll);
		}

		// Any changed height notifies the whole sheet with bits 32 and 4.
		if (updateRowList) {
			m_book.beginNotify();
			m_book.notifyModified(32, 4, sheet.getSheetNumber(), 0, 0, sheet.getSheetNumber(), 1048575, 16383);
			m_book.endNotify();
		}

		} finally {
			sheet.endFormatChange(true, false, saveFirstRow, 0);
			if (beginPaint)
				endPaint(svi.getActivePane());
		}
	}

	@Override
	protected CellEditHandler createCellEditHandler() {
		return new CellEditHandlerImpl();
	}

	/**
	 * Drawing and pivot views receive controllers made by a CellEditController; any other
	 * controller leaves them with none.
	 */
	@Override
	public void setController(ClientController c) {
		super.setController(c);
		if (c instanceof CellEditController) {
			CellEditController ic = (CellEditController) c;
			if (hasDrawingView())
				drawingView.setController(ic.createDrawingController());
			if (hasPivotRangeView())
				pivotRangeView.setController(ic.createPivotRangeController());
		} else {
			if (hasDrawingView())
				drawingView.setController(null);
			if (hasPivotRangeView())
				pivotRangeView.setController(null);
		}
	}

	/**
	 * Copies another view's book into this view's book when they differ; if memory runs out the
	 * book is reinitialised and the error rethrown.
	 */
	public void copyAll(SheetView2 oldv) throws CellException {
		if (this != oldv && book != null) {
			if (book != oldv.book) {
				try {
					book.copyAll(oldv.book);
					getBookViewInfo();
				} catch (OutOfMemoryError e) {
					book.initBook();
					throw e;
				}
			}
		}
	}

	/**
	 * Client area in pixels, converted to twips in updateBoundsFromClient.
	 */
	private Bounds clientBounds;
	/**
	 * Per-pane rectangles filled by layoutPanes; panes not shown are cleared.
	 */
	private Bounds[] paneBounds = new Bounds[4];
	private boolean lastActive;
	/**
	 * Whether dragging near an edge may scroll on each axis; recomputed by updateCheckScroll and
	 * widened in checkScroll.
	 */
	private boolean checkScrollY;
	private boolean checkScrollX;
	private DrawingView drawingView;
	private PivotRangeView pivotRangeView;
	transient boolean wasActive;
	private Rect scratchRect;
	/**
	 * Scratch rectangles for scrollArea, kept between calls to avoid allocating while scrolling.
	 */
	transient Rect overlayRowPart;
	transient Rect overlayColPart;
	transient Rect[] overlayRects;
	transient Region rowsRegion;
	transient Region tmpRegion;

	private void initScratchObjects() {
		outerBounds = new Bounds();
		scratchRect = new Rect();
		overlayRowPart = new Rect();
		overlayColPart = new Rect();
		clientBounds = new Bounds();
		for (int i = 0; i < 4; i++) {
			paneBounds[i] = new Bounds();
		}
		overlayRects = new Rect[4];
		for (int i = 0; i < 4; i++)
			overlayRects[i] = new Rect();

		rowsRegion = new Region();
		tmpRegion = new Region();
	}

	/**
	 * Marks layout and attachment stale and turns on repainting.
	 */
	private void requestFullRepaint() {
		paneLayoutDirty = true;
		needsAttach = true;
		setRepaint(true);
	}

	/**
	 * Refills csFE with every selected sheet, then the active sheet after them.
	 */
	ColumnSpec fillSelectedSheets(ColumnSpec csFE) {
		csFE.beginSheetRefresh();
		csFE.clearSheets();
		BookViewInfo bvi = getBookViewInfo();
		for (int i = 0; i < book.getSheetCount(); i++) {
			if (bvi.isSheetSelected(i))
				csFE.add(book.getSheet(i));
		}
		csFE.add(getSheet());
		csFE.endSheetRefresh();
		return csFE;
	}

	ColumnSpec copySelectionTo(ColumnSpec csRet) {
		csRet.copy(getSelection(), book.getNullCopyInfo());
		return csRet;
	}

	ColumnSpec addActiveRange(ColumnSpec csRet) {
		csRet.clearAreas();
		csRet.add(getSelection().getActiveCellRange().getAreaConst(0));
		return csRet;
	}

	/**
	 * Attaches the undo adapter only when asked and a controller exists; copySelection wins over
	 * activeOnly, and sheets are added last.
	 */
	ColumnSpec prepareRange(ColumnSpec a, boolean withUndo, boolean withSheets, boolean copySelection,
			boolean activeOnly) {
		a.setInfo(getController() != null && withUndo ? getController().getUndoAdapter() : null, this);
		if (copySelection)
			copySelectionTo(a);
		else if (activeOnly)
			addActiveRange(a);
		if (withSheets)
			fillSelectedSheets(a);
		return a;
	}

	public RangeRef getActiveCellRange() {
		return prepareRange(getSheetViewInfo().getSelection().getActiveCellRange(), true, true, false, false)
				.getRangeAPI();
	}

	public Selection getSelection() {
		return getSheetViewInfo().getSelection();
	}

	public Selection getSelection(int pane) {
		return getSheetViewInfo().getSelection(pane);
	}

	/**
	 * Like prepareRange without undo: the current selection plus the selected sheets and the
	 * active sheet; a null argument gets a new range.
	 */
	public ColumnSpec getSelectedRange(ColumnSpec cs) {
		if (cs == null)
			cs = new ColumnSpec(getGroup());
		cs.copy(getSelection(), book.getNullCopyInfo());
		cs.beginSheetRefresh();
		BookViewInfo bvi = getBookViewInfo();
		for (int i = 0; i < book.getSheetCount(); i++) {
			if (bvi.isSheetSelected(i))
				cs.add(book.getSheet(i));
		}
		cs.add(getSheet());
		cs.endSheetRefresh();

		return cs;
	}

	Mouser getMouser() {
		ClientController ctrl = getController();
		return ctrl == null ? null : ctrl.getMouser();
	}

	/**
	 * Pane chosen for auto-scrolling; -1 lets findScrollPane use the active pane.
	 */
	public int m_nAutoScrollPane = -1;

	void setAutoScrollPane(int pane) {
		m_nAutoScrollPane = pane;
	}

	void resetAutoScrollPane() {
		m_nAutoScrollPane = -1;
	}

	/**
	 * With frozen panes the scrolling pane is fixed: 0 with both splits, 1 with only a column
	 * split, 2 otherwise.
	 */
	int findScrollPane() {
		SheetViewInfo sv = getSheetViewInfo();
		if (sv.isFrozenPanes())
			return sv.isSplitX() ? (sv.isSplitY() ? 0 : 1) : 2;
		return m_nAutoScrollPane < 0 ? getActivePane() : m_nAutoScrollPane;
	}

	private boolean isLowerPane(int pane) {
		return pane == 1 || pane == 3;
	}

	private boolean isUpperPane(int pane) {
		return pane == 0 || pane == 2;
	}

	private boolean isRightPane(int pane) {
		return pane == 2 || pane == 3;
	}

	private boolean isLeftPane(int pane) {
		return pane == 0 || pane == 1;
	}

	/**
	 * Frozen panes allow edge scrolling only on axes without a split; unfrozen views allow both.
	 */
	private void updateCheckScroll() {
		if (splitDirty) {
			SheetViewInfo sv = getSheetViewInfo();
			if (sv.isFrozenPanes()) {
				checkScrollY = !sv.isSplitY();
				checkScrollX = !sv.isSplitX();
			} else {
				checkScrollX = true;
				checkScrollY = true;
			}
			splitDirty = false;
		}
	}

	@Override
	public void invalidateCheckScroll() {
		splitDirty = true;
	}

	/**
	 * Axes turned off by freezing come back on once the active pane or the pane under the pointer
	 * allows them; a pointer at or before the data origin scrolls back, one at or past the pane
	 * edge scrolls forward.
	 */
	@Override
	public void checkScroll(Mouser mouser, int mx, int my) {
		int pane = findScrollPane();
		updateCheckScroll();
		if (!checkScrollY || !checkScrollX) {
			int activePane = getActivePane();
			int ip = getPane(mx, my);
			if (!checkScrollY)
				checkScrollY = isUpperPane(activePane)
						|| (isLowerPane(activePane) && isUpperPane(ip));
			if (!checkScrollX)
				checkScrollX = isLeftPane(activePane)
						|| (isRightPane(activePane) && isLeftPane(ip));

		}

		GridPainter painter = getPainter(pane, 0);
		if (painter != null) {
			if (checkScrollX && mouser.isScrollX()) {
				if (mx <= painter.m_colList.dataOrigin)
					scrollPane(false, (pane & 2) == 0, 1, 0, true);
				else if (mx >= painter.bounds.right)
					scrollPane(false, (pane & 2) == 0, 0, 0, true);
			}
			if (checkScrollY && mouser.isScrollY()) {
				if (my <= painter.m_rowList.dataOrigin)
					scrollPane(true, (pane & 1) == 0, 1, 0, true);
				else if (my >= painter.bounds.bottom)
					scrollPane(true, (pane & 1) == 0, 0, 0, true);
			}
		}
	}

	/**
	 * Only the top inset is used, and it equals the edit bar height while the bar exists and is
	 * shown.
	 */
	@Override
	protected void getInsets(Rect parent) {
		parent.bottom = parent.right = parent.left = 0;
		parent.top = (editBar != null) ? (getBookViewInfo().isShowEditBar() ? editBar.getEditBarHeight() : 0) : 0;
	}

	void scrollPane(boolean vertical, boolean scrollingPaneOnly, int msg, int pos, boolean repaint) {
		scrollPane(vertical, scrollingPaneOnly, msg, pos, repaint, 1);
	}

	/**
	 * Computes a new first row or column and requests it through the list's scrollTarget and a
	 * scroll flag, for the scrolling pane and its partner; repaint invalidates the pane.
	 */
	void scrollPane(boolean vertical, boolean scrollingPaneOnly, int msg, int pos, boolean repaint, int value) {
		ColumnSet hit = vertical ? ColumnSet.ROWS : ColumnSet.COLUMNS;
		// Chart sheets scroll the chart painter instead, within the scrollbar minimum to maximum
		// less the visible amount.
		if (isChartSheet()) {
			GridPainter painter = getPainter(3, 0);
			if (painter.isPaneVisible()) {
				Scrollbar sb = vertical ? vScrollbars[0] : hScrollbars[0];
				painter.chartSheetPainter.scrollBy(vertical, msg, pos, value, sb.getMinimum(),
						sb.getMaximum() - sb.getVisibleAmount());
			}
		} else {
			getSheetViewInfo();
			// First pass: pane 2 for rows or 1 for columns when only the scrolling pane moves,
			// else pane 3; second pass: pane 0, or pane 1 for rows and 2 for columns.
			byte paneType = scrollingPaneOnly ? (byte) (vertical ? 2 : 1) : (byte) 3;
			for (int repeat = 0; repeat < 2; repeat++) {
				GridPainter painter = getPainter(paneType, 0);
				if (painter.isPaneVisible()) {
					RowColumnList list = vertical ? painter.m_rowList : painter.m_colList;
					// A pending repaint is applied first so the list positions are current.
					if (getAdapter().isRepaint())
						updateView();
					int start = list.getFirst();
					int oldStart = start;
					int min = list.getMin();
					int trackEnd = list.maxFirst;
					int end = list.getLastVisible();
					boolean max = false;

					switch (msg) {
					case 8:
						// In scroll mode each 10 accumulated units become one step: 27 gives a
						// step of 2 and leaves 7.
						if (m_bInScrollMode) {
							value = 0;
							while (scrollAccum >= 10) {
								scrollAccum -= 10;
								value += 1;
							}
						}
						// fall through...
					case 0:
						if (value == 0)
							value = 1;
						// Messages 0 and 8 move forward by value, or to past the last visible item
						// with the end flag when that item is short of trackEnd.
						if (end >= trackEnd)
							start += value;
						else {
							start = end + value;
							max = true;
						}
						break;
					case 9:
						if (m_bInScrollMode) {
							value = 0;
							while (scrollAccum >= 10) {
								scrollAccum -= 10;
								value += 1;
							}
						}
						// fall through...
					case 1:
						if (value == 0)
							value = 1;
						start -= value;
						break;
					case 2:
						// Message 2 puts the item after the last visible one first; message 3
						// moves back one and marks the end flag.
						start = end + 1;
						break;
					case 3:
						--start;
						max = true;
						break;
					case 4:
					case 5: {
						Worksheet sheet = getSheet();

						Scrollbar sb;
						if (vertical)
							sb = scrollingPaneOnly ? vScrollbars[1] : vScrollbars[0];
						else
							sb = scrollingPaneOnly ? hScrollbars[1] : hScrollbars[0];

						// While the thumb is dragged, hidden items are not landed on: forward, a
						// hidden item just before pos keeps the position when the one after start
						// is shown; backward, pos is taken only if shown.
						if (sb.getValueIsAdjusting()) {
							if (pos > start) {
								if (sheet.isRCHidden(hit, pos - 1) && !sheet.isRCHidden(hit, start + 1))
									break;
								start = pos;
								break;
							}
							if (!sheet.isRCHidden(hit, pos))
								start = pos;
							break;
						}
						start = pos;
						break;
					}
					default:
						break;
					}

					if (m_bInScrollMode && start != oldStart && oldStart != 0)
						invalidateScrollAnchor();

					// The target is clamped to min..trackEnd; clamping to trackEnd sets the end
					// flag.
					if (start < min) {
						start = min;
						max = false;
					} else if (start > trackEnd) {
						start = trackEnd;
						max = true;
					}
					// A request is made only when the target differs from the last visible item
					// under the end flag, or from the old start.
					if (start != (max ? end : oldStart)) {
						list.scrollTarget = start;
						if (max)
							list.scrollToEnd = true;
						else
							list.scrollToStart = true;
						if (repaint)
							invalidatePane(paneType);
					}
				}
				paneType = scrollingPaneOnly ? (byte) 0 : (byte) (vertical ? 1 : 2);
			}
		}
	}

	/**
	 * Ignored during updateGUI, modified and scroll locks. Leading scrollbars move only the
	 * scrolling pane when frozen with a split on their axis; trailing ones always move only it.
	 */
	@Override
	public void scrollbarChanged(Scrollbar sb, int msg) {
		if (inUpdateGUI) return;
		if (m_bInModified) return;
		if (scrollLock.isSet()) return;
		int pos = sb.getValue();
		if (sb == hScrollbars[0]) {
			SheetViewInfo sv = getSheetViewInfo();
			scrollPane(false, sv.isFrozenPanes() && sv.isSplitX(), msg, pos, true);
		} else if (sb == hScrollbars[1]) {
			scrollPane(false, true, msg, pos, true);
		} else if (sb == vScrollbars[0]) {
			SheetViewInfo sv = getSheetViewInfo();
			scrollPane(true, sv.isFrozenPanes() && sv.isSplitY(), msg, pos, true);
		} else if (sb == vScrollbars[1]) {
			scrollPane(true, true, msg, pos, true);
		} else {
			super.scrollbarChanged(sb, msg);
		}
	}

	@Override
	public void scrollbarReleased(Scrollbar source) {
		invalidateScrollPos(true);
	}

	@Override
	public void onResize() {
		super.onResize();
		updateBoundsFromClient();
	}

	@Override
	public void onMove() {
		super.onMove();
		updateBoundsFromClient();
	}

	/**
	 * Stores the client area in twips under the lock: x = 96 at 96 per inch becomes 1440.
	 */
	private void updateBoundsFromClient() {
		try {
			getLock();
			int x = clientBounds.x * 1440 / screenResolutionX();
			int y = clientBounds.y * 1440 / screenResolutionY();
			bookViewInfo.setViewBounds(x, y, x + (clientBounds.width * 1440 / screenResolutionX()), y
					+ (clientBounds.height * 1440 / screenResolutionY()));
			if (editBar != null)
				editBar.invalidateLayout();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Saves this view's state as each sheet's and the book's headless view info.
	 */
	public void saveViewInfo() {
		if (bookViewInfo != null) {
			for (int i = 0; i < book.getSheetCount(); i++) {
				Worksheet sheet = book.getSheetImpl(i);
				sheet.setHeadlessSheetViewInfo(sheet.findViewInfo(bookViewInfo));
			}
			book.setHeadlessBookViewInfo(bookViewInfo);
		}
	}

	/**
	 * Creates the book view info if needed, so asking for the sheet can set up view state.
	 */
	public Worksheet getSheet() {
		return getBookViewInfo().getActiveSheet();
	}

	public boolean isChartSheet() {
		return getSheet().isChartSheet();
	}

	/**
	 * Switches when an edit is in progress, when there is no controller, or when endEdit(true,
	 * false) succeeds; the switch marks the view for attachment and a rebuild.
	 */
	public void setSheet(Worksheet sheet) {
		getBookViewInfo();
		if (getSheet() != sheet) {
			boolean changed = false;
			CellEditController cc = (CellEditController) getController();
			if (cc != null) {
				EditState ec = cc.editHolder;
				changed = ec != null && ec.isEditing();
			}
			if (changed || cc == null || cc.endEdit(true, false)) {
				bookViewInfo.setActiveSheet(sheet.getSheetNumber());
				needsAttach = true;
				sheetViewInfoChanged();
			}
		}
	}

	/**
	 * Queues a selection notice, a painter rebuild and a relayout.
	 */
	public void sheetViewInfoChanged() {
		selectionPending = true;
		requestRebuild();
		invalidateLayout();
	}

	private void refreshAll() {
		requestRebuild();
		sheetViewInfoChanged();
	}

	/**
	 * Repaint happens only on the transition, so repeated requests before getPainter cost nothing.
	 */
	void requestRebuild() {
		if (!needsRebuild) {
			needsRebuild = true;
			invalidateAll();
		}
	}

	/**
	 * Created lazily from the book, then a full refresh attaches painters to it.
	 */
	public BookViewInfo getBookViewInfo() {
		if (bookViewInfo == null) {
			bookViewInfo = getBook().createBookViewInfo(this);
			refreshAll();
		}
		return bookViewInfo;
	}

	public SheetViewInfo getSheetViewInfo(Worksheet sheet) {
		return sheet.findViewInfo(getBookViewInfo());
	}

	public SheetViewInfo getSheetViewInfo() {
		return getBookViewInfo().getActiveSheetViewInfo();
	}

	/**
	 * Returns a snapshot with separate view info objects, so later changes to the live view do not
	 * alter it.
	 */
	public Object saveViewState(CopyInfo info) {
		return new DrawingViewState(getBookViewInfo(), getSheetViewInfo(), info);
	}

	public void restoreViewState(Object dvs, CopyInfo info) {
		DrawingViewState s = (DrawingViewState) dvs;
		getBookViewInfo().copyViewState(s.m_bvi, info);
		getSheetViewInfo().copyViewState(s.m_svi, info);
		requestRebuild();
		invalidateLayout();
		invalidateSelection();
		invalidateTabView();
	}

	public GridPainter getPainter(int pane) {
		return getPainter(pane, 123);
	}

	/**
	 * Re-attaches all painters when a rebuild is pending, marking every row dirty when a painter's
	 * zoom differs. Reason bit 0x40 applies pending layout; bit 0x20 measures the pane when rows
	 * are dirty (with bit 8), the painter is unmeasured or it asks for it. Reason 123 holds 0x40,
	 * 0x20, 0x10, 8, 2 and 1; 59 lacks 0x40.
	 */
	public GridPainter getPainter(int pane, int reason) {
		if (needsRebuild) {
			Worksheet sheet = getSheet();
			if (sheet == null)
				return null;

			SheetViewInfo sheetViewInfo = getSheetViewInfo();
			for (int i = 0; i < 4; i++) {
				GridPainter p = panePainters[i];

				if (p.zoomScale != 0 && p.zoomScale != sheetViewInfo.getScale())
					sheet.markDirtyRows(0, 1048575);

				p.attach(sheet, getBookViewInfo(), this, getAdapter(), false, false);
			}
			needsRebuild = false;
		}

		if ((reason & 0x40) != 0)
			applyLayout();

		GridPainter painter = panePainters[pane];
		if ((reason & 0x20) != 0) {
			boolean dirtyRows = false;
			if ((reason & 8) != 0) {
				Worksheet sheet = getSheet();
				if (sheet.dirtyRowFirst <= sheet.dirtyRowLast)
					dirtyRows = true;
			}

			if (dirtyRows || painter.twipsPerColUnit == 0 || painter.needsRedrawFor(reason)) {
				// Measuring is a begin and end paint; null is returned when it cannot be started.
				if (!beginPaint(pane, null, reason))
					return null;
				endPaint(pane);
			}
		}
		return painter;
	}

	/**
	 * Borders are shown until view info exists.
	 */
	@Override
	public boolean isBorder() {
		return bookViewInfo == null || bookViewInfo.isBorder();
	}

	@Override
	public void paint(DeviceContext dc, int pt_x, int pt_y, int width, int height) {
		// Each visible pane paints only the part of the area inside its bounds, clipped to it.
		for (int pane = 0; pane < 4; pane++) {
			if (isVisiblePane(pane) && beginPaint(pane, dc, 127)) {
				GridPainter painter = getPainter(pane, 0);
				scratchRect.set(pt_x, pt_y, pt_x + width, pt_y + height);
				if (scratchRect.intersect(painter.bounds)) {
					dc.saveClip(scratchRect);
					painter.paintGrid(pt_x, pt_y, width, height);
					dc.restoreClip();
				}
				endPaint(pane);
			}
		}
		// The buttons of the drop-downs in cells, over the cells they stand in.
		for (ComboBox.View box : getCellViews())
			paintCellView(dc, box);
		super.paint(dc, pt_x, pt_y, width, height);
	}

	public void setActivePane(int pane) {
		activatePane(pane, false);
	}

	/**
	 * update also scrolls the active cell into view.
	 */
	void activatePane(int pane, boolean update) {
		getSheetViewInfo().setPane(pane);
		if (update)
			showActiveCell();
	}

	/**
	 * Activates the pane and loads its active cell into cell.
	 */
	void loadPaneCell(int pane, CellRef cell) {
		SheetViewInfo sheetViewInfo = getSheetViewInfo();

		sheetViewInfo.setPane(pane);
		cell.set(sheetViewInfo.getSelection().getActiveRow(), sheetViewInfo.getSelection().getActiveCol());
	}

	public void showCell(int row, int col) {
		showCell(getActivePane(), row, col);
	}

	/**
	 * Scrolls every visible pane except the diagonal opposite: rows where bit 1 matches the
	 * pane's, columns where bit 2 matches.
	 */
	public void showCell(int pane, int row, int col) {
		updateView();

		for (int cur = 0; cur < 4; cur++) {
			if (cur != (pane ^ 3) && isVisiblePane(cur)) {
				if (beginPaint(cur, null, 127)) {
					GridPainter painter = getPainter(cur, 0);
					try {
						boolean changed = false;

						if ((cur & 1) == (pane & 1)) {
							changed |= painter.m_rowList.ensureVisible(row);
						}

						if ((cur & 2) == (pane & 2)) {
							changed |= painter.m_colList.ensureVisible(col);
						}

						if (changed)
							invalidatePane(cur);
					} finally {
						endPaint(cur);
					}
				}
			}
		}
	}

	/**
	 * Marks each painter's row and column positions dirty unless a rebuild will recompute them.
	 */
	public void invalidateScrollPos(boolean repaint) {
		invalidateOverlays();
		if (repaint && !needsRebuild) {
			for (int i = 0; i < 4; i++) {
				RowColumnList rowList = panePainters[i].m_rowList;
				panePainters[i].m_colList.positionDirty = true;
				rowList.positionDirty = true;
			}
		}
		updateGUILater();
	}

	/**
	 * Scroll mode step units, turned into steps in scrollPane, 10 units per step.
	 */
	private int scrollAccum = 0;
	public boolean m_bInScrollMode = false;
	private int[] scrollAnchor = new int[2];

	/**
	 * Repaints the 26-pixel square around scrollAnchor while in scroll mode.
	 */
	public void invalidateScrollAnchor() {
		if (m_bInScrollMode)
			invalidate(scrollAnchor[0] - 13, scrollAnchor[1] - 13, scrollAnchor[0] + 13, scrollAnchor[1] + 13);
		updateGUILater();
	}

	/**
	 * True when the chart sheet's chart exists and does not size with the window.
	 */
	private boolean hasFixedChartSize() {

		ChartImpl fo = getSheet().getChartSheetFcChartImpl();
		return fo != null && !fo.isSizeWith();
	}

	protected Point getSplitPoint() {
		return getSheetViewInfo().getSplit();
	}

	/**
	 * Converts the stored twips split into pixels for the active pane.
	 */
	protected Point getVisibleSplitPoint() {
		Point split = getSplitPoint();
		pointToPixels(split);
		return split;
	}

	/**
	 * Leaves 7 pixels at the right and bottom.
	 */
	@Override
	public Bounds getSplittableRect() {
		return new Bounds(clientBounds.x, clientBounds.y, clientBounds.width - 7, clientBounds.height - 7);
	}

	/**
	 * Snaps to cell edges inside the client area, then clamps to just past the headers and 7
	 * pixels short of the right and bottom edges.
	 */
	@Override
	public void snapToGrid(Point mws) {
		if (clientBounds.contains(mws.x, mws.y)) {
			mws.x = snapToCell(mws.x, true);
			mws.y = snapToCell(mws.y, false);
		}
		GridPainter pPainter = getPainter(3, 123);
		mws.x = MathUtil.min(MathUtil.max(mws.x, pPainter.m_colList.dataOrigin + 1), clientBounds.right() - 7);
		mws.y = MathUtil.min(MathUtil.max(mws.y, pPainter.m_rowList.dataOrigin + 1), clientBounds.bottom() - 7);
	}

	/**
	 * Returns the start of the cell under p, or of the next cell when p is past the middle: a cell
	 * from 100 to 160 has its middle at 130.25, so p = 140 snaps to 160; indexes outside the list
	 * return p.
	 */
	protected int snapToCell(int p, boolean extent) {
		RowColumnList list = extent ? getPainter(3, 0).m_colList : getPainter(3, 0).m_rowList;
		list.calcRCFromLPos(p);
		int rc = list.getRCFromLPosRC();
		list.locate(rc, rc, true);
		if (p > list.getStartPos() + (list.getEndPos() - list.getStartPos() + 0.5) / 2.0)
			rc++;
		if ((rc < 0) | (rc > list.maxFirst))
			return p;
		list.locate(rc, rc, true);
		return (int) list.getStartPos();
	}

	void updateChartPainter() {
		if (isShowing() && isChartSheet()) {
			getPainter(0, 0).chartSheetPainter.updateScrollInfo(hScrollbars[0], vScrollbars[0]);
		}
	}

	/**
	 * First row position of the pane's row list, or 0 without a painter.
	 */
	int getRowPosition(int pane) {
		GridPainter painter = getPainter(pane, 0);
		return painter == null ? 0 : painter.m_rowList.getMin();
	}

	void refreshPane(int pane) {
		if (paneLayoutDirty)
			refreshScrollingPane(pane);
	}

	boolean selectRange(int row1, int col1, int row2, int col2, int activeRow1, int activeCol1, int activeRow2,
			int activeCol2, boolean activePaneOnly) {
		// The lists of the validation drop-down and of a control close with nothing picked.
		if (filterPopupShown && validationView != null) validationView.onCancel();
		if (filterPopupShown) filterPopupShown = false; // selecting in the grid ends the dropdown
		if (hasDrawingView() && drawingView.getController() != null)
			((drawing.DrawingController) drawingView.getController()).closeList();
		// The validation box is updated and the active cell shown only when the selection changed;
		// activePaneOnly skips the scroll.
		boolean sc = getSheetViewInfo().getSelection().setSelection(row1, col1, row2, col2, activeRow1, activeCol1,
				activeRow2, activeCol2);
		if (sc) updateValidationBox(new CellRange(row1, col1, row2, col2));
		if (sc && !activePaneOnly)
			showActiveCellNow();
		return sc;
	}

	// true while the validation dropdown popup is shown
	boolean filterPopupShown = false;

	/** The view of the validation drop-down, built once the box first lists a cell's items. */
	ComboBox.View validationView;

	public ComboBox.View getValidationView() {
		return validationView;
	}

	// The view that shows box in the cell it lists, so that its button and list can be used.
	ComboBox.View showValidationView(GRObject box) {
		// Each sheet has its own box.
		if (validationView == null || validationView.m_comboBox != box.getShapeImpl()) {
			// The previous view is destroyed before a view for the new box replaces it.
			if (validationView != null)
				validationView.destroy();
			validationView = createCellView((FormControl) box.getShapeImpl());
		}
		return validationView;
	}

	// The view of box in its cell, on the device of this view.
	private ComboBox.View createCellView(FormControl box) {
		// The frame places the box in this view's cells and draws it on this view's adapter.
		CellFrame frame = new CellFrame();
		frame.m_ssView = this;
		frame.m_adapter = getAdapter();
		frame.m_fc = box;
		return new ComboBox.View(frame);
	}

	/** The views of the AutoFilter drop-downs, by their boxes. */
	private final java.util.Map<ComboBox, ComboBox.View> filterViews = new java.util.HashMap<>();

	/**
	 * The drop-downs that stand in cells of the sheet shown, each with its button: the validation
	 * list of the active cell and the buttons of the AutoFilter.
	 */
	java.util.List<ComboBox.View> getCellViews() {
		java.util.List<ComboBox.View> views = new java.util.ArrayList<>();
		Worksheet sheet = getSheet();
		// The validation view appears only for the list type 2 that updateValidationBox sets, and
		// only on the shown sheet.
		if (validationView != null && validationView.getComboBoxModel().getType() == 2 && validationView.m_comboBox.getSheet() == sheet)
			views.add(validationView);
		ShapeContainer drawing = sheet.hasDrawing() ? sheet.getDrawingImpl() : null;
		for (int i = 0; drawing != null && i < drawing.getShapeCount(); i++) {
			// Views for filter boxes are made once and cached by box.
			if (drawing.getShapeImpl(i) instanceof ComboBox && ((ComboBox) drawing.getShapeImpl(i)).isUsedByFilter())
				views.add(filterViews.computeIfAbsent((ComboBox) drawing.getShapeImpl(i), this::createCellView));
		}
		// The views of the boxes that a removed filter took off the sheet go with them.
		for (java.util.Iterator<ComboBox.View> i = filterViews.values().iterator(); i.hasNext();) {
			ComboBox.View view = i.next();
			if (view.m_comboBox.getSheet() == sheet && !views.contains(view)) {
				view.destroy();
				i.remove();
			}
		}
		return views;
	}

	// Paints box at the top left corner of its cell.
	private void paintCellView(DeviceContext dc, ComboBox.View box) {
		Rect cell = box.getViewRect();
		// The translation is undone afterwards so later painting uses the original origin.
		dc.translate(cell.left, cell.top);
		box.paint(dc, 0, 0, cell.getWidth(), cell.getHeight());
		dc.translate(-cell.left, -cell.top);
	}

	/**
	 * For a single selected cell, hides the sheet's validation box, then shows it as a list for
	 * list rules or loads the rule and error texts for other rules.
	 */
	void updateValidationBox(CellRange newRange) {
		if (!newRange.isSingleCell()) return;
		SheetView2 sv = this;
		Worksheet ws = sv.getSheet();
		CellEditController cc = (CellEditController) sv.getController();
		GRObject validationBox = ws.getValidationBox();
		if (validationBox != null) {
			try {
				//..Hide the DropDown
				validationBox.setCell((short) 0, -1, -1);

				//..Get the Validation Rule and DropDown Data
				DataValidationImpl mV = ws.getValidation(newRange.getRow1(), newRange.getCol1());
				if (mV != null) {
					if (mV.getType() == DataValidation.eUser) {
						//..Resize/Reposition the DropDown
						double ht = ws.getRowHeight(newRange.getRow1());
						double js = 1.0;
						// A row taller than 255 makes the box shorter than a row: height 510 gives
						// 0.5.
						if (ht > 255.0)
							js = 255.0 / ht;
						validationBox.setPos(newRange.getCol1(), newRange.getRow1(), newRange.getCol2() + 1,
								newRange.getRow2() + js);

						// Either the listed items themselves or a reference to cells holding them
						String validationItems = mV.getFormula1();
						//..Value Range to Value List
						try {
							// A reference is read cell by cell into ";"-joined text: cells holding
							// x, y and z give "x;y;z;".
							CellRect rg = sv.getRegion(validationItems, cc.getBook().getGroup().getBasicLocaleInfo());
							if (rg.getAreaCount() != 0) {
								Worksheet valueSheet = rg.m_sheet;
								if (valueSheet == null)
									valueSheet = ws;
								CellRange ar = rg.getArea(0);
								int r1 = ar.getRow1();
								int r2 = ar.getRow2();
								int c1 = ar.getCol1();
								int c2 = ar.getCol2();
								String items = "";
								for (int row = r1; row <= r2; row++)
									for (int col = c1; col <= c2; col++)
										items = items + valueSheet.getText(row, col) + ";";
								validationItems = items;
							}
						} catch (CellException e) {
							//..Or an inlined list, which needs separation; the quotes around its text go
							validationItems = validationItems.replaceAll("\"", "")
									.replaceAll("\0", ";").replaceAll(",", ";");
						}

						validationBox.setCell((short) 2 /*List*/, newRange.getRow1(), newRange.getCol1());
						showValidationView(validationBox);
						String curVal = ws.getText(newRange.getRow1(), newRange.getCol1());
						// Items are sorted when the book asks for sorted drop-downs, then joined
						// again.
						String[] valItems = validationItems.split(";");
						if (book.dropdownSorted) Arrays.sort(valItems);
						String items = "";
						for (int i = 0; i < valItems.length; i++)
							items = items + valItems[i] + ";";
						String itemList = items;

						//..Set Selected State
						int i;
						// The index passed is one past the first case-insensitive match, or 0 when
						// the cell's text matches none.
						for (i = 0; (i < valItems.length) && !valItems[i].equalsIgnoreCase(curVal); i++)
							;
						if (i == valItems.length)
							i = -1;
						validationBox.setValidationItems(itemList, i + 1);
					} else {
						// Other rule types hide the box and load the rule into a ValidationFormat;
						// error texts other than "\0" are carried over.
						validationBox.setPos(0.0, 0.0, 0.0, 0.0);
						String formula = mV.getValidationFormula1(newRange.getRow1(), newRange.getCol1());
						if (formula != null) {
							ValidationFormat edit = new ValidationFormat(ws, newRange.getRow1(), newRange.getCol1(),
									newRange.getRow1(), newRange.getCol1());
							edit.setValidationRule(ws.getBook(), formula, newRange.getRow1(), newRange.getCol1());
							String errorText = mV.getErrorBoxText();
							String errorTitle = mV.getErrorBoxTitle();
							if (errorText != null &&
									!errorText.equalsIgnoreCase("\0")) {
								edit.setValidationText(errorText);
								if (errorTitle != null &&
										!errorTitle.equalsIgnoreCase("\0")) {
									edit.setValidationErrorTitle(errorTitle);
								}
							}
							edit.setCellFormats(ws, newRange.getRow1(), newRange.getCol1(),
									newRange.getRow1(), newRange.getCol1());
						}
					}
				} else {
					//..Nothing to do
					validationBox.setPos(0.0, 0.0, 0.0, 0.0);
				}
			} catch (CellException e) {
				e.printStackTrace();
			}
		}
	}

	//..returns whether the event has been used (and won't be further processed)
	boolean handleValidationKey(boolean shiftDown, int keycode) {
		int direction = 0;
		int action = 1;
		// Keys are split into three groups: the five navigation codes, the letter codes and 8, and
		// all others, which only get consumed.
		boolean navigation = (keycode == 38) || (keycode == 40) || (keycode == 9) || (keycode == 10)
				|| (keycode == 27);
		boolean testalfa = (keycode > 64) && (keycode < 91) || (keycode > 96) && (keycode < 123)
				|| (keycode == 8);
		boolean display = (!navigation) && (!testalfa);
		boolean triggerAutoFilter = (keycode == 38) || (keycode == 40);
		// Acts only while the popup is open or when shift comes with either of the two opening
		// codes.
		if (((shiftDown) && (!filterPopupShown) && triggerAutoFilter) || (filterPopupShown)) {
			if (display)
				return true;
			CellRange act = (CellRange) getSheetViewInfo().getSelection().getArea();
			if (!act.isSingleCell())
				return false;
			Worksheet ws = getSheet();
			GRObject validationBox = ws.getValidationBox();
			if (validationBox != null) {
				try {
					//..Hide the DropDown
					validationBox.setCell((short) 0, -1, -1);
					DataValidationImpl mV = ws.getValidation(act.getRow1(), act.getCol1());
					if (mV == null) {
						validationBox.setPos(0.0, 0.0, 0.0, 0.0);
						return false;
					}
					if (mV.getType() != DataValidation.eUser) {
						validationBox.setPos(0.0, 0.0, 0.0, 0.0);
						return false;
					}
					//..Resize/Reposition the DropDown
					double ht = ws.getRowHeight(act.getRow1());
					double js = 1.0;
					if (ht > 255.0)
						js = 255.0 / ht;
					validationBox.setPos(act.getCol1(), act.getRow1(), act.getCol2() + 1, act.getRow2() + js);

					validationBox.setCell((short) 2 /*List*/, act.getRow1(), act.getCol1());
					ComboBox comboBox = (ComboBox) validationBox.getShapeImpl();
					showValidationView(validationBox);
					// The first handled key opens the popup and is consumed.
					if (!filterPopupShown) {
						comboBox.showPopup();
						filterPopupShown = true;
						return true;
					}
					// Letter keys go to the box as filter characters.
					if (testalfa) {
						comboBox.setFilterChar(keycode);
						return true;
					}
					// Codes 38 and 40 move the choice; 10 and 9 choose action 0, 27 action -1,
					// others keep action 1.
					if (keycode == 38) {
						direction = -1;
					} else if (keycode == 40) {
						direction = 1;
					} else if (keycode != 10 && keycode != 9) {
						if (keycode == 27)
							action = -1;
					} else {
						action = 0;
					}
					// The box reports whether the popup stays open; code 9 is passed on after
					// handling.
					filterPopupShown = comboBox.selChanged(direction, action);
					if (keycode == 9)
						return false;
					return true;
				} catch (CellException e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Toggles freezing: frozen panes unfreeze, a split turns into frozen panes at the rows and
	 * columns under the split, and otherwise the panes freeze at the active cell.
	 */
	public void autoFreezePanes() {
		SheetViewInfo sv = getSheetViewInfo();
		if (sv.isFrozenPanes()) {
			unfreeze();
		} else if (sv.isSplit()) {
			Point sp = tabModel.getClientSplit();
			GridPainter p = getPainter(3, -1);
			if (sp.x > 0) {
				p.m_colList.calcRCFromLPos(sp.x);
				sp.x = p.m_colList.getRCFromLPosRC();
			}
			if (sp.y > 0) {
				p.m_rowList.calcRCFromLPos(sp.y);
				sp.y = p.m_rowList.getRCFromLPosRC();
			}

			setFrozen(sv.getTopRowInUpperPane(), sv.getLeftColInLeftPane(), sp.y, sp.x, true);
		} else {
			int targetRow = sv.getSelection().getActiveRow();
			int targetCol = sv.getSelection().getActiveCol();

			GridPainter painter = getPainter(3, -1);

			// If the active cell is off-screen or at the top-left cell, the middle of the visible
			// area is used instead; a view from row 10 to 29 freezes at row 20.
			if (targetRow < painter.m_rowList.getFirst() || targetRow > painter.m_rowList.getLast() ||
				        targetCol < painter.m_colList.getFirst() || targetCol > painter.m_colList.getLast() || 
				        targetRow == sv.getTopRowInUpperPane() && targetCol == sv.getLeftColInLeftPane()) {
				targetRow = painter.m_rowList.getFirst()
						+ (painter.m_rowList.getLast() - painter.m_rowList.getFirst() + 1) / 2;
				targetCol = painter.m_colList.getFirst()
						+ (painter.m_colList.getLast() - painter.m_colList.getFirst() + 1) / 2;
			}

			if (targetRow == sv.getTopRowInUpperPane() && targetCol == sv.getLeftColInLeftPane())
				return;
			setFrozen(sv.getTopRowInUpperPane(), sv.getLeftColInLeftPane(), targetRow, targetCol, false);
		}
	}

	/**
	 * Frozen panes without a split just clear; otherwise the frozen row and column become a pixel
	 * split at their start positions.
	 */
	public void unfreeze() {
		SheetViewInfo sv = getSheetViewInfo();
		if (sv.isFrozenPanes()) {
			if (sv.isFrozenWithoutSplit()) {
				sv.clearSplit();
			} else {
				int splitX = sv.getSplitX();
				int splitY = sv.getSplitY();
				GridPainter p = getPainter(3, -1);
				if (splitX > 0) {
					p.m_colList.locate(splitX, splitX, true);
					splitX = (int) p.m_colList.getStartPos();
				}
				if (splitY > 0) {
					p.m_rowList.locate(splitY, splitY, true);
					splitY = (int) p.m_rowList.getStartPos();
				}
				tabModel.setClientSplit(splitX, splitY);
			}
		}
	}

	/**
	 * Notices are held until the end; frozen row and column are at least top and left, so top 10
	 * with frozenRow 5 freezes at row 10.
	 */
	public void setFrozen(int top, int left, int frozenRow, int frozenCol, boolean fromSplit) {
		SheetViewInfo sv = getSheetViewInfo();
		sv.beginNoNotify();

		setTopRow(top);
		setLeftCol(left);
		if (frozenRow <= top)
			frozenRow = top;
		if (frozenCol <= left)
			frozenCol = left;
		getSheetViewInfo().setFrozen(frozenRow, frozenCol, fromSplit);

		invalidateAll();
		sv.endNoNotify(true);
	}

	/**
	 * Adds or removes splits; with frozen panes both axes must be asked for, and the result
	 * unfreezes or converts.
	 */
	@Override
	public void autoSplit(boolean splitY, boolean splitX) throws ShiftException {
		boolean xOverridden = false;
		boolean yOverridden = false;

		SheetViewInfo sv = getSheetViewInfo();
		if (sv.isFrozenPanes()) {
			if (!splitY || !splitX)
				throw new ShiftException(ShiftException.eFreezePanesConflict);
			if (sv.isFrozenWithoutSplit()) {
				sv.allowConvertFrozenToSplit();
				autoFreezePanes();
			} else {
				int saved = paneMask();
				sv.clearSplit();
				applyPaneMask(saved);
				invalidateAll();
			}
			return;
		}
		Selection selection = sv.getSelection();

		Point sp = tabModel.getClientSplit();
		// Asking for both while a split exists removes both.
		if (splitY && splitX && (sp.x > 0 || sp.y > 0))
			sp.y = sp.x = 0;
		else {
			if (splitX) {
				if (sv.isFrozenPanes())
					sp.x = (sv.isFrozenWithoutSplit() && sp.x > 0) ? getPainter(1, 123).bounds.left : 0;
				else if (sp.x > 0)
					sp.x = 0;
				else if (clientBounds.width >= 21) {
					RowColumnList cols = getPainter(3, 123).m_colList;
					int leftCol = cols.getFirst();
					int rightCol = cols.getLastVisible();
					int activeCol = selection.getActiveCol();
					cols.locate(activeCol, activeCol, true);
					sp.x = (int) cols.getStartPos();
					if (sp.x < cols.dataOrigin + 7 || sp.x > cols.dataEnd - 14) {
						// Try the middle column instead, then the middle of the view.
						xOverridden = splitY;
						int rc = leftCol + ((rightCol - leftCol) + 1) / 2;
						cols.locate(rc, rc, true);
						sp.x = (int) cols.getStartPos();
						if (sp.x < cols.dataOrigin + 7 || sp.x > cols.dataEnd - 14)
							sp.x = clientBounds.x + (clientBounds.width - 7) / 2;
					}
				}
			}
			if (splitY) {
				if (sv.isFrozenPanes())
					sp.y = (sv.isFrozenWithoutSplit() && sp.y > 0) ? getPainter(2, 123).bounds.top : 0;
				else if (sp.y > 0)
					sp.y = 0;
				else if (clientBounds.height >= 21) {
					RowColumnList rows = getPainter(3, 123).m_rowList;
					int topRow = rows.getFirst();
					int bottomRow = rows.getLastVisible();
					int activeRow = selection.getActiveRow();
					rows.locate(activeRow, activeRow, true);
					sp.y = (int) rows.getStartPos();
					if (sp.y < rows.dataOrigin + 7 || sp.y > rows.dataEnd - 14) {
						// Try the middle row instead, then the middle of the view.
						yOverridden = splitX;
						int rc = topRow + ((bottomRow - topRow) + 1) / 2;
						rows.locate(rc, rc, true);
						sp.y = (int) rows.getStartPos();
						if (sp.y < rows.dataOrigin + 7 || sp.y > rows.dataEnd - 14)
							sp.y = clientBounds.y + (clientBounds.height - 7) / 2;
					}
				}
			}
			// When exactly one axis fell back during a two-axis split, that axis gets no split.
			if (xOverridden != yOverridden) {
				if (xOverridden)
					sp.x = 0;
				if (yOverridden)
					sp.y = 0;
			}
		}
		tabModel.setClientSplit(sp.x, sp.y);
	}

	/**
	 * Positions within a pixel of the header become 0; a split newly created on an axis records
	 * the row or column under it as the split's first.
	 */
	void setSplitPoint(int splitX, int splitY) {
		SheetViewInfo sv = getSheetViewInfo();
		GridPainter p = getPainter(3, 123);
		if (splitX <= p.m_colList.dataOrigin - clientBounds.x + 1)
			splitX = 0;
		if (splitY <= p.m_rowList.dataOrigin - clientBounds.y + 1)
			splitY = 0;
		Point sp = new Point(splitX, splitY);
		pointToTwips(sp);
		if (sp.x != sv.getSplitX() || sp.y != sv.getSplitY()) {
			int saved = paneMask();
			Point t = sv.getSplit();
			CellRef cell = new CellRef();
			if (t.x == 0 && splitX != 0) {
				if (!getPainter(3, 123).m_colList.posToRC(splitX + clientBounds.x, cell, true)) {
					cell.col = sv.getLeftColInPane(3);
				}
				sv.setSplitLeftCol(cell.col);
			}
			if (t.y == 0 && splitY != 0) {
				if (!getPainter(3, 123).m_rowList.posToRC(splitY + clientBounds.y, cell, true)) {
					cell.row = sv.getTopRowInPane(3);
				}
				sv.setSplitTopRow(cell.row);
			}
			sv.setSplit(sp.x, sp.y);
			applyPaneMask(saved);
			invalidateAll();
		}
	}

	void setTextSelectionRC(int row, int col) throws CellException {
		getSheetViewInfo().getSelection().setTextSelection(getSheet(), row, col);
	}

	/**
	 * Moves to the sheet named in the region before selecting it.
	 */
	public void setSelection(String region, LocaleInfo li) throws CellException {
		CellRect range = getRegion(region, li);
		setSheet(range.m_sheet);
		getSheetViewInfo().getSelection().setSelection(range);
	}

	public void showActiveCell() {
		showCell(getActiveRow(), getActiveCol());
	}

	void showActiveCellNow() {
		showCell(getActiveRow(), getActiveCol());
	}

	/**
	 * layoutPending makes applyLayout redo the pane layout on its next run.
	 */
	@Override
	public void invalidateLayout() {
		super.invalidateLayout();
		layoutPending = true;
	}

	/**
	 * A change of edit bar height relative to the client top forces a full relayout.
	 */
	void updateEditBar() {
		if (editBar != null) {
			editBar.updateHeight();
			super.getClientRect(outerBounds);
			if (clientBounds.y != outerBounds.y + editBar.getEditBarHeight())
				invalidateAll();
		}
	}

	/**
	 * Creates the edit bar on first need, gives it its height before the superclass layout, sets
	 * its bounds again afterwards and then lays out the panes.
	 */
	@Override
	public void layoutView() {
		getClientRect(clientBounds);
		initDrawingView();

		CellEditController eC = (CellEditController) getController();
		BookViewInfo bvi = getBookViewInfo();

		// We shouldn't create the control if the canvas is small.
		boolean hasEditBar = eC != null && clientBounds.width > 0 && clientBounds.height > 0
				&& bvi.isShowEditBar();

		int height = 0;
		if (hasEditBar) {
			if (editBar == null) {
				add(editBar = new EditBar(eC), false);
				EditBarController editBarController = eC.createEditBarController();
				editBar.setController(editBarController);
				editBar.getAdapter().init(editBar, editBarController);
			}
			height = editBar.getEditBarHeight();
			getOuterRect(outerBounds);
			editBar.setBounds(outerBounds.x, outerBounds.y, outerBounds.width, height);
		}

		super.layoutView();
		super.getClientRect(clientBounds);
		if (editBar != null) {
			getOuterRect(outerBounds);
			editBar.setBounds(outerBounds.x, outerBounds.y, outerBounds.width, height);
		}
		applyLayout();
	}

	/**
	 * Stays pending when frozen panes still have scrolls pending, so layout is applied again
	 * later.
	 */
	private void applyLayout() {
		if (layoutPending) {
			boolean again = needsFrozenRelayout();
			layoutPanes();
			layoutPending = again;
		}
	}

	private boolean needsFrozenRelayout() {
		boolean pending = false;
		SheetViewInfo sv = getSheetViewInfo();
		if (sv.isFrozenPanes()) {
			GridPainter painter = getPainter(3, 0);
			pending = painter.m_rowList.isScrollPending() || painter.m_colList.isScrollPending();
			if (!pending && sv.isSplitX()) {
				GridPainter other = getPainter(1, 0);
				pending = other.m_colList.isScrollPending() || other.m_rowList.isScrollPending();
			}
			if (!pending && sv.isSplitY()) {
				GridPainter other = getPainter(2, 0);
				pending = other.m_colList.isScrollPending() || other.m_rowList.isScrollPending();
			}
			if (!pending && sv.isSplitX() && sv.isSplitY()) {
				GridPainter other = getPainter(0, 0);
				pending = other.m_colList.isScrollPending() || other.m_rowList.isScrollPending();
			}
		}
		return pending;
	}

	/**
	 * Places the panes: pane 3 top-left, 1 top-right, 2 bottom-left, 0 bottom-right, with a
	 * 7-pixel gap for splits and none for frozen panes. Frozen splits are row and column counts
	 * turned into pixel starts. A column split at 300 in an 800-wide area from 0 gives panes 2 and
	 * 3 the width 300 and panes 0 and 1 x 307 and width 493.
	 */
	private void layoutPanes() {
		SheetViewInfo sv = getSheetViewInfo();
		Point split;
		if (sv.isFrozenPanes()) {
			split = sv.getSplit();
			if (split.x > 0)
				split.x += sv.getLeftColInLeftPane();
			if (split.y > 0)
				split.y += sv.getTopRowInUpperPane();
		} else {
			split = tabModel.getClientSplit();
		}
		// Width of the splitter bar; frozen panes have none.
		int gap = 7;
		if (sv.isFrozenPanes()) {
			GridPainter painter = getPainter(3, 59);
			painter.setBounds(clientBounds);
			painter.m_colList.invalidate();
			painter.m_rowList.invalidate();
			if (split.x > 0) {
				painter.m_colList.reset();
				painter.m_colList.locate(split.x, split.x, true);
				split.x = (int) painter.m_colList.getStartPos();
			}
			if (split.y > 0) {
				painter.m_rowList.reset();
				painter.m_rowList.locate(split.y, split.y, true);
				split.y = (int) painter.m_rowList.getStartPos();
			}
			gap = 0;
		}
		if (split.x > 0) {
			if (split.y > 0) {
				paneBounds[2].x = paneBounds[3].x = clientBounds.x;
				paneBounds[2].width = paneBounds[3].width = split.x - clientBounds.x;
				paneBounds[0].x = paneBounds[1].x = split.x + gap;
				paneBounds[0].width = paneBounds[1].width = clientBounds.right() - split.x - gap;
				paneBounds[1].y = paneBounds[3].y = clientBounds.y;
				paneBounds[1].height = paneBounds[3].height = split.y - clientBounds.y;
				paneBounds[0].y = paneBounds[2].y = split.y + gap;
				paneBounds[0].height = paneBounds[2].height = clientBounds.bottom() - split.y - gap;
			} else {
				paneBounds[3].x = clientBounds.x;
				paneBounds[3].width = split.x - clientBounds.x;
				paneBounds[1].x = split.x + gap;
				paneBounds[1].width = clientBounds.right() - split.x - gap;
				paneBounds[1].y = paneBounds[3].y = clientBounds.y;
				paneBounds[1].height = paneBounds[3].height = clientBounds.height;
				paneBounds[0].clear();
				paneBounds[2].clear();
			}
		} else if (split.y > 0) {
			paneBounds[2].x = paneBounds[3].x = clientBounds.x;
			paneBounds[2].width = paneBounds[3].width = clientBounds.width;
			paneBounds[3].y = clientBounds.y;
			paneBounds[3].height = split.y - clientBounds.y;
			paneBounds[2].y = split.y + gap;
			paneBounds[2].height = clientBounds.bottom() - split.y - gap;
			paneBounds[0].clear();
			paneBounds[1].clear();
		} else {
			paneBounds[3].setBounds(clientBounds);
			for (int i = 0; i < 3; i++)
				paneBounds[i].clear();
		}
		for (int i = 0; i < 4; i++) {
			GridPainter painter = getPainter(i, 0);
			if (painter != null)
				painter.setBounds(paneBounds[i]);
		}
	}

	private boolean layoutPending;

	transient Bounds outerBounds;

	public void invalidateEdit() {
		if (controller != null)
			((CellEditController) controller).invalidateEdit();
	}

	/**
	 * Copies made for undo saving skip it; otherwise selection, scroll, layout, tabs, painters and
	 * overlays are invalidated and the client area repainted.
	 */
	public void invalidateAll() {
		if (!undoSaveCopy) {
			invalidateSelection();
			invalidateScrollPos(true);
			invalidateScrollAnchor();
			invalidateLayout();
			invalidateTabs();
			for (int i = 0; i < 4; i++)
				panePainters[i].updateLayout();
			invalidateOverlays();
			invalidate(clientBounds);
		}
	}

	/**
	 * Returns null when not showing or not repainting; with a rebuild or pending edit the whole
	 * view is invalidated and null returned.
	 */
	GridPainter getVisiblePainter(int pane) {
		if (isShowing() && isRepaint()) {
			if (needsRebuild || hasPendingEdit()) {
				invalidate();
				return null;
			}

			return getPainter(pane, 0);
		}
		return null;
	}

	/**
	 * The loop runs once per pane, twice when the pane has frozen rows; the dirty span is padded
	 * by 5 pixels, kept below the header and inside the clip.
	 */
	void invalidateRange(int startRow, int endRow, boolean fullWidth) {
		if (isShowing()) {
			for (int pane = 0; pane < 4; ++pane) {
				boolean firstPass = true;
				for (GridPainter painter = getVisiblePainter(pane); painter != null && painter.isPaneVisible(); firstPass = false) {
					if (painter.m_rowList.getDirtyRange(startRow, endRow, firstPass)) {
						int top = painter.m_rowList.dirtyTop;
						int bottom = painter.m_rowList.dirtyBottom;

						top -= 5;
						if (top < painter.m_rowList.headerEnd + 1)
							top = painter.m_rowList.headerEnd + 1;
						bottom += 5;
						if (bottom > painter.m_rowList.clipEnd)
							bottom = painter.m_rowList.clipEnd;
						int left = fullWidth ? 0 : painter.m_colList.headerEnd + 1;
						invalidate(left, top, painter.m_colList.dataEnd + 2 - left, bottom - top);
					}

					if (!firstPass || painter.m_rowList.frozenCount == 0)
						break;
				}
			}

			// The edit is repainted when the active row is in the range.
			int activeRow = getActiveRow();
			if (activeRow >= startRow && activeRow <= endRow)
				invalidateEdit();
		}
	}

	final void invalidateCells(CellRange dirty) {
		invalidateCellArea(dirty.getRow1(), dirty.getCol1(), dirty.getRow2(), dirty.getCol2(), true, true);
	}

	/**
	 * Cell rectangles are padded by 5 pixels and kept past the headers.
	 */
	void invalidateCellArea(int row1, int col1, int row2, int col2, boolean rowPart, boolean colPart) {
		for (int pane = 0; pane < 4; ++pane) {
			GridPainter painter = getVisiblePainter(pane);
			if (painter != null && painter.isPaneVisible()
					&& painter.getRangeRect(row1, col1, row2, col2, scratchRect, rowPart, colPart)) {
				scratchRect.left -= 5;
				if (scratchRect.left < painter.m_colList.headerEnd + 1)
					scratchRect.left = painter.m_colList.headerEnd + 1;
				scratchRect.top -= 5;
				if (scratchRect.top < painter.m_rowList.headerEnd + 1)
					scratchRect.top = painter.m_rowList.headerEnd + 1;
				scratchRect.right += 5;
				scratchRect.bottom += 5;
				invalidate(scratchRect);
			}
		}
	}

	/**
	 * The header strip is repainted across the columns' extent, widened by 2 pixels on each side.
	 */
	void invalidateColHeaders(int col1, int col2) {
		for (int pane = 0; pane < 4; ++pane) {
			GridPainter painter = getVisiblePainter(pane);
			if (painter != null && painter.isPaneVisible() && painter.getRangeRect(painter.m_rowList.span.getStart(), col1,
					painter.m_rowList.span.getStart(), col2, scratchRect, true, true)) {
				scratchRect.top = painter.m_rowList.headerStart;
				scratchRect.bottom = painter.m_rowList.headerEnd + 1;
				scratchRect.left -= 2;
				scratchRect.right += 2;
				invalidate(scratchRect);
			}
		}
	}

	void invalidateRowHeaders(int row1, int row2) {
		for (int pane = 0; pane < 4; ++pane) {
			GridPainter painter = getVisiblePainter(pane);
			if (painter != null && painter.isPaneVisible() && painter.getRangeRect(row1, painter.m_colList.span.getStart(),
					row2, painter.m_colList.span.getStart(), scratchRect, true, true)) {
				scratchRect.top -= 2;
				scratchRect.bottom += 2;
				scratchRect.left = painter.m_colList.headerStart;
				scratchRect.right = painter.m_colList.headerEnd + 1;
				invalidate(scratchRect);
			}
		}
	}

	void invalidateHeaderCorner() {
		for (int pane = 0; pane < 4; ++pane) {
			GridPainter painter = getVisiblePainter(pane);
			if (painter != null && painter.isPaneVisible()) {
				scratchRect.set(painter.m_colList.headerStart, painter.m_rowList.headerStart,
						painter.m_colList.headerEnd + 1, painter.m_rowList.headerEnd + 1);
				invalidate(scratchRect);
			}
		}
	}

	/**
	 * Repaints formula rows in each combination of frozen and scrolling rows and columns the pane
	 * has.
	 */
	void invalidatePainters(boolean invalidBG) {
		if (isRepaint()) {
			for (int pane = 0; pane < 4; ++pane) {
				GridPainter painter = getVisiblePainter(pane);
				if (painter != null && painter.isPaneVisible()) {
					painter.invalidateFormulaRows(this, invalidBG, true, true);
					if (painter.m_rowList.frozenCount != 0)
						painter.invalidateFormulaRows(this, invalidBG, false, true);
					if (painter.m_colList.frozenCount != 0)
						painter.invalidateFormulaRows(this, invalidBG, true, false);
					if (painter.m_rowList.frozenCount != 0 && painter.m_colList.frozenCount != 0)
						painter.invalidateFormulaRows(this, invalidBG, false, false);
				}
			}
		}
	}

	void scrollCopyArea(DeviceContext pDC, int xOffset, int yOffset, Rect paneRect) {
		invalidateScrollAnchor();
		pDC.saveClip(paneRect);
		pDC.copyArea(paneRect.left, paneRect.top, paneRect.getWidth(), paneRect.getHeight(), xOffset, yOffset);
		pDC.restoreClip();
	}

	/**
	 * Copies the shifted pixels, moves any mouse feedback with them and repaints only the exposed
	 * strips and, when both axes move, the header strips.
	 */
	@Override
	protected void scrollArea(int pane, int dx, int dy, Rect paneRect) {
		super.scrollArea(pane, dx, dy, paneRect);
		if ((dx | dy) != 0 && beginPaint(pane, null, 0)) {
			GridPainter painter = panePainters[pane];

			// The area grows by one pixel at right and bottom, then is clipped to the pane's clip
			// range.
			++paneRect.right;
			++paneRect.bottom;
			if (paneRect.right > painter.m_colList.clipEnd)
				paneRect.right = painter.m_colList.clipEnd;
			if (paneRect.top < painter.m_rowList.clipStart)
				paneRect.top = painter.m_rowList.clipStart;
			if (paneRect.bottom > painter.m_rowList.clipEnd)
				paneRect.bottom = painter.m_rowList.clipEnd;

			scrollCopyArea(deviceContext, dx, dy, paneRect);

			Mouser mouser = getMouser();
			if (mouser != null)
				mouser.offsetInvert(dx, dy);

			int oi = 0;
			if (dx != 0 && dy != 0) {
				(overlayRects[0]).set(0, paneRect.top, painter.m_colList.dataOrigin + 1, paneRect.bottom);
				(overlayRects[1]).set(paneRect.left, 0, paneRect.right, painter.m_rowList.dataOrigin + 1);
				oi = 2;
			}

			overlayRowPart.copy(paneRect);
			overlayColPart.copy(paneRect);

			// Adjust the rectangles below.
			if (dx != 0) {
				// Content moving right exposes a strip at the left that ends at the adjusted left
				// edge plus dx plus 4; content moving left exposes one at the right.
				if (dx > 0)
					overlayColPart.right = paneRect.left = painter.m_colList.adjustPos(paneRect.left, 5)
							+ dx + 4;
				else
					overlayColPart.left = paneRect.right = painter.m_colList.adjustPos(
							paneRect.right, -2) + dx - 4;
			}
			if (dy != 0) {
				if (dy > 0)
					overlayRowPart.bottom = paneRect.top = painter.m_rowList.adjustPos(paneRect.top, 2)
							+ dy + 4;
				else
					overlayRowPart.top = paneRect.bottom = painter.m_rowList.adjustPos(paneRect.bottom,
							-2) + dy - 4;
			}

			// With both axes moving, the column strip is trimmed to avoid overlapping the row
			// strip.
			if (dx != 0) {
				if (dy != 0) {
					if (dy > 0)
						overlayColPart.top = overlayRowPart.bottom;
					else
						overlayColPart.bottom = overlayRowPart.top;
					overlayRects[oi++].copy(overlayRowPart);
					overlayRects[oi++].copy(overlayColPart);
				} else {
					overlayRects[oi++].copy(overlayColPart);
				}
			} else if (dy != 0) {
				overlayRects[oi++].copy(overlayRowPart);
			}

			// Without splits the pane layout is clean after the scroll.
			if (!getSheetViewInfo().isSplit())
				clearPaneDirty();

			for (int i = 0; i < oi; i++)
				invalidate(overlayRects[i]);
			endPaint(pane);
		}
	}

	/**
	 * Scrolls by copying when the lists report it can, otherwise repaints the pane or the whole
	 * client area; forceRepaint repaints everything.
	 */
	void invalidatePane(int pane) {
		if (!isRepaint())
			return;

		GridPainter painter = panePainters[pane];
		if (forceRepaint) {
			invalidateOverlays();
			invalidate(clientBounds);
			return;
		}

		scratchRect.set(painter.m_colList.clipStart, painter.m_rowList.clipStart, painter.m_colList.dataEnd + 4,
				painter.m_rowList.dataEnd + 4);
		if (scratchRect.right > painter.m_colList.clipEnd)
			scratchRect.right = painter.m_colList.clipEnd;
		if (scratchRect.bottom > painter.m_rowList.clipEnd)
			scratchRect.bottom = painter.m_rowList.clipEnd;

		int dx = 0;
		int dy = 0;
		boolean rowOverscroll = false;
		// getScrollInfo fills the offset and the span, and returns whether copying applies.
		boolean rowEdit = painter.m_rowList.isScrollPending();
		int[] delta = new int[1];
		int[] range = new int[2];
		if (rowEdit) {
			rowOverscroll = painter.m_rowList.getScrollInfo(delta, range);
			dy = delta[0];
			scratchRect.top = range[0];
			scratchRect.bottom = range[1];
		}

		boolean colOverscroll = false;
		boolean colEdit = painter.m_colList.isScrollPending();
		if (colEdit) {
			colOverscroll = painter.m_colList.getScrollInfo(delta, range);
			dx = delta[0];
			scratchRect.left = range[0];
			scratchRect.right = range[1];
		}

		painter.updatePaintInfo();
		boolean repainted = false;
		// Copy scrolling is attempted only when updatePaintInfo cleared the pending scrolls; both
		// axes need copyable offsets.
		if (!forceRepaint && !painter.m_rowList.isScrollPending() && !painter.m_colList.isScrollPending()) {
			if (colEdit || rowEdit)
				painter.refreshRowsOrCols(3);
			if (rowEdit) {
				if (colEdit) {
					if (repainted |= rowOverscroll && colOverscroll)
						scrollArea(pane, dx, dy, scratchRect);
					else
						invalidate(clientBounds);
				} else {
					if (repainted |= rowOverscroll)
						scrollArea(pane, dx, dy, scratchRect);
					else
						invalidate(scratchRect);
				}
			} else if (colEdit) {
				if (repainted |= colOverscroll)
					scrollArea(pane, dx, dy, scratchRect);
				else
					invalidate(scratchRect);
			}

			if (colEdit || rowEdit) {
				CellEditController cc = (CellEditController) getController();
				if (cc != null && pane == getSheetViewInfo().getActivePane())
					cc.layoutEditor();
			}
		} else
			invalidate(clientBounds);

		// Overlays are repainted unless a copy moved them.
		if (!repainted)
			invalidateOverlays();
	}

	/**
	 * Moves listener registration to the new book; painters and view info are renewed only when
	 * the sheet changes, and the view info is dropped when the book changes.
	 */
	public void setBook(Workbook pBook, boolean sameFile, Worksheet pSheet, boolean selChanged) {
		Workbook pOldBook = book;
		Worksheet pOldSheet = getSheet();

		boolean bookChanged = pBook != pOldBook;
		if (bookChanged) {
			pOldBook.removeBookListener(this);
			setModel(pBook);
			if (editBar != null)
				editBar.setModel(pBook);
		}

		if (pSheet != pOldSheet) {
			if (bookChanged) {
				pBook.addBookListener(this);
				book = pBook;
			}
			for (int i = 0; i < 4; i++) {
				panePainters[i].book = pBook;
				panePainters[i].palette = pBook.getPalette();
				panePainters[i].sheetBook = pSheet;
			}
			sheetViewInfoChanged();
			if (bookChanged | selChanged) {
				if (bookChanged)
					bookViewInfo = null;
				refreshAll();
			}
		}
	}

	/**
	 * Selection display follows activity when set to 2; otherwise any nonzero value shows it. A
	 * change refreshes the painters.
	 */
	void updateActiveState() {
		boolean oldActive = wasActive;

		wasActive = false;
		SheetViewInfo sv = getSheetViewInfo();
		if ((sv.getShowSelections()) == 2)
			wasActive = isActive();
		else
			wasActive = (sv.getShowSelections()) != 0;

		if (oldActive != wasActive) {
			paneLayoutDirty = true;
			for (int i = 0; i < 4; i++) {
				if (isVisiblePane(i))
					getPainter(i, 123).updatePaintInfo();
			}
			updateGUILater();
		}
	}

	public void invalidateSelection() {
		invalidateEdit();
		paneLayoutDirty = true;
		if (hasDrawingView())
			getDrawingView().invalidateSelection();
		updateGUILater();
	}

	private boolean selectionPending;

	void clearPaneDirty() {
		paneLayoutDirty = false;
	}

	/**
	 * Any pane painter needing a redraw, or forceRepaint, counts.
	 */
	boolean hasPendingEdit() {
		return forceRepaint || panePainters[0].needsRedrawForPane() || panePainters[1].needsRedrawForPane()
				|| panePainters[2].needsRedrawForPane() || panePainters[3].needsRedrawForPane();
	}

	boolean rowScrollPending() {
		return forceRepaint || panePainters[0].m_rowList.isScrollPending() || panePainters[1].m_rowList.isScrollPending()
				|| panePainters[2].m_rowList.isScrollPending() || panePainters[3].m_rowList.isScrollPending();
	}

	boolean colScrollPending() {
		return forceRepaint || panePainters[0].m_colList.isScrollPending() || panePainters[1].m_colList.isScrollPending()
				|| panePainters[2].m_colList.isScrollPending() || panePainters[3].m_colList.isScrollPending();
	}

	public int getActivePane() {
		return getSheetViewInfo().getActivePane();
	}

	public int getActiveRow() {
		return getSheetViewInfo().getSelection().getActiveCellConst().getRow();
	}

	public int getActiveCol() {
		return getSheetViewInfo().getSelection().getActiveCellConst().getCol();
	}

	static boolean isSheetLocked() {
		return false;
	}

	int countSelectedSheets() {
		return getBookViewInfo().getSelectedSheetCount();
	}

	/**
	 * References are resolved relative to the active sheet and cell.
	 */
	public CellRect getRegion(String formula, LocaleInfo ci) throws CellException {
		return book.getRegion(formula, getSheet().getSheetNumber(), getActiveRow(), getActiveCol(), ci);
	}

	/**
	 * Error code 6 when the book is not found.
	 */
	public void attach(String fileName) throws CellException {
		Workbook book = getBook().findBook(fileName);
		if (book == null) {
			throwSXException((short) 6);
		} else
			attach(book);
	}

	public void attach(Workbook book) {
		setBook(book, true, book.getHeadlessBookViewInfo().getActiveSheet(), false);
	}

	/**
	 * Twips to pixels with rounding: 1440 at 96 per inch gives 96; positions on the headers give
	 * -1.
	 */
	public void twipsToRC(int x, int y, CellRef pRCStruct) {
		int pane = getSheetViewInfo().getActivePane();
		if (beginPaint(pane, null, 123)) {
			GridPainter painter = panePainters[pane];
			int xPixels = (x * painter.pixelsPerInchX + 720) / 1440;
			int yPixels = (y * painter.pixelsPerInchY + 720) / 1440;
			painter.m_colList.posToRC(xPixels, pRCStruct, true); painter.m_rowList.posToRC(yPixels, pRCStruct, true);
			if (xPixels <= painter.m_colList.dataOrigin)
				pRCStruct.setCol(-1);
			if (yPixels <= painter.m_rowList.dataOrigin)
				pRCStruct.setRow(-1);
			endPaint(pane);
		}
	}

	public final int rangeToPixels(int row1, int col1, int row2, int col2, Rect pRect) {
		return rangeToPixels(getSheetViewInfo().getActivePane(), row1, col1, row2, col2, pRect);
	}

	/**
	 * Throws InternalError when the paint bracket cannot open.
	 */
	public int rangeToPixels(int pane, int row1, int col1, int row2, int col2, Rect pRect) {
		if (!beginPaint(pane, null, 123))
			throw new InternalError();
		int nRet = panePainters[pane].computeRangeRect(row1, col1, row2, col2, pRect, true, true);
		endPaint(pane);
		return nRet;
	}

	/**
	 * Twips to pixels: 1440 at 96 per inch gives 96; without a painter the point is unchanged.
	 */
	void pointToPixels(Point p) {
		GridPainter painter = getPainter(getSheetViewInfo().getActivePane(), 0);
		if (painter != null) {
			p.x = (int) ((double) p.x * painter.pixelsPerInchX / 1440.0 + 0.5);
			p.y = (int) ((double) p.y * painter.pixelsPerInchY / 1440.0 + 0.5);
		}
	}

	void pointToTwips(Point p) {
		GridPainter painter = getPainter(getSheetViewInfo().getActivePane(), 59);
		if (painter != null) {
			p.x = (int) (p.x * 1440.0 / painter.pixelsPerInchX + 0.5);
			p.y = (int) (p.y * 1440.0 / painter.pixelsPerInchY + 0.5);
		}
	}

	void rectToTwips(Rect rect) {
		GridPainter painter = getPainter(getSheetViewInfo().getActivePane(), 59);
		if (painter != null) {
			rect.left = (int) (rect.left * 1440.0 / painter.pixelsPerInchX + 0.5);
			rect.right = (int) (rect.right * 1440.0 / painter.pixelsPerInchX + 0.5);
			rect.top = (int) (rect.top * 1440.0 / painter.pixelsPerInchY + 0.5);
			rect.bottom = (int) (rect.bottom * 1440.0 / painter.pixelsPerInchY + 0.5);
		}
	}

	public int rangeToTwips(int row1, int col1, int row2, int col2, Rect pRect) throws CellException {
		int nRet = rangeToPixels(row1, col1, row2, col2, pRect);
		rectToTwips(pRect);
		return nRet;
	}

	/**
	 * Error code 1 when painting cannot begin.
	 */
	public int objectPosToPixels(double xPos, double yPos, double xDim, double yDim, Rect pPixelRect)
			throws CellException {
		int pane = getSheetViewInfo().getActivePane();
		if (!beginPaint(pane, null, 123))
			throwSXException((short) 1);
		DrawObjectPosition pos = new DrawObjectPosition();
		pos.set(xPos, yPos, xDim, yDim);
		int nRet = panePainters[pane].rangeToPos(pos, pPixelRect);
		endPaint(pane);
		return nRet;
	}

	public int objectPosToTwips(double xPos, double yPos, double xDim, double yDim, Rect pTwipRect)
			throws CellException {
		int nRet = objectPosToPixels(xPos, yPos, xDim, yDim, pTwipRect);
		rectToTwips(pTwipRect);
		return nRet;
	}

	/**
	 * A count of 0 means up to lastCell and always fits; otherwise fits when lastDrawn reaches the
	 * last requested item.
	 */
	boolean fitsRange(RowColumnList list, int cell1, int cellCount) {
		int cellN = 0;
		if (cellCount == 0)
			cellN = list.lastCell;
		else
			cellN = cell1 + cellCount - 1;
		list.setLast(cellN);
		list.setFirst(cell1);
		list.layout();
		return (cellCount == 0) || (list.lastDrawn >= cellN);
	}

	/**
	 * Draws a grid block with a separate painter on any context, lowering zoom until the requested
	 * rows and columns fit, and returns the drawn counts through rowCount and colCount.
	 */
	public void draw(DeviceContext deviceContext, int drawX, int drawY, int cx, int cy, int row, int col,
			int[] rowCount, int[] colCount, int top, int bottom, int left, int right, boolean bPrinter,
			boolean bCalculateBottom, boolean setTextMode, int scale, boolean centerH, boolean centerV,
			boolean drawBorder) throws CellException {
		boolean printing = deviceContext.isPrinting();
		deviceContext.setPrinting(bPrinter);

		int cNum = rowCount[0], cCol = colCount[0];
		GridPainter painter = new GridPainter();

		painter.attach(getSheet(), getBookViewInfo(), this, getAdapter(), bPrinter, bCalculateBottom);

		if (panePainters[3].palette != null)
			painter.palette = panePainters[3].palette;

		painter.printing = setTextMode;
		painter.zoomScale = scale;
		painter.updateLayout();
		painter.beginPaint(deviceContext);
		painter.m_colList.clipEnd = cx;
		painter.bounds.right = cx;
		painter.m_rowList.clipEnd = cy;
		painter.bounds.bottom = cy;
		painter.m_rowList.setPixelRange(top, bottom);
		painter.m_colList.setPixelRange(left, right);

		CellRange printArea = new CellRange(row, col, row + cNum - 1, col + cCol - 1);
		// A count of 0 extends the area to row 1048575 or column 16383.
		if (cNum == 0)
			printArea.setRow2(1048575);
		if (cCol == 0)
			printArea.setCol2(16383);

		// Reduce the scale until the requested rows and columns fit.
		while (true) {
			boolean noReduce = true;
			if (!fitsRange(painter.m_rowList, row, cNum))
				noReduce = false;
			if (!fitsRange(painter.m_colList, col, cCol))
				noReduce = false;
			// Zoom goes down one step at a time until both fit or it reaches 10.
			if ((painter.zoomScale <= 10) || noReduce)
				break;
			painter.zoomScale--;
			painter.updateMetrics();
		}

		painter.refreshRowsOrCols(71);
		rowCount[0] = painter.m_rowList.lastDrawn - painter.m_rowList.span.getStart() + 1;
		colCount[0] = painter.m_colList.lastDrawn - painter.m_colList.span.getStart() + 1;
		Rect paintRect = new Rect(0, 0, painter.m_colList.dataEnd + 1, painter.m_rowList.dataEnd + 1);
		int cx2 = drawX;
		int cy2 = drawY;
		// Centering shifts by half the spare width: bounds 1000 and content 800 add 100.
		if (centerH)
			cx2 += (painter.bounds.right - paintRect.right) / 2;
		if (centerV)
			cy2 += (painter.bounds.bottom - paintRect.bottom) / 2;
		deviceContext.setViewportOrg(cx2, cy2);
		painter.paintGrid(painter.bounds.left, painter.bounds.top, painter.bounds.getWidth(), painter.bounds.getHeight());
		// The drawing shows over the cells after the titles, to the end of the page where all are asked for.
		paintOverlays(deviceContext, painter, new Rect(painter.m_colList.visibleStart + 1, painter.m_rowList.visibleStart + 1,
				cCol == 0 ? painter.bounds.right : paintRect.right, cNum == 0 ? painter.bounds.bottom : paintRect.bottom));

		// Four bars of the pen width centred on the edges draw the border.
		if (drawBorder) {
			int penWidth = painter.colPenWidth;
			int penHeight = painter.rowPenWidth;
			deviceContext.blackness(paintRect.left - penWidth / 2, paintRect.top - penHeight / 2,
					paintRect.right - paintRect.left + penWidth, penHeight);
			deviceContext.blackness(paintRect.left - penWidth / 2, paintRect.bottom - penHeight / 2,
					paintRect.right - paintRect.left + penWidth, penHeight);
			deviceContext.blackness(paintRect.left - penWidth / 2, paintRect.top - penHeight / 2, penWidth,
					paintRect.bottom - paintRect.top + penHeight);
			deviceContext.blackness(paintRect.right - penWidth / 2, paintRect.top - penHeight / 2, penWidth,
					paintRect.bottom - paintRect.top + penHeight);
		}

		painter.endPaint();

		// The context's printing flag is restored.
		deviceContext.setPrinting(printing);
	}

	/**
	 * Notifies listeners once per change in the book's modified count.
	 */
	public void flushModifiedEvents() {

		long currentCount = book.getModifiedCount();
		if (lastModifiedCount != currentCount) {
			notifyModified();
			lastModifiedCount = currentCount;
		}
	}

	transient boolean paneLayoutDirty;
	transient boolean needsAttach;

	void refreshScrollingPane(int pane) {
		getPainter(pane, 123).updatePaintInfo();
		if (hasDrawingView())
			getDrawingView().invalidateSelection();
	}

	/**
	 * Active pane in bits 4 and up, visible panes in bits 0..3: active pane 3 with panes 1 and 3
	 * shown gives 48 | 10 = 58.
	 */
	int paneMask() {
		int selMask = getSheetViewInfo().getActivePane() << 4;

		for (int i = 0; i < 4; i++) {
			if (isVisiblePane(i))
				selMask |= 1 << i;
		}
		return selMask;
	}

	/**
	 * Does nothing if the visible set is unchanged; otherwise the selection goes to the first
	 * visible pane showing the active cell, or the old active pane, or pane 3.
	 */
	void applyPaneMask(int selMask) {
		int activePane = selMask >>> 4;
		SheetViewInfo sv = getSheetViewInfo();
		Selection selection = sv.getSelection(activePane).clone(sv);

		if ((paneMask() & 0xf) == (selMask & 0xf))
			return;

		checkLayout();
		// Move the selection to the visible pane that shows the active cell.
		int targetPane = 0;
		int activeRow = selection.getActiveRow();
		int activeCol = selection.getActiveCol();
		for (; targetPane < 4; ++targetPane) {
			if (isVisiblePane(targetPane)) {
				GridPainter p = getPainter(targetPane, 123);
				if (activeRow >= p.m_rowList.getFirst() && activeRow <= p.m_rowList.getLastVisible()
						&& activeCol >= p.m_colList.getFirst() && activeCol <= p.m_colList.getLastVisible())
					break;
			}
		}
		if (targetPane >= 4)
			targetPane = isVisiblePane(activePane) ? activePane : 3;

		for (int pane = 0; pane < 4; ++pane) {
			if (isVisiblePane(pane)) {
				if (pane == targetPane)
					sv.getSelection(pane).copy(selection, getBook().getNullCopyInfo());
				else if ((selMask & pane) == 0)
					sv.getSelection(pane).setSelection(sv.getTopRowInPane(pane), sv.getLeftColInPane(pane));
			}
		}
		setActivePane(targetPane);
	}

	/**
	 * Pane 3 is always visible, pane 1 with a column split, pane 2 with a row split, pane 0 with
	 * both.
	 */
	public boolean isVisiblePane(int pane) {
		return ((pane & 1) != 0 || getSheetViewInfo().isSplitY())
				&& ((pane & 2) != 0 || getSheetViewInfo().isSplitX());
	}

	public int getPane(int px, int py) {
		return getPane(px, py, false);
	}

	/**
	 * Searches panes 3 down to 0 and returns -1 when none holds the point; demandPane maps the
	 * result to a scrolling pane.
	 */
	public int getPane(int px, int py, boolean demandPane) {
		int pane = 4;
		do {
			--pane;
		} while (pane >= 0 && (!isVisiblePane(pane) || !getPainter(pane, 0).bounds.contains(px, py)));
		if (demandPane)
			pane = findNearestScrollingPane(pane, px, py);
		return pane;
	}

	/**
	 * Without frozen panes the active pane is used; outside all panes, the point's region relative
	 * to the pane bounds decides.
	 */
	public int findNearestPane(int px, int py) {
		SheetViewInfo sv = getSheetViewInfo();
		if (!sv.isFrozenPanes())
			return getActivePane();

		int pane = getPane(px, py);
		if (pane < 0) {
			if (sv.isSplitX()) {
				if (sv.isSplitY()) {
					if ((px >= paneBounds[0].right() && py >= paneBounds[0].y)
							|| (px >= paneBounds[0].x && py >= paneBounds[0].bottom()))
						pane = 0;
					else if ((px >= paneBounds[1].right() && py >= paneBounds[1].y)
							|| (px >= paneBounds[1].x && py <= paneBounds[1].y))
						pane = 1;
					else if ((px <= paneBounds[2].x && py >= paneBounds[2].y)
							|| (px <= paneBounds[2].right() && py >= paneBounds[2].bottom()))
						pane = 2;
					else
						pane = 3;
				} else if (px < paneBounds[1].right()
						&& (px < paneBounds[1].x || py > paneBounds[1].y)
						&& (px < paneBounds[1].x || py < paneBounds[1].bottom())) {
					pane = 3;
				} else
					pane = 1;
			} else if (sv.isSplitY()) {
				if (py < paneBounds[2].bottom()
						&& (px > paneBounds[2].x || py < paneBounds[2].y)
						&& (px < paneBounds[2].right() || py < paneBounds[2].y))
					pane = 3;
				else
					pane = 2;
			}
		}
		return pane;
	}

	/**
	 * Outside all panes, the point picks the bits: beyond pane 1's left and pane 2's top gives
	 * pane 0. With frozen panes, a pane whose lists scrolled past the split flips to its partner.
	 */
	public int findNearestScrollingPane(int pane, int px, int py) {
		SheetViewInfo sv = getSheetViewInfo();
		if (pane < 0) {
			boolean scrollX = sv.isSplitX() && px >= paneBounds[1].x;
			boolean scrollY = sv.isSplitY() && py >= paneBounds[2].y;
			pane = (scrollX ? 0 : 2) | (scrollY ? 0 : 1);
		}
		if (sv.isFrozenPanes()) {
			if ((pane & 1) != 0 && sv.isSplitY() && panePainters[2].m_rowList.getFirst() > sv.getSplitY())
				pane ^= 1;
			if ((pane & 2) != 0 && sv.isSplitX() && panePainters[1].m_colList.getFirst() > sv.getSplitX())
				pane ^= 2;
		}
		return pane;
	}

	/**
	 * Tab model over the book's sheets and this view's book view info.
	 */
	class TabModelImpl implements RichText.TabModel {

		public int getCurrentTab() {
			return getSheet() == null ? 0 : getSheet().getSheetNumber();
		}

		public int getTabCount() {
			return book != null ? book.getSheetCount() : 0;
		}

		public boolean isTabHidden(int pos) {
			return book.getSheet(pos).getHiddenState() != 0;
		}

		/**
		 * Hidden sheets get empty text and false.
		 */
		public boolean getTabText(int pos, TextRun text) {
			Worksheet sheet = book.getSheet(pos);
			boolean visible = sheet.getHiddenState() == 0;
			text.init(visible ? sheet.getName() : "");
			return visible;
		}

		public Icon getTabIcon(int pos) {
			return null;
		}

		public int getTabColor(int pos) {
			return book.getSheet(pos).getSheetTabColor();
		}

		public boolean isTabSelected(int pos) {
			return getBookViewInfo().isSheetSelected(pos);
		}

		public void setFirstShownTab(int pos) {
			if (bookViewInfo != null)
				bookViewInfo.setFirstShownSheetTab(pos);
		}

		public int getFirstShownTab() {
			return bookViewInfo != null ? bookViewInfo.getFirstShownSheetTab() : 0;
		}

		public void setTabSelected(int pos, boolean selected) {
			getBookViewInfo().setSheetSelected(pos, selected);
		}

		/**
		 * Chart sheets show it only with a fixed chart size; otherwise setting 1 shows it, 2 only
		 * while active.
		 */
		public boolean isShowVScrollbar() {
			if (isChartSheet())
				return hasFixedChartSize();
			switch (getSheetViewInfo().getShowVScrollbar()) {
			case 1:
				return true;
			case 2:
				return isActive();
			default:
				return false;
			}
		}

		public boolean isShowHScrollbar() {
			if (isChartSheet())
				return hasFixedChartSize();
			switch (getSheetViewInfo().getShowHScrollbar()) {
			case 1:
				return true;
			case 2:
				return isActive();
			default:
				return false;
			}
		}

		public boolean isShowSplitters() {
			return false;
		}

		public boolean isActiveSplitters() {
			return true;
		}

		public boolean isShowNewTab() {
			return false;
		}

		public boolean isDraggableTabs() {
			return false;
		}

		/**
		 * Split in client coordinates; 0 means no split on that axis.
		 */
		public Point getClientSplit() {
			Point split = getVisibleSplitPoint();
			if (split.x > 0)
				split.x += clientBounds.x;
			if (split.y > 0)
				split.y += clientBounds.y;
			return split;
		}

		/**
		 * Positions within 7 pixels of the right or bottom edge become no split: in a 500-wide
		 * area, 493 or more gives 0.
		 */
		public void setClientSplit(int clientX, int clientY) {
			if (clientX > 0) {
				clientX -= clientBounds.x;
				if (clientX >= clientBounds.width - 7)
					clientX = 0;
			}
			if (clientY > 0) {
				clientY -= clientBounds.y;
				if (clientY >= clientBounds.height - 7)
					clientY = 0;
			}
			setSplitPoint(clientX, clientY);
		}

		public void setCurrentTab(int pos) {
			setSheet(book.getSheet(pos));
			invalidateTabView();
		}

		public double getTabRatio() {
			return getBookViewInfo().getSheetTabRatio();
		}

		public void setTabRatio(double ratio) {
			getBookViewInfo().setSheetTabRatio(ratio);
		}

		public short getShowTabs() {
			return getBookViewInfo().getShowTabs();
		}

	}

	transient private long lastModifiedCount;
	private Object bookModel = null;
	private TabModelImpl tabModel = new TabModelImpl();
	transient EditBar editBar;
	private EditInfo editInfo;

	public Workbook getBook() {
		return book;
	}

	@Override
	public Palette getPalette() {
		return book.getPalette();
	}

	public void setTabText(int sheetNumber, String newText) throws CellException {
		book.getSheet(sheetNumber).setName(newText);
	}

	public Object getBookModel() {
		return bookModel;
	}

	void setBookModel(Object model) {
		bookModel = model;
	}

	/**
	 * Reuses the given info or creates one.
	 */
	public PaintInfo getPaintInfo(PaintInfo info, int[] rowOut, int[] colOut, boolean setTextMode, boolean extent,
			boolean printBorder) {
		if (info == null)
			info = new PaintInfo();
		info.init(rowOut, colOut, setTextMode, extent, printBorder, this);
		return info;
	}

	/**
	 * Returns null when the sheet cannot supply a drawing.
	 */
	public ShapeContainer getActiveDrawing() {
		try {
			return getSheet().getDrawingImpl();
		} catch (Exception e) {
			return null;
		}
	}

	void notifyScaleChanged() {
		if (hasDrawingView())
			getDrawingView().viewScaleChanged();
	}

	public int getViewScale() {
		return getSheetViewInfo().getScale();
	}

	public boolean hasActiveDrawing() {
		return getSheet().hasDrawing();
	}

	public void followHyperlink() {
		followHyperlink(hyperlinkRow, hyperlinkCol, hyperlinkLink, hyperlinkType);
	}

	/**
	 * Error cells are not followed; otherwise the link is followed, marked and its row repainted.
	 */
	public void followHyperlink(int row, int col, String link, int type) {
		Worksheet sheet = getSheet();
		if (!sheet.getCell(row, col).isError()) {
			((CellEditController) getController()).hyperlinkClicked2(link, type);
			sheet.markHyperlinkAsFollowed(row, col);
			invalidateRange(row, row, false);
		}
	}

	public String getHyperlinkToolTipText() {
		return hyperlinkToolTip;
	}

	/**
	 * Clears the stored link, then records the one hyperlink on the cell under the point, or the
	 * formula hyperlink; merged cells use their top-left cell.
	 */
	public boolean isHyperlink(int x, int y) {
		hyperlinkLink = null;
		hyperlinkToolTip = null;
		hyperlinkType = -1;
		int pane = getPane(x, y);
		if (pane < 0)
			return false;
		GridPainter painter = getPainter(pane, 127);
		if (painter.bounds.contains(x, y)) {
			CellRef cell = new CellRef();
			if (painter.m_colList.posToRC(x, cell, false) && painter.m_rowList.posToRC(y, cell, false)) {
				Worksheet sheet = getSheet();
				int row = cell.getRow();
				int col = cell.getCol();
				CellRange mergedCell = sheet.getMergedCell(row, col);
				if (mergedCell != null) {
					row = mergedCell.getRow1();
					col = mergedCell.getCol1();
				}
				HyperlinkList hyperlinks = sheet.getHyperlinks(row, col, row, col);
				if (hyperlinks != null && hyperlinks.getHyperlinkCount() == 1) {
					HyperlinkImpl hyperlink = hyperlinks.getHyperlink(0);
					hyperlinkLink = hyperlink.getQualifiedLink();
					hyperlinkToolTip = hyperlink.getToolTipText();
					hyperlinkType = hyperlink.getQualifiedType();
					hyperlinkRow = row;
					hyperlinkCol = col;
					return true;
				}
				if (sheet.isFormulaHyperlink(row, col)) {
					try {
						hyperlinkLink = sheet.getHyperlinkText(row, col);
						hyperlinkToolTip = sheet.getHyperlinkToolTipText(row, col);
						hyperlinkType = sheet.getHyperlinkType(row, col);
						hyperlinkRow = row;
						hyperlinkCol = col;
						return true;
					} catch (Exception e) {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tries the data filter, then pivot ranges from last to first, then a default listener.
	 */
	public ComboBoxListener getComboBoxListener(ComboBox.View view) {
		ComboBoxListener listener = null;
		Worksheet sheet = getSheet();
		if (sheet.hasDataFilter())
			listener = sheet.getDataFilter().getComboBoxListener(view);
		if (listener == null) {
			int pivotRangeCount = sheet.getPivotRangeCount();
			while (--pivotRangeCount >= 0) {
				ComboBoxListener filterControlListener = sheet.getPivotRangeImpl(pivotRangeCount)
						.getFilterControlListener(view);
				if (filterControlListener != null)
					return filterControlListener;
			}
			listener = new DefaultComboBoxListener(view);
		}
		return listener;
	}

	/**
	 * Places a new chart over the middle half of the scrolling pane, at least 331 by 196: an
	 * 800-by-600 pane gives 200..600 by 150..450.
	 */
	public ClientAnchor getDefaultFCChartClientAnchor() {
		SheetViewInfo sv = getSheetViewInfo();
		GridPainter painter = getPainter(sv.isFrozenPanes() ? sv.isSplitX() ? (sv.isSplitY() ? 0 : 1) : 2 : 3, 123);
		painter.getClientRect(scratchRect);
		Rect rect = new Rect(scratchRect.left + scratchRect.getWidth() / 4,
				scratchRect.top + scratchRect.getHeight() / 4, scratchRect.right - scratchRect.getWidth() / 4,
				scratchRect.bottom - scratchRect.getHeight() / 4);
		if (331 > rect.getWidth())
			rect.right = rect.left + 331;
		if (196 > rect.getHeight())
			rect.bottom = rect.top + 196;
		return painter.getClientAnchor(null, rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * Negative panes are ignored; the context is released afterwards.
	 */
	public void invertDropRange(int pane, CellRange range) {
		if (pane >= 0) {
			DeviceContext dc = getDC();
			invertDropRange(pane, dc, range);
			release(dc);
		}
	}

	public void invertDropRange(int pane, DeviceContext dc, CellRange range) {
		if (beginPaint(pane, dc, 123)) {
			getPainter(pane, 0).invertDropRange(range);
			endPaint(pane);
		}
	}

	/**
	 * Reports bit 0x100, which syncs pane selections in modified.
	 */
	protected void selectionModified() {
		modified(256, 0);
	}

	public EditBar getEditBar() {
		return editBar;
	}

	public EditInfo getEditInfo() {
		return editInfo;
	}

	void setEditInfo(EditInfo editInfo) {
		this.editInfo = editInfo;
	}

	void refreshScrollbars() {
		for (int i = 0; i < 4; i++)
			scrollbarModels[i].changed();
	}

	/**
	 * Cancellations and printer aborts stay silent; books may map error codes to their own
	 * messages.
	 */
	@Override
	public void showError(Exception e) {
		if (e != null && !(e instanceof CancelledException) && !(e instanceof PrinterAbortException)) {
			if (e instanceof CellException) {
				short error = ((CellException) e).getError();
				Map customMsgs = book.customMsgs;
				if (customMsgs.containsKey((int) error)) {
					showError((String) customMsgs.get(Integer.valueOf(error)));
				} else {
					messageBox(e.getLocalizedMessage(), ((CellException) e).getDescription(), (short) 513);
				}
			} else {
				showError(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Holds copies of book and sheet view info.
	 */
	private static class DrawingViewState {
		public BookViewInfo m_bvi;
		public SheetViewInfo m_svi;

		public DrawingViewState(BookViewInfo bvi, SheetViewInfo svi, CopyInfo info) {
			m_bvi = new BookViewInfo(bvi.getBook());
			m_bvi.copyViewState(bvi, info);
			m_svi = new SheetViewInfo(m_bvi.getActiveSheet(), m_bvi);
			m_svi.copyViewState(svi, info);
		}
	}

	/**
	 * Bridges the drawing layer to this view and takes part in cloning.
	 */
	private static class ClientViewImpl extends CopyableBase implements DstCopyable, ClientView {
		SheetView2 view;
		long copyHandle;
		DstCopyable undoSource;
		int lastCopyHint;

		SheetView2 getView() {
			return view;
		}

		public boolean hasDstCopy(CloneContext ctx) {
			return true;
		}

		public void setDstCopy(DstCopy copy, CloneContext ctx) {
			copyHandle = ctx.addDstCopy(this, copy);
		}

		/**
		 * Returns an existing copy, the view's copy, or a new clone, linking it to this for undo.
		 */
		public DstCopy getDstCopy(CloneContext ctx) {
			if (ctx.isValidCopyHandle(copyHandle))
				return ctx.getDstCopy(copyHandle, this);
			if (view.hasDstCopy(ctx))
				return ((SheetView2) view.getDstCopy(ctx)).getClientView();
			DstCopy copy = (DstCopy) clone(ctx);
			copyHandle = ctx.addDstCopy(this, copy);
			if (ctx.isUndoSave())
				((ClientViewImpl) copy).undoSource = this;
			return copy;
		}

		/**
		 * Undo rollback returns the saved source; otherwise the hint is set on the drawing view
		 * while the new view is made, then restored.
		 */
		@Override
		public CellCopyable newInstance(CloneContext ctx) {
			view.book.setCopyHint(ctx.getHint());
			if (ctx.isUndoRollback())
				return undoSource;
			int savedHint = CopyUtil.setCopyHint(view.drawingView, ctx.getHint());
			ClientView clientView = ((SheetView2) view.newInstance(ctx)).getClientView();
			CopyUtil.setCopyHint(view.drawingView, savedHint);
			return clientView;
		}

		@Override
		public void copy(CellState src, CloneContext ctx) {
			ClientViewImpl impl = (ClientViewImpl) src;
			impl.view.book.setCopyHint(ctx.getHint());
			int savedHint = CopyUtil.setCopyHint(impl.view.drawingView, ctx.getHint());
			view.copy(impl.view, ctx);
			lastCopyHint = ctx.getHint();
			CopyUtil.setCopyHint(impl.view.drawingView, savedHint);
		}

		/**
		 * Copies only when the hint differs from the last copy.
		 */
		public void clientCopy(CellState src, CloneContext ctx) {
			if (lastCopyHint != ctx.getHint())
				copy(src, ctx);
		}

		public DeviceAdapter getAdapter() {
			return view.getAdapter();
		}

		public Palette getPalette() {
			return view.getPalette();
		}

		public void updateGUILater() {
			view.updateGUILater();
		}

		public void releaseLock() {
			view.releaseLock();
		}

		public void getLock() {
			view.getLock();
		}

		public boolean canEditPasteShapes() {
			return view.getSelection().getAreaCount() == 1;
		}

		/**
		 * Denied when several sheets are selected or the sheet blocks object selection.
		 */
		public void checkAllowSelection(ShapeImpl shape, short type) throws ModelException {
			if (view.getBookViewInfo().getSelectedSheetCount() > 1)
				throw new SelectionDeniedException(ModelException.eGeneric);
			view.getSheet().getDrawingClient().checkAllowSelection(shape, type);
			if (!view.getSheetViewInfo().isAllowObjectSelections())
				throw new SelectionDeniedException(SelectionDeniedException.eSheetIsProtected);
		}

		/**
		 * Returns null when the sheet has no drawing.
		 */
		public DrawingSelection getDrawingSelection() {
			try {
				view.getSheet().getDrawingImpl();
				return view.getSheetViewInfo().getSelection().getDrawingSelection();
			} catch (Exception e) {
				return null;
			}
		}

		public drawing.escher.DrawingView getClientPainter(int pane) {
			return view.getPainter(pane, 123);
		}

		public Object saveViewState() {
			return view.saveViewState(view.book.getNullCopyInfo());
		}

		public DrawingClient getActiveDrawingClient() {
			try {
				return view.getSheet().getDrawingClient();
			} catch (Exception e) {
				return null;
			}
		}

		public int getPane(int px, int py, boolean demandPane) {
			return view.getPane(px, py, demandPane);
		}

		public DrawingView getDrawingView() {
			return view.getDrawingView();
		}

		public UndoableObject getUndoableObject() {
			return view.book.getUndoObject();
		}

		public int getViewScale() {
			return view.getViewScale();
		}

		public boolean isScrollable() {
			return true;
		}

		public void restoreViewState(Object state) {
			view.restoreViewState(state, view.book.getNullCopyInfo());
		}

		public int getActivePane() {
			return view.getActivePane();
		}

		public void release(ShapeView shapeView) {
		}

		public DrawingClientController getClientController() {
			return (CellEditController) view.getController();
		}

		public int getPane(int px, int py) {
			return view.getPane(px, py);
		}

		public void getPaneBounds(int pane, Rect rect) {
			rect.set(view.paneBounds[pane]);
		}

		public boolean isVisiblePane(int pane) {
			return view.isVisiblePane(pane);
		}

		/**
		 * Horizontal split means a row split.
		 */
		public boolean isHSplit() {
			return view.getSheetViewInfo().isSplitY();
		}

		public boolean isVSplit() {
			return view.getSheetViewInfo().isSplitX();
		}

		public void setActivePane(int pane) {
			view.setActivePane(pane);
		}

		/**
		 * Picks a shape view by the control kind; other kinds get the general view.
		 */
		public ShapeView newShapeView(ShapeImpl shape, DeviceAdapter adapter) {
			switch (((FormControl) shape).m_eControl) {
			case 5:
				return new ChartShapeView(view, adapter);
			case 7:
			case 8:
			case 32765:
				return new ButtonShapeView(view, adapter);
			case 11:
				return new CheckBoxShapeView(view, adapter);
			case 20:
				return new DropDownShapeView(view, adapter);
			case 32767:
				return new CustomShapeView(view, adapter);
			default:
				return new ShapeViewImpl(view, adapter);
			}
		}

		public boolean hasActiveDrawing() {
			return view.hasActiveDrawing();
		}

		public ShapeContainer getActiveDrawing() {
			return view.getActiveDrawing();
		}

		ClientViewImpl(SheetView2 view) {
			this.view = view;
		}
	}

	/**
	 * Scrollbar model over a pane's first row or column.
	 */
	public class ScrollbarModel extends AbstractScrollbarModel {
		private final boolean vertical;
		private final boolean trailing;
		private int cachedMax = -1;

		/**
		 * Falls back to the active sheet index.
		 */
		private Worksheet getModelSheet() {
			Worksheet sheet = getSheet();
			return sheet != null ? sheet : getBook().getSheetImpl(getBookViewInfo().getActiveSheetIndex());
		}

		private SheetViewInfo getViewInfo() {
			return getModelSheet().findViewInfo(getBookViewInfo());
		}

		/**
		 * Changes are ignored until the book is initialised.
		 */
		@Override
		public void changed() {
			if (getBook() != null && getBook().isInited())
				super.changed();
		}

		@Override
		protected boolean isLocked() {
			return false;
		}

		/**
		 * Leading bars use the upper or left pane unless frozen with a split on their axis.
		 */
		@Override
		public int getValue() {
			if (getBook() == null)
				return 0;
			SheetViewInfo svi = getViewInfo();
			return vertical
					? !trailing && (!svi.isFrozenPanes() || !svi.isSplitY()) ? svi.getTopRowInUpperPane()
							: svi.getTopRowInLowerPane()
					: !trailing && (!svi.isFrozenPanes() || !svi.isSplitX()) ? svi.getLeftColInLeftPane()
							: svi.getLeftColInRightPane();
		}

		@Override
		public int getExtent() {
			return 1;
		}

		@Override
		public int getMinimum() {
			if (getBook() == null)
				return 0;
			SheetViewInfo svi = getViewInfo();
			return vertical ? svi.isFrozenPanes() && svi.isSplitY() ? svi.getFrozenRow() : svi.getMinRow()
					: svi.isFrozenPanes() && svi.isSplitX() ? svi.getFrozenCol() : svi.getMinCol();
		}

		/**
		 * The range is at least ten past the value and capped by the sheet: value 50, last row 30
		 * and max 1000 give 61; while adjusting, the cached value is reused.
		 */
		@Override
		public int getMaximum() {
			if (getBook() == null)
				return 0;
			if (cachedMax < 0 || !getValueIsAdjusting()) {
				cachedMax = MathUtil.max(getValue() + 10, vertical ? getModelSheet().getLastRow()
						: getModelSheet().getLastCol());
				cachedMax = MathUtil.min(cachedMax, vertical ? getViewInfo().getMaxRow() : getViewInfo().getMaxCol());
			}
			return cachedMax + 1;
		}

		/**
		 * Writes the first row or column of the pane chosen as in getValue.
		 */
		@Override
		protected void _setValue(int value) {
			if (getBook() != null) {
				SheetViewInfo svi = getViewInfo();
				if (vertical) {
					if (!trailing && (!svi.isFrozenPanes() || !svi.isSplitY()))
						svi.setTopRowInUpperPane(value);
					else
						svi.setTopRowInLowerPane(value);
				} else if (!trailing && (!svi.isFrozenPanes() || !svi.isSplitX())) {
					svi.setLeftColInLeftPane(value);
				} else {
					svi.setLeftColInRightPane(value);
				}
			}
		}

		/**
		 * Extent and range setters have no effect.
		 */
		@Override
		protected void _setExtent(int extent) {
		}

		@Override
		protected void _setMinimum(int minimum) {
		}

		@Override
		protected void _setMaximum(int maximum) {
		}

		public ScrollbarModel(boolean vertical, boolean trailing) {
			super(SheetView2.this.environment);
			this.vertical = vertical;
			this.trailing = trailing;
		}
	}
}
