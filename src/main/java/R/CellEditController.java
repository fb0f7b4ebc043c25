/*
 * Controls editing and pointer and keyboard handling on a sheet view. Key presses, typed
 * characters, mouse presses and wheel turns become selection moves, scrolling, drag tools or cell
 * edits. beginEdit opens an edit on the active cell: it saves the selection and sheet into the
 * shared EditState (editHolder) and sets activeEdit and currentEditor. endEdit closes any text box
 * edit and then calls commitEdit, which restores that saved state and has storeEdit write the text
 * into the cell, or discards it. isEditing tests only currentEditor, so every path that ends an
 * edit must clear it. Registered ControllerListeners can veto starting or ending an edit, and
 * sheet-tab operations run inside undoable edits.
 */
package R;

import engine.AbortException;
import core.CellState;

import com.mirafen.ContextMenu;
import ui.MFTextArea;

import M.Mouser;
import control.UndoableEdit;

import app.gfx.Bounds;
import app.gfx.Font;
import app.gfx.Justification;
import app.gfx.Rect;

import drawing.DrawingController;
import drawing.escher.SheetEventListener;

import pivot.PivotNameSource;
import pivot.PivotRange;
import pivot.PivotRangeController;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;

import java.awt.Toolkit;

public class CellEditController extends control.BaseController implements DragTool, ui.EditorHost, ui.CellEditorListener, SheetEventListener {
	/**
	 * Created on first use by getAction, so other code should go through that method rather than
	 * read the field, which may still be null.
	 */
	transient SheetController action;
	final transient SheetView2 view;
	/**
	 * Drag and click tools. selectMouser tests them in a fixed priority order and hands the first
	 * whose hit() succeeds to its caller through the array argument.
	 */
	transient Mouser deleteMouser, colResizeMouser, fillMouser, rowResizeMouser, rangeDragMouser;
	transient Mouser selectionMouser;
	transient Mouser fillHandleMouser, cellMouser;
	transient Mouser moveMouser;
	/**
	 * Set by init and invalidateEdit. refreshEditState consumes it once, refreshing the edit bar
	 * and section fields only while no editor is open, and then clears it.
	 */
	transient boolean editRefreshPending;
	/**
	 * Scratch rectangle reused by layoutEditor and sizeTextArea for the pixel bounds of the edited
	 * cell or merged area. Its contents are valid only right after one of them fills it.
	 */
	transient Rect editRect;
	/**
	 * Source area for format painting, and the value isFormatPaintMode tests. Both
	 * applyFormatPaint and cancelFormatPaint reset it to null, so one start allows one paint.
	 */
	transient CellArea formatPaintArea;
	/**
	 * Active cell saved by saveSelection before a commit. autoFillAfterEdit compares it with the
	 * new active cell to see whether the selection moved by exactly one row or one column.
	 */
	transient CellRef activeCellRef;
	/**
	 * saveSelection captures autoFillPending, savedEditBarMode and savedInsertMode, and
	 * autoFillAfterEdit reads them. showingLockedError is true only while beginEdit shows the
	 * locked-cell error, so a re-entrant call during that display shows nothing.
	 */
	transient boolean autoFillPending, savedEditBarMode, showingLockedError, savedInsertMode;
	/**
	 * editHolder is the single edit state, created lazily by getEditState and reused for every
	 * cell edit. activeEdit points at it while a cell edit is open and is null otherwise.
	 * view.setEditInfo is kept in step with activeEdit.
	 */
	transient EditState editHolder, activeEdit;
	/**
	 * Counts calls to cancelEdit. Callers save the value before endEdit or a listener notification
	 * and compare it afterwards. A changed value means the edit was cancelled in between, and tab,
	 * return and beginEdit then stop instead of going on.
	 */
	transient int cancelCount;

	/**
	 * The rectangle bounds of the text edit area.
	 */
	private Bounds editorBounds = new Bounds();

	private transient String timeFuncName;
	private transient String dateFuncName;
	
	/**
	 * Wheel amount not yet turned into scroll steps, and the step size computed by the last
	 * scrollWheel call.
	 */
	private int wheelAccum = 0, wheelStep = 0;
	private fields.EntryField firstSectionField;
	private fields.EntryField secondSectionField;
	/**
	 * Null exactly when isEditing is false. It holds either the edit state's editor or one of the
	 * two section fields, and isEditingMatrixSection uses this to tell the cases apart.
	 */
	private ui.TextEdit currentEditor; // কোন এডিটর সক্রিয় আছে তার ট্র্যাক রাখে
	private transient String pivotDataFuncName;

	/**
	 * Only the first listenerCount slots are live. addControllerListener doubles the length when
	 * the array is full, starting from 2.
	 */
	private int listenerCount = 0;
	private ControllerListener[] listeners = new ControllerListener[2];
	/**
	 * Scratch text reused by syncEditorText and by the merged-cell path of finishEdit. Each use
	 * clears or re-initialises it first.
	 */
	core.TextRun textBuffer = new core.TextRun();
	/**
	 * Selection snapshot that beginEditing fills when a section field takes over editing.
	 */
	private SelectionState sectionState;
	/**
	 * Edits text boxes. The endEditTextbox, startEditTextbox and isEditTextbox members delegate to
	 * it.
	 */
	private TextboxEditor textboxEditor;

	/**
	 * Builds one instance of each mouse tool bound to this controller and a fresh active-cell
	 * reference, then marks the edit fields for refresh through init.
	 */
	public CellEditController(SheetView2 sheetView) {
		super(sheetView);
		textboxEditor= new TextboxEditor(this);
		this.view = sheetView;
		selectionMouser = new SelectionMouser(this);
		rowResizeMouser = new RowResizeMouser(this);
		fillHandleMouser = new FillHandleTool(this);
		colResizeMouser = new ColResizeMouser(this);
		fillMouser = new FillMouser(this);
		rangeDragMouser = new RangeDragTool(this);
		deleteMouser = new DeleteMouser(this);
		cellMouser = new CellMouser(this);
		moveMouser = new drag.MoveMouser(this);
		editRect = new Rect();
		this.activeCellRef = new CellRef();
		this.init();
	}

	/**
	 * Copying a controller through the clone mechanism is not supported. Both copy hooks throw
	 * UnsupportedOperationException.
	 */
	@Override
	protected core.CellCopyable copy(core.CloneContext context) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void copyFrom(CellState state, core.CloneContext context) {
		throw new UnsupportedOperationException();

	}

	/**
	 * Appends without checking for duplicates, so a listener added twice is notified twice, and
	 * removeControllerListener drops every copy. Example: with both of the first 2 slots full, a
	 * third add grows the array to 4 and stores at index 2.
	 */
	public void addControllerListener(ControllerListener sd) {
		if (listenerCount == listeners.length) {
			ControllerListener[] sds = new ControllerListener[listeners.length * 2];
			System.arraycopy(listeners, 0, sds, 0, listenerCount);
			listeners = sds;
		}
		listeners[listenerCount++] = sd;
	}

	/**
	 * cancelCount is bumped before ending so that callers who saved the count notice the cancel.
	 * endEdit(false, false) reaches storeEdit with its first flag false, so nothing is written:
	 * listeners get cancelEdit and the editor closes.
	 */
	public void cancelEdit() {
		cancelCount++;
		endEdit(false, false);
	}

	public void cancelFormatPaint() {
		formatPaintArea = null;
	}

	/**
	 * Clears the selected areas of the current sheet one area at a time. The low three bits of
	 * storageOp carry the clear mode, and paintBorders is the flag set given to checkLocked. Each
	 * area is bracketed by start and end rich-modify notifications on the book. The whole
	 * operation forms one undoable edit when wantsUndoableEdit allows it.
	 */
	public void editClear(short storageOp, short paintBorders) throws ProtectionException, ShiftException, FormulaParseException, CellException {
		Selection sel = this.getSheetViewInfo().getSelection();
		// With no mode bits set, the user is asked first. Nothing happens when no area is
		// selected; otherwise a reply of 4 from the message box repeats the call with all three
		// mode bits set (7).
		if ((storageOp & 7) == 0) {
			Resources resources = Resources.getResources(this.getBook().getGroup(), this.getAdapter().getUILocale());
			if (sel.getAreaCount() == 0)
				return;
			if (this.view.messageBox(resources.getString(1073741887), resources.getString(1073741888), (short) 12) == 4) {
				this.editClear((short) 7, paintBorders);
			}
		} else if ((storageOp & ~7) != 0) {
			// Any bit above the low three is rejected before any cell is touched.
			throw new FormulaParseException(model.ErrorCodes.eGeneric);
		} else {
			// Mode exactly 1 adds 0x4000 to the flags tested by checkLocked, so that mode is
			// checked against a wider flag set than the others.
			if (storageOp == 1) {
				paintBorders = (short) (paintBorders | 0x4000);
			}
			// Runs before any cell changes, so a protection failure throws with the sheet
			// untouched.
			this.getAction().checkLocked(paintBorders);
			Workbook book = this.getBook();
			SheetEdits edit = null;
			// The region edit is obtained before the first area is cleared. It is fired
			// afterwards, or discarded with die() when a listener took over the last area.
			if (this.wantsUndoableEdit()) {
				edit = SheetEdits.getRegionEdit(this.view, 1073741924);
			}
			boolean takenOver = false;
			for (int i = 0; i < sel.getAreaCount(); ++i) {
				ConstCellRange range = sel.getAreaConst(i);
				// A true result from the start notification skips clearing that area, and then no
				// end notification is sent for it. takenOver keeps only the last area's result, which
				// alone decides whether an undo edit is fired.
				takenOver = book.notifyStartRichModified(
                        CellModifyEvent.ModifyAction.KEYEVENT_DELETE,
						this.view.getSheet().sheetIndex,
						range.getRow1(), range.getCol1(),
						range.getRow2(), range.getCol2(),
						-1, -1, -1, -1, -1);
				if (!takenOver) {
					// fixRange4Filter returns null when the range needs no splitting; otherwise
					// each returned sub-range is cleared separately.
					ConstCellRange[] subRanges = this.getAction().fixRange4Filter(range, this.view.getSheet());
					if (subRanges == null)
						this.getAction().clearRange(range, false, (short) 0, storageOp, true);
					else {
						for (int j = 0; j < subRanges.length; j++) {
							this.getAction().clearRange(subRanges[j], false, (short) 0, storageOp, true);
						}
					}
					book.notifyEndRichModified(
                            CellModifyEvent.ModifyAction.KEYEVENT_DELETE,
							this.view.getSheet().sheetIndex,
							range.getRow1(), range.getCol1(),
							range.getRow2(), range.getCol2(),
							-1, -1, -1, -1, -1);
				}
			}
			if (!takenOver) {
				if (edit != null) {
					this.fireUndoableEdit(edit);
				}
			} else if (edit != null) {
				edit.die();
			}
		}
	}

	/**
	 * Closes the open cell edit. For the shared edit state it first returns to the sheet, sheet
	 * selection and cell selection saved when the edit began, then stores the text. The editor is
	 * torn down only when storeEdit reports success, so a refused commit leaves the edit open. An
	 * activeEdit other than the shared state is only detached.
	 */
	private void commitEdit(boolean newEmpty, boolean paintBorders) {
		if (this.activeEdit != null) {
	        assert(this.currentEditor == activeEdit.getEditor());
	        {
	            this.view.invalidateSelection();
	            if (this.activeEdit == this.getEditState()) {
	                SelectionState otherSheet = this.editHolder.getSelectionState();
	                // When the user switched sheets while editing, the sheet where editing began
	                // becomes current again. The committing flag is set around setSheet;
	                // finishEdit checks it and inserts nothing while it is set, and a nested
	                // commit skips the switch.
	                if (this.sheet() != null && (this.sheet().getSheetNumber() != otherSheet.sheetNumber
	                        || !this.equals(this.getBookViewInfo().getSheetsSelected(), otherSheet.sheetsSelected))) {
	                    if (!otherSheet.committing) {
	                        this.getBookViewInfo().setSheetsSelected(otherSheet.sheetsSelected);
	                        otherSheet.committing = true;
	                        this.view.setSheet(this.book().getSheet(otherSheet.sheetNumber));
	                        otherSheet.committing = false;
	                    }
	                }
	                // Restores the selection saved by beginEdit, so storeEdit writes to the cell
	                // (and for array entry, the area) where editing began rather than where the
	                // user last clicked.
	                this.getSheetViewInfo().getSelection().silentCopy(otherSheet.selection, this.getBook().getNullCopyInfo());
	                if (this.storeEdit(newEmpty, paintBorders)) {
	                    this.view.setEditInfo(this.activeEdit = null);
	                    this.editHolder.setActive(false);
	                    this.editHolder.attachEditor((ui.TextEdit) null);
	                    this.currentEditor = null;
	                    this.removeEditorControl();
	                    this.view.requestFocus();
	                    this.invalidateEdit();
	                }
	            } else {
	                this.setCurCellEdit(null);
	                this.currentEditor = null;
	            }
	        }
		}
	}

