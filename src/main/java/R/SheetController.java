/*
 * Applies editing commands to every sheet selected in a workbook view, and handles pasting and
 * copying inside data-filtered regions. start re-reads the view's book, selection and active sheet
 * and resets the sheet cursor; each getNext call then moves sheet to the next selected sheet, so
 * commands run start followed by a getNext loop. Clear, copy and move run prepare, finish and
 * cleanup passes over all selected sheets in that order, and repeat cleanup on every selected
 * sheet if a pass throws. The filter-aware copy splits a destination into visible row blocks or
 * fills it one visible row at a time.
 */
package R;

import core.TextRun;
import com.mirafen.CellException;

import java.util.ArrayList;

public class SheetController implements GroupEditor {

	CellEditController viewHost;

	BookViewInfo bookView;
	Workbook book;
	Selection selection;
	Worksheet sheet;
	SheetView2 sheetView;
	int sheetIndex;
	CellArea autoFillArea = new CellArea();
	CellArea copyArea = new CellArea();
	CellArea pasteArea = new CellArea();

	public SheetController(CellEditController h) {
		viewHost = h;
		// The sheet view is taken once here; start re-reads book, selection and sheet from it on
		// each call.
		sheetView = h.getSSView();
	}

	public void autoFill(int row1, int col1, int row2, int col2,
			int seriesLoc, int seriesType, int stepVal) throws CellException {
		start();
		while (getNext()) {
			sheet.autoFill(row1, col1, row2, col2, seriesLoc, seriesType,
					stepVal);
		}
	}

	public void checkLocked(ConstCellRange area, short lockedOptions)
			throws CellException {
		checkLocked(area.getRow1(), area.getCol1(),
				area.getRow2(), area.getCol2(), lockedOptions
		);
	}

	public void checkLocked(int row1, int col1, int row2, int col2, short lockedOptions) throws ProtectionException, ShiftException {
		// When at most one sheet is selected, the 0x20 bit is cleared from the options; checks run
		// only if any of the low twelve bits remain set.
		if (adjustPasteRange())
			lockedOptions &= 0xffdf;
		if ((lockedOptions & 0xfff) != 0) {
			start();
			while (getNext()) {
				sheet.checkLocked(row1, col1, row2, col2, lockedOptions);
			}
		}
	}

	public void checkAllowedSheetAction(int tag) throws ProtectionException {
		start();
		while (getNext()) {
			sheet.checkAllowed(tag);
		}
	}

	/**
	 * Like the range overload, but it checks every area of the current selection on every selected
	 * sheet.
	 */
	public void checkLocked(short lockedOptions) throws ProtectionException, ShiftException {
		if (adjustPasteRange())
			lockedOptions &= 0xffdf;
		if ((lockedOptions & 0xfff) != 0) {
			ConstCellRange area;
			start();
			while (getNext()) {
				for (int i = 0; i < selection.getAreaCount(); i++) {
					area = selection.getAreaConst(i);
					sheet.checkLocked(area.getRow1(),
							area.getCol1(), area.getRow2(),
							area.getCol2(), lockedOptions);
				}
			}
		}
	}

	public void clearRange(int row1, int col1, int row2, int col2, boolean incExtras,
			short lockedOptions, short mode, boolean keepValidationData) throws CellException {
		try {
			// Locks are checked up front, so the prepare pass below is given zero options.
			if ((lockedOptions & 0xfff) != 0) {
				checkLocked(row1, col1, row2, col2, lockedOptions);
			}
			// Each pass covers all selected sheets before the next begins, so no sheet finishes a
			// clear before every sheet has been prepared.
			start();
			while (getNext()) {
				sheet.prepareForClear(row1, col1, row2, col2, incExtras, (short) 0,
						mode, keepValidationData);
			}

			start();
			while (getNext()) {
				sheet.finishClear();
			}
			start();
			while (getNext()) {
				sheet.cleanupClear();
			}
		} catch (Exception d) {
			// Cleanup runs on every selected sheet before rethrowing, including sheets the prepare
			// pass never reached.
			start();
			while (getNext()) {
				sheet.cleanupClear();
			}
			throw d;
		}
	}

	public void clearRange(ConstCellRange area, boolean incExtras, short lockedOptions,
			short mode, boolean keepValidationData) throws CellException {
		clearRange(area.getRow1(), area.getCol1(), area.getRow2(),
				area.getCol2(), incExtras, lockedOptions,
				mode, keepValidationData);
	}

