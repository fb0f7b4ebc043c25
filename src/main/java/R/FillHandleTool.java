/*
 * Drags the small square at the bottom-right corner of a single-area selection to extend that
 * selection and fill the added cells. hit detects the press and records the corner cell and the
 * original range, and down snapshots the selection and sets the step size. move grows the
 * selection along one axis in whole steps. up checks locks, notifies the book, records undo,
 * copies and optionally autofills, relying on fields that hit and down set.
 */
package R;

import app.gfx.RTree;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;

class FillHandleTool extends M.Mouser implements Identified
{
  FillHandleTool(CellEditController controller)
  {
    super(controller,(short)28,true);
  }

  /**
   * Corner cell of fillRange, set by hit; move never lets the drag end above or left of it.
   */
  CellRef FILL_HANDLE = new CellRef();
  CellRange fillRange = new CellRange();
  Selection sourceSelection;
  /**
   * Both are 1 unless down finds a merged range inside the main area, in which case they become
   * that area's row and column counts.
   */
  int rowStep,colStep;
  int bottom;

  @Override
  public boolean down()
  {
    SheetView2 view = (SheetView2)environment.getView();
    bottom = view.getPane(getX(),getY());
    view.setAutoScrollPane(bottom);

    sourceSelection = view.getSelection().clone(view.getSheetViewInfo());

    // Reset on every press so a step from an earlier drag over merged cells does not carry over.
    colStep = rowStep = 1;

    // If a merged range lies within the main area, step by the size of the main area.
    Worksheet worksheet = view.getSheet();
    ConstCellRange mainRange = sourceSelection.getAreaConst(0);

    RTree.Iterator iter = worksheet.getMergedCellsIterator(
                        mainRange.getRow1(),mainRange.getCol1(),
                        mainRange.getRow2(),mainRange.getCol2());

    while(iter.next())
    {
      MergedRange mr =  (MergedRange)iter.get();

      // The step is the main area's size, not the merged range's: a 2-by-3 main area holding any
      // merged range steps by 2 rows and 3 columns.
      if (mainRange.contains(mr))
      {
        rowStep  = mainRange.getNrRows();
        colStep = mainRange.getNrCols();
        break;
      }
    }
    iter.release();

    return true;
  }

  @Override
  public boolean hit()
  {
    CellEditController view = (CellEditController)environment;
    SheetView2 sheetView = (SheetView2)getView();
    Selection sel = sheetView.getSelection();
    boolean inFillHandle = false;

    app.gfx.Rect r = new app.gfx.Rect();

    // The handle counts only when fill is allowed, the selection is showable, the sheet is
    // unlocked, nothing is being edited and there is exactly one area.
    if (sheetView.getSheetViewInfo().isAllowFillRange() && 
		      sel.isShowableSelection() && !SheetView2.isSheetLocked() &&
         !view.isEditing() && sel.getAreaCount() == 1 )
    {
      fillRange.copy(sel.getAreaConst(0));
      GridPainter painter = 
	     sheetView.getPainter(sheetView.getPane(getX(),getY()),127);

      if (painter.getRangeRect(
              fillRange.getRow1(),
              fillRange.getCol1(),
              fillRange.getRow2(),
              fillRange.getCol2(),
              r,true,true))
      {
        // small square around the bottom right corner of the range
        r.left = r.right-1;
        r.right = r.right+5;
        r.top = r.bottom-1;
        r.bottom = r.bottom+5;

        if (inFillHandle = r.contains(getX(),getY()))
        {
          FILL_HANDLE.set(fillRange.getRow2(),fillRange.getCol2());

          sel.setSelection(
            fillRange.getRow1(),
            fillRange.getCol1(),
	          fillRange.getRow2(),
            fillRange.getCol2(),

            sel.getActiveRow(),
	          sel.getActiveCol(),
	          sel.getActiveAnchorRow(),
            sel.getActiveAnchorCol());
        }
      }
    }
    return inFillHandle;
  }

