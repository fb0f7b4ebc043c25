package R;

import core.ColumnSet;
import core.SheetBase;
import app.gfx.RTree;
import app.gfx.Justification;

import java.util.ArrayList;

public class Worksheet extends SheetBase implements DragTool
{
  public final Workbook m_book;
  public Row.Array m_rows;
  public final AnchorTree m_anchors;
  public DimensionInfo m_rowInfo;
  public DimensionInfo m_colInfo;
  IndexList colSizes;
  int rowCount;
  int colCount;

  IndexList borderCache;
  String beginIteration;

  CellFormat[] formats;
  int cFlag;

  private CellRange addGRObject;
  private CellRange addHyperlink;
  int add;
  int bFlag;

  CellRange calcRange;
  int changeCount;

  private ArrayList checkPartialChange;
  boolean checkLocked = false;
  boolean calcDirty;

  boolean rowsChanged;



  private class Fragmenter extends RangeAnchor.Fragmenter
  {
    @Override
    protected void flushFormatChanges()
    {
      // The anchor count is read before the super flush, because conditional formats are refreshed
      // only if anchors were queued.
      int n = getAnchorCount();
      super.flushFormatChanges();
      if( n > 0 )
        m_conditionalFormatInfos.refresh();
    }
  }


  private class _CopyRange
  {
    CellRange range;
    Worksheet sourceSheet;
    ConstCellRange sourceRange;
    Worksheet targetSheet;
    short flags;
    boolean beginIteration;
    short checkCopy;
    boolean checkDie;
    boolean checkEverything;
    private final boolean checkLocked;
    private final boolean checkMove;
    private final RangeAnchor.Fragmenter checkPartialChange;
    RangeAnchor clearAnchorHits;
    RangeAnchor clearHits;
    RangeAnchor clearValue;
    RangeAnchor.Params clearedCells;

    /**
     * Each hit list is unlinked and nulled, so a rebuild pass starts empty.
     */
    private void clearHitLists()
    {
      if(clearAnchorHits != null)
      {
        clearAnchorHits.clearHits();
        clearAnchorHits = null;
      }
      if(clearHits != null)
      {
        clearHits.clearHits();
        clearHits = null;
      }
      if(clearValue != null)
      {
        clearValue.clearHits();
        clearValue = null;
      }
    }

    private void applyPartialChange(RangeAnchor rangeanchor)
    throws ShiftException
    {
      rangeanchor.checkPartialChange(clearedCells);
      if(rangeanchor.fragmentOnPartialChange())
        checkPartialChange.addAnchor(rangeanchor);
    }

    private void checkOverlap()
    throws ShiftException, CopyException
    {
      if(sourceSheet != Worksheet.this || !sourceRange.intersects(range))
        return;
      // On the same sheet, an overlapping paste of a different size is allowed only when the
      // target starts a whole number of source blocks away. Example: source rows 2-4 and target
      // starting at row 5 gives an offset of 3, and 3 % 3 == 0, so it passes.
      if((sourceRange.getNrCols() != range.getNrCols()
          || sourceRange.getNrRows() != range.getNrRows())
          && ((range.getRow1() - sourceRange.getRow1()) % sourceRange.getNrRows() != 0
          || (range.getCol1() - sourceRange.getCol1()) % sourceRange.getNrCols() != 0))
        throw new CopyException(CopyException.eCopyPasteOverlap);
      if(Worksheet.this.containsPartialArray(sourceRange.getRow1(), sourceRange.getCol1(), sourceRange.getRow2(), sourceRange.getCol2()))
        throw new ShiftException(ShiftException.ePartialArrayFormula);
    }

