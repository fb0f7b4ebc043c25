package R;

import com.mirafen.DataValidation;

import core.AnchorCheck;
import core.CellCopyable;
import core.CellState;
import core.CloneContext;
import core.DrawingException;
import core.ManagedObject;
import core.SharedInstance;
import core.StateException;
import core.TextRun;
import app.gfx.RTree;
import app.filter.FilterApi;
import event.NotifyParams;

import drawing.escher.DrawingCopier;
import drawing.escher.ShapeImpl;
import drawing.escher.TextShape;

import pivot.PivotRange;
import pivot.PivotResources;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;
import com.mirafen.GRObject;

import java.util.ArrayList;

public class Worksheet extends ManagedObject implements SheetConstants
{
	
    public CellRange m_tmpArea;

    CellBlock[] cellBlocks;

    private CellRange addGRObject;

	private int addToFormat;

    int rowCount;

    int cFlag;

    public final Workbook m_book;

    int bFlag;

    int colCount;

    int sheetIndex;

    boolean calcDirty;

    String sheetName;

    public RowColInfo m_rowInfo;
    public RowColInfo m_colInfo;

    SheetOptions options;

    private AnchorCheck checkAnchors;

    private final SheetViewInfoCollection checkEditCut;

    InterruptMonitor checkForInterrupt;

	public final AnchorTree m_anchors;
	public final AnchorTree m_anchorsEx;

    boolean checkInvalidSheetName;

    public final DataValidation.Array m_datavValidations;

    public GRObject validationBox;

	boolean checkLocked = false;

	private byte [] checkMultiSheetCellEdit;

	private int checkNewArrayFormula;

    private ArrayList checkPartialChange;

    private boolean checkRecalc;

	private PictureCollection checkRowsAndCols;

	public static class CheckAnchorVisitor {
		/**
		 * Always returns true, so checkAnchors visits every overlapping anchor. A subclass can
		 * return false to stop the scan early.
		 */
		protected boolean checkAnchor(RangeAnchor anchor, RangeAnchor.Params params)
        throws ShiftException
    {
            if (!anchor.isContainedBy(
                params.getRow1(), params.getCol1(), params.getRow2(), params.getCol2()))
            {
                anchor.checkPartialChange(params);
            }
        return true;
    }
	}

    public class CacheSheet extends SharedInstance {
    	
        public final Worksheet getSheet()
        {
            return Worksheet.this;
        }

        @Override
        public CellCopyable sharedNewInstance(CloneContext context)
        {
            // The copy gets its own new sheet, and the inner instance is bound to that sheet
            // rather than to this one.
            Worksheet rwThis = (Worksheet)getSheet().newInstance(context);
            return rwThis. new CacheSheet(this, context);
        }

        @Override
        public void sharedCopy(CellState rwSource, CloneContext context)
        {
        	ViewContext parms = (ViewContext)context;
            CacheSheet pSource = (CacheSheet)rwSource;
            // Only the copy-entire-book flag carries over from the incoming context. A fresh
            // context maps the two sheets.
            ViewContext transParms = new ViewContext(getSheet(), pSource.getSheet());
            if(parms.isCopyEntireBook())
                transParms.setCopyEntireBook();
            getSheet().copy( ((CacheSheet)rwSource).getSheet(), transParms);
        }

        @Override
        public int compare(CellState other)
        {
            // Equality here is identity only. Any other instance compares as 1.
            if(other != ((SharedInstance)this))
                return 1;
            else
                return 0;
        }

        CacheSheet()
        {
        }

        protected CacheSheet(CacheSheet rwOther, CloneContext context)
        {
            super(rwOther, context);
        }
    }

 
	/**
	 * This method finds an unused name for PivotRange
	 */
    public TextRun getPivotRangeDefaultName(TextRun name) {
		
		// use the given name if it is free
		if ((name != null) && (getPivotRangeImpl(name) == null)) {
			return name;
		}

		// default name, always followed by a number
		TextRun defaultName = new TextRun(
			PivotResources.getResources(getBook().getGroup()).getString(IDS_PIVOTDEFAULT));
		TextRun newName = new TextRun(defaultName);
		int n = 1;
		// copy resets the name on every pass, so numbers are appended to the bare default name and
		// never pile up. The first free one of 1, 2, 3… is used, and the default name never
		// appears without a number.
		do {
			newName.copy(defaultName);
			newName.append(n++);
		} while (getPivotRangeImpl(newName) != null);
		return newName;
	}