	/**
	 * Returns true when no editor remains open. False means the commit was refused, for example by
	 * a disallowed formula or a failed store, and the tab and return handlers then leave the
	 * selection where it is.
	 */
	public boolean endEdit(boolean newEmpty, boolean paintBorders) {
		if (this.activeEdit != null) {
			this.endEditTextbox(newEmpty);
			commitEdit(newEmpty, paintBorders);
		}
		return (this.currentEditor == null);
	}

	/**
	 * The superclass gets the first chance. A text editor that gains focus becomes the cell editor
	 * if an edit is under way; otherwise it hands focus back to the view. Any other widget makes
	 * the current editor take focus again. The result is always true.
	 */
	@Override
	public boolean focusGained(ui.Widget cf) {
		boolean result = true;
		if (!super.focusGained(cf)) {
			if (cf instanceof ui.TextEdit) {
				if (this.isEditing())
					this.startEditing((ui.TextEdit) cf);
				else
					this.view.requestFocus();
			} else
				this.focusEditor();
		}
		return result;
	}

	/**
	 * Creates the sheet controller on the first call and returns the same instance afterwards.
	 */
	public SheetController getAction() {
		if (this.action == null) {
			SheetController actionController;
			this.action = actionController = new SheetController(this);
			return actionController;
		}
		return this.action;
	}

	public Workbook getBook() {
		return this.view.getBook();
	}

	public BookViewInfo getBookViewInfo() {
		return this.view.getBookViewInfo();
	}

	/**
	 * Each call builds a new controller over the matching part of the view; nothing is cached
	 * here.
	 */
	public EditBarController createEditBarController() {
		return new EditBarController(this.getSSView().editBar);
	}

	public DrawingController createDrawingController() {
		return new DrawingController(this, this.getSSView().getDrawingView());
	}

	public PivotRangeController createPivotRangeController() {
		return new PivotRangeController(this, this.getSSView().getPivotRangeView());
	}

	public Worksheet getSheet() {
		return this.view.getSheet();
	}

	public SheetViewInfo getSheetViewInfo() {
		return this.view.getSheetViewInfo();
	}

	/**
	 * Writes the first and last index of the selected sheets into ib[0] and ib[1]. The selection
	 * must be one unbroken run. With sheets 1, 2 and 3 selected the result is {1, 3}. With 1 and 3
	 * selected, or with none, throwSXException(35) is called.
	 */
	public void getSingleSheetSelection(int[] ib) throws CellException {
		int i = 0, count = this.book().getSheetCount();
		BookViewInfo bookViewInfo = this.getBookViewInfo();
		while (!bookViewInfo.isSheetSelected(i))
			if (++i == count)
				this.throwSXException((short) 35);
		int last;
		for (last = i; (last + 1 < count)
				&& bookViewInfo.isSheetSelected(last + 1); ++last)
			;
		for (int j = last + 1; j < count; ++j)
			if (bookViewInfo.isSheetSelected(j))
				this.throwSXException((short) 35);
		ib[0] = i;
		ib[1] = last;
	}

	public SheetView2 getSSView() {
		return this.view;
	}

	/**
	 * Only marks the edit fields as needing a refresh; refreshEditState does the work later.
	 */
	public void init() {
		this.editRefreshPending = true;
	}

	/**
	 * Unlike init, it also asks the view to update the GUI later.
	 */
	public void invalidateEdit() {
		this.editRefreshPending = true;
		this.view.updateGUILater();
	}

	public boolean isEditing() {
		return this.currentEditor != null;
	}

	/**
	 * True only while one of the two section fields, not the cell editor, holds the input.
	 */
	public boolean isEditingMatrixSection() {
		return this.isEditing() && (this.currentEditor == this.firstSectionField || this.currentEditor == this.secondSectionField);
	}

	public boolean isFormatPaintMode() {
		return this.formatPaintArea != null;
	}

    /**
     * True when any selected sheet is protected, not only the one shown.
     */
    public boolean isSelectedSheetProtected() {
        for (int i = 0; i < this.book().getSheetCount(); ++i) {
            if (this.getBookViewInfo().isSheetSelected(i)) {
                Worksheet sheet = this.book().getSheet(i);
                if (sheet.isProtected())
                    return true;
            }
        }
        return false;
    }

	/**
	 * Every selected sheet must allow the action. With no sheet selected, nothing refuses it and
	 * the result is true.
	 */
	public boolean isAllowedSheetAction(int allowFlag) {
		for (int i = 0; i < this.book().getSheetCount(); ++i) {
			if (this.getBookViewInfo().isSheetSelected(i)) {
				Worksheet sheet = this.book().getSheet(i);
				if (!sheet.isAllowed(allowFlag))
					return false;
			}
		}
		return true;
	}

	// pane order when cycling with F6: forwards and, with shift, backwards
	static final transient int[] NEXT_PANE = { 2, 0, 3, 1 };
	/**
	 * Both tables map a pane index from 0 to 3 to the next pane. Going forwards from pane 0 the
	 * cycle is 0, 2, 3, 1, 0. PREV_PANE walks the same cycle in reverse: 0, 1, 3, 2, 0.
	 */
	static final transient int[] PREV_PANE = { 1, 3, 0, 2 };

