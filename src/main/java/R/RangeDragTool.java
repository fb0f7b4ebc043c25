/*
 * Moves or copies the single selected cell range when the user drags its border. hit() accepts a
 * press only on the edge of the one selected area and records the source range, its corners, the
 * active cell and the cell under the mouse. down() marks the selection as dragging and fixes the
 * pane, each move() shifts the selection by a clamped cell offset, and up() copies or moves the
 * cells with undo and modify notifications. dragOffset is the state these calls share.
 */
package R;

import app.gfx.Rect;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;

import M.Mouser;

class RangeDragTool extends Mouser implements DragTool
{
	Selection savedSelection;
	/**
	 * Pane under the mouse at down(); move() maps every later mouse position with this pane's
	 * painter, even after the mouse crosses into another pane.
	 */
	int dragPane;

	/**
	 * Row and column distance the range has been dragged; up() changes the sheet only when it is
	 * non-zero.
	 */
	CellRef dragOffset = new CellRef();

	CellRef offset = new CellRef();

	/**
	 * Read from the Control key at press time: true copies the range on drop, false moves it.
	 */
	boolean copyOnDrop;

	/**
	 * The cell under the mouse when the drag started
	 */
	CellRef pendingOffset = new CellRef();

	CellRef activeCell = new CellRef();

	CellRef topLeft = new CellRef();
	CellRef bottomRight = new CellRef();

	CellRange sourceRange = new CellRange();

	RangeDragTool(CellEditController controller)
	{
		super(controller, (short) 29, true);
	}

	@Override
	public boolean down() {

		copyOnDrop = environment.isControlDown();

		SheetView2 view = (SheetView2) environment.getView();
		Selection selection = view.getSelection();
		savedSelection = selection.clone(view.getSheetViewInfo());

		selection.dragging = true;

		// remember the pane so subsequent drags and ups go to the correct pane
		dragPane = view.getPane(getX(), getY());

		view.setAutoScrollPane(dragPane);
		setCursor((short) 0);
		return true;
	}

	@Override
	public boolean hit()
	{
		SheetView2 view = (SheetView2) environment.getView();
		Selection selection = view.getSelection();
		CellEditController controller = (CellEditController) environment;
		boolean consume = false;
		Rect hitRect = new Rect();
		if (view.getSheetViewInfo().isAllowMoveRange() &&
				selection.isShowableSelection() &&
				SheetView2.isSheetLocked() == false &&
				controller.isEditing() == false &&
				selection.getAreaCount() == 1) {

			ConstCellRange range = selection.getAreaConst(0);

			// Store the initial active cell and corners of the range
			activeCell.copy(selection.getActiveCellConst());
			topLeft.set(range.getRow1(), range.getCol1());
			bottomRight.set(range.getRow2(), range.getCol2());

			sourceRange.copy(range);

			// Reset before the border test so that, if this press is not on the border, a later
			// up() sees a zero offset and changes nothing.
			dragOffset.set(0, 0);

			int x = getX();
			int y = getY();
			int pane = view.getPane(x, y);

			if (pane >= 0) {

				// Get the bounds of the range
				if (view.getPainter(pane, 127).getVisibleRangeRect(sourceRange.getRow1(), sourceRange.getCol1(), sourceRange.getRow2(), sourceRange.getCol2(), hitRect, true, true)) {

					//	might as well force it to be where you clicked
					if (hitRect.left > x && hitRect.left - x < 4)
						hitRect.left = x;
					else if (x > hitRect.right - 1 && x - (hitRect.right - 1) < 4)
						hitRect.right = x + 1;

					// As with the left and right edges above, a click up to 3 pixels outside the
					// top or bottom edge moves that edge to the click. Example: top = 100 and y =
					// 97 gives 100 - 97 = 3 < 4, so top becomes 97 and the click lies on the edge.
					if (hitRect.top > y && hitRect.top - y < 4)
						hitRect.top = y;
					else if (y > hitRect.bottom - 1 && y - (hitRect.bottom - 1) < 4)
						hitRect.bottom = y + 1;

					// Only the one-pixel border counts: a click inside the range but off its edges
					// is not consumed.
					if (hitRect.contains(x, y) &&
							(x == hitRect.left ||
							x == hitRect.right - 1 ||
							y == hitRect.top ||
							y == hitRect.bottom - 1)) {

						// Seeded with the active cell, then overwritten with the cell under the
						// mouse and passed to range.putCellInRange; every later offset is measured
						// from this cell.
						pendingOffset.copy(activeCell);
						view.getPainter(pane, 0).getCellAt(x, y, pendingOffset, false, false);
						range.putCellInRange(pendingOffset);

						offset.copy(pendingOffset);

						dragOffset.set(0, 0);

						consume = true;
					}
				}
			}
		}

		return consume;

	}