  @Override
  public boolean move()
  {
    boolean success = false;
    if (!isClick())
    {
      SheetView2 view = (SheetView2)getView();
      CellRef cellRef = view.getSelection().activeCell.cloneTCell();

      // determine cell.
      int pane = bottom;
      int _x = getX();
      int _y = getY();

      SheetViewInfo info = view.getSheetViewInfo();
      if (info.isFrozenPanes())
        pane = view.getPane(_x,_y,true);

      GridPainter painter = view.getPainter(pane,127);
      painter.getCellAt(getX(),getY(),cellRef,xHint,yHint);

      int row = cellRef.getRow();
      int col = cellRef.getCol();

      if (col < FILL_HANDLE.getCol())
        col = FILL_HANDLE.getCol();

      if (row < FILL_HANDLE.getRow())
        row = FILL_HANDLE.getRow();

        // Only one axis extends: with the handle at row 5, column 3 and the pointer at row 9,
        // column 4, the column gain 1 is less than the row gain 4, so the fill runs down; ties
        // extend sideways.
        if ((col - FILL_HANDLE.getCol()) >= (row - FILL_HANDLE.getRow()))
          row = FILL_HANDLE.getRow();
        else
          col = FILL_HANDLE.getCol();

      ConstCellRange autoFilledRange = sourceSelection.getAreaConst(0);

      // Snaps the end to whole steps from the snapshot's first row: first row 2, step 3 and row 6
      // give (6-2+3)/3 = 2, so 2+6-1 = 7; with step 1 the row is unchanged.
      row = autoFilledRange.getRow1() + 
            ((row - autoFilledRange.getRow1() + rowStep    ) / rowStep ) * rowStep - 1;
      col = autoFilledRange.getCol1() + 
            ((col - autoFilledRange.getCol1() + colStep) / colStep) * colStep - 1;

      CellEditController controller = (CellEditController)environment;
      controller.extendSelectionTo(row,col,pane);

      success = true;
    }
    return success;
  }

  @Override
  public boolean up()
  {
    CellEditController view = (CellEditController)environment;
    SheetView2 sheetView = view.view;
    sheetView.resetAutoScrollPane();

    // the selection as extended by dragging the fill handle
    ConstCellRange mainRange = sheetView.getSelection().getAreaConst(0);

    // subtract the original range, the remaining area is at index 0
    CellRange[] notFillAreas = mainRange.subtract(fillRange);

    Worksheet sheet = sheetView.getSheet();
    Workbook book   = sheetView.getBook();

    if (notFillAreas.length != 0)
    {
      try
      {
        SheetController action = view.getAction();

        // Both ranges are checked before any notification, undo record or copy.
        action.checkLocked(fillRange,(short)47);
        action.checkLocked(notFillAreas[0],(short)47);

        CellRange sourceRange = notFillAreas[0];
        CellRange targetRange = fillRange;
				int sheetId = sheet.sheetIndex;

				// A true result from the start notification ends up early, with no undo record,
				// copy, end notification or autofill.
				if (book.notifyStartRichModified(CellModifyEvent.ModifyAction.FILL_HANDLE,
				  	 		sheetId, sourceRange.getRow1(),sourceRange.getCol1(),sourceRange.getRow2(),sourceRange.getCol2(),
						  	sheetId, targetRange.getRow1(),targetRange.getCol1(),targetRange.getRow2(),targetRange.getCol2() ))
				    return true;

				if (view.wantsUndoableEdit())
					 view.fireUndoableEdit(UndoEdit.getSheetEdit(sheetView,1073741919));

        // first do the fillhandle method
        action.copyRangeInFilter(
          sourceRange,
          targetRange,
          sheetView.getSheet(),
          (short)0,false,
          (short)7);

				book.notifyEndRichModified(CellModifyEvent.ModifyAction.FILL_HANDLE,
				  	 		sheetId, sourceRange.getRow1(),sourceRange.getCol1(),sourceRange.getRow2(),sourceRange.getCol2(),
						  	sheetId, targetRange.getRow1(),targetRange.getCol1(),targetRange.getRow2(),targetRange.getCol2() );

        // line or column autofill needs intelligence to recognize sequences:
        // all data is first copied to the new range and then autofill
        // (column or row) does the eventual sequence part.
        if (sheetView.getSheetViewInfo().isAllowAutoFill())
        {
          // Same top row means the new area lies beside the original: for a two-column original
          // and new columns 3 to 5, autoFill gets start column 2, three new columns and width 2.
          if (fillRange.getRow1() == notFillAreas[0].getRow1())
          {
            action.autoFill(
               notFillAreas[0].getRow1(),notFillAreas[0].getCol1()-1,
               0,notFillAreas[0].getNrCols(),
               0,notFillAreas[0].getCol1()-1,
               fillRange.getNrCols());
          }
          else if (fillRange.getCol1() == notFillAreas[0].getCol1())
          {
            action.autoFill(
               notFillAreas[0].getRow1()-1,notFillAreas[0].getCol1(),
               notFillAreas[0].getNrRows(),0,
               notFillAreas[0].getRow1()-1,0,
               fillRange.getNrRows());
          }
        }
      }
      catch(CellException e)
      {
        // Errors with code 1 are not shown; up still returns true after any CellException.
        if (e.getError() != 1)
          sheetView.showError(e);
      }
      return true;
    }

    return false;
  }
}