	/**
	 * Handles navigation and editing keys for the grid and returns whether the key was consumed.
	 * Alt with return inserts a line break, and other alt combinations go unhandled. A cell error
	 * raised by a handler is shown in the view instead of being thrown.
	 */
	@Override
	public boolean keyPressed(ui.Widget cf, int keyCode) {
	    boolean eatKeys = super.keyPressed(cf, keyCode);
	    if (eatKeys) {
	        return eatKeys;
	    }
	    // While a text box is being edited, keys belong to it, so nothing is consumed here.
	    if (isEditTextbox()) {
	        return false;
	    }
	    GridPainter painter = this.view.getPainter(this.view.getActivePane(), 127);
	    boolean isAltDown = this.isAltDown();
	    // A key used by a cell validation control is taken by the view and not processed further.
	    if (view.handleValidationKey(isAltDown, keyCode)) {
	        return eatKeys;
	    }
	    if (!isAltDown) {
	        Worksheet sheet = this.sheet();
	        boolean selectionEmpty = this.getSheetViewInfo().getSelection().isEmptySelection();
	        boolean anything_selected = (this.getSheetViewInfo().getSelection().getAreaCount() > 0);
	        boolean allowSelections = this.getSheetViewInfo().isAllowSelections();
	        boolean allowCellTextDlg = this.getSheetViewInfo().isAllowCellTextDlg();
	        boolean controlDown = this.isControlDown();
	        // Modifier meanings used below. Control with a selection jumps, or moves only the
	        // active cell. Shift with a selection extends it. editKeys means no modifier at all.
	        boolean justMovingActiveCell = anything_selected && controlDown;
	        boolean shiftDown = this.isShiftDown();
	        boolean extendSelection = anything_selected && shiftDown;
	        boolean alienSelection = this.isScrollLock();
	        // True only when shift and control are both held over a non-empty selection. Tab and
	        // return then commit with paintBorders set, which storeEdit turns into an array
	        // formula over the selection. They also skip saving the selection, moving it and
	        // auto-fill.
	        boolean shiftJustExtendSelection = (extendSelection & justMovingActiveCell); // &, not &&
	        boolean editKeys = !isAltDown && !controlDown && !shiftDown;
	        try {
	            switch (keyCode) {
	                case 9: { // tab
	                    if (!controlDown) {
	                        eatKeys = true;
	                        // A cancel during endEdit, for example from a listener, changes
	                        // cancelCount. Comparing the saved value keeps the selection from
	                        // advancing after a cancelled commit.
	                        int savedCancelCount = this.cancelCount;
	                        if (!shiftJustExtendSelection)
	                            this.saveSelection();
	                        if (this.getSheetViewInfo().isAllowTabs()) {
	                            // The selection advances only when the commit succeeded, nothing
	                            // was cancelled, selections are allowed and something is selected.
	                            // Tab passes true as the first advanceSelection argument and
	                            // return passes false; both pass the shift state as the second.
	                            if (this.endEdit(true, shiftJustExtendSelection) && !shiftJustExtendSelection
	                                    && anything_selected && allowSelections
	                                    && this.cancelCount == savedCancelCount)
	                                this.advanceSelection(true, extendSelection);
	                        } else
	                            eatKeys = false;
	                        // Auto-fill runs after the move so it can compare the new active cell
	                        // with the one saved above.
	                        if (!shiftJustExtendSelection)
	                            this.autoFillAfterEdit();
	                    }
	                    break;
	                }
	                case 10: { // return
	                    eatKeys = true;
	                    // While a paste is pending, return pastes instead of committing an edit.
	                    if (this.getAction().canEditPaste()) {
	                        this.getAction().editPaste(true);
	                        break;
	                    }
	                    int savedCancelCount = this.cancelCount;
	                    if (!shiftJustExtendSelection)
	                        this.saveSelection();
	                    // A commit from a section field must not move the selection. The check is
	                    // made before endEdit clears the editor.
	                    boolean save = this.isEditingMatrixSection();
	                    if (this.endEdit(true, shiftJustExtendSelection) && !shiftJustExtendSelection
	                            && anything_selected && allowSelections
	                            && this.cancelCount == savedCancelCount && !save)
	                        this.advanceSelection(false, extendSelection);
	                    if (!shiftJustExtendSelection)
	                        this.autoFillAfterEdit();
	                    break;
	                }
	                case 27: { // escape
	                    if (editKeys) {
	                        eatKeys = true;
	                        // Escape first leaves cut or copy mode. Only when that mode is not
	                        // active does it stop format painting and discard any open edit
	                        // without storing it.
	                        if (this.getAction().isCutOrCopyMode()) {
	                            this.getAction().cancelClipboard();
	                            break;
	                        }
	                        this.cancelFormatPaint();
	                        if (this.currentEditor != null)
	                            this.endEdit(false, false);
	                    }
	                    break;
	                }
	                case 113: { // F2
	                    if (editKeys) {
	                        eatKeys = true;
	                        // Outside an edit, this condition first tries to start one. It does
	                        // not try when no area is selected, the selection is not empty and a
	                        // selected sheet is protected. When the text dialog is not allowed,
	                        // the key still opens an ordinary edit and stops there.
	                        if (!this.isEditing()
	                                && (!anything_selected && !selectionEmpty && this.isCurSheetProtected()
	                                || !this.beginEdit(false, true, false, 0, null))
	                                || !allowCellTextDlg)
	                            break;
	                        // Shows the edit text in a dialog until a commit succeeds. A null
	                        // answer cancels the edit. Otherwise the answer replaces the editor
	                        // text and endEdit is tried again, so a refused entry brings the
	                        // dialog back with that text.
	                        do {
	                            String string = this
	                                    .getAdapter()
	                                    .editText(
	                                            Resources.getResources(
	                                                    this.getBook().getGroup(),
	                                                    this.getAdapter().getUILocale())
	                                                    .getString(1073741891),
	                                            this.editHolder.getEditor().getText(),
	                                            6, 50,
	                                            this.editHolder.getEditor().getSelectionStart(),
	                                            this.editHolder.getEditor().getSelectionEnd());
	                            if (string == null) {
	                                this.cancelEdit();
	                                break;
	                            }
	                            this.editHolder.getEditor().setCheckedText(string);
	                        } while (!this.endEdit(true, false));
	                    }
	                    break;
	                }
	                case 114: { // F3
	                    // Swallowed only when designer use is allowed; no action is taken.
	                    if (editKeys && this.getBookViewInfo().isAllowDesigner())
	                        eatKeys = true;
	                    break;
	                }
	                case 115: { // F4
	                    if (editKeys) {
	                        eatKeys = true;
	                        // Inside a formula, F4 rewrites the reference at or just before the
	                        // caret through insertReferenceText; elsewhere it is only swallowed.
	                        if (this.activeEdit != null && this.activeEdit.isFormulaMode())
	                            this.insertReferenceText();
	                    }
	                    break;
	                }
	                case 117: { // F6
	                    if (!justMovingActiveCell) {
	                        eatKeys = true;
	                        // Skipped with frozen panes. The loop walks the pane cycle until it
	                        // reaches a visible pane or comes back to the start; shift reverses
	                        // the direction. A full loop with no other visible pane leaves the
	                        // active pane unchanged.
	                        if (!this.getSheetViewInfo().isFrozenPanes()) {
	                            int pane, start = pane = this.view.getActivePane();
	                            do
	                                pane = extendSelection ? PREV_PANE[pane]
	                                        : NEXT_PANE[pane];
	                            while (pane != start
	                                    && !this.view.isVisiblePane(pane));
	                            if (pane != start)
	                                this.view.activatePane(pane, true);
	                        }
	                    }
	                    break;
	                }
	                // These keys leave without setting eatKeys, so they stay unconsumed.
	                case 118: // F7
	                case 123:
	                    break;

	                case 120: { // F9
	                    eatKeys = true;
	                    // Recalculation happens only after any open edit is stored. Control with
	                    // shift forces a full recalculation before the normal one.
	                    if (this.endEdit(true, false)) {
	                        if (this.isControlDown() && this.isShiftDown())
	                            this.book().forceRecalc();
	                        this.book().recalc();
	                    }
	                    break;
	                }
	                case 127: { // del
	                    // Clears only outside an edit and with no modifiers; inside an edit the
	                    // key is left to the editor. The active cell is scrolled into view before
	                    // clearing with mode 6.
	                    if (this.currentEditor == null && editKeys) {
	                        eatKeys = true;
	                        if (this.getSheetViewInfo().isAllowDelete() && anything_selected) {
	                            this.view.showActiveCell();
	                            this.editClear((short) 6, (short) 15);
	                        }
	                    }
	                    break;
	                }
	                default: {
	                    // Movement starts from the extent cell when shift extends the selection,
	                    // and from the active cell otherwise. getNextEdge changes this copy in
	                    // place.
	                    CellRef ar = new CellRef(
	                            extendSelection ? this.getSheetViewInfo().getSelection().extentCell
	                                    : this.getSheetViewInfo().getSelection()
	                                    .getActiveCellConst());
	                    // Navigation works only when selections are allowed, no section field is
	                    // being edited, and either no edit is open or the edit was opened by
	                    // typing (insertMode). An edit opened with F2 or a click keeps these keys
	                    // for the editor.
	                    if (allowSelections
	                            && !this.isEditingMatrixSection()
	                            && (this.activeEdit == null || this.activeEdit.insertMode))
	                        switch (keyCode) {
	                            // Without control, these keys scroll one page (scroll type 3 for
	                            // key 33, 2 for key 34) and move the active cell to the new top
	                            // row. If the scroll did not move the view, the first (key 33) or
	                            // last (key 34) row of the row list is used instead. With control
	                            // they switch sheets, as below.
	                            case 33:
	                            case 34: {
	                                if (!justMovingActiveCell) {
	                                    RowColumnList m_rowList = painter.m_rowList;
	                                    boolean useEnd = keyCode == 33;
	                                    int prevTopLeftRow = m_rowList.getFirst();
	                                    this.scrollSelection(
	                                            !justMovingActiveCell,
	                                            (useEnd ? 3 : 2), 0, true);
	                                    if (!alienSelection) {
	                                        int newTopLeftRow = this.view.getPainter(this.view.getActivePane(), 127).m_rowList.getFirst();
	                                        if (prevTopLeftRow == newTopLeftRow)
	                                            newTopLeftRow = useEnd ? m_rowList
	                                                    .getFirst()
	                                                    : m_rowList.getLast();
	                                        if (justMovingActiveCell) {
	                                            this.moveSelectionTo(ar.getRow(),
	                                                    newTopLeftRow,
	                                                    extendSelection, false,
	                                                    false);
	                                            break;
	                                        }
	                                        this.moveSelectionTo(
	                                                newTopLeftRow, ar.getCol(),
	                                                extendSelection, false,
	                                                false);
	                                    }
	                                    break;
	                                }
	                                // With control, the next sheet (key 34) or previous sheet (key
	                                // 33) whose hidden state is 0 becomes current. If there is
	                                // none, the sheet stays and a beep sounds.
	                                int sheetNructToTryActivate = this.sheet().getSheetNumber();
	                                int candidate = sheetNructToTryActivate;
	                                if (keyCode != 33) {
	                                    while (++candidate < this.book().getSheetCount()) {
	                                        if (this.book().getSheet(candidate).getHiddenState() == 0) {
	                                            sheetNructToTryActivate = candidate;
	                                            break;
	                                        }
	                                    }
	                                } else {
	                                    while (--candidate >= 0) {
	                                        if (this.book().getSheet(candidate).getHiddenState() == 0) {
	                                            sheetNructToTryActivate = candidate;
	                                            break;
	                                        }
	                                    }
	                                }
	                                if (sheetNructToTryActivate != this.sheet().getSheetNumber()) {
	                                    this.view.setSheet(this.book().getSheet(sheetNructToTryActivate));
	                                    break;
	                                }
	                                beep();
	                                break;
	                            }
	                            // With control, jumps to the bottom-right corner of the sheet's
	                            // active range. Without it, jumps to the last used column of the
	                            // current row, or to column 0 when getLastColForRow returns a
	                            // negative value. Both moves honour reference edges.
	                            case 35: {
	                                if (controlDown) {
	                                    RangeRef lr_ = sheet.getActiveRange();
	                                    this.moveSelectionTo(lr_.getRow2(),
	                                            lr_.getCol2(), extendSelection,
	                                            false, true);
	                                    break;
	                                }
	                                int col = sheet.getLastColForRow(ar.getRow());
	                                this.moveSelectionTo(ar.getRow(),
	                                        (col >= 0) ? col : 0,
	                                        extendSelection, false, true);
	                                break;
	                            }
	                            // Moves to the first unfrozen column, or to column 0 without
	                            // frozen panes. With control the row also goes to the first
	                            // unfrozen row (or row 0); without control the row stays.
	                            case 36: {
	                                SheetViewInfo sheetViewInfo = this.getSheetViewInfo();
	                                this.moveSelectionTo((justMovingActiveCell
	                                        ? (sheetViewInfo.isFrozenPanes() ? sheetViewInfo
	                                        .getFrozenRow()
	                                        : 0)
	                                        : ar.getRow()), (sheetViewInfo.isFrozenPanes() ? sheetViewInfo
	                                        .getFrozenCol()
	                                        : 0), extendSelection, false, false);
	                                break;
	                            }
	                            // Each arrow key scrolls the pane when scroll lock is on and jumps
	                            // to the next edge in its direction with control. Otherwise it
	                            // moves one cell, stepping over merged areas. getNextEdge receives
	                            // 0 for left, 1 for right, 2 for up and 3 for down.
	                            case 37: // left arrow
	                                eatKeys = true;
	                                if (!this.getSheetViewInfo().isAllowArrows()) {
	                                    eatKeys = false;
	                                    break;
	                                }
	                                if (alienSelection) {
	                                    this.scrollSelection(false, 1, 0, true);
	                                    break;
	                                }
	                                if (justMovingActiveCell) {
	                                    sheet.getNextEdge((short) 0, ar);
	                                    this.moveSelectionTo(ar.getRow(),
	                                            ar.getCol(), extendSelection,
	                                            false, false);
	                                    break;
	                                }
	                                this.moveActiveCell(0, -1, extendSelection);
	                                break;
	                            case 38: // up arrow
	                                if (!this.getSheetViewInfo().isAllowArrows()) {
	                                    eatKeys = false;
	                                    break;
	                                }
	                                if (alienSelection) {
	                                    this.scrollSelection(true, 1, 0, true);
	                                    break;
	                                }
	                                if (justMovingActiveCell) {
	                                    sheet.getNextEdge((short) 2, ar);
	                                    this.moveSelectionTo(ar.getRow(),
	                                            ar.getCol(), extendSelection,
	                                            false, false);
	                                    break;
	                                }
	                                this.moveActiveCell(-1, 0, extendSelection);
	                                break;
	                            case 39: // right arrow
	                                if (!this.getSheetViewInfo().isAllowArrows()) {
	                                    eatKeys = false;
	                                    break;
	                                }
	                                if (alienSelection) {
	                                    this.scrollSelection(false, 0, 0, true);
	                                    break;
	                                }
	                                if (justMovingActiveCell) {
	                                    sheet.getNextEdge((short) 1, ar);
	                                    this.moveSelectionTo(ar.getRow(),
	                                            ar.getCol(), extendSelection,
	                                            false, false);
	                                    break;
	                                }
	                                this.moveActiveCell(0, 1, extendSelection);
	                                break;
	                            case 40: // down arrow
	                                if (!this.getSheetViewInfo().isAllowArrows()) {
	                                    eatKeys = false;
	                                    break;
	                                }
	                                if (alienSelection) {
	                                    this.scrollSelection(true, 0, 0, true);
	                                    break;
	                                }
	                                if (justMovingActiveCell) {
	                                    sheet.getNextEdge((short) 3, ar);
	                                    this.moveSelectionTo(ar.getRow(),
	                                            ar.getCol(), extendSelection,
	                                            false, false);
	                                    break;
	                                }
	                                this.moveActiveCell(1, 0, extendSelection);
	                                break;
	                            default:
	                                break;
	                        }
	                    break;
	                }
	            }
	        } catch (CellException cellexcpt) {
	            // Cell errors from any handler above are shown instead of propagating; eatKeys
	            // keeps whatever value it had before the error.
	            this.view.showError(cellexcpt);
	        }
	    } else if (keyCode == 10) {
	        // Alt with return puts a line break into the open editor, and it is consumed even when
	        // no edit is open.
	        eatKeys = true;
	        if (this.isEditing())
	            this.currentEditor.replaceSelection("\n");
	    }
	    return eatKeys;
	}