    public void editCopy(int colStart, int rowStart, int colEnd, int rowEnd)
        throws ShiftException
    {
        RTree.Iterator i;
        RangeAnchor anchor;
        RangeAnchor.Params params;

        i = m_anchors.getIterator((Object)null, colStart, rowStart, 
            colEnd, rowEnd);
        m_book.beginUpdate();
        params = RangeAnchor.Params.getEditCopyParams(this,
            colStart, rowStart, colEnd, rowEnd);
        while(i.next()) {
            anchor = (RangeAnchor)i.get();
            // Anchors that lie wholly inside the range are copied only if they copy with cells.
            // Anchors that lie only partly inside are checked instead, and that check may throw
            // ShiftException before the clipboard is touched.
            if(anchor.isContainedBy(colStart, rowStart, colEnd, rowEnd)) {
                if(anchor.copiesWithCells((short) 7)) {
                    anchor.checkEditCopy(params);
                }
            }
            else {
                anchor.checkPartialChange(params);
            }
        }
        
        // The clipboard is filled only after every overlapping anchor has been checked.
        m_book.m_cache.clipboard.copy(this, colStart, rowStart, 
        colEnd, rowEnd);
        m_book.endUpdate();
        i.release();
    }

    public void editCut(int colStart, int rowStart, int colEnd, int rowEnd)
        throws ShiftException,CellException
    {
        RTree.Iterator i;
        RangeAnchor anchor;
        RangeAnchor.Params params;

        i = m_anchors.getIterator((Object)null, colStart, rowStart, colEnd,
            rowEnd);
        m_book.beginUpdate();
        // Locked cells in the range are checked before any anchor is visited or the clipboard is
        // changed.
        checkLocked(colStart, rowStart, colEnd, rowEnd, (short) 15);
        params = RangeAnchor.Params.getEditCutParams(this,
            colStart, rowStart, colEnd, rowEnd);
        while(i.next()) {
            anchor = (RangeAnchor)i.get();
            if(anchor.isContainedBy(colStart, rowStart, colEnd, rowEnd)) {
                // Only anchors that move with cells take part in the cut. Anchors that lie partly
                // inside get the partial-change check, as in a copy.
                if(anchor.movesWithCells()) {
                    anchor.checkEditCut(params);
                }
            }
            else {
                anchor.checkPartialChange(params);
            }
        }
        
        m_book.m_cache.clipboard.cut(this, colStart, rowStart, 
        colEnd, rowEnd);
        m_book.endUpdate();
        
        i.release();
    }