    private void copyRangeCells()
        throws ProtectionException,  ShiftException, FormulaParseException
    {
      Worksheet worksheet = sourceSheet;
      Worksheet worksheet1 = targetSheet;
      boolean rcBool=false;
      // checkCopy bits: 1 = formulas (implies values), 2 = values, 4 = formats
      boolean bool1 = (checkCopy & 1) != 0;
      if(bool1)
        checkCopy |= 2;
      boolean bool2 = (checkCopy & 2) != 0;
      boolean bool3 = (checkCopy & 4) != 0;
      ViewContext viewcontext = new ViewContext(Worksheet.this, worksheet);
      // Every cell touched by this copy is stamped with this change count.
      int i = m_book.m_relatedBooks.getNewChangeCount();
      // For formulas copied between calc engines, the source engine is asked to checkEverything
      // before any cell is read.
      if(bool1 && viewcontext.isCopyBetweenCalcEngines())
        worksheet.m_book.getCalcEngine().checkEverything();
      int j;
      int k;
      int l;
      int i1;
      // A single-cell target with beginIteration grows to the source's size. It is clamped to row
      // index 1048575 and column index 16383. Example: row 1048570 plus a 10-row source gives
      // 1048579, which becomes 1048575.
      if(range.getNrRows() == 1 && range.getNrCols() == 1 && beginIteration)
      {
        j = range.getRow1() + sourceRange.getNrRows() - 1;
        if(j > 1048575)
          j = 1048575;
        range.setRow2(j);
        k = range.getCol1() + sourceRange.getNrCols() - 1;
        if(k > 16383)
          k = 16383;
        range.setCol2(k);
      }
      l = range.getNrRows();
      i1 = range.getNrCols();
      j = sourceRange.getNrRows();
      k = sourceRange.getNrCols();
      Worksheet.this.addHyperlink.copy(sourceRange);
      Worksheet.this.addGRObject.copy(range);
      // Copied anchors are cloned once per source-sized tile, at that tile's offset.
      for(int j1 = range.getRow1(); j1 <= range.getRow2(); j1 += sourceRange.getNrRows())
      {
        for(int k1 = range.getCol1(); k1 <= range.getCol2(); k1 += sourceRange.getNrCols())
        {
          viewcontext.beginIteration();
          for(RangeAnchor rangeanchor = clearHits; rangeanchor != null; rangeanchor = rangeanchor.getNextHit())
            rangeanchor.cloneAtOffset(viewcontext, j1 - sourceRange.getRow1(), k1 - sourceRange.getCol1()).insertAnchor(Worksheet.this, false);
          viewcontext.endIteration();
        }

      }
      // Anchors that both copy and die are moved once: cloned at the top-left offset, then deleted
      // from the source sheet.
      for(RangeAnchor rangeanchor1 = clearValue; rangeanchor1 != null; rangeanchor1 = rangeanchor1.getNextHit())
      {
        rangeanchor1.cloneAtOffset(viewcontext, range.getRow1() - sourceRange.getRow1(), range.getCol1() - sourceRange.getCol1()).insertAnchor(Worksheet.this, false);
        rangeanchor1.deleteAnchor(worksheet, false);
      }
      // Anchors that die only are removed from the target.
      for(RangeAnchor rangeanchor1 = clearAnchorHits; rangeanchor1 != null; rangeanchor1 = rangeanchor1.getNextHit())
        rangeanchor1.deleteAnchor(Worksheet.this, false);
      Worksheet.this.invalidateLayout();
      Worksheet.this.invalidateFormulas();
      Worksheet.this.updateRows(range.getRow1(), range.getRow2(), false, true);
      int l1 = l;
      // When the row counts match, trailing rows that lie past getRow2() on both sheets are not
      // materialised. Example: 10 rows with 3 beyond on both sheets leaves 7. If the excess is
      // larger than the count, no rows are grown.
      if(l1 == j)
      {
        int j2 = Math.min(sourceRange.getRow2() - worksheet.getRow2(), range.getRow2() - Worksheet.this.getRow2());
        if(j2 > l1)
          l1 = 0;
        else
        if(j2 > 0)
          l1 -= j2;
      }
      if(l1 > 0)
        Worksheet.this.ensureRowCountWithFlag(range.getRow1() + l1 - 1, true);
      CalcEngine calcengine = Worksheet.this.m_book.getCalcEngine();
      boolean rangeDecrement=false;
      // When the target overlaps the source on the same sheet from below, rows are walked from
      // last to first, so each source row is read before the copy overwrites it.
      if(sourceSheet == Worksheet.this && range.getRow1() <= sourceRange.getRow2() && range.getRow2() >= sourceRange.getRow2())
        rangeDecrement=true;

      int k2 = rangeDecrement ? l1 - 1 : 0;
      int l2 = rangeDecrement ? -1 : l1;
      byte byte0 = (byte)(rangeDecrement ? -1 : 1);
      for(int i2 = k2; i2 != l2; i2 += byte0)
      {
        // The modulo tiles the source over a larger target. Example: with a 3-row source, target
        // row offset 7 reads source row offset 1.
        Row row = worksheet.getRow(sourceRange.getRow1() + i2 % j);
        int i4 = range.getRow1() + i2;
        Row row1 = Worksheet.this.initRow(i4);
        int i3 = i1;
        // This is the column counterpart of the row trimming, measured against each row's cell
        // count. A null source row counts as 0 columns.
        if(i3 == k)
        {
          int j3 = Math.min(sourceRange.getCol2() - ((row == null ? 0 : row.getColCount()) - 1), range.getCol2() - (row1.getColCount() - 1));
          if(j3 > i3)
            i3 = 0;
          else
          if(j3 > 0)
            i3 -= j3;
        }
        if(i3 > 0)
          row1.growCells(range.getCol1() + i3 - 1, true);
        boolean columnDecrement=false;
        // Columns use the same backward walk as rows when a same-sheet target overlaps the
        // source's right edge.
        if(sourceSheet == Worksheet.this && range.getCol1() <= sourceRange.getCol2() && range.getCol2() >= sourceRange.getCol2())
          columnDecrement=true;
        int j4 = columnDecrement ? i3 - 1 : 0;
        int k4 = columnDecrement ? -1 : i3;
        byte byte1 = (byte)(columnDecrement ? -1 : 1);
        for(int l4 = j4; l4 != k4; l4 += byte1)
        {
          int k3 = sourceRange.getCol1() + l4 % k;
          Cell cell = row == null ? null : row.getCell(k3);
          int l3 = range.getCol1() + l4;
          Cell cell1 = row1.m_cells[l3];
          // The target's current format is the existing cell's format. With no cell, it is the
          // default when formats are copied, else getTmpFormat.
          CellFormat cellformat = cell1 == null ? bool3 ? Worksheet.this.m_book.getDefaultFormat() : Worksheet.this.getTmpFormat(i4, l3, 0) : cell1.getFormat();
          CellFormat cellformat1 = cellformat;
          Justification textruns = null;
          boolean flag = checkLocked;
          if(bool3)
          {
            cellformat1 = worksheet.m_book.getDefaultFormat();
            if(cell != null)
            {
              cellformat1 = cell.getFormat();
              if(bool2)
                textruns = cell.getTextRuns();
            }
            if(viewcontext.isCopyBetweenBooks())
              cellformat1 = (CellFormat)cellformat1.getDstCopy(viewcontext);
            if(flag)
              cellformat1 = Worksheet.this.m_book.m_formats.withLocked(cellformat1, false);
            if(Worksheet.this.calcDirty && checkMove)
              cellformat1 = Worksheet.this.m_book.m_formats.normalize(cellformat1);
          }
          boolean flag3 = cell != null && cell.isFormula();
          boolean flag4 = cell1 != null && cell1.isFormula();
          boolean flag5 = cell != null && cell.isMatrix();
          boolean flag6 = cell1 != null && cell1.isMatrix();
          rcBool |= flag4 & bool1;
          // This decides whether the resulting target cell is a formula. With formulas it follows
          // the source, with values it is false, and with formats only it keeps the target's
          // current state. flag8 does the same for matrix cells, which survive only a formats-only
          // copy.
          boolean disableRowColumnRef = bool1 ? flag3 : bool2 ? false : flag4;
          boolean flag8 = bool1 ? false : bool2 ? false : flag6;
          // The target cell is rewritten only if formulas or matrices are copied, its formula or
          // matrix kind changes, its format changes, or a source value is copied.
          if(bool1 && flag3 || bool1 && flag5 || flag4 != disableRowColumnRef || flag6 != flag8 || bool3 && cellformat != cellformat1 || bool2 && cell != null && cell.isValue())
          {
            // An existing cell is reused only when its formula and matrix kind already match.
            // Otherwise a new cell replaces it.
            if(cell1 != null && flag4 == disableRowColumnRef && flag6 == flag8)
            {
              if(bool1 && flag3)
                cell1.setFormula(Worksheet.this.beginIteration(i4, l3, cell, viewcontext));
              else
              if(bool1 && flag5 && flag6)
              {
                Cell sourceCell = cell;
                Cell targetCell = cell1;
              }
              if(bool3)
                cell1.setFormat(cellformat1);
              if(bool2)
                if(cell != null)
                {
                  cell1.copyValue(cell);
                  if(textruns != null)
                    cell1.copyTextRuns(textruns, viewcontext);
                } else
                {
                  cell1.clearValue();
                }
            } else
            {
              Cell cell2;
              if(disableRowColumnRef)
                cell2 = calcengine.getFormulaCell(Worksheet.this, bool3 ? cellformat1 : cellformat, i4, l3, Worksheet.this.beginIteration(i4, l3, cell, viewcontext));
              else
                cell2 = new Cell(Worksheet.this, bool3 ? cellformat1 : cellformat);
              if(bool2)
              {
                if(cell != null)
                {
                  cell2.copyValue(cell);
                  if(textruns != null)
                    cell2.copyTextRuns(textruns, viewcontext);
                }
              } else
              if(cell1 != null)
                cell2.copyValue(cell1);
              row1.m_cells[l3] = cell2;
              cell1 = cell2;
            }
            if(cell1 != null)
            {
              cell1.setLastChangeCount(i);
              // A cell left with no value, not extended and in the default format is removed so
              // rows stay sparse. clearedCells() is reported for each removal.
              if(!cell1.isValue() && !cell1.isExtendedCell() && cell1.getFormat() == Worksheet.this.m_book.getDefaultFormat())
              {
                row1.m_cells[l3] = null;
                Worksheet.this.m_book.m_relatedBooks.clearedCells();
              }
            }
          } else
          if(cell1 != null)
          {
            if(cell == null)
            {
              // When formulas, values and formats are all copied (7), an empty source cell removes
              // the target cell outright.
              if(checkCopy == 7)
              {
                row1.m_cells[l3] = null;
                Worksheet.this.m_book.m_relatedBooks.clearedCells();
                continue;
              }
              if(bool3)
                cell1.setFormat(Worksheet.this.m_book.getDefaultFormat());
            }
            if(bool2 && cell1.isValue())
            {
              cell1.clearValue();
              cell1.setLastChangeCount(i);
            }
            boolean flag9 = !cell1.isValue() && cell1.getFormat() == Worksheet.this.m_book.getDefaultFormat();
            if(cell1.isFormula())
            {
              if(bool1)
                if(flag9)
                {
                  row1.m_cells[l3] = null;
                  Worksheet.this.m_book.m_relatedBooks.clearedCells();
                  continue;
                } else
                {
                  Cell cell3 = new Cell(Worksheet.this, cell1.getFormat());
                  cell3.copyValue(cell1);
                  row1.m_cells[l3] = cell3;
                  cell3.setLastChangeCount(i);
                }
              else
                cell1.setLastChangeCount(i);
            } else
            if(cell1.isMatrix())
            {
              if(bool1)
                if(flag9)
                {
                  row1.m_cells[l3] = null;
                  Worksheet.this.m_book.m_relatedBooks.clearedCells();
                  continue;
                } else
                {
                  Cell cell4 = new Cell(Worksheet.this, cell1.getFormat());
                  cell4.copyValue(cell1);
                  row1.m_cells[l3] = cell4;
                  cell4.setLastChangeCount(i);
                }
              else
                cell1.setLastChangeCount(i);
            } else
            if(flag9)
            {
              row1.m_cells[l3] = null;
              Worksheet.this.m_book.m_relatedBooks.clearedCells();
            }
          }
          if(bool1 && bool2 && bool3 && cell != null && cell.isHyperlinkFollowed() && cell1 != null)
            cell1.setHyperlinkFollowed(true);
        }

        Worksheet.this.m_rows.shrink(i4);
      }

      Worksheet.this.shrink();
      int j2 = 0;
      // For whole-row or whole-column copies, row or column info and the sizes are copied too. j2
      // counts how many axes are whole. When both are whole, the entire sheet is copied and the
      // top-left text follows with values.
      if(sourceRange.isWholeRows() && range.isWholeRows())
      {
        if(bool3)
          m_rowInfo.copyFrom(range.getRow1(), range.getNrRows(), sourceRange.getRow1(), sourceRange.getNrRows(), worksheet.m_rowInfo, checkLocked, viewcontext);
        if(bool2)
          borderCache.copyFrom(range.getRow1(), range.getRow2(), worksheet.borderCache, sourceRange.getRow1(), sourceRange.getNrRows());
        j2++;
      }
      if(sourceRange.isWholeCols() && range.isWholeCols())
      {
        if(bool3)
          m_colInfo.copyFrom(range.getCol1(), range.getNrCols(), sourceRange.getCol1(), sourceRange.getNrCols(), worksheet.m_colInfo, checkLocked, viewcontext);
        if(bool2)
          colSizes.copyFrom(range.getCol1(), range.getCol2(), worksheet.colSizes, sourceRange.getCol1(), sourceRange.getNrCols());
        j2++;
      }
      if(j2 != 0)
      {
        Worksheet.this.invalidateAll(false, true);
        if(bool2 && j2 == 2)
          Worksheet.this.setTopLeftText(worksheet.getTopLeftText());
      }
      if(bool2 || bool1)
      {
        boolean flag2 = worksheet1 != null || checkDie || checkLocked;
        Worksheet worksheet2 = worksheet1 != null ? worksheet1 : worksheet;
      }
      boolean flag1 = true;
      // The queued fragmenter's format changes are applied here, after all cells are written.
      checkPartialChange.flushFormatChanges();
      if(!flag1)
        Worksheet.this.m_book.markChanged();
      Worksheet.this.invalidateFormulas();
      // A recalc runs only if a formula copy overwrote a target formula cell.
      if(rcBool)
        Worksheet.this.m_book.recalcFormulas();
    }