	@Override
	public boolean move() {
		SheetView2 view = (SheetView2) environment.getView();
		if (!isClick()) {
			offset.copy(pendingOffset);

			view.getPainter(dragPane, 127).getCellAt(getX(), getY(), offset, clampRow, clampCol);

			// dragOffset becomes the distance from the start cell to the cell now under the mouse;
			// for example, a start at (5,2) and a current cell at (8,1) give (3,-1).
			dragOffset.subtract(offset, pendingOffset);

			CellRef check = new CellRef();

			/*
			 * Prevent the drag and drop from going beyond the top-left edge.
			 */
			check.add(sourceRange.getRow1(), sourceRange.getCol1(), dragOffset);

			// If the shifted range would start before the pane's first row or column, the offset
			// is raised just enough to stop there, but never above zero. Example: col1 = 5, minCol
			// = 3 and offset -4 give check 1, diff 2 and offset -2. If col1 = 1 already lies left
			// of minCol, the result 2 is held at 0, so the range is never pushed right.
			int minRow = view.getPainter(dragPane, 0).m_rowList.getFirst();
			int minCol = view.getPainter(dragPane, 0).m_colList.getFirst();
			if (check.getCol() < minCol) {
				int diff = minCol - check.getCol();
				dragOffset.col += diff;
				if (dragOffset.col > 0)
					dragOffset.col = 0;
			}
			if (check.getRow() < minRow) {
				int diff = minRow - check.getRow();
				dragOffset.row += diff;
				if (dragOffset.row > 0)
					dragOffset.row = 0;
			}

			check.add(sourceRange.getRow2(), sourceRange.getCol2(), dragOffset);

			// The bottom-right corner is capped at column 16383 and row 1048575: col2 = 16380 with
			// offset 10 gives 16390, so the offset drops by 7 to 3.
			if (check.getCol() > 16383)
				dragOffset.col -= (check.getCol() - 16383);
			if (check.getRow() > 1048575)
				dragOffset.row -= (check.getRow() - 1048575);

			int aRow = activeCell.getRow() + dragOffset.getRow();
			int aCol = activeCell.getCol() + dragOffset.getCol();
			view.getSelection().setSelection(topLeft.getRow() + dragOffset.getRow(), topLeft.getCol() + dragOffset.getCol(),
					bottomRight.getRow() + dragOffset.getRow(), bottomRight.getCol() + dragOffset.getCol(),
					aRow, aCol, aRow, aCol);

			view.invalidateSelection();
		}
		return true;
	}

	@Override
	public boolean up() {

		setCursor((short) 29);
		CellEditController controller = (CellEditController) environment;
		SheetView2 view = controller.view;
		Workbook book = view.getBook();
		Worksheet sheet = view.getSheet();
		view.resetAutoScrollPane();

		Selection selection = view.getSelection();
		selection.dragging = false;

		// only act if the range was actually moved
		if (dragOffset.getRow() != 0 || dragOffset.getCol() != 0) {
			SheetController action = controller.getAction();

			try {
				// Both the source and the area it would land on are checked; any CellException
				// from here on reaches the catch below.
				action.checkLocked(sourceRange, (short) 47);
				action.checkLocked(selection.getAreaConst(0), (short) 47);
				int sheetIndex = sheet.sheetIndex;
				// update is the destination range, preUpdate the source.
				CellRange update = new CellRange(sourceRange);
				CellRange preUpdate = sourceRange;
				update.add(dragOffset.getRow(), dragOffset.getCol());

				// A true result cancels the drop: the method returns before the undo edit, the
				// change, the end notification and invalidateEdit().
				if (book.notifyStartRichModified(copyOnDrop ? CellModifyEvent.ModifyAction.CTRL_DRAG_AND_DROP : CellModifyEvent.ModifyAction.DRAG_AND_DROP, sheetIndex, preUpdate.getRow1(), preUpdate.getCol1(), preUpdate.getRow2(), preUpdate.getCol2(), sheetIndex, update.getRow1(), update.getCol1(), update.getRow2(), update.getCol2())) {
					return true;
				}

				if (controller.wantsUndoableEdit()) {
					UndoEdit edit;
					if (copyOnDrop) {
						edit = UndoEdit.getSheetEdit(view, 1073741922);
					} else {
						edit = UndoEdit.getSheetEdit(view, 1073741923);
					}
					controller.fireUndoableEdit(edit);
				}

				if (copyOnDrop) {
					action.copyRange(selection.getAreaConst(0), sourceRange, (short) 0, false, (short) 7);
				} else {
					int t, l, c, r;
					t = sourceRange.getRow1();
					l = sourceRange.getCol1();
					r = sourceRange.getRow2();
					c = sourceRange.getCol2();
					action.moveRange(t, l, r, c, dragOffset.getRow(), dragOffset.getCol(), false, false, 0);
				}

				selection.update();

				book.notifyEndRichModified(copyOnDrop ? CellModifyEvent.ModifyAction.CTRL_DRAG_AND_DROP : CellModifyEvent.ModifyAction.DRAG_AND_DROP, sheetIndex, preUpdate.getRow1(), preUpdate.getCol1(), preUpdate.getRow2(), preUpdate.getCol2(), sheetIndex, update.getRow1(), update.getCol1(), update.getRow2(), update.getCol2());

			} catch (CellException e) {
				// On failure the selection returns to the original range and active cell, and
				// notifyEndRichModified is not sent.
				selection.setSelection(topLeft.getRow(),
										topLeft.getCol(),
										bottomRight.getRow(),
										bottomRight.getCol(),
										activeCell.getRow(),
										activeCell.getCol(),
										activeCell.getRow(),
										activeCell.getCol());
				view.showError(e);
			}

			controller.invalidateEdit();
		}
		return true;
	}
}