    public boolean editPaste(
        int colStart, int rowStart, int colEnd, int rowEnd, boolean bNoClear)
        throws ProtectionException, ShiftException, FormulaParseException, CellException
    {
        BookCache.Clipboard clip;
        RTree.Iterator i;
        SheetEditListener listener;
        boolean b = false, handled = false;

        m_book.beginUpdate();
        clip = m_book.m_cache.clipboard;
        // listeners anchored on the source range may handle the paste themselves
		i = m_anchorsEx.getIterator((Object)null, clip.getRow1(),
			clip.getCol1(), clip.getRow2(), clip.getCol2());
		// The first listener that returns true stops the scan and suppresses the built-in paste.
		// The scan covers the clipboard's source range, not the target.
		while (!handled && i.next()) {
			listener = (SheetEditListener)(i.get());
			handled = listener.onEditPaste(
				colStart, rowStart, colEnd, rowEnd, bNoClear);
		}
		i.release();
		
        switch(clip.getMode()) {
            case 1:
                if(!handled) {
                    // A copy pasted onto the same sheet over a range that overlaps the source,
                    // without matching it exactly, forces bNoClear. The clipboard is then
                    // cancelled after the paste. An exact match keeps the caller's bNoClear.
                    if(!bNoClear && clip.getSheet() == this) {
                        m_tmpArea.set(colStart, rowStart, colEnd, rowEnd);
                        if(!m_tmpArea.equals(clip.getRow1(), clip.getCol1(),
                            clip.getRow2(), clip.getCol2()))
                        {
                            bNoClear = m_tmpArea.intersects(clip.getRow1(),
                                clip.getCol1(), clip.getRow2(), clip.getCol2());
                        }
                    }
                    // A true result from the start notification vetoes the built-in paste and
                    // skips the end notification. That same value is what this method returns.
                    b = m_book.notifyStartRichModified(
                        CellModifyEvent.ModifyAction.CTRL_V, sheetIndex, colStart, rowStart, 
                        colEnd, rowEnd, clip.getSheet().sheetIndex,
                        clip.getRow1(), clip.getCol1(), clip.getRow2(),
                        clip.getCol2());
                    if(!b) {
                        copyRange(colStart, rowStart, colEnd, rowEnd,
                            clip.getSheet(), clip.getRow1(), clip.getCol1(),
                            clip.getRow2(), clip.getCol2(), true,
                            (short) 7, false, true);
                        m_book.notifyEndRichModified(
                            CellModifyEvent.ModifyAction.CTRL_V, sheetIndex, colStart, rowStart, 
                            colEnd, rowEnd, clip.getSheet().sheetIndex,
                            clip.getRow1(), clip.getCol1(), clip.getRow2(),
                            clip.getCol2());
                    }
                 }
				if (bNoClear) {
					clip.cancel();
				}
                break;
            case 2:
                if(!handled) {
                    b = m_book.notifyStartRichModified(
                        CellModifyEvent.ModifyAction.CTRL_X_CTRL_V, sheetIndex, colStart, rowStart, 
                        colEnd, rowEnd, clip.getSheet().sheetIndex,
                        clip.getRow1(), clip.getCol1(), clip.getRow2(),
                        clip.getCol2());
                    if(!b) {
                        if(clip.getSheet() == this) {
                            checkLocked(colStart, rowStart,
                                colStart + clip.getNrRows() - 1,
                                rowStart + clip.getNrCols() - 1,
                                (short) 15);
                            // On the same sheet a cut becomes a move by the offset between the
                            // target start and the source start. Nothing is cleared separately.
                            move(clip.getRow1(), clip.getCol1(), 
                                clip.getRow2(), clip.getCol2(), 
                                colStart - clip.getRow1(),
                                rowStart - clip.getCol1(),
                                false, false, true, true, 0);
                        }
                        else {
                            colEnd = clip.getRow2() - clip.getRow1() + colStart;
                            rowEnd = clip.getCol2() - clip.getCol1() + rowStart;
                            // A cut pasted from another sheet is placed at the same size as its
                            // source, so the end is recomputed from the clipboard extent and
                            // rejected if it runs past the last index the sheet allows.
                            if(colEnd > 1048575 || rowEnd > 16383) {
                                throw new ShiftException(
                                    ShiftException.ePasteOverflowsSheet);
                            }
                            // On another sheet a cut is a copy followed by clearing the source.
                            // The copy has to come first, because clearing first would leave
                            // nothing to copy.
                            copyRange(colStart, rowStart, colEnd, rowEnd,
                                clip.getSheet(), clip.getRow1(), clip.getCol1(),
                                clip.getRow2(), clip.getCol2(), false,
                                (short) 7, true, true);
                            clip.getSheet().clearCells(clip.getRow1(), clip.getCol1(),
                                clip.getRow2(), clip.getCol2(), false,
                                (short) 0, (short) 7, false, true, true, true);
                        }
                        m_book.notifyEndRichModified(
                            CellModifyEvent.ModifyAction.CTRL_X_CTRL_V, sheetIndex, colStart, rowStart, 
                            colEnd, rowEnd, clip.getSheet().sheetIndex,
                            clip.getRow1(), clip.getCol1(), clip.getRow2(),
                            clip.getCol2());
                    }
                }
                // A cut clipboard is always cancelled after a paste, even when a listener handled
                // it or the start notification vetoed it.
                clip.cancel();
                break;
            default:
                throw new StateException();
        }
        m_book.endUpdate();
        return b;
    }