	public void copyDown() throws CellException {
		ConstCellRange area;
		// For each area taller than one row, the top row is copied into the rows below; area rows
		// 3 to 6 give source row 3 and destination rows 4 to 6.
		start();
		for (int i = 0; i < selection.getAreaCount(); i++) {
			area = selection.getAreaConst(i);
			copyArea.copy(area);
			if (copyArea.getNrRows() > 1) {
				autoFillArea.copy(copyArea);
				copyArea.setRow2(copyArea.getRow1());
				autoFillArea.setRow1(autoFillArea.getRow1() + 1);
				copyRange(autoFillArea, copyArea,
						(short) 15,
						false, (short) 7);
			}
		}
	}

	public void copyRange(ConstCellRange dst, ConstCellRange src, short incOptions,
			boolean transpose, short mode) throws CellException {
		// A recalculation check before each sheet's finish pass happens only when the low two mode
		// bits equal 2 and the book recalculates automatically.
		boolean doing_formulas = (mode & 3) == 2;
		try {
			start();
			while (getNext()) {
				// The current sheet is passed as both the destination and the source sheet.
				sheet.prepareForCopyRange(dst, sheet, src,
						null, incOptions, transpose, mode,
						false, false, false);
			}
			start();
			while (getNext()) {
				if (doing_formulas) {
					Workbook book = sheet.getBook();
					if (book.isAutoRecalc()) {
						book.checkRecalc();
					}
				}
				sheet.finishCopyRange();
			}
			start();
			while (getNext()) {
				sheet.cleanupCopyRange();
			}
		} catch (Exception d) {
			start();
			while (getNext()) {
				sheet.cleanupCopyRange();
			}
			throw d;
		}
	}

	public void copyRight() throws CellException {
		ConstCellRange area;
		// This is the column counterpart of copyDown: each wider area's leftmost column is copied
		// into the columns to its right.
		start();
		for (int i = 0; i < selection.getAreaCount(); i++) {
			area = selection.getAreaConst(i);
			copyArea.copy(area);
			if (copyArea.getNrCols() > 1) {
				autoFillArea.copy(copyArea);
				copyArea.setCol2(copyArea.getCol1());
				autoFillArea.setCol1(autoFillArea.getCol1() + 1);
				copyRange(autoFillArea, copyArea,
						(short) 15,
						false, (short) 7);
			}
		}
	}

	public void deleteRange(int row1, int col1, int row2, int col2, short flag)
			throws CellException {
		// This finds the block beyond the deleted range and moves it back over it. Deleting
		// columns 2 to 4 gives numCols 3 and a block from column 5 to 16383, shifted left by 3;
		// flags 4 and 3 first widen the range to all rows or all columns.
		int numRows = 0, numCols = 0;
		switch (flag) {
		case 4:
			row1 = 0;
			row2 = 1048575;
			// falls through
		case 1:
			numCols = col2 - col1 + 1;
			col1 = col2 + 1;
			col2 += numCols;
			if (col2 < 16383)
				col2 = 16383;
			break;
		case 3:
			col1 = 0;
			col2 = 16383;
			// falls through
		case 2:
			numRows = row2 - row1 + 1;
			row1 = row2 + 1;
			row2 += numRows;
			if (row2 < 1048575)
				row2 = 1048575;
			break;
		default:
			// Any flag other than 1 to 4 is rejected before anything moves.
			throw new base.InvalidArgumentException();
		}
		moveRange(row1, col1, row2, col2, -numRows, -numCols,
				false, true, 0);
	}

	public void enterArrayFormula(SheetView2 arrFmla, int row1, int col1, int row2, int col2, TextRun fmla) throws CellException
	{
		// Options 11 are checked over the whole target before any sheet is changed.
		checkLocked(row1, col1, row2, col2, (short) 11);
		start();
		while (getNext()) {
			sheet.enterArrayFormula(arrFmla, row1, col1, row2, col2, fmla);
		}
	}

	public boolean getNext() {
		// This advances from the index start left; without start resetting it to -1, iteration
		// resumes partway or ends at once. After it returns false, sheet still holds the last
		// selected sheet.
		boolean[] selections = bookView.getSheetsSelected();
		while (++sheetIndex < selections.length) {
			if (selections[sheetIndex]) {
				sheet = bookView.getBook().getSheet(sheetIndex);
				return true;
			}
		}
		return false;
	}

	public Worksheet getSheet() {
		return sheet;
	}