    /**
     * This releases all three hit lists and drops the copy params.
     */
    void clearAll()
    {
      AnchorTree.clearAnchorHits(clearAnchorHits);
      AnchorTree.clearAnchorHits(clearHits);
      AnchorTree.clearAnchorHits(clearValue);
      clearedCells = null;

    }

    _CopyRange(ConstCellRange cr, Worksheet worksheet1, ConstCellRange cr1,
               Worksheet worksheet2, short flags1,
               boolean beginIteration1, short checkCopy1,
               boolean checkDie1, boolean checkLocked1,
             boolean checkMove1) throws ProtectionException, ShiftException, CopyException
    {
      checkPartialChange = new Fragmenter();
      range = new CellRange(cr);
      sourceSheet = worksheet1;
      sourceRange = cr1;
      targetSheet = worksheet2;
      flags = flags1;
      beginIteration = beginIteration1;
      checkCopy = checkCopy1;
      checkDie = checkDie1;
      checkLocked = checkLocked1;
      checkMove = checkMove1;
      // A formats-only copy adds 0x4000 to the flags passed to checkLocked.
      if (checkCopy == 4)
        flags |= 0x4000;

      checkOverlap();
      checkLocked( cr.getRow1(), cr.getCol1(), cr.getRow2(),cr.getCol2(),flags1);
      Worksheet worksheet = worksheet1;
      short mergeFlags = 0;
      // When one source cell's formats are pasted onto a range that exactly equals an existing
      // merged range, the format bit and merge flag are cleared, so the merge and its formats stay
      // as they are.
      if ((checkCopy & 4) != 0) {
        mergeFlags |= 1;
        if (cr1.isSingleCell()) {
          Cell cell1 = getCell(cr.getRow1(), cr.getCol1());
          Cell cell2 = getCell(cr.getRow2(), cr.getCol2());
          if (cell1 != null && cell2 != null && cell1.m_format.m_bMergeCells
              && cell2.m_format.m_bMergeCells) {
            RTree.Iterator iterator1 = getMergedCellsIterator(cr.getRow1(),
                cr.getCol1(), cr.getRow2(), cr.getCol2());
            MergedRange mergedrange1 = (MergedRange) iterator1.getNext();
            if (mergedrange1 != null && mergedrange1.equals(cr)) {
              checkCopy &= 0xfffb;
              mergeFlags &= 0xfffe;
            }
            iterator1.release();
          }
        }
      }
      // Copying values or formulas sets merge flag bits 2 and 4.
      if ((checkCopy & 3) != 0)
        mergeFlags |= 6;
      if (!checkLocked) {
        clearedCells = RangeAnchor.Params.getCopyParams(checkCopy, worksheet, cr1.getRow1(),cr1.getCol1(),cr1.getRow2(), cr1.getCol2(), Worksheet.this,cr.getRow1(), cr.getCol1(),checkDie);
        // Fragmenting anchors changes the anchor set, so the hit lists are cleared and rebuilt
        // until fragmentAnchors reports no further change.
        do {
          clearHitLists();
          RTree.Iterator iterator = m_anchors.getIterator(null,cr1, cr);
          if (worksheet == Worksheet.this) {
            while (iterator.next()) {
              RangeAnchor rangeanchor = (RangeAnchor) iterator.get();
              boolean flag2 = rangeanchor.isContainedBy(cr1.getRow1(),cr1.getCol1(),cr1.getRow2(),cr1.getCol2());
              boolean flag3 = rangeanchor.isContainedBy(cr.getRow1(),cr.getCol1(),cr.getRow2(),cr.getCol2());
              // Anchors that straddle the edge of the source or the target only partly change and
              // may be queued for fragmentation.
              if (!flag2
                  && rangeanchor.intersects(cr1.getRow1(),cr1.getCol1(),cr1.getRow2(),cr1.getCol2())
                  || !flag3
                  && rangeanchor.intersects(cr.getRow1(),cr.getCol1(),cr.getRow2(),cr.getCol2()))
                applyPartialChange(rangeanchor);
              if (!rangeanchor.isProtected()) {
                // Unprotected anchors fall into three lists. Those that both copy and die go to
                // clearValue and are moved. Those that only copy go to clearHits and are cloned
                // per tile. Those that only die go to clearAnchorHits and are deleted.
                boolean flag4 = flag2 && rangeanchor.copiesWithCells(checkCopy);
                boolean flag5 = rangeanchor.diesWithCells(mergeFlags) && flag3;
                if (flag4) {
                  rangeanchor.checkCopy(clearedCells);
                  if (flag5) {
                    rangeanchor.checkDie(clearedCells);
                    rangeanchor.setNextHit(clearValue);
                    clearValue = rangeanchor;
                  } else {
                    rangeanchor.setNextHit(clearHits);
                    clearHits = rangeanchor;
                  }
                } else if (flag5) {
                  rangeanchor.checkDie(clearedCells);
                  rangeanchor.setNextHit(clearAnchorHits);
                  clearAnchorHits = rangeanchor;
                }
              }
            }
            iterator.release();
          } else {
            // Across sheets, source anchors come from the source sheet. With checkDie, only
            // anchors that move with cells are taken, and they are also checked for the move.
            for (RTree.Iterator iterator2 = worksheet.m_anchors.getIterator(null,cr1);iterator2.next();) {
              RangeAnchor rangeanchor1 = (RangeAnchor) iterator2.get();
              if (!rangeanchor1.isContainedBy(cr1.getRow1(),cr1.getCol1(),cr1.getRow2(),cr1.getCol2()))
                applyPartialChange(rangeanchor1);
              else if (!rangeanchor1.isProtected()
                  && rangeanchor1.copiesWithCells(checkCopy)
                  && (!checkDie || rangeanchor1.movesWithCells())) {
                rangeanchor1.checkCopy(clearedCells);
                if (checkDie)
                  rangeanchor1.checkMove(clearedCells);
                rangeanchor1.setNextHit(clearHits);
                clearHits = rangeanchor1;
              }
            }

            iterator2.release();
            // Target anchors fully inside the range that die with the cells are collected for
            // deletion. Others count as partial changes unless checkEverything is set.
            for (RTree.Iterator iterator3 = m_anchors.getIterator(null, cr);iterator3.next();) {
              RangeAnchor rangeanchor2 = (RangeAnchor) iterator3.get();
              if (!rangeanchor2.isProtected()
                  && rangeanchor2.isContainedBy(cr.getRow1(),cr.getCol1(),cr.getRow2(),cr.getCol2())) {
                if (rangeanchor2.diesWithCells(mergeFlags)) {
                  rangeanchor2.checkDie(clearedCells);
                  rangeanchor2.setNextHit(clearAnchorHits);
                  clearAnchorHits = rangeanchor2;
                }
              } else if (!checkEverything)
                applyPartialChange(rangeanchor2);
            }
            iterator3.release();
          }
        } while (checkPartialChange.fragmentAnchors(cr1, cr));
      }
      boolean rc = true;
      if (!rc)
        clearAll();
    }
  }