    public void editPasteSpecial(
        int colStart, int rowStart, int colEnd, int rowEnd, short what)
        throws ProtectionException, ShiftException, FormulaParseException, CellException
    {
        BookCache.Clipboard clip;
        RTree.Iterator i;
        SheetEditListener listener;
        boolean b = false;

        // Only the low three bits of what are accepted. Any other bit is rejected before the
        // update begins.
        if((what & ~7) != 0) {
            throw new FormulaParseException(FormulaParseException.
                eGeneric);
        }
        m_book.beginUpdate();
        clip = m_book.m_cache.clipboard;
        // listeners anchored on the source range may handle the paste themselves
		i = m_anchorsEx.getIterator((Object)null, clip.getRow1(),
			clip.getCol1(), clip.getRow2(), clip.getCol2());
		while (!b && i.next()) {
			listener = (SheetEditListener)(i.get());
			b = listener.onEditPasteSpecial(
				colStart, rowStart, colEnd, rowEnd, what);
		}
		i.release();
        // Paste special works only from a copy. A cut clipboard throws StateException.
        switch(clip.getMode()) {
            case 1:
                if(!b) {
                    copyRange(colStart, rowStart, colEnd, rowEnd,
                        clip.getSheet(), clip.getRow1(), clip.getCol1(),
                        clip.getRow2(), clip.getCol2(), true, what, false,
                        true);
                }
                break;
            default:
                throw new StateException();
        }
        
        m_book.endUpdate();
    }

    public boolean adjustPasteRange(
        CellRange r)
        throws ShiftException
    {
        BookCache.Clipboard clip;
        int nCopyRows, nCopyCols;

        clip = m_book.m_cache.clipboard;
        // Returns false when the clipboard is empty or the target already matches the copied size.
        // Returns true after r has been resized. Throws if the resized range would pass the sheet
        // limits.
        if(clip.getMode() == 0) {
            return false;
        }
        nCopyRows = clip.getRow2() - clip.getRow1() + 1;
        nCopyCols = clip.getCol2() - clip.getCol1() + 1;
        if(r.getNrRows() == nCopyRows &&
            r.getNrCols() == nCopyCols)
        {
            return false;
        }
        if(clip.getMode() == 1) {
            if(nCopyRows < r.getNrRows()) {
                // In copy mode a larger target is cut down to a whole multiple of the copied size.
                // Example: 2 copied rows into a 5-row target gives 5 - 5 % 2 = 4 rows, so the
                // source repeats twice. A target smaller than the copy grows to the copy size.
                nCopyRows = r.getNrRows() - r.getNrRows() % nCopyRows;
            }
            if(nCopyCols < r.getNrCols()) {
                nCopyCols = r.getNrCols() - r.getNrCols() % nCopyCols;
            }
        }
    
        // In cut mode the target always takes the exact copied size, because the multiple rounding
        // above only runs for mode 1.
        if(r.getRow1() + nCopyRows <= 1048576
           && r.getCol1() + nCopyCols <= 16384)
        {
            r.setRow2(r.getRow1() + nCopyRows - 1);
            r.setCol2(r.getCol1() + nCopyCols - 1);
            return true;
        }
        throw new ShiftException(ShiftException.ePasteOverflowsSheet);
    }

    public boolean canEditPaste()
    {
        return (m_book.m_cache.clipboard.getMode() != 0);
    }

    public boolean canEditPasteSpecial()
    {
        return (m_book.m_cache.clipboard.getMode() == 1);
    }

    public void cancelClipboard()
    {
        
        m_book.m_cache.clipboard.cancel();
        
    }