	public void insertRange(int row1, int col1, int row2, int col2, short flag)
			throws CellException {
		int numRows = 0, numCols = 0;
		// the 0x70 bits carry the shift direction and are passed on to moveRange
		switch ((short) (flag & ~0x70)) {
		case 4:
			row1 = 0;
			row2 = 1048575;
			// falls through
		case 1:
			numCols = col2 - col1 + 1;
			// Inserting columns pushes the last numCols columns off the grid, so they must be
			// empty on every selected sheet. Inserting at columns 2 to 3 checks 16382 to 16383,
			// then moves columns 2 to 16381 right by 2.
			if (!isEmpty(row1, 16384 - numCols, row2,
					16383)) {
				throw new ShiftException(ShiftException.eInsertShiftOffWorkbook);
			} else {
				// Locks are checked with options 6 from the insert point to the far edge of the
				// moved block.
				checkLocked(row1, col1, row2, 16384 -
						numCols, (short) 6);
			}
			col2 = 16383 - numCols;
			break;
		case 3:
			col1 = 0;
			col2 = 16383;
			// falls through
		case 2:
			numRows = row2 - row1 + 1;
			// The same rule applies to rows, with 1048575 as the last row index.
			if (!isEmpty(1048576 - numRows, col1,
					1048575, col2)) {
				throw new ShiftException(ShiftException.eInsertShiftOffWorkbook);
			} else {
				checkLocked(row1, col1, 1048576 - numRows,
						col2, (short) 6);
			}

			row2 = 1048575 - numRows;
			break;
		default:
			throw new base.InvalidArgumentException();
		}
		// When the insert point lies within the last numRows rows or numCols columns, the computed
		// block is empty and nothing moves.
		if ((row2 >= row1) && (col2 >= col1)) {
			moveRange(row1, col1, row2, col2, numRows, numCols,
					true, false, flag & 0x70);
		}
	}

	public boolean isEmpty(int row1, int col1, int row2, int col2) {
		// It returns false at the first non-empty cell on any selected sheet, and true when none
		// is found or no sheet is selected.
		start();
		while (getNext()) {
			NonEmptyScanner scanner = new NonEmptyScanner(sheet, row1, col1,
					row2, col2);
			if (scanner.getFirst())
				return false;
		}
		return true;
	}

	public void moveRange(int row1, int col1, int row2, int col2,
			int numRowsToMove, int numColsToMove, boolean doInsert,
			boolean doDelete, int direction)
			throws CellException {
		// start sits outside the try, so a failure there skips the cleanup pass.
		start();
		try {
			while (getNext()) {
				sheet.prepareForMove(row1, col1, row2, col2, numRowsToMove,
						numColsToMove, doInsert, doDelete, true, false,
						direction);
			}

			start();
			while (getNext()) {
				sheet.finishMove();
			}
			start();
			while (getNext()) {
				sheet.cleanupMove();
			}
		} catch (Exception d) {
			start();
			while (getNext()) {
				sheet.cleanupMove();
			}
			throw d;
		}
	}

	public void setColHidden(int col, int numCols, boolean hide)
			throws CellException {
		// This and the setters below change each selected sheet in turn; an exception from one
		// sheet ends the loop with earlier sheets already changed.
		start();
		while (getNext()) {
			sheet.setColHidden(col, numCols, hide);
		}
	}