  private class _Move
  {
    private boolean columnMove;
    private int startIndex;
    private int rowAmount;
    private int fromIndex;
    private int toIndex;
    private int add;
    private int addSize;
    private boolean appendsByDefault;
    private boolean checkDie;
    private boolean checkMove;
    private boolean checkPartialChange;
    private int checkReplicate;
    private RangeAnchor checkShear;
    private RangeAnchor checkSize;
    private RangeAnchor clear;
    private RangeAnchor clearAnchorHits;
    private RangeAnchor clearHits;
    private RangeAnchor clearedCells;
    private RangeAnchor constrain;
    private RangeAnchor copyRange;
    private RangeAnchor cropBottom;
    private RangeAnchor.Params cropLeft;
    private final RangeAnchor.Fragmenter cropRight;


    /**
     * Either add or addSize must be nonzero, but not both. A zero add means a column move.
     */
    private ColumnSet moveScope()
    {
      // This needs appendsByDefault or checkDie to be set.
      if( !appendsByDefault && !checkDie)
        throw new AssertionError();
      if( (add != 0) == (addSize != 0) )
        throw new AssertionError();
      return add == 0 ? ColumnSet.COLUMNS : ColumnSet.ROWS;
    }

    private void clearAllHits()
    {
      if(checkShear != null)
      {
        checkShear.clearHits();
        checkShear = null;
      }
      if(checkSize != null)
      {
        checkSize.clearHits();
        checkSize = null;
      }
      if(clear != null)
      {
        clear.clearHits();
        clear = null;
      }
      if(clearAnchorHits != null)
      {
        clearAnchorHits.clearHits();
        clearAnchorHits = null;
      }
      if(clearHits != null)
      {
        clearHits.clearHits();
        clearHits = null;
      }
      if(clearedCells != null)
      {
        clearedCells.clearHits();
        clearedCells = null;
      }
      if(constrain != null)
      {
        constrain.clearHits();
        constrain = null;
      }
      if(copyRange != null)
      {
        copyRange.clearHits();
        copyRange = null;
      }
      if(cropBottom != null)
      {
        cropBottom.clearHits();
        cropBottom = null;
      }
    }

    /**
     * Sheared anchors are checked against cropLeft and queued for fragmentation when they split on
     * partial change.
     */
    private void shearRange(RangeAnchor rangeanchor)
    throws ShiftException
    {
      rangeanchor.checkShear(cropLeft);
      if(rangeanchor.fragmentOnPartialChange())
        cropRight.addAnchor(rangeanchor);
    }

    private void applyPartialRange(RangeAnchor rangeanchor)
    throws ShiftException
    {
      rangeanchor.checkPartialChange(cropLeft);
      if(rangeanchor.fragmentOnPartialChange())
        cropRight.addAnchor(rangeanchor);
    }



  }
}