    private boolean checkForInterrupt(ConstCellRange r, CellRef skip)
    {
        // Despite the name, this returns true only when every cell in r is null or empty. The cell
        // at skip is ignored when skip is not null.
        int r1 = r.getRow2();
        int c1 = r.getCol1();
        int c2 = r.getCol2();
        Cell p;

        for(int r2 = r.getRow1(); r2 <= r1; r2++) {
            for(int c = c1; c <= c2; c++) {
                if(skip == null || r2 != skip.row ||
                    c != skip.col)
                {
                    p = getCell(r2, c);
                    if(p != null && !p.isEmpty()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

        public boolean allCellsInRangeAreEmpty(ConstCellRange r)
    {
        return checkForInterrupt(r, null);
    }

    public void growRange(CellRange r, int minRow) 
    {
		int rowMax = getLastRow();
		int colMax = getLastCol();
    	int firstRow, minCol, maxRow, maxCol;
		boolean adjusted;
    	
		firstRow = r.getRow1();
    	minCol = r.getCol1();

		// The end row and end column are first pulled back to the last used row and column. This
		// applies only when the range runs past them and still starts at or before them.
		if (r.getRow2() > rowMax && rowMax >= firstRow) {
			maxRow = rowMax;
		} else {
			maxRow = r.getRow2();
		}
		
		if (r.getCol2() > colMax && colMax >= minCol) {
			maxCol = colMax;
		} else {
			maxCol = r.getCol2();
		}
	
		// Repeats until a full pass adds nothing, so blocks reached only through newly added cells
		// are still taken in. Example: with a single cell at row 5, col 2, a non-empty cell at row
		// 6, col 3 widens the bounds to rows 5–6 and cols 2–3. The next pass then scans rows 4–7
		// and cols 1–4.
		do {
			adjusted = false;
			// scan one cell around the bounds as they were at the start of this pass
			int passRow1 = firstRow;
			int passCol1 = minCol;
			int passRow2 = maxRow;
			int passCol2 = maxCol;
			// Rows are never scanned above minRow. The scan stops at the sheet edge instead of
			// stepping one past it.
			for (int row = (passRow1 > minRow) ? passRow1 - 1 : minRow; row <= (passRow2 < 1048575 ? passRow2 + 1 : passRow2); row += 1)
			{
				for (int col = (passCol1 > 0) ? passCol1 - 1 : 0; col <= (passCol2 < 16383 ? passCol2 + 1 : passCol2); col += 1)
				{
					// check if outside of the current bounds
					if (row < firstRow || row > maxRow || col < minCol || col > maxCol) {
						Cell pCell = getCell(row, col);
						if ((pCell == null || pCell.isEmpty()) == false) {
							// Each cell can widen each axis on one side only, and it is checked
							// against the bounds as they stand at that moment.
							if (row < firstRow) {
								firstRow = row;
								adjusted = true;
							} else if (row > maxRow) {
								maxRow = row;
								adjusted = true;
							}

							if (col < minCol) {
								minCol = col;
								adjusted = true;
							} else if (col > maxCol) {
								maxCol = col;
								adjusted = true;
							}
						}
					}
				}
			}
		} while (adjusted);

		r.setRow1(firstRow);
		r.setCol1(minCol);
		r.setRow2(maxRow);
		r.setCol2( maxCol);
    }

    /*
     * Retrieves the auto-filter API for this worksheet, or if the worksheet
     *  has no auto-filters, returns null.
     */
    public FilterApi getAutoFilter()
    {
        FilterApi result;

        // Returns null both when there is no data filter and when it holds no filters.
        if (hasDataFilter()) {
        	result = getDataFilter().getAPI();
            if (result.getNumFilters() == 0) {
                result = null;
            }
        } else {
            result = null;
        }
        return (result);
    }


    public boolean hasAutoFilter()
    {
        return (getAutoFilter() != null);
    }

    public boolean isFiltering()
    {
        return (hasDataFilter() && getDataFilter().isHidingData());
    }

    public CellDecoration getCellDecoration(int col, int row)
    {
        RTree.Iterator i = m_anchors.getIterator((Object)null, col, row, col, row);
        while(i.next()) {
            CellDecoration decor = ((RangeAnchor)i.get()).getCellDecoration();
            if(decor != null && decor.hit(col, row)) {
                // The iterator is released on every exit path, including an early hit.
                i.release();
                return decor;
            }
        }
        i.release();
        return null;
    }

    public void setAttentionFlag(ColumnSpec iterable,
        boolean val)
    {
        int nrAreas = iterable.getAreaCount();

        // Areas are visited last to first. Rows are clamped to the last used row and columns to
        // each row's last used column, so unused cells are not walked. Null cells are skipped.
        while(--nrAreas >= 0) {
            ConstCellRange a = iterable.getAreaConst(nrAreas);
            int end = Math.min(getLastRow(), a.getRow2());
            for(int r = a.getRow1(); r <= end; r++) {
                int cEnd = Math.min(getLastColForRow(r), a.getCol2());
                for(int c = a.getCol1(); c <= cEnd; c++) {
                    Cell pCurCell = getCell(r, c);
                    if(pCurCell != null) {
                        pCurCell.setNeedsAttention(val);
                    }
                }
            }
        }
    
    }

    public void checkAnchors(int colStart, int rowStart, 
        int colEnd, int rowEnd) throws ShiftException
    {
        checkAnchors(new CheckAnchorVisitor(),
            colStart, rowStart, colEnd, rowEnd);
    }

    public void checkAnchors(CheckAnchorVisitor visitor, int colStart, int rowStart,
        int colEnd, int rowEnd) throws ShiftException
    {
        checkAnchors(visitor, RangeAnchor.Params.getClearParams(
            (short) 6, this, colStart, rowStart,
            colEnd, rowEnd));
    }

    public void checkAnchors(CheckAnchorVisitor vis, RangeAnchor.Params parms)
        throws ShiftException
    {
        RTree.Iterator i;
        
        i = m_anchors.getIterator((Object)null, parms.getRow1(), parms.getCol1(),
            parms.getRow2(), parms.getCol2());
        // The scan stops at the first anchor for which the visitor returns false.
        while(i.next() && vis.checkAnchor((RangeAnchor)i.get(), parms)) {}
        i.release();
    }

    
    public static CacheSheet createCacheSheet(Workbook book)
    {

    	CacheSheet rwSheet = (new Worksheet(book, -1, true)).new CacheSheet();
        rwSheet.getSheet().initSheet(true);
        rwSheet.getSheet().setSheetType((short) 3);
        
        return rwSheet;
    }

    public void copyAll(Worksheet rwSheet, boolean insertNames)
    {
        ViewContext ctx = new ViewContext();
        m_book.names.copySheetNames(rwSheet, this, null);

        // keep this sheet's own name across the copy
        String sheetName = this.sheetName;
        copy(rwSheet, ctx);

        this.sheetName = sheetName;
        
        m_book.afterSheetCopy();
        
        // fix up calc engine structures after copying
        if(insertNames) {
			m_book.getCalcEngine().checkSupBooks();
			Workbook srcBook = rwSheet.m_book;
			// The map is sized to the source book's sheet count. Only the copied sheet's slot
			// points to this sheet, and every other slot stays null.
			Worksheet[] rgDst = new Worksheet[srcBook.getSheetCount()];
            rgDst[rwSheet.getSheetNumber()] = this;
			m_book.getCalcEngine().fixupCopySheets(srcBook, m_book, rgDst);
        }
    }
    

    public void copySheetLevelNames(Worksheet rwSheet)
    {
        m_book.names.copySheetNames(rwSheet, this, null);
    }

    public void copySheetRowColInfo(Worksheet rwSheet)
    {
        ViewContext parms = new ViewContext(this, rwSheet);
        // Both infos are cleared before copying so no entries from the previous contents survive.
        m_rowInfo.clear();
        m_colInfo.clear();
        m_rowInfo.copy(rwSheet.m_rowInfo, parms);
        m_colInfo.copy(rwSheet.m_colInfo, parms);
    }

    SheetView findOrCreateViewInfo(BookViewInfo view) {
    	// This always creates a new view seeded from the headless view's settings. It never looks
    	// for an existing one first.
    	SheetView result = new SheetView(this, view);
    	result.copy(getHeadlessSheetViewInfo());
    	return checkEditCut.add2(result);
    }
    
    void removeViewInfo(BookViewInfo view) {
    	checkEditCut.remove(checkEditCut.get2(view.getViewID()));
    }
    
    SheetView findViewInfo(BookViewInfo view) {
		return checkEditCut.get2(view.getViewID());
    }

	SheetView findViewInfoOrDefault(BookViewInfo view) {
		SheetView info = findViewInfo(view);
		if (info == null) {
			info = getHeadlessSheetViewInfo();
		}
		return info;
	}

    /*
     * Sets whether the sheet needs to be calculated.
     */
    void setCalcDirty(boolean value, NotifyParams np)
    {
        calcDirty = value;
    }

    void copyInfoFrom(Worksheet rwSheet, CloneContext context)
    {
        rwSheet.setDstCopy(this, context);

        // set up copy info between the drawing layers of both sheets
        DrawingCopier.initCopyInfo(context, rwSheet.getDrawingImpl(),
                 getDrawingImpl());

        m_rowInfo.initCopy(rwSheet.m_rowInfo);
        m_colInfo.initCopy(rwSheet.m_colInfo);

    }

	public GRObject getValidationBox() {
		if (validationBox == null) {
			try {
				// Protection is suspended only while the shape is created and set up. The shape is
				// built once and then reused.
				int nProtection = suspendProtection();
				
				validationBox = addGRObject((short) 20, 0.0, 0.0, 0.0, 0.0);
				
			// configure our special validation shape
				validationBox.setName("delete");
				validationBox.setPos(0., 0., 0., 0.);
				validationBox. getShapeImpl().setTransient(true);
				AnchoredObject clientAnchor = (AnchoredObject)validationBox.getShapeImpl().getClientAnchorReadOnly();
				clientAnchor.m_bDontMove = false;
				clientAnchor.m_bDontSize = true;
				
				resumeProtection(nProtection);
				
			} catch (CellException ex) {
				// ignored
			}
		}
		return validationBox;
	}
	

    public DataValidation getValidation(int dvrecord) {
		return m_datavValidations.get(dvrecord );
	}
	
    public void removeDVRecord(DataValidation found) {
    	m_datavValidations.remove(found);
	}

    public DataValidation getValidation(int r, int c) {
		int cou = getValidationCount();
		int p = cou;
		// Searches from the last record to the first, so a later record wins when several contain
		// the cell.
		while (p-- > 0) {
			DataValidation dv = getValidation(p);
			if (dv.contains(r, c)) {
				return dv;
			}
		}
		return null;
	}
	
	
    public void addValidation(DataValidation pValidation) {
		m_datavValidations.add(pValidation);
	}
    
    public void removeValidations(ConstCellRange [] dv) {

    	
    	for (int i=0; i< dv.length; i++) {
    		removeValidations(dv[i]);
    	}
    }    
    
	// Remove Data Validation Range
    public void removeValidations(ConstCellRange dv) {
		removeValidations(dv.getRow1(),dv.getCol1(), dv.getRow2(), dv.getCol2());
	}
	
	public void removeValidations(int r1, int c1, int r2, int c2) {
		// Areas are removed from every intersecting record. Records left with no areas are then
		// dropped.
		updateRows(r1, r2, false, true);
	
		int p = getValidationCount() - 1;
		while (p >= 0) {
			DataValidation pRec =getValidation(p); 

			if (pRec.intersects(r1, c1, r2, c2)) {
				pRec.remove(r1, c1, r2, c2 );
			}
			p--;
		}
		
		checkInvalidSheetName();
	}

	// drops validations that have no areas left or no type
	private void checkInvalidSheetName() {
		int p = getValidationCount() - 1;
		// Walks backwards so removing a record does not shift records that have not been visited
		// yet. Records with no areas or with type 0 are dropped.
		while (p >= 0) {
			DataValidation pRec = getValidation(p);
			if ((pRec.getAreaCount() == 0) || 
				(pRec.getType() == 0)) 
			{
				pRec.remove();
				m_datavValidations.remove( pRec );
			}
			p--;
		}
	}


	public void addValidation(DataValidation pValidation, ConstCellRange[] area) 
	{
		// Existing validations are cleared from the target areas first, so a cell ends up governed
		// by one record at most. With a null validation or null areas, this only removes the old
		// validations and prunes.
		removeValidations(area);

		if (pValidation == null || area == null) {
			checkInvalidSheetName();
			return;
		}

		DataValidation pDataValidate = null;
		int cou = getValidationCount();
		// look for an existing / identical record
		for (int p = 0; p < cou; p += 1) {
			pDataValidate = getValidation(p);
			if (pDataValidate.equals(pValidation)) {
				break;
			} else {
				pDataValidate = null;
			}
		}


		if (pDataValidate == null) {
			// create a new entry
			pDataValidate = pValidation;
			m_datavValidations.add(pValidation);

		}
		// The areas are merged into one CellRect before they are added.
		CellRect normalizedArea = new CellRect();
		for (int i=0; i< area.length; i++) {
			normalizedArea.add(area[i]);
		}
		pDataValidate.addAreas(normalizedArea);

    	checkInvalidSheetName();
    	
    }


	public int getValidationCount() {
		return m_datavValidations.getSize();
	}


    public DataValidation getDVRecord(ConstCellRange area) {
		int cou = getValidationCount();
		// Returns the first record, searching forward, that contains the whole area, not just a
		// part of it.
		for (int i= 0; i< cou; i++) {
			DataValidation dvrd = getValidation(i);
			if (dvrd.contains(area)) {
				return dvrd;
			}
		}	
		return null;
	}

    public void setDefaultRowHeight(int defRowHieght) {
        m_rowInfo.defaultSize = defRowHieght;
    }

    public void setDefRowHeightAuto(boolean bState) {
        m_rowInfo.defaultAuto = bState;
	}

    public void setDefaultColumnWidth(int wid) {
        m_colInfo.setDefaultSize( wid, false);
    }

    private static final int IDS_PIVOTDEFAULT = 1073741825;

	public PivotRange makePivotRange() {
		return new  PivotRange(m_book, this);
	}
	
	public byte[] getSheetLayoutData() {
		return this.checkMultiSheetCellEdit;
	}
	
	public void setSheetLayoutData(byte[] sheetLayoutData) {
		this.checkMultiSheetCellEdit = sheetLayoutData;
	}
	
	public int getSheetTabColor() {
		return this.checkNewArrayFormula;
	}
	
	public void setSheetTabColor(int value) {
		this.checkNewArrayFormula = value;
	}

    public RWSheetImpl getRWSheet() {
    	return new RWSheetImpl();
    }
	
    public ArrayList getControls()
    {
        // Created on first request, so this never returns null.
        if(checkPartialChange == null) {
            checkPartialChange = new ArrayList();
        }
        return checkPartialChange;
    }
	
    // Alternate Content Support
    public void setUseAlternateContent(boolean bUseAC) {
		checkRecalc = bUseAC;
	}
    public boolean isUseAlternateContent() {
		return checkRecalc;
	}

	public PictureCollection getHeaderFooterShapes() {
		// Created on first request, so this never returns null.
		if (checkRowsAndCols == null) {
			checkRowsAndCols = new PictureCollection(this);
		}
		return checkRowsAndCols;
	}

	public int getCommentsCount() {
		int commentCount = 0;
		for (int i = 0, shapeCount = getDrawingImpl().getShapeCount(); i < shapeCount; i++) {
			ShapeImpl shape = getDrawingImpl().getShapeImpl(i);
			if ((shape instanceof TextShape) && (shape.m_eShape == 4))
				commentCount++;
		}
		return commentCount;
	}

	public void clearAllComments() throws DrawingException {
			// Deletes from the end so removing a shape does not shift the shapes that are still to
			// be visited.
			for (int i = getDrawingImpl().getShapeCount(); i > 0; i--) {
				ShapeImpl shape = getDrawingImpl().getShapeImpl(i - 1);
				if ((shape instanceof TextShape) && (shape.m_eShape == 4))
					getDrawingImpl().deleteShape(shape);
			}
	}

}