	public void setColText(int col, String formatString)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setColText(col, formatString);
		}
	}

	public void setColWidth(int col, int numChars, int sizeMode,
			boolean m)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setColWidth(col, numChars, sizeMode, m);
		}
	}

	public void setDefaultColWidth(int wCells)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setDefaultColWidth(wCells);
		}
	}

	public void setDefaultRowHeight(int h, boolean set)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setDefaultRowHeight2(h, set);
		}
	}

	public void setEnableProtection(boolean value) {
		start();
		while (getNext()) {
			sheet.setEnableProtection(value);
		}
	}

	public void setFormula(int row, int col, boolean editing,
			String newFormula, core.LocaleInfo types)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setFormula(row, col, editing, newFormula, types);
		}
	}

	public void setHeaderHeight(int height) {
		start();
		while (getNext()) {
			sheet.applyHeaderHeight(height, true);
		}
	}

	public void setHeaderWidth(int width) {
		start();
		while (getNext()) {
			sheet.applyHeaderWidth(width, true);
		}
	}

	public void setLogical(int row, int col, boolean value)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setLogical(row, col, value);
		}
	}

	public void setNumber(int row, int col, double value)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setNumber(row, col, value);
		}
	}

	public void setRowHeight(int row, int height,
			int heightUnit, boolean custom, boolean manual)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setRowHeight(row, height, heightUnit, custom, manual);
		}
	}

	public void setRowHidden(int row, int numRows, boolean hidden)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setRowHidden(row, numRows, hidden);
		}
	}

	public void setRowText(int row, String formatString)
			throws CellException {
		start();
		while (getNext()) {
			sheet.setRowText(row, formatString);
		}
	}

	public void setText(int row, int col, String text) throws CellException {
		start();
		while (getNext()) {
			sheet.setText(row, col, text);
		}
	}

	public void setTopLeftText(String text) throws CellException {
		start();
		while (getNext()) {
			sheet.setTopLeftText(text);
		}
	}

	public void start() {
		// Call this before each getNext loop. It also sets sheet to the view's active sheet, which
		// is what methods calling start without getNext act on.
		bookView = sheetView.getBookViewInfo();
		book = bookView.getBook();
		selection = sheetView.getSelection();
		sheet = sheetView.getSheet();
		sheetIndex = -1;
	}

	public boolean canEditCut() {
		// Cut is allowed exactly when copy is: for a selection of exactly one area.
		return canEditCopy();
	}

	public boolean canEditCopy() {
		start();
		return selection.getAreaCount() == 1;
	}

	public boolean canEditPaste() {
		start();
		return (selection.getAreaCount() == 1) && sheetCanEditPaste();
	}

	boolean sheetCanEditPaste() {
		// Only the view's active sheet is asked, not the other selected sheets.
		start();
		return sheet.canEditPaste();
	}

	public boolean canEditPasteSpecial() {
		start();
		return (selection.getAreaCount() == 1) && sheetCanEditPasteSpecial();
	}

	boolean sheetCanEditPasteSpecial() {
		start();
		return sheet.canEditPasteSpecial();
	}

	public boolean isCutOrCopyMode()
	{
		start();
		BookCache.Clipboard clip = sheet.getBook().m_cache.clipboard;
		// Modes 1 and 2 both count here; editPaste treats mode 2 as a cut.
		return clip.getMode() == 1 || clip.getMode() == 2;
	}

	public void cancelClipboard()
	{
		start();
		sheet.cancelClipboard();
	}

	private UndoEdit createSheetEdit(SheetView2 sheetView, String name) {
		// Null is returned when the host doesn't record undo edits, and callers pass that null on.
		if (viewHost.wantsUndoableEdit())
		{
			return UndoEdit.getSheetEdit(sheetView, name);
		}
		return null;
	}

	private UndoEdit createGlobalEdit(SheetView2 sheetView, String name) {
		if (viewHost.wantsUndoableEdit())
		{
			return UndoEdit.getGlobalEdit(sheetView, name);
		}
		return null;
	}

	public void editPaste(boolean link) throws CellException {
		// No start call is made here, so selection and sheet are whatever the last start or
		// getNext left, for example after canEditPaste.
		if (selection.getAreaCount() != 1) {
			throw new OnlyOneAreaException(OnlyOneAreaException.eOnlyOneArea);
		}

		Workbook book = sheet.getBook();
		String typeName = Resources.getResources(book.getGroup()).getString(1073741932);
		BookCache.Clipboard clip = book.m_cache.clipboard;

		UndoEdit externalEdit = null;
		boolean cutMode = clip.getMode() == 2;
		// A cut from another book gets its own undo edit on the source view, attached later to the
		// local edit as its secondary undo.
		if (cutMode && (clip.getSheet().getBook() != sheet.getBook()))
		{
			externalEdit = createSheetEdit(clip.getSourceView(), typeName);
		}
		// The source view is dropped from the clipboard after its edit, if any, has been built.
		clip.setSourceView(null);

		CellArea area = pasteArea;
		selection.getArea(0, area);

		// The sheet may resize the paste area; the selection is then reset to the adjusted area.
		if (sheet.adjustPasteRange(area))
			selection.setSelection(area.getRow1(), area.getCol1(),
					area.getRow2(), area.getCol2());

		UndoEdit localEdit = null;
		// A cut within the same book moves cells and so needs a book-wide undo edit; other pastes
		// undo the cells pasted over, which the selection now holds.
		if (cutMode && (externalEdit == null) && (clip.getSheet().getBook() == sheet.getBook()))
		{
			localEdit = createGlobalEdit(viewHost.getSSView(), typeName);
		}
		else if (viewHost.wantsUndoableEdit())
		{
			localEdit = UndoEdit.getRegionEdit(viewHost.getSSView(), typeName);
		}
		if (localEdit != null)
		{
			localEdit.setSecondaryUndo(externalEdit);
		}
		
		sheet.editPaste(area.getRow1(), area.getCol1(),
				area.getRow2(), area.getCol2(), link);
		// localEdit is null when undo edits aren't wanted.
		viewHost.fireUndoableEdit(localEdit);
	}

	public void editPasteSpecial(short options) throws CellException {
		if (selection.getAreaCount() != 1) {
			throw new OnlyOneAreaException(OnlyOneAreaException.eOnlyOneArea);
		}

		CellArea area = pasteArea;
		// Like editPaste, this relies on selection and sheet from an earlier start, and it records
		// no undo edit.
		area.copy(selection.getAreaConst(0));

		if (sheet.adjustPasteRange(area))
			selection.setSelection(area.getRow1(), area.getCol1(),
					area.getRow2(), area.getCol2());

		sheet.editPasteSpecial(area.getRow1(), area.getCol1(),
				area.getRow2(), area.getCol2(), options);
	}

	boolean adjustPasteRange() {
		// Counts selected sheets and returns true for zero or one, stopping at the second;
		// checkLocked uses this to drop the 0x20 bit.
		start();
		int cnt = 0;
		boolean[] selections = bookView.getSheetsSelected();

		for (int i = 0; i < selections.length; i++) {
			if (selections[i] && (++cnt > 1))
				return false;
		}
		return true;
	}

	/*
	 * For autoFilter Copy and Paste
	 */
	public ConstCellRange[] fixRange4Filter(ConstCellRange area, Worksheet sheet) {
		// Null is returned when the view isn't active, the sheet has no data filter, or the area's
		// rows miss the first area of the database region.
		if (sheetView == null || !sheetView.isActive()) {
			return null;
		}
		// No data filter
		if (!sheet.hasDataFilter()) {
			return null;
		}
		CellRect dbRegion = new CellRect();
		sheet.getDatabaseRegion(dbRegion);
		CellArea dbRegionArea = new CellArea(dbRegion.getArea(0));
		CellArea tmpArea = new CellArea(area);
		ArrayList tmpList = new ArrayList();
		// Compute the intersect of area and dbRegionArea
		int r1 = tmpArea.getRow1();
		int r2 = tmpArea.getRow2();
		int dbr1 = dbRegionArea.getRow1();
		int dbr2 = dbRegionArea.getRow2();
		// Only hidden rows inside the overlap of the area and the region split the area.
		int begRow = (r1 > dbr1) ? r1 : dbr1;
		int endRow = (r2 < dbr2) ? r2 : dbr2;
		if (begRow > endRow) {
			return null;
		}
		int row = begRow;
		while (row <= endRow) {
			// A hidden row closes the current block at the row above and starts the next block
			// below it, while a hidden row at a block's top only moves its start. Rows 2 to 8 with
			// row 5 hidden give blocks 2 to 4 and 6 to 8.
			if (sheet.isRowHidden(row)) {
				if (row > tmpArea.getRow1()) {
					CellArea tmpArea2 = new CellArea(tmpArea);
					tmpArea2.setRow2(row - 1);
					tmpList.add(tmpArea2);
					tmpArea.setRow1(row + 1);
				} else {
					tmpArea.setRow1(row + 1);
				}
			}
			row++;
		}
		tmpList.add(tmpArea);

		int len = tmpList.size();
		ConstCellRange[] areas = new CellArea[len];
		for (int i = 0; i < len; i++) {
			areas[i] = (CellArea) tmpList.get(i);
		}
		return areas;
	}

	public void copyRangeInFilter(ConstCellRange dst, ConstCellRange src, Worksheet sheet, short incOptions,
			boolean transpose, short mode) throws CellException {
		// Without an active view, a data filter or overlap with the region, this is a plain
		// copyRange.
		if (sheetView == null || !sheetView.isActive()) {
			copyRange(dst, src, incOptions, transpose, mode);
			return;
		}
		// No data filter
		if (!sheet.hasDataFilter()) {
			copyRange(dst, src, incOptions, transpose, mode);
			return;
		}
		CellRect dbRegion = new CellRect();
		sheet.getDatabaseRegion(dbRegion);
		CellArea dbRegionArea = new CellArea(dbRegion.getArea(0));
		CellArea tmpArea = new CellArea(dst);
		ArrayList tmpList = new ArrayList();
		// Compute the intersect of area and dbRegionArea
		int r1 = tmpArea.getRow1();
		int r2 = tmpArea.getRow2();
		int dbr1 = dbRegionArea.getRow1();
		int dbr2 = dbRegionArea.getRow2();
		int begRow = (r1 > dbr1) ? r1 : dbr1;
		int endRow = (r2 < dbr2) ? r2 : dbr2;
		if (begRow > endRow) {
			copyRange(dst, src, incOptions, transpose, mode);
			return;
		}
		// Check if auto fill or not, using row number only
		boolean bAutoFill = false;
		// A missing source, or one whose rows differ from the destination's, is treated as a fill;
		// only row numbers are compared.
		if (src == null) {
			bAutoFill = true;
		} else {
			if (!(src.getRow1() == dst.getRow1() && src.getRow2() == dst.getRow2())) {
				bAutoFill = true;
			}
		}
		int row = begRow;
		while (row <= endRow) {
			if (sheet.isRowHidden(row)) {
				if (row > tmpArea.getRow1()) {
					CellArea tmpArea2 = new CellArea(tmpArea);
					tmpArea2.setRow2(row - 1);
					tmpList.add(tmpArea2);
					tmpArea.setRow1(row + 1);
				} else {
					tmpArea.setRow1(row + 1);
				}
			}
			row++;
		}
		tmpList.add(tmpArea);

		int len = tmpList.size();
		ConstCellRange[] areas = new CellArea[len];
		for (int i = 0; i < len; i++) {
			areas[i] = (CellArea) tmpList.get(i);
		}

		// Each visible block of the destination is copied from the same rows of the source columns,
		// skipping filtered rows.
		if (!bAutoFill) {
			for (int i = 0; i < areas.length; ++i) {
				ConstCellRange tmpDst = areas[i];
				CellArea tmpSrc = new CellArea(src);
				tmpSrc.setRow1(tmpDst.getRow1());
				tmpSrc.setRow2(tmpDst.getRow2());
				copyRange(tmpDst, tmpSrc, (short) 0, false, (short) 7);
			}
		} else {
			// The casts require both ranges to be CellArea instances.
			autoFill(sheet, (CellArea) dst, (CellArea) src);
		}
	}

	/**
	 * Copies source visible rows one at a time onto destination visible rows, wrapping the
	 * source to its first row when it runs past the end.
	 */
	private int autoFill(Worksheet sheet, CellArea area1, CellArea area2) throws CellException {
		ConstCellRange tmpSrc;
		ConstCellRange tmpDst;
		CellArea tmpDst2 = new CellArea(area1);
		CellArea tmpSrc2 = new CellArea(area2);

		int srcRow1 = tmpSrc2.getRow1();
		int srcRow2 = tmpSrc2.getRow2();
		int dstRow1 = tmpDst2.getRow1();
		int dstRow2 = tmpDst2.getRow2();
		int srcRow = srcRow1 - 1;
		int dstRow = dstRow1 - 1;
		// Source rows 1 to 2 into destination rows 5 to 9 with row 7 hidden copy 1 to 5, 2 to 6, 1
		// to 8 and 2 to 9. Both cursors start one row above their range, so the first
		// nextVisibleRow call lands on the first visible row.
		while (dstRow < dstRow2) {
			srcRow = nextVisibleRow(sheet, srcRow);
			CellArea area = new CellArea(area2);
			area.setRow1(srcRow);
			area.setRow2(srcRow);
			tmpSrc = area;
			dstRow = nextVisibleRow(sheet, dstRow);
			area = new CellArea(area1);
			area.setRow1(dstRow);
			area.setRow2(dstRow);
			tmpDst = area;
			copyRange(tmpDst, tmpSrc, (short) 0, false, (short) 7);
			// past the end of the source, start again at its first row
			srcRow = (nextVisibleRow(sheet, srcRow) > srcRow2) ? srcRow1 - 1 : srcRow;
		}
		return 0;
	}

	/**
	 * Returns the first row after row1 that is not hidden.
	 */
	private int nextVisibleRow(Worksheet sheet, int row1) {
		// The pre-increment means row1 itself is never returned, even when visible.
		int row2 = ++row1;
		while (sheet.isRowHidden(row2)) {
			row2++;
		}
		return row2;
	}

}