	/**
	 * Sends typed characters either into the open cell editor or, outside an edit, into a new edit
	 * that starts with that character. Returns true only when the character was used.
	 */
	@Override
	public boolean keyTyped(final ui.Widget cf, char ch) {
		if (super.keyTyped(cf, ch))
			return true;
		// Text box edits, and a view that suppresses typing, get nothing from here.
		if (isEditTextbox() || view.suppressKeyTyping) {
			return false;
		} else {
			engine.WeightTable weightTable = engine.WeightTable.getWeightTable(this
					.getBook().getGroup());
			if (this.isEditing() && this.currentEditor == this.editHolder.getEditor()) {
				// With percent entry on, typing '%' over an existing trailing '%' only steps the
				// caret past it. Example: text "12%" with the caret at 2 moves the caret to 3 and
				// inserts nothing.
				if (this.editHolder.getEditor().isFocus() && this.editHolder.percentEntry && ch == '%') {
					int curPos = this.editHolder.getEditor().getSelectionStart();
					String text = this.editHolder.getEditor().getText();
					if (curPos >= 0 && curPos == this.editHolder.getEditor().getSelectionEnd() && curPos == text.length() - 1 && text.charAt(curPos) == '%') {
						this.editHolder.getEditor().setCaretPosition(curPos + 1);
						return true;
					}
				}
				// Control characters below space are not inserted.
				if (this.getAdapter().isFocus()) {
					if (ch >= ' ') {
						this.editHolder.getEditor().replaceSelection(
								String.valueOf(ch));
						return true;
					}
				}
			} else if (!this.isEditing()
					&& ((isControlDown() == isAltDown())
					|| (core.ReferenceBuffer.isCellChar(ch) && !weightTable
							.isLetterOrDigit(weightTable.getParseWeight(ch))))
					&& (ch == '\b' || core.ReferenceBuffer.isCellChar(ch))) {
				// Reached outside an edit only for backspace or a cell character, and only when
				// control and alt are both up or both down, or when the character is a cell
				// character that is not a letter or digit. A space that handleValidationKey(true,
				// 40) accepts goes to the validation control instead. Backspace starts the edit
				// with empty text.
				if (ch == ' ' && this.view.handleValidationKey(true, 40)) {
					return true;
				}
				String text = ch == '\b' ? "" : new Character(ch).toString();
				// append is true, so beginEdit treats the character as fresh text and adds '%' in
				// percent cells. The caret goes after the typed text. Example: '7' in a percent
				// cell gives "7%" with the caret at 1, the case the '%' step-over above handles.
				if (this.beginEdit(true, true, true, ch, text)) {
					EditState es = this.getEditState();
					if (es.getEditor() != null) {
						this.editHolder.getEditor()
								.setCaretPosition(text.length());
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * True while a text box, not a cell, is being edited.
	 */
	public boolean isEditTextbox() {
		return this.view.getEditInfo() != null
				&& !this.view.getEditInfo().isCellEdit();
	}

	/**
	 * Clicking a section field commits the current edit and moves editing to the field only if the
	 * commit succeeds. Clicking another text editor with no cell edit open ends any section edit
	 * and starts a cell edit. The click is always reported as handled.
	 */
	@Override
	public boolean mouseDown(ui.Widget cf, int x, int y) {
		if (!super.mouseDown(cf, x, y))
			if (cf instanceof ui.TextEdit) {
				if (cf == this.firstSectionField) {
					if (this.currentEditor != this.firstSectionField
							&& this.endEdit(true, false))
						this.beginEditing(this.firstSectionField);
				} else if (cf == this.secondSectionField) {
					if (this.currentEditor != this.secondSectionField
							&& this.endEdit(true, false))
						this.beginEditing(this.secondSectionField);
				} else if (this.activeEdit == null) {
					if (this.isEditingMatrixSection())
						this.endEdit(true, false);
					if (!this.isEditing())
						this.beginEdit(false, false, false, 0, null);
				}
			}
		return true;
	}

	/**
	 * Picks the tool for a mouse press and stores it in mouser[0]; returns false when none
	 * applies. In-cell drop-downs, the cell tool and the superclass are tried first. Then, inside
	 * the pane under the pointer, come resize, delete, fill, fill handle, range drag, move and
	 * selection tools. Without handles, the selection tool is offered only while the book's
	 * current view edits a formula, so clicks can pick references for it. The fill handle is the
	 * last resort.
	 */
	@Override
	protected boolean selectMouser(Mouser[] mouser) {
		// Reset on every press; true only when the range drag tool was chosen on this press.
		this.rangeDragHit = false;
		// The button of a drop-down in a cell (a validation list, an AutoFilter) opens its list.
		for (ComboBox.View box : getSSView().getCellViews())
			if (((ComboBox.Controller) box.getController()).selectMouser(mouser))
				return true;
		boolean hit = (this.cellMouser.hit());
		if (hit)
			mouser[0] = this.cellMouser;
		else if (!(hit = super.selectMouser(mouser))) {
			int x = this.getAdapter().getMouseX();
			int y = this.getAdapter().getMouseY();
			// Grid tools apply only to the active view, or to one whose show-selections setting is
			// 1.
			if ((this.view.isActive())
					|| this.view.getSheetViewInfo().getShowSelections() == 1) {
				int pane = this.view.getPane(x, y);
				if (pane >= 0) {
					GridPainter painter = this.getPainter(pane, 127);
					if (painter.bounds.contains(x, y)) {
						SheetView2 ownView = (SheetView2) this.getView();
						SheetView2 currentBookView = (SheetView2) this
								.book().m_cache.getCurrentBookListener();
						CellEditController currentController = (currentBookView != null ? (CellEditController) currentBookView
								.getController()
								: null);
						// Chart sheets get no grid tool. Resize and delete need isAllowResize plus
						// the sheet action permission. Fill, fill handle and range drag are
						// withheld while any selected sheet is protected.
						if (this.getSheetViewInfo().isAllowSelections()) {
							hit = true;
							if (this.view.isChartSheet())
								hit = false;
							else if (this.view.handlesEnabled) {
								boolean resizeAllowed = this.getSheetViewInfo().isAllowResize();
								if (resizeAllowed
										&& isAllowedSheetAction(1073741824)
										&& this.rowResizeMouser.hit())
									mouser[0] = this.rowResizeMouser;
								else if (resizeAllowed
										&& isAllowedSheetAction(8)
										&& this.colResizeMouser.hit())
									mouser[0] = this.colResizeMouser;
								else if (resizeAllowed
										&& isAllowedSheetAction(16)
										&& this.deleteMouser.hit())
									mouser[0] = this.deleteMouser;
								else if ((!isSelectedSheetProtected())
										&& this.fillMouser.hit())
									mouser[0] = this.fillMouser;
								else if ((!isSelectedSheetProtected())
										&& this.fillHandleMouser.hit())
									mouser[0] = this.fillHandleMouser;
								else if ((!isSelectedSheetProtected())
										&& this.rangeDragMouser.hit()) {
									mouser[0] = this.rangeDragMouser;
									this.rangeDragHit = true;
								} else if (this.moveMouser.hit())
									mouser[0] = this.moveMouser;
								else if (this.selectionMouser.hit())
									mouser[0] = this.selectionMouser;
								else
									hit = false;
							} else if (currentController != null
									&& currentBookView.isActive()
									&& (currentController.activeEdit == currentController.getEditState())
									&& (currentController.activeEdit.isFormulaMode())
									&& this.selectionMouser.hit())
								mouser[0] = this.selectionMouser;
							else
								hit = false;
						}
						// Even when selections are not allowed, the fill handle can still be
						// grabbed.
						if (!hit) {
							hit = true;
							if (this.fillHandleMouser.hit())
								mouser[0] = this.fillHandleMouser;
							else
								hit = false;
						}
					}
				}
			}
		}
		return hit;
	}

	/**
	 * Compacts the array in place, keeping order and dropping every entry identical to sd. An
	 * unknown listener leaves the list unchanged.
	 */
	public void removeControllerListener(ControllerListener sd) {
		int i = 0;
		for (int j = 0; j < this.listenerCount; j++)
			if (this.listeners[j] != sd)
				this.listeners[i++] = this.listeners[j];
		this.listenerCount = i;
	}

	/**
	 * A text editor gaining focus is ignored while a section field holds the edit.
	 */
	private void startEditing(ui.TextEdit cf) {
		if (!this.isEditingMatrixSection())
			this.setCurCellEdit(cf);
	}

	/**
	 * currentEditor follows the edit state's editor only when activate(cf) returns true. Commit
	 * and store pass null to detach the editor.
	 */
	public void setCurCellEdit(ui.TextEdit cf) {
		EditState holder = this.getEditState();
		if (holder.activate(cf)) {
			this.currentEditor = holder.getEditor();
			this.focusEditor();
		}
	}

	/**
	 * Opens an edit on the active cell and returns whether an edit is open afterwards, including
	 * one that was already open. append is true for a typed first character: the cell entry is not
	 * loaded, and percent cells get '%'. startWithInitialText prefers the in-cell text area over
	 * the edit bar. insertChar sets insertMode. text_ is the starting text.
	 */
	boolean beginEdit(boolean append, boolean startWithInitialText,
			boolean insertChar, int ch, String text_) {
		// Any pending cut or copy is dropped whenever an edit is attempted, even one that is then
		// refused.
		this.getAction().cancelClipboard();
		// Text given without append, as from auto-fill, is selected once the edit opens, so typing
		// replaces it.
		boolean hasCharToInsert = !append && text_ != null;
		if (this.activeEdit == null) {
			// A locked active cell on a protected selected sheet, or an empty selection on a
			// protected sheet, refuses the edit. The error is shown only when the sheet view
			// allows it.
			if (this.isCurCellLocked()
					|| (this.view.getSelection().isEmptySelection() && (this
							.isCurSheetProtected()))) {
				if (!this.showingLockedError) {
					this.showingLockedError = true;
					if (this.getSheetViewInfo()
							.isAllowLockedCellsErrMsg())
						this.view
								.showError(new ProtectionException(
										ProtectionException.eLockedCells));
					this.showingLockedError = false;
				}
				return false;
			} else if (this.view.isChartSheet()
					|| !this.view.getSelection().isShowableSelection())
				return false;
			ui.TextEdit startEditor = null;
			this.getEditState().insertMode = insertChar;
			// An edit opens only if there is an edit-bar editor or in-cell editing is allowed.
			// Otherwise startEditor stays null and the call ends with a beep.
			if (this.editHolder.barEditor != null
					|| (this.getSheetViewInfo().checkAllowInCellEditing())) {
				this.view.prepareCellEdit();
				this.editHolder.setDefaultFont(this.sheet().getBook()
						.getDefaultFont());
				String text = text_;
				// With no text given, the current cell entry is loaded. For an array formula the
				// first and last characters are dropped, so a 10-character entry is edited as its
				// middle 8. A CellException can leave text null.
				if (text == null && !append) {
					try {
						text = this.view.getActiveCellRange()
								.getEntry();
						if (this.sheet().isArrayFormula(
								this.view.getActiveRow(),
								this.view.getActiveCol()))
							text = text.substring(1,
									text.length() - 1);
					} catch (CellException cellexcpt) {
					}
				}
				Cell pt = this.sheet().getCell(
						this.view.getActiveRow(),
						this.view.getActiveCol());
				CellFormat cellFormat = (pt == null) ? this.sheet()
						.getTmpFormat(this.view.getActiveRow(),
								this.view.getActiveCol(), 1) : pt
						.getFormat();
				// Index 1 unless the cell has a fill pattern, in which case it is the pattern's
				// foreground colour index; it is passed on to createEditorControl.
				byte fillColor = 1;
				if (append && cellFormat.getValueFormat().getType() == 5) {
					// a percent sign is appended only if the text is all digits or minus signs
					boolean allNumeric = true;
					if (text != null) {
						engine.WeightTable weightTable = this
								.getBook().getGroup()
								.getWeightTable();
						int length = text.length();
						while (allNumeric && length-- > 0) {
							short weight = weightTable.getParseWeight(text.charAt(length));
							allNumeric &= weightTable.isDigit(weight) || weight == 45;
						}
						if (allNumeric)
							text += "%";
					} else
						text = "%";
				}
				// Cell formatting is copied into the edit state only when there is starting text.
				if (text != null) {
					this.editHolder.setInitialText(text);
					if (cellFormat != null) {
						this.editHolder.setFont(cellFormat.getFont());
						// For rich text, a typed first character takes the font of the first run.
						// Otherwise all runs are copied, so the editor shows the same styling.
						if (pt != null && pt.getTextRuns() != null) {
							if (append)
								this.editHolder.setFont(pt.getTextRuns()
										.getFont(0));
							else {
								Justification runs = new Justification();
								runs.copy(pt.getTextRuns());
								this.editHolder.setTextRuns(runs);
							}
						}
						this.editHolder
								.setWrap(cellFormat.m_bWrap);
						// Maps the cell's horizontal alignment onto the editor. 0 gives 3 for
						// numbers and 1 for anything else, including an empty cell. 1 gives 1; 2,
						// 4 and 6 give 2; 3 and 5 give 3. Any other value leaves the editor's
						// alignment unchanged.
						switch (cellFormat.getHorizontalAlignment()) {
						case 0:
							if (pt == null)
								this.editHolder
										.setHorizontalAlignment(1);

							else if (pt.isNumber())
								this.editHolder
										.setHorizontalAlignment(3);
							else if (pt.isText())
								this.editHolder
										.setHorizontalAlignment(1);
							else
								this.editHolder
										.setHorizontalAlignment(1);
							break;
						case 1:
							this.editHolder
									.setHorizontalAlignment(1);
							break;
						case 4:
						case 6:
							this.editHolder
							.setHorizontalAlignment(2);
							break;
						case 2:
							this.editHolder
									.setHorizontalAlignment(2);
							break;
						case 5:
						case 3:
							this.editHolder
							.setHorizontalAlignment(3);
							break;
						}
						// Vertical alignments 1 and 2 carry over; every other value becomes 0.
						switch (cellFormat.m_eVAlignment) {
						case 1:
							this.editHolder
							.setVerticalAlignment(1);
							break;
						case 2:
							this.editHolder
							.setVerticalAlignment(2);
							break;
						default:
							this.editHolder
							.setVerticalAlignment(0);
							break;
						}
						if (cellFormat.m_nFillPattern != 0)
							fillColor = cellFormat.m_nFGColor.getIndex();
					}
				}
				// When formulas are not allowed, a formula cell or a first character '=' leaves
				// startEditor null, and the call ends with a beep.
				if (this.getSheetViewInfo().isAllowFormulas()
						|| !(pt != null && pt.isFormula())
						&& (ch != '=')) {
					// A listener may veto through startEdit, or a cancel may happen during the
					// notification. Either one returns false before any editor control is created.
					int savedCancelCount = this.cancelCount;
					if (this.notifyStartEdit(this.editHolder.getText())
							|| savedCancelCount != this.cancelCount)
						return false;
					this.createEditorControl(fillColor);
					// The edit-bar editor is used unless there is none, or startWithInitialText
					// asks for the in-cell text area and one exists.
					startEditor = this.editHolder.barEditor;
					if ((startEditor == null)
							|| ((startWithInitialText && this.editHolder
									.getTextArea() != null)))
						startEditor = this.editHolder.getTextArea();
				}
			}
			// The selection, sheet selection and sheet number are saved here, before focus moves.
			// commitEdit and finishEdit compare against them and restore them.
			if (startEditor != null) {
				this.editHolder.getSelectionState().selection.silentCopy(this
						.getSheetViewInfo().getSelection(), this
						.getBook().getNullCopyInfo());
				this.editHolder.getSelectionState().sheetsSelected = this
						.getBookViewInfo().getSheetsSelected();
				this.editHolder.getSelectionState().sheetNumber = this.sheet()
						.getSheetNumber();
				this.view.setEditInfo(this.activeEdit = this.editHolder);
				this.editHolder.setActive(true);
				// refStart is reset for the new edit, before finishEdit inserts any reference.
				this.editHolder.refStart = -1;
				this.layoutEditor();
				this.setCurCellEdit(startEditor);
				if (hasCharToInsert)
					this.editHolder.selectText(0,
							this.editHolder.getText().getLength());
				this.currentEditor = this.activeEdit.getEditor();
				startEditor.requestFocus();
			} else
				beep();
			this.view.invalidateSelection();
		}
		return this.activeEdit != null;
	}

	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Moves editing to a section field if that field is editable. Any clipboard mode is dropped,
	 * and the current selection and sheets are saved in sectionState before the field gets focus.
	 */
	private void beginEditing(fields.EntryField cf) {
		if (cf.isEditable()) {
			this.getAction().cancelClipboard();
			this.sectionState.selection.silentCopy(this.getSheetViewInfo()
					.getSelection(), this.getBook().getNullCopyInfo());
			this.sectionState.sheetsSelected = this.getBookViewInfo()
					.getSheetsSelected();
			this.sectionState.sheetNumber = this.sheet().getSheetNumber();
			this.currentEditor = cf;
			cf.requestFocus();
			this.view.invalidateSelection();
		}
	}

	/**
	 * Needs exactly one selected area; otherwise throwSXException(14) is called. The area is held
	 * until applyFormatPaint or cancelFormatPaint.
	 */
	public void startFormatPaint() throws CellException {
		Selection sel = this.getSheetViewInfo().getSelection();
		if (sel.getAreaCount() != 1)
			this.throwSXException((short) 14);
		// Changes made before painting starts do not end it.
		this.view.flushChanges();
		this.formatPaintArea = new CellArea(sel.getAreaConst(0));
		this.view.updateFormatState();
	}

	@Override
	public void textValueChanged(ui.TextEdit cf) {
	}

	public void notifyObjClicked(GRObject obj) {
		for (int i = 0; i < this.listenerCount; i++)
			this.listeners[i].objectClicked(obj);
	}

	public void notifyObjDblClicked(GRObject obj) {
		for (int i = 0; i < this.listenerCount; i++)
			this.listeners[i].objectDblClicked(obj);
	}

	/**
	 * The first listener whose startEdit returns true vetoes the edit, and the listeners after it
	 * are not asked.
	 */
	public boolean notifyStartEdit(core.TextRun text) {
		for (int i = 0; i < this.listenerCount; i++)
			if (this.listeners[i].startEdit(text, false))
				return true;
		return false;
	}

	/**
	 * Same pattern for ending an edit: a true result from any listener makes storeEdit keep the
	 * edit open.
	 */
	boolean fireEndEdit(core.TextRun text) {
		for (int i = 0; i < this.listenerCount; i++)
			if (this.listeners[i].endEdit(text, false))
				return true;
		return false;
	}

	/**
	 * Asks listeners from the most recently added back to the first and stops at the first that
	 * handles the link.
	 */
	void hyperlinkClicked2(String string, int type) {
		for (int i = this.listenerCount - 1; i >= 0; i--)
			if (this.listeners[i].hyperlinkClicked(string, type))
				return;
	}

	/**
	 * Tells every listener that an edit ended without storing anything.
	 */
	void cancelCellEdits() {
		for (int i = 0; i < this.listenerCount; i++)
			this.listeners[i].cancelEdit();
	}

	void showError(String message) {
		this.getSSView().showError(message);
	}

	/**
	 * Clears result, then copies summaryName into it, writing every character whose parse weight
	 * is '"' twice, so a"b becomes a""b. The buffer is stepped once per character, in step with i.
	 */
	private void appendEscapedQuotes(core.ReferenceBuffer buf, core.TextRun result,
			core.TextRun summaryName) {
		result.clear();
		buf.init(summaryName);
		int i = 0;
		while (buf.getNrCharsLeft() > 0) {
			if (buf.getNextWeight() == '"')
				result.append(summaryName.charAt(i));
			result.append(summaryName.charAt(i++));
		}
	}

	/**
	 * In formula mode, writes a reference to the current selection into the formula at the caret
	 * and returns true. Otherwise it commits the edit while keeping the user's current selection,
	 * then closes a section edit or a text box edit. The result is true only when a section field
	 * edit could not be committed.
	 */
	boolean finishEdit() {
		boolean b = false;
		// Nothing happens here while commitEdit has set the committing flag during its switch back
		// to the saved sheet.
		if (this.activeEdit != null && !this.activeEdit.getSelectionState().committing) {
			String extraText;
			if (this.activeEdit.isFormulaMode()) {
				extraText = null;
				Selection sel = this.getSheetViewInfo().getSelection();
				int areaCount = sel.getAreaCount();
				// A single selected cell inside a pivot range gets a lookup formula instead of a
				// plain reference.
				if (areaCount == 1) {
					ConstCellRange range = sel.getAreaConst(0);
					Worksheet sheet = sel.getSheetCount() == 0 ? this.sheet()
							: sel.getSheet(0);
					int minRow = range.getRow1(), maxRow = range.getRow2(), minCol = range.getCol1(), maxCol = range
							.getCol2();
					PivotRange filterPivotRange = null;
					if (sheet.getPivotRangeCount() > 0) {
						if (minRow == maxRow && minCol == maxCol)
							filterPivotRange = sheet.getPivotRange(range);
					}
					if (filterPivotRange != null) {
						core.LocaleSettings localeSettings = this
								.getBook().getGroup();
						// The three function names are looked up once by id in the user interface
						// locale and cached in fields.
						if (this.pivotDataFuncName == null)
							this.pivotDataFuncName = this
									.book()
									.getCalcEngine()
									.getFunctionName(
											localeSettings
													.getBasicLocaleInfo().m_lcidUI,
											(short) 358);
						if (this.dateFuncName == null)
							this.dateFuncName = this
									.book()
									.getCalcEngine()
									.getFunctionName(
											localeSettings
													.getBasicLocaleInfo().m_lcidUI,
											(short) 65);
						if (this.timeFuncName == null)
							this.timeFuncName = this
									.book()
									.getCalcEngine()
									.getFunctionName(
											localeSettings
													.getBasicLocaleInfo().m_lcidUI,
											(short) 66);
						// The name source is positioned at the selected cell. It supplies the
						// summary name, the field names and their item values.
						PivotNameSource pvtBuilderNameSource = filterPivotRange
								.getBuilderNameSource();
						pvtBuilderNameSource.init(minRow, maxCol);
						core.TextRun text = pvtBuilderNameSource.getSummaryName();
						int nNameCount = pvtBuilderNameSource.getNameCount();
						core.ReferenceBuffer buf = localeSettings
								.getStringParser();
						if (text != null
								&& (this.pivotDataFuncName != null)
								&& (this.dateFuncName != null)
								&& (this.timeFuncName != null)) {
							// A bad reference or more than 14 names gives the token from
							// getValueErrorToken(4) instead.
							if (!pvtBuilderNameSource.isBadRef()
									&& (nNameCount <= 14)) {
								// Builds name("summary", ref,"field",item, …) with one field and
								// item pair per name. Example with one text item: F("S",
								// R,"F1","X").
								extraText = this.pivotDataFuncName + '(';
								core.TextRun formatString = new core.TextRun();
								CellArea bounds = filterPivotRange.getBounds();
								// The reference is the pivot's top-left cell formatted as a
								// single-cell area. It includes the sheet when the edited cell is
								// on another sheet, and a bracketed book name when it is in
								// another book.
								if (this.activeEdit.getTarget().getSheet() == this
										.sheet())
									RefFormatter.formatArea(bounds.getRow1(), bounds
											.getCol1(), bounds.getRow1(),
											bounds.getCol1(), true, true, true,
											true, false, formatString);
								else {
									RefFormatter.formatArea(this.sheet(), bounds
											.getRow1(), bounds.getCol1(), bounds
											.getRow1(), bounds.getCol1(), true,
											true, true, true, false,
											formatString);
									if (this.activeEdit.getTarget().getBook() != this
											.book()) {
										// Inserting at 0 in reverse order puts '[' + book name +
										// ']' in front of the sheet-qualified reference.
										formatString.insert(']', 0);
										formatString.insert(this.book()
												.getName(), 0);
										formatString.insert('[', 0);
									}
								}
								core.TextRun extraBuf = new core.TextRun();
								this.appendEscapedQuotes(buf, extraBuf, text);
								extraText += '"' + extraBuf.toString() + "\", "
										+ formatString.toString();
								// Each field name is quoted, with its quotes doubled, and followed
								// by its item.
								for (int i = 0; i < nNameCount; i++) {
									this.appendEscapedQuotes(buf, formatString,
											pvtBuilderNameSource.getFieldName(i));
									extraText += ",\""
											+ formatString.toString() + "\",";
									core.NumericValue pval = pvtBuilderNameSource
											.getItemValue(i);
									// Empty items add nothing after the field name. Text items are
									// quoted with doubled quotes. Logical, error and plain numeric
									// items are written as values. Numbers marked as date-time
									// become date and time function calls.
									if (pval != null && !pval.isEmpty()) {
										if (pval.isText()) {
											extraBuf.clear();
											pval.getText(formatString, localeSettings);
											this.appendEscapedQuotes(buf,
													extraBuf, formatString);
											extraText += "\""
													+ extraBuf.toString() + '"';
										} else if (pval.isLogical()
												|| pval.isError()
												|| (pval.isNumber() && !pvtBuilderNameSource
														.isDateTime(i))) {
											formatString.clear();
											pval.appendValue(formatString,
													localeSettings, localeSettings
															.getBasicLocaleInfo());
											extraText += formatString;
										} else {
											core.RangeRef3d ref3d = new core.RangeRef3d(
													pval.m_nNumber);
											ref3d.numberToDateTime(0);
											// The date call takes year, month and day and is
											// written for values of at least 1. The time call
											// takes hour, minute and second and is written when
											// Math.IEEEremainder(value, 1) is positive; a '+'
											// joins it to a date call.
											if (pval.m_nNumber >= 1.0) {
												extraText += this.dateFuncName + '(';
												formatString.clear();
												localeSettings.append(
														ref3d.m_nYear,
														formatString,
														localeSettings
																.getBasicLocaleInfo().m_ctDecimalSeparator);
												formatString.append(',');
												localeSettings
														.append(
																ref3d.m_nMonth,
																formatString,
																localeSettings
																		.getBasicLocaleInfo().m_ctDecimalSeparator);
												formatString.append(',');
												localeSettings
														.append(
																ref3d.m_nDay,
																formatString,
																localeSettings
																		.getBasicLocaleInfo().m_ctDecimalSeparator);
												extraText += formatString
														.toString()
														+ ')';
												if (Math
														.IEEEremainder(
																pval.m_nNumber,
																1) > 0.0)
													extraText += '+';
											}
											if (Math.IEEEremainder(
													pval.m_nNumber, 1) > 0.0) {
												extraText += this
														.timeFuncName
														+ '(';
												formatString.clear();
												localeSettings
														.append(
																ref3d.m_nHour,
																formatString,
																localeSettings
																		.getBasicLocaleInfo().m_ctDecimalSeparator);
												formatString.append(',');
												localeSettings
														.append(
																ref3d.m_nMinute,
																formatString,
																localeSettings
																		.getBasicLocaleInfo().m_ctDecimalSeparator);
												formatString.append(',');
												localeSettings
														.append(
																ref3d.m_nSecond,
																formatString,
																localeSettings
																		.getBasicLocaleInfo().m_ctDecimalSeparator);
												extraText += formatString
														.toString()
														+ ')';
											}
										}
									}
								}
								extraText += ')';
							} else {
								extraText = core.NumericValue
										.getValueErrorToken((short) 4,
												localeSettings, localeSettings
														.getUILocale()).toString();
							}
						}
						// The parser borrowed from the locale settings is handed back.
						localeSettings.release(buf);
					}
				}
				if (extraText == null) {
					String refText = null;
					if (areaCount > 0) {
						ConstCellRange areaConst = sel
								.getAreaConst(0);
						areaConst.getRow1();
						areaConst.getCol1();
					}
					// A single selected area that is exactly a merged cell is written as a
					// reference to the merged cell's top-left cell; anything else goes through
					// areasToText.
					if (refText == null && areaCount == 1) {
						ConstCellRange areaConst = sel.getAreaConst(0);
						int row = areaConst.getRow1();
						int col = areaConst.getCol1();
						Cell cell = this.sheet().getCell(row, col);
						if (cell != null && cell.m_format.m_bMergeCells
								&& this.sheet().getMergedCell(row, col).equals(areaConst)) {
							this.textBuffer.clear();
							RefFormatter.formatRCNr(row, col, false,
									false, this.textBuffer);
							extraText = this.textBuffer
									.toString();
						}
					}
					if (extraText == null)
						extraText = sel.areasToText(this
								.getBook().getGroup().getBasicLocaleInfo(), refText)
								.toString();
				}
				// len counts every character inserted below, book and sheet prefixes included, so
				// refStart can be worked out from the final caret.
				int len = extraText.length();
				int activeSelStart = this.activeEdit.getEditor().getSelectionStart(), activeSelEnd = this.activeEdit
						.getEditor().getSelectionEnd();
				// The insertion never begins before position 1, so the formula's first character
				// stays in front of the reference.
				if (activeSelStart < 1) {
					if (activeSelEnd < 1)
						activeSelEnd = 1;
					this.activeEdit.getEditor().select(activeSelStart = 1,
							activeSelEnd);
				}
				// A caret sitting right after the last inserted reference selects that reference,
				// so picking another cell replaces it. Example: with refStart 1, refEnd 3 and the
				// caret at 3, characters 1 to 3 are replaced.
				if (activeSelStart == activeSelEnd
						&& activeSelStart == this.activeEdit.refEnd)
					this.activeEdit.getEditor().select(this.activeEdit.refStart,
							this.activeEdit.refEnd);
				// Example: book name B adds 3 characters for "[B]", sheet S adds 2 for "S!", and a
				// two-character reference brings len to 7. refStart then ends 7 characters before
				// the caret.
				String bookName = null;
				if (this.activeEdit.getTarget().getBook() != this
						.book()) {
					bookName = this.book().getName();
					len += (bookName.length() + 2);
					this.activeEdit.getEditor().replaceSelection(
							"[" + bookName + "]");
				}
				// A sheet prefix is written when a book prefix was, or when the current sheet or
				// sheet selection differs from the one saved at the start of the edit. A range of
				// sheets is written first:last.
				if (bookName != null
						|| (this.sheet().getSheetNumber() != this
								.getEditState().getSelectionState()
								.sheetNumber)
						|| (!this.equals(this.getBookViewInfo()
								.getSheetsSelected(),
								this.editHolder.getSelectionState().sheetsSelected))) {
					int[] ib = new int[2];
					try {
						this.getSingleSheetSelection(ib);
						String firstSheetName = this
								.book().getSheet(ib[0]).getName();
						len += firstSheetName.length() + 1;
						this.activeEdit.getEditor().replaceSelection(
								firstSheetName);
						if (ib[1] != ib[0]) {
							String lastSheetName = this
									.book().getSheet(ib[1])
									.getName();
							len += lastSheetName.length() + 1;
							this.activeEdit.getEditor().replaceSelection(
									":" + lastSheetName);
						}
						this.activeEdit.getEditor()
								.replaceSelection("!");
					} catch (CellException cellexcpt) {
					}
				}
				this.activeEdit.getEditor().replaceSelection(extraText);
				this.activeEdit.syncText();
				int len1 = this.activeEdit.getEditor().getSelectionEnd();
				this.activeEdit.refStart = len1 - len;
				this.activeEdit.refEnd = len1;
				return true;
			} else {
				// commitEdit restores the selection from the start of the edit, so the current one
				// is saved first and put back after the commit, keeping where the user moved. Pane
				// 0 is used with frozen panes, the active pane otherwise.
				Selection selBeforeEdit = this.getSheetViewInfo()
						.getSelection().clone(this.getSheetViewInfo());
				if (this.endEdit(true, false)) {
					if (this.getSheetViewInfo().isFrozenPanes()) {
						this.getSheetViewInfo()
						.restoreSelection(0, selBeforeEdit);
					} else {
						this.getSheetViewInfo()
							.restoreSelection(this.getSheetViewInfo().getActivePane(), selBeforeEdit);
					}
				}
			}
		}
		// A section edit is committed the same way: after a successful endEdit, the sheet
		// selection, sheet and cell selection from before the commit are put back. Otherwise any
		// text box edit is forced to end.
		if (this.isEditingMatrixSection()) {
			Selection selBeforeEdit = this.getSheetViewInfo()
					.getSelection().clone(this.getSheetViewInfo());
			boolean[] sheetsSelectedBeforeEdit = this
					.getBookViewInfo().getSheetsSelected();
			int sheetNumberBeforeEdit = this.sheet().getSheetNumber();
			b = !this.endEdit(true, false);
			if (!b) {
				this.getBookViewInfo().setSheetsSelected(
						sheetsSelectedBeforeEdit);
				this.view.setSheet(this.book().getSheet(
						sheetNumberBeforeEdit));
				this.getSheetViewInfo()
				.restoreSelection(this.getSheetViewInfo().getActivePane(),
						selBeforeEdit);
			}
		} else
			this.endEditTextbox(true);
		return b;
	}

	/**
	 * Copies the formats of the saved source area onto the single selected area. The source is
	 * cleared first, so a refusal or an error also ends format painting. An overlap of source and
	 * target is refused with a message and an AbortException.
	 */
	void applyFormatPaint(boolean checkSize) throws CellException {
		if (this.formatPaintArea != null) {
			CellArea from = this.formatPaintArea;
			this.formatPaintArea = null;
			Selection selection = this.getSheetViewInfo().getSelection();
			if (selection.getAreaCount() != 1)
				throw new CopyException(CopyException.eOnlyOneArea);
			CellArea to = new CellArea(selection.getAreaConst(0));
			CellArea intersect = new CellArea();
			if (intersect.intersect(to, from)) {
				this.showError(Resources.getResources(this
						.getBook().getGroup(), this.getAdapter()
						.getUILocale()).getString(1073741892));
				throw new AbortException();
			}
			SheetController action = this.getAction();
			// size counts target cells over all selected sheets. For example, 2 sheets and a 10 by
			// 10 target give 200.
			int size = this.view.countSelectedSheets() * to.getNrRows()
					* to.getNrCols();
			action.checkLocked(to.getRow1(), to.getCol1(),
					to.getRow2(), to.getCol2(),
					(short) 45);
			action.checkAllowedSheetAction(4);
			// Large pastes ask first, after subtracting the cells that FlagBuffer reports. 200
			// cells with 50 flagged leave 150, which is above 100, so the user is asked. A reply
			// of 2 abandons the paint with nothing changed.
			if (size >= 100 && checkSize) {
				int flaggedCount = 0;
				action.start();
				while (action.getNext()) {
					Worksheet sheet = action.getSheet();
					FlagBuffer flagBuffer = new FlagBuffer(sheet, to);
					if (flagBuffer.getFirst()) {
						do
							++flaggedCount;
						while (flagBuffer.getNext());
					}
				}
				if (size - flaggedCount > 100) {
					Resources resources = Resources.getResources(this
							.getBook().getGroup(), this.getAdapter()
							.getUILocale());
					if (this.view.messageBox(resources.formatString(1073741893,
							Integer.toString(size - flaggedCount)), resources
							.getString(1073741894), (short) 3) == 2)
						return;
				}
			}
			// The undo edit is taken before copyRange and fired after it.
			SheetEdits m_newEdit = null;
			if (this.wantsUndoableEdit())
				m_newEdit = SheetEdits.getRegionEdit(this.view,
						1073741925);
			action.copyRange(to, from, (short) 0, false,
					(short) 4);
			if (m_newEdit != null)
				this.fireUndoableEdit(m_newEdit);
		}
	}

	/**
	 * Returns the edit-bar editor of the edit state, creating the state if needed.
	 */
	ui.TextEdit getActiveEdit() {
		return this.getEditState().barEditor;
	}

	/**
	 * Switches the edit-bar editor. The old editor stops sending events to this controller. The
	 * open edit is discarded through endEdit(false, false) before the new editor is stored, so no
	 * edit spans two editors.
	 */
	void setActiveEditor(ui.TextEdit activeEditor) {
		ui.TextEdit oldActiveEditor = this.getActiveEdit();
		if (oldActiveEditor != activeEditor) {
			if (oldActiveEditor != null)
				oldActiveEditor.removeListener(this);
			if (activeEditor == null)
				this.getAdapter().removeListeners(oldActiveEditor);
			else {
				this.getAdapter().addListeners(activeEditor);
				activeEditor.addListener(this);
			}
			this.endEdit(false, false);
			this.editHolder.barEditor = activeEditor;
		}
	}

	EditState getEditState() {
		if (this.editHolder == null)
			this.editHolder = new EditState(this);
		return this.editHolder;
	}

	/**
	 * Records the edit mode and the active cell before a commit moves the selection.
	 * autoFillPending is set only when auto-fill is allowed and an edit is open.
	 */
	void saveSelection() {
		this.savedInsertMode = this.getEditState().insertMode;
		this.savedEditBarMode = this.getEditState().isBarEditing();
		this.autoFillPending = this.getSheetViewInfo().isAllowAutoFill()
				&& this.isEditing();
		this.activeCellRef
				.copy(this.getSheetViewInfo().getSelection()
						.getActiveCellConst());
	}

	/**
	 * Runs after a commit that moved the active cell exactly one row down or one column right. It
	 * asks the auto-filler for a series at the saved cell and, if one is found, opens an edit
	 * prefilled with the item findSeries points to. Example: saved (4, 2), now (5, 2) gives a
	 * difference of (1, 0), which qualifies; saved (4, 3), now (5, 2) does not.
	 */
	void autoFillAfterEdit() throws CellException {
		if (this.autoFillPending) {
			CellRef dir = new CellRef(this.getSheetViewInfo()
					.getSelection().getActiveCellConst());
			dir.subtract(this.activeCellRef);
			if ((dir.getRow() == 1 && dir.getCol() == 0)
					|| (dir.getCol() == 1 && dir.getRow() == 0)) {
				engine.AutoFillList[] rcs = new engine.AutoFillList[1];
				int[] autoFillDirections = new int[1];
				if ((this.book()
						.getAutoFiller()
						.findSeries(
								this.sheet(),
								this.activeCellRef.getRow(),
								this.activeCellRef.getCol(),
								rcs,
								autoFillDirections,
								null,
								dir.getRow() == 0 ? 0 : this.activeCellRef
										.getRow(), dir.getCol() == 0 ? 0
										: this.activeCellRef.getCol())))
					this.beginEdit(false, !this.savedEditBarMode,
							this.savedInsertMode, 0, rcs[0]
									.getItem(autoFillDirections[0]));
			}
		}
	}

	/**
	 * Refreshes the edit bar from the active cell and blanks the section fields, but only when no
	 * editor is open, so text being typed is never overwritten.
	 */
	void resetEditFields() {
		if (this.currentEditor == null) {
			this.syncEditorText();
			this.clearPasteFields();
		}
	}

	/**
	 * The text is replaced only when it differs, and the caret then goes to the end. A
	 * CellException leaves the bar unchanged.
	 */
	private void syncEditorText() {
		if (this.editHolder != null && (this.editHolder.barEditor != null)) {
	        assert (this.activeEdit == null);
	        {
	            try {
	                this.textBuffer.init(this.view
	                        .getActiveCellRange().getEntry());
	                if (!textBuffer.equals(this.editHolder.barEditor.getText())) {
	                    this.editHolder.barEditor.setCheckedText(this.textBuffer.toString());
	                    this.editHolder.barEditor
	                            .select(this.textBuffer.getLength(),
	                                    this.textBuffer.getLength());
	                }
	            } catch (CellException cellexcpt) {
	            }
	        }

		}
	}

	private void clearPasteFields() {
		if (this.firstSectionField != null && (this.secondSectionField != null)) {
			this.firstSectionField.setCheckedText("");
			this.secondSectionField.setCheckedText("");
		}
	}

	void refreshEditState() {
		if (this.editRefreshPending) {
			this.resetEditFields();
			this.editRefreshPending = false;
		}
	}

	/**
	 * Moves the active cell within the selection, repaints the selection's bounding cells and
	 * scrolls the active cell into view.
	 */
	void advanceSelection(boolean moveColumns, boolean forward) {
		this.getSheetViewInfo().getSelection().advanceActiveCell(moveColumns,
				forward);
		Selection selection = this.getSheetViewInfo().getSelection();
		this.view.invalidateCells(new CellArea(selection.getRow1(), selection
				.getCol1(), selection.getRow2(), selection.getCol2()));
		this.view.showActiveCell();
	}

	/**
	 * Rewrites the reference under the caret, or the last inserted one when the caret sits right
	 * after it. Only text after the last '!' is parsed, so a sheet prefix is kept. Each end is
	 * reformatted by formatRCNr: kind 1 makes both boolean arguments false, kind 2 the first and
	 * kind 3 the second, and once false they stay false for the second end. Text that does not
	 * parse fully gives a beep.
	 */
	private void insertReferenceText() {
		int start = this.activeEdit.getEditor().getSelectionStart(), finish = this.activeEdit
				.getEditor().getSelectionEnd();
		if (start == finish && start == this.activeEdit.refEnd)
			this.activeEdit.getEditor().select(start = this.activeEdit.refStart,
					finish = this.activeEdit.refEnd);
		core.ReferenceBuffer refBuffer = new core.ReferenceBuffer(this.getAdapter().getGroup());
		refBuffer.init(this.activeEdit.getText().m_chars, start, finish);
		for (int i = refBuffer.m_nLength; --i > refBuffer.m_nNext;) {
			if (refBuffer.m_chars[i] == '!') {
				refBuffer.m_nNext = i + 1;
				break;
			}
		}
		RefParser parser = new RefParser();
		if (parser.parse(refBuffer, true) && refBuffer.atEnd()) {
			core.TextRun buf = new core.TextRun();
			int i = 0, rowlen = 0, collen = 0;
			for (;;) {
				int row = parser.rows[i];
				int col = parser.cols[i];
				switch (parser.kinds[i]) {
				case 1: rowlen = 1; collen = 1; break;
				case 2: rowlen = 1; break;
				case 3: collen = 1; break;
				}
				buf.append(this.book().formatRCNr(row, col, rowlen == 0, collen == 0));
				if (++i == (parser.isRange ? 2 : 1))
					break;
				else
					buf.append(':');
			}
			this.activeEdit.getEditor().replaceSelection(buf.toString());
			this.activeEdit.syncText();
			int len = this.activeEdit.getEditor().getSelectionEnd();
			this.activeEdit.refStart = len - buf.getLength();
			this.activeEdit.refEnd = len;
		} else
			beep();
	}

	/**
	 * Moves the active cell, or the extent when extending, to row and col. With
	 * honorReferenceEdges the target is adjusted by the pane's row and column lists before
	 * scrolling; in every case it is adjusted again afterwards. The view scrolls up or left when
	 * the target lies above or to the left of it.
	 */
	void moveSelectionTo(int row, int col, boolean extendSelection,
			boolean neverExtendBounds, boolean honorReferenceEdges) {
		SheetViewInfo si = this.getSheetViewInfo();
		int pane = si.pickActivePane(row, col);
		CellRef activeCell = extendSelection ? si.getSelection().extentCell : si.getSelection().activeCell;
		GridPainter painter = this.getPainter(pane, 35);
		if (honorReferenceEdges) {
			row = painter.m_rowList.adjust(activeCell.getRow(), row);
			col = painter.m_colList.adjust(activeCell.getCol(), col);
		}
		if (row < this.view.getTopRow())
			this.view.setTopRow(row);
		if (col < this.view.getLeftCol())
			this.view.setLeftCol(col);
		int newActiveRow = painter.m_rowList.adjust(activeCell.getRow(), row);
		int newActiveCol = painter.m_colList.adjust(activeCell.getCol(), col);
		if (extendSelection)
			this.extendSelection(newActiveRow, newActiveCol, neverExtendBounds);
		else {
			// When selectRange returns false, advanceSelection is called instead. Its first
			// argument is whether the column changed, and its second is whether the target lies
			// above or to the left of the old active cell.
			if (!this.view.selectRange(newActiveRow, newActiveCol,
					newActiveRow, newActiveCol, newActiveRow,
					newActiveCol, newActiveRow, newActiveCol,
					neverExtendBounds)) {
				boolean addToPrevRow = newActiveCol != activeCell.col;
				boolean addToPrevCol = (newActiveRow < activeCell.row)
						|| (newActiveCol < activeCell.col);
				this.advanceSelection(addToPrevRow, addToPrevCol);
			}
		}
	}

	/**
	 * extendOnly suppresses scrolling by passing pane -1.
	 */
	void extendSelection(int row, int col, boolean extendOnly) {
		this.extendSelectionTo(row, col,
				extendOnly ? -1 : this.view.getActivePane());
	}

	/**
	 * Does nothing when the extent is already at row, col. Otherwise it scrolls the focus pane, if
	 * there is one, to the coordinate that changed, keeping the active cell's row or column for
	 * the other.
	 */
	void extendSelectionTo(int row, int col, int focusPane) {
		Selection selection = this.getSheetViewInfo().getSelection();
		boolean rowChanged = selection.getExtentRow() != row;
		boolean colChanged = selection.getExtentCol() != col;
		if (rowChanged | colChanged) {
			selection.extend(row, col);
			if ((focusPane >= 0))
				this.view.showCell(focusPane, rowChanged ? row : selection.getActiveRow(),
						colChanged ? col : selection.getActiveCol());
			this.view.invalidateSelection();
		}
	}

	/**
	 * Steps by (row, col) from the active or extent cell. Starting inside a merged area, it keeps
	 * stepping while the target is still in that same area, and stops once it passes the row and
	 * column limits tested here. It then moves and runs auto-fill.
	 */
	void moveActiveCell(int row, int col, boolean extendInclusion)
			throws CellException {
		this.saveSelection();
		CellRef activeCell = extendInclusion ? this.getSheetViewInfo()
				.getSelection().extentCell : this.getSheetViewInfo().getSelection().activeCell;
		int newRow = activeCell.getRow() + row, newCol = activeCell.getCol()
				+ col;
		Worksheet sheet = this.getSheet();
		CellRange mergeArea = sheet.getMergedCell(activeCell.getRow(), activeCell
				.getCol());
		if (mergeArea != null) {
			// step over the rest of the merged area
			while (sheet.getMergedCell(newRow, newCol) == mergeArea) {
				newRow += row;
				newCol += col;
				if (newRow < 0 || newRow > 1048575 || newCol < 0
						|| newCol > 16383)
					break;
			}
		}
		this.moveSelectionTo(newRow, newCol, extendInclusion, false, false);
		this.autoFillAfterEdit();
	}

	public boolean isCurSheetProtected() {
		for (int i = 0; i < this.book().getSheetCount(); ++i) {
			if (this.getBookViewInfo().isSheetSelected(i)) {
				Worksheet sheet = this.book().getSheet(i);
				if (sheet.isProtected())
					return true;
			}
		}
		return false;
	}

	/**
	 * The cell counts as locked if it is locked on any selected sheet that is protected;
	 * unprotected sheets never lock it.
	 */
	public boolean isCurCellLocked() {
		int activeRow = view.getActiveRow();
		int activeCol = view.getActiveCol();
		for (int i = 0; i < this.book().getSheetCount(); ++i) {
			if (!this.getBookViewInfo().isSheetSelected(i))
				continue;
			Worksheet sheet = this.book().getSheet(i);
			if (sheet.isProtected()) {
				if ((sheet.getTmpFormat(sheet
						.getCell(activeRow, activeCol),
						activeRow, activeCol, 0))
						.isLocked())
					return true;
			}
		}
		return false;
	}

	/**
	 * Scrolls the given pane. The split flag is true only with frozen panes split in the scroll
	 * direction.
	 */
	void scrollSelection(boolean down, int vertScrollType, int pane,
			boolean inSeries) {
		SheetViewInfo sv = getSheetViewInfo();
		this.view.scrollPane(down, sv.isFrozenPanes() && (down ? sv.isSplitY() : sv.isSplitX()), vertScrollType, pane, inSeries);
	}

	@Override
	public void scrollWheel(int amount, int wheelDelta, int scrollAmount) {
		int scrollTimes = 0;
		this.wheelAccum += amount;
		// wheelStep is the integer quotient wheelDelta / scrollAmount. Wheel amounts add up in
		// wheelAccum until they reach a full step. For example, with step 3, an accumulated -7
		// scrolls twice with direction 0 and keeps -1. An accumulated 8 scrolls twice with
		// direction 1 and keeps 2. The remainder carries into the next event.
		this.wheelStep = wheelDelta / scrollAmount;
		// Negative totals pass 0 as the direction and positive ones pass 1. The flag before it is
		// true when bit 0 of the scroll flags is clear. A total smaller than one step only
		// accumulates.
		int orientation = this.view.getScrollFlags();
		if (this.wheelAccum <= -this.wheelStep) {
			this.wheelAccum = -this.wheelAccum;
			while (this.wheelAccum >= this.wheelStep) {
				this.wheelAccum -= this.wheelStep;
				scrollTimes++;
			}
			this.wheelAccum = -this.wheelAccum;
			this.view.scrollPane(true, (orientation & 1) == 0, 0,
					0, true, scrollTimes);
		} else if (this.wheelAccum >= this.wheelStep) {
			while (this.wheelAccum >= this.wheelStep) {
				this.wheelAccum -= this.wheelStep;
				scrollTimes++;
			}
			this.view.scrollPane(true,
					(orientation & 1) == 0, 1, 0, true,
					scrollTimes);
		}
	}

	/**
	 * Creates the in-cell text area once per edit state, scales it and adds it to the view; the
	 * argument goes to createTextArea. Any failure is swallowed and leaves no text area, and
	 * beginEdit then falls back to the edit bar or beeps.
	 */
	void createEditorControl(int activePane) {
		if (this.getSheetViewInfo().checkAllowInCellEditing()) {
			EditState holder = this.getEditState();
			if (holder.getTextArea() == null) {
				try {
					MFTextArea ta = holder
							.createTextArea(
									this.view.editBar == null ? null
											: this.view.editBar.getEditField(),
									activePane);
					ta.setScale(this.getSheetViewInfo().getScale());
					ta.setSizer(this);
					this.view.add(ta.getNativeComponent(), true, 3);
					ta.setAutoSize(true);
				} catch (Throwable throwable) {
				}
			}
		}
	}

	/**
	 * Places the in-cell text area over the active cell or its merged area, grown by 2 pixels and
	 * at least its preferred size. When that range is not shown, or the current sheet is not the
	 * one being edited, the area is parked at -1000, -1000 with zero size. The bounds go into
	 * editorBounds, which sizeTextArea compares against.
	 */
	void layoutEditor() {
		if (this.editHolder != null) {
			MFTextArea ta = this.editHolder.getTextArea();
			if (ta != null) {
				ta.setScale(this.getSheetViewInfo().getScale());
				ta.setSizer(this);
				ConstCellRef activeCell = (this.editHolder.getSelectionState().selection
						.getActiveCellConst());
				int minRow = activeCell.getRow(), maxRow = minRow, minCol = activeCell
						.getCol(), maxCol = minCol;
				CellRange mergedCell = this.getSheet().getMergedCell(minRow, minCol);
				if (mergedCell != null) {
					minRow = mergedCell.getRow1();
					minCol = mergedCell.getCol1();
					maxRow = mergedCell.getRow2();
					maxCol = mergedCell.getCol2();
				}
				int index = (this.sheet().getSheetNumber() == this.editHolder
						.getSelectionState().sheetNumber) ? this.view
						.rangeToPixels(minRow, minCol, maxRow, maxCol,
								this.editRect) : 0;
				if (index != 1)
					this.editRect.set(-1000, -1000, 0, 0);
				else {
					this.editRect.inflate(2, 2);
					int minHeight = ta.getPreferredSize().height;
					if (this.editRect.getHeight() < minHeight)
						this.editRect.bottom = this.editRect.top + minHeight;
					int minWidth = ta.getPreferredSize().width;
					if (this.editRect.getWidth() < minWidth)
						this.editRect.right = this.editRect.left + minWidth;
					ta.setMinSize(this.editRect.left, this.editRect.top,
							this.editRect.right, this.editRect.bottom);
					GridPainter painter = this.view.getPainter(this.view
							.getActivePane(), 35);
					// The maximum size is the visible column and row span shifted by one, capped
					// at the lists' maxIndex, with a margin of 2 each way.
					int leftVisiblePageCol = painter.m_colList.firstVisible + 1;
					int topVisiblePageRow = painter.m_rowList.firstVisible + 1;
					int rightVisiblePageCol = painter.m_colList.lastVisible + 1;
					int bottomVisiblePageRow = painter.m_rowList.lastVisible + 1;
					if (rightVisiblePageCol > painter.m_colList.maxIndex)
						rightVisiblePageCol = painter.m_colList.maxIndex;
					if (bottomVisiblePageRow > painter.m_rowList.maxIndex)
						bottomVisiblePageRow = painter.m_rowList.maxIndex;
					ta.setMaxSize(leftVisiblePageCol - 2,
							topVisiblePageRow - 2, rightVisiblePageCol + 2,
							bottomVisiblePageRow + 2);
				}
				ta.setBounds(this.editorBounds.x = this.editRect.left,
						this.editorBounds.y = this.editRect.top,
						this.editorBounds.width = this.editRect.getWidth(),
						this.editorBounds.height = this.editRect.getHeight());
				this.view.invalidateSelection();
			}
		}
	}

	/**
	 * Removes the in-cell text area and gives the focus back to the view if
	 * the text area had it.
	 */
	void removeEditorControl() {
		if (this.editHolder != null) {
			MFTextArea editor = this.editHolder.getTextArea();
			if (editor != null) {
				boolean focus = editor.isFocus();
				this.view.remove(editor.getNativeComponent(), true);
				this.editHolder.disposeTextArea();
				if (focus)
					this.view.requestFocus();
			}
		}
	}

	/**
	 * Writes the edited text to the active cell. Returns true when the edit may close, whether the
	 * text was stored or discarded; false keeps it open. useFont false, or no editor, means the
	 * text is discarded. hasBorder asks for array entry over the first selected area.
	 */
	private boolean storeEdit(boolean useFont, boolean hasBorder) {
		ui.TextEdit stillActive = null;
		UndoableEdit m_newEdit = null;
		try {
			stillActive = this.getEditState().getEditor();
			int row = this.view.getActiveRow(), col = this.view
					.getActiveCol();
			// If the edit state reports no editor, the shared state's edit-bar editor or text area
			// is used, whichever is editing.
			if (stillActive == null && this.activeEdit == this.editHolder)
				stillActive = this.editHolder.isBarEditing()
						&& this.editHolder.barEditor != null ? this.editHolder.barEditor
						: this.editHolder.getTextArea();
			if (stillActive == null)
				useFont = false;
			boolean changedSelection = false;
			if (stillActive != null && useFont) {
				String text = this.view.getActiveCellRange()
						.getEntry();
				if (this.sheet().isArrayFormula(row, col))
					text = text.substring(1, text.length() - 1);
				this.editHolder.setInitialText(text);
				// The edit counts as changed when its text differs from the cell's entry, or when
				// the requested array entry differs from the cell's array state. Example:
				// committing unchanged text with control and shift in a plain formula cell.
				changedSelection = (this.editHolder.isModified() || hasBorder != this
						.sheet().isArrayFormula(row, col));
				if (changedSelection) {
					this.activeEdit.syncText();
					// A formula when formulas are not allowed beeps, turns insert mode off and
					// keeps the edit open. Text that is not a formula is never entered as an
					// array, so hasBorder is dropped for it.
					if (this.activeEdit.isFormulaMode()) {
						if (!this.getSheetViewInfo().isAllowFormulas()) {
							beep();
							this.editHolder.insertMode = false;
							this.setCurCellEdit(stillActive);
							return false;
						}
					} else
						hasBorder = false;
				}
			}
			this.setCurCellEdit(null);
			core.TextRun text = this.editHolder.getText();
			if (changedSelection) {
				// A listener that returns true keeps the edit open. A listener that closed the
				// edit itself makes this return false without storing anything.
				boolean stoppedEditing = this.fireEndEdit(text);
				if (this.activeEdit == null)
					return false;
				if (stoppedEditing) {
					this.setCurCellEdit(stillActive);
					return false;
				}
				SheetController action = this.getAction();
				// Non-empty text is entered either as an array formula or as a normal entry with
				// copied run styles. Empty text clears the cell.
				if (text.getLength() != 0) {
					Justification editingRuns = null;
					if (this.editHolder.getTextArea() != null)
						editingRuns = this.editHolder.getTextRuns();
					if (hasBorder) {
						if (this.wantsUndoableEdit()) {
							m_newEdit = SheetEdits.getRegionEdit(this.view,
									1073741915);
						}
						Font runFont = null;
						if (editingRuns != null && editingRuns.getNumFonts() > 0)
							runFont = this.book().newFont(editingRuns.getFont(0));
						ConstCellRange activeRegion = (this.view
								.getSelection().getAreaConst(0));
						action.enterArrayFormula(this.view, activeRegion
								.getRow1(), activeRegion.getCol1(),
								activeRegion.getRow2(), activeRegion.getCol2(),
								text);
						// The first run's font is applied to the active cell only when it differs
						// from the cell's current font.
						if (runFont != null) {
							Cell pt = (this.sheet()
									.getCell(row, col));
							if (pt != null
									&& (!pt.m_format.m_font.equals(runFont)))
								pt.setFont(runFont);
						}
					} else {
						if (this.wantsUndoableEdit()) {
							m_newEdit = SheetEdits.getRegionEdit(this.view,
									1073741915);
						}
						Justification runStyles = null;
						if (editingRuns != null && editingRuns.getNumFonts() > 0) {
							runStyles = new Justification();
							runStyles.copy(editingRuns);
						}
						int flags = (this.view.getActiveCellRange())
								.setEntry(text, runStyles);
						// Flag 16 from setEntry removes the cell's text runs.
						if ((flags & 16) != 0) {
							Cell pt = this.sheet().getCell(row,
									col);
							pt.setTextRuns(null);
						}
					}
				} else {
					if (this.wantsUndoableEdit()) {
						m_newEdit = SheetEdits.getRegionEdit(
								this.view, 1073741915);
					}
					action.clearRange(row, col, row, col,
							false, (short) 11, (short) 6, false);
				}
				if (m_newEdit != null) {
					this.fireUndoableEdit(m_newEdit);
					m_newEdit = null;
				}
				return true;
			}
			// Unchanged text stores nothing. Listeners are told the edit was cancelled, and the
			// edit may close.
			this.cancelCellEdits();
			return true;
		} catch (CellException runtimeException) {
			// On a cell error the edit stays open with insert mode off, the error is shown, focus
			// returns to the editor and the undo edit is discarded.
			this.editHolder.insertMode = false;
			this.setCurCellEdit(stillActive);
			this.view.showError(runtimeException);
			stillActive.requestFocus();
			if (m_newEdit != null)
				m_newEdit.die();
		} catch (OutOfMemoryError outOfMemoryError) {
			// Running out of memory shows error code 3 and returns false, so commitEdit does not
			// tear the editor down.
			this.view.showError(new CellException((short) 3));
		}
		return false;
	}

	/**
	 * Focus moves to the current editor only when the view is active and focused and an edit is
	 * open.
	 */
	void focusEditor() {
		if (this.view.isActive() && (this.view.isFocus())
				&& (this.isEditing())) {
			ui.TextEdit tae = this.currentEditor;
			tae.requestFocus();
		}
	}

	Workbook book() {
		return this.view.getBook();
	}

	Worksheet sheet() {
		return this.view.getSheet();
	}

	GridPainter getPainter(int pane, int flags) {
		return this.view.getPainter(pane, flags);
	}

	GridPainter getActivePainter(int flags) {
		return this.getPainter(this.view.getActivePane(), flags);
	}

	GridPainter getDefaultPainter() {
		return this.getActivePainter(0);
	}

	/**
	 * Selection context saved when an edit starts. committing is true only while commitEdit
	 * switches back to the saved sheet.
	 */
	class SelectionState {
		private boolean committing;
		private Selection selection;
		private boolean[] sheetsSelected;
		private int sheetNumber;

		@Override
		public String toString() {
			return super.toString();
		}

		private SelectionState() {
			this.selection = new Selection(getSheetViewInfo());
		}
	}

	/**
	 * Takes the text area's preferred bounds and grows the covered cell range one row or column at
	 * a time until they fit or the range reaches its limits. It then rewrites preferred to the
	 * range's pixels, clipped at the default painter's right edge. Returns false when the bounds
	 * equal the last ones or there is no text area. The view lock is held throughout and released
	 * in finally.
	 */
	public boolean sizeTextArea(Bounds preferred) {
		this.view.getLock();
		try {
			if (preferred.equals(this.editorBounds))
				return false;
			this.view.invalidateSelection();
			if (this.editHolder == null)
				return false;
			MFTextArea ta = this.editHolder.getTextArea();
			if (ta == null)
				return false;
			ConstCellRef activeCell = this.editHolder.getSelectionState().selection
					.getActiveCellConst();
			int activeRowTop = activeCell.getRow(), activeRowBottom = activeCell
					.getRow();
			int activeColLeft = activeCell.getCol(), activeColRight = activeCell
					.getCol();
			CellRange mergedCell = (this.getSheet()
					.getMergedCell(activeRowTop, activeColLeft));
			if (mergedCell != null) {
				activeRowTop = mergedCell.getRow1();
				activeColLeft = mergedCell.getCol1();
				activeRowBottom = mergedCell.getRow2();
				activeColRight = mergedCell.getCol2();
			}
			boolean useAlternate = false;
			int maxCol = this.getSheetViewInfo().getMaxCol();
			int rowLimit = this.getSheetViewInfo().getMaxCol();
			// Each pass measures the current range; if the range leaves the shown area, growth
			// stops with the last rectangle.
			do {
				useAlternate = false;
				int index = 0;
				if (this.sheet().getSheetNumber() == this.editHolder.getSelectionState().sheetNumber)
					index = (this.view.rangeToPixels(activeRowTop, activeColLeft,
							activeRowBottom, activeColRight, this.editRect));
				else
					index = 0;
				if (index != 1)
					break;
				this.editRect.inflate(2, 2);
				if (this.editRect.getHeight() < preferred.height)
					this.editRect.bottom = this.editRect.top + preferred.height;
				if (preferred.x < this.editRect.left) {
					if (activeColLeft > 0) {
						useAlternate = true;
						--activeColLeft;
					}
				}
				if (preferred.y < this.editRect.top) {
					if (activeRowTop > 0) {
						useAlternate = true;
						--activeRowTop;
					}
				}
				if ((preferred.x + preferred.width) > this.editRect.right) {
					if (activeColRight < maxCol) {
						useAlternate = true;
						++activeColRight;
					}
				}
				if ((preferred.y + preferred.height) > this.editRect.bottom) {
					if (activeRowBottom < rowLimit) {
						useAlternate = true;
						++activeRowBottom;
					}
				}
			} while (useAlternate);
			preferred.x = this.editRect.left;
			preferred.y = this.editRect.top;
			preferred.width = this.editRect.right - this.editRect.left;
			preferred.height = this.editRect.bottom - this.editRect.top;
			if (preferred.right() > this.getDefaultPainter().bounds.right)
				preferred.width = this.getDefaultPainter().bounds.right - preferred.x;
			this.editorBounds.setBounds(preferred);
			return true;
		} finally {
			this.view.releaseLock();
		}
	}

	/**
	 * A font change in the in-cell text area refreshes the view's format state, except while the
	 * view is handling a selection change.
	 */
	public void update(ui.TextEdit e, int oldLen, int newLen, int selEnd) {
		if (!this.view.m_bInEatSelectionChanged && this.view.getEditInfo() != null) {
			MFTextArea ta = this.view.getEditInfo().getMFTextArea();
			if (ta != null && ta.isFontChanged())
				this.view.updateFormatState();
		}
	}

	/**
	 * Asks for a new tab name until the rename succeeds or the dialog is cancelled; a rejected
	 * name shows the error and asks again. A protected book refuses with an error.
	 */
	@Override
	protected void onDblClickTab(final int sheetNr) {
		if (!(this.book().isProhibited(0x80000000))) {
			do {
				core.TextRun sheetName = new core.TextRun();
				this.view.getTabModel().getTabText(sheetNr, sheetName);
				Resources resources = Resources.getResources(this.view.getGroup(), this.view.getAdapter().getUILocale());
				String title = resources.getString(1073741895);
				String answer = this.view.getAdapter().editText(title, sheetName.toString(), 1, 40, -1, -1);
				if (answer != null) {
					try {
						SheetEdits edits = this.wantsUndoableEdit() ? SheetEdits.getNonCellEdit(this.view, 1073741899, true) : null;
						this.view.setTabText(sheetNr, answer);
						this.fireUndoableEdit(edits);
						break;
					} catch (CellException exception) {
						this.view.showError(exception);
					}
				} else {
					break;
				}
			} while (true);
		} else {
			this.view.showError(new ProtectionException(ProtectionException.eBookIsProtected));
		}
	}

	
	private interface TabAction {
        void run() throws CellException;
    }
	
	/**
	 * Runs a sheet-tab operation unless the book is protected. The undo edit is taken before the
	 * operation and fired only when it completes; any throwable is shown instead.
	 */
	private void runTabAction(final int undoableEditTextId, final TabAction a) {
    	 if (book().isProhibited(0x80000000)) {
    		 view.showError(new ProtectionException(ProtectionException.eBookIsProtected));
    	 } else {
    		 try {
    			 SheetEdits edits = this.wantsUndoableEdit() ? SheetEdits.getGlobalEdit(this.view, undoableEditTextId) : null;
    			 a.run();
    			 this.fireUndoableEdit(edits);
    		 } catch (Throwable t) {
    			 view.showError(t);
    		 }
    	 }
     }

	/**
	 * Moves sheets to insertAt as one undoable step.
	 */
	@Override
	protected void onMoveTabs(final int insertAt) {
		runTabAction(1073741896, new TabAction() {
    		public void run() throws CellException {
    			getBook().moveSheet(insertAt, getSSView().getBookViewInfo().getAPI());
        	}
        });
	}

	/**
	 * Copies sheets to insertAt as one undoable step.
	 */
	@Override
	protected void onCopyTabs(final int insertAt) {
		runTabAction(1073741897, new TabAction() {
    		public void run() throws CellException {
    			getBook().copySheet(insertAt, getSSView().getBookViewInfo().getAPI());
        	}
        });
	}

	/**
	 * Appends one sheet, makes the last sheet current and scrolls the tab strip toward it.
	 */
	@Override
	protected void onNewTab() {
		runTabAction(1073741898, new TabAction() {
    		public void run() throws CellException {
    			getBook().setNumSheets(getBook().getSheetCount() + 1);
				getSSView().setSheet(getBook().getSheet(getBook().getSheetCount() - 1));
				getSSView().ensureVisibleTab(getBook().getSheetCount());
    		}
    	});
	}

	/**
	 * Uses the same resource string as the undo label of onNewTab.
	 */
	@Override
	protected String getTabTitle() {
		Resources resources = Resources.getResources(getSSView()
				.getGroup());
		return resources.getString(1073741898);
	}

	@Override
	protected ContextMenu.EContext getContext() {
		return ContextIds.eContextSheetTabs;
	}
	/**
	 * Set by selectMouser only when the range drag tool was chosen.
	 */
	private boolean rangeDragHit = false;

	/**
	 * Delegates to the text box editor, passing forced through.
	 */
	public void endEditTextbox(boolean forced) {
		this.textboxEditor.endEdit(forced);
	}

	public MFTextArea getEditTextboxArea() {
		return this.textboxEditor.getMFTextArea();		
	}

	public boolean isEditTextbox(Textbox textbox) {
		return this.textboxEditor.isEditing(textbox);
	}

	 public boolean isEditTextbox(ui.Widget frame) {
        return this.textboxEditor.isEditing(frame);
     }

	 public void setEditTextboxBounds(Rect bounds) {
        this.textboxEditor.setEditorBounds(bounds);
     }


	public void startEditTextbox(final Textbox textbox, final Rect r) {
		this.textboxEditor.startEdit(textbox, r);
	}

	/**
	 * The inner class's constructor is private, so snapshots are made here. Each one gets a new
	 * Selection built from the current sheet view info.
	 */
	SelectionState newSelectionState() {
		return this.new SelectionState();
	}
	
}
