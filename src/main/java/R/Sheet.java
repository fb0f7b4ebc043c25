package R;
import core.SheetBase;
import app.gfx.RTree;

import java.util.ArrayList;

/**
 * A spreadsheet.
 */
public class Sheet extends SheetBase implements DragTool {

	CellNode[] cellNodes;
	CellNode[] spareCellNodes;

	int sheetIndex;
	public final Workbook m_book;

	CellArea calcRange;
	boolean calcDirty;
	public final AnchorTree m_anchors;
	boolean rowsDirty;

	int rowCount;
	int colCount;

	int outlineRowMax;
	int outlineColMax;

	int pendingAdd;

	/**
	 * One move, insert or delete of a cell block. The constructor sorts the affected anchors into
	 * hit lists, and applyMove shifts the cells and then applies those lists. The hit lists are
	 * singly linked through setNextHit with the newest entry first, so they run in reverse scan
	 * order.
	 */
	private class _Move {

		/** The upper row index to move, inclusive. */
		private int startIndex;

		/** The lower row index to move, inclusive. */
		private int endRow;

		/** The left column index to move, inclusive. */
		private int startCol;

		/** The right column index to move, inclusive. */
		private int endCol;

		/** The number of rows to move. */
		private int rowShift;

		/** The number of columns to move. */
		private int colShift;

		/** Whether cells are being inserted. */
		private boolean inserting;

		/** Whether cells are being deleted. */
		private boolean deleting;

		/** Whether formulas are fixed up after the move. */
		private boolean fixFormulas;

		/** Whether the vacated source cells are cleared after a plain move. */
		private boolean clearVacated;

		/** Flags passed on to the formula fixup. */
		private int fixupFlags;
		private RangeAnchor movedAnchors, sizedAnchors, appendReplicas,
			prependReplicas, dyingAnchors, collapsedAnchors, croppedAnchors,
			shiftedCroppedAnchors, floatingAnchors;
		private RangeAnchor.Params moveParams;
		private final RangeAnchor.Fragmenter fragmenter;
		private boolean noMove;

		void applyMove() throws ProtectionException, ShiftException, FormulaParseException {
			if(noMove)
				return;

			if(startIndex>endRow||startCol>endCol)
				return;

			//Have vertical or horizontal shift?
			boolean rowsMoved=rowShift!=0;
			boolean colsMoved=colShift!=0;

			//The original source and destination rows and columns
			int origRow1=startIndex;
			int origRow2=endRow;
			int origCol1=startCol;
			int origCol2=endCol;
			int newRow1=startIndex+rowShift;
			int newRow2=endRow+rowShift;
			int newCol1=startCol+colShift;
			int newCol2=endCol+colShift;

			// Only the working range is clamped. origRow1..newCol2 keep the unclamped values, and
			// the formula fixup receives the originals.
			if(startIndex<0)startIndex=0;
			if(endRow>1048575)endRow=1048575;
			if(startCol<0)startCol=0;
			if(endCol>16383)endCol=16383;
			  
			//Initialize the areas
			CellArea srcRange=new CellArea(startIndex,startCol,endRow,endCol);
			CellArea dstRange=new CellArea(newRow1,newCol1,newRow2,newCol2);

			int rexcnt=getRowCount();

			// needOtherSize means whole columns shifted sideways, and needSize means whole rows
			// shifted vertically. Both switch to moving per-row or per-column data and to
			// invalidating everything afterwards.
			boolean needOtherSize=startIndex==0&&endRow==1048575&& colShift!=0;
			boolean needSize=startCol==0&&endCol==16383&& rowShift!=0;

			try {
				for(RangeAnchor curs=floatingAnchors;curs!=null;curs=curs.getNextHit()) {
					// The reference corner is the lower of source and destination. For example,
					// rows 5..9 shifted by -2 give row 3.
					curs.prepareForFixup(rowsMoved,colsMoved,rowShift>=0?startIndex:startIndex+rowShift,
							colShift>=0?startCol:startCol+colShift);
				}
				
				for(RangeAnchor curs=croppedAnchors;curs!=null;curs=curs.getNextHit()) {
					if(curs.floatsOverCells()) {
						curs.prepareForFixup(rowsMoved,colsMoved,startIndex+rowShift,startCol+colShift);
					}
				}

				for(RangeAnchor curs=movedAnchors;curs!=null;curs=curs.getNextHit()) {
					if(curs.floatsOverCells()&&((rowsMoved&&!curs.sizesWithCells(false))||(colsMoved&&!curs.sizesWithCells(true)))) {
						curs.prepareForFixup(rowsMoved,colsMoved,startIndex,startCol);
					}
				}
				
				// Clear the parts of the destination that the source does not cover.
				CellArea cellArr[]=dstRange.subtract(srcRange);
				for(int i=0;i<cellArr.length;i++) {
					CellArea cell=cellArr[i];
					Sheet.this.clearCells(cell.getRow1(),cell.getCol1(),cell.getRow2(),cell.getCol2(),cell.isWholeRows(),(short)6, (short)7,false,false,true,false);
				}

				// Clamp the source to the existing rows.
				if(srcRange.getRow2()>=rexcnt)  {
					srcRange.setRow2(rexcnt-1);
				}

				if(srcRange.getRow2()>=srcRange.getRow1()) {
		    	  
					Sheet.this.ensureRowCount(srcRange.getRow2()+rowShift);
					int iter1,iter2;

					int iterdir1=1;
					int iterdir2=1;
		    	  
					//A horizontal shift must not overwrite any data that
					// is still needed.  Copying left requires iterating
					// to the right, and vice versa.  A vertical shift
					// is less critical, but is done in the most analogous
					// manner.
					if(colShift>0) {
						// The iteration starts at the far end so that no cell is overwritten
						// before it is read. For example, with columns 3..5 and colShift=+2, the
						// order is 5,4,3, so column 5 reaches 7 before column 3 writes into 5. The
						// loop ends on equality with getRow2(), so it must step by exactly ±1.
						srcRange.swapCols();
						iterdir2=-1;
					}
					if(rowShift>0) {
						srcRange.swapRows();
						iterdir1 = -1;
					}
		    	  
		    	  
					int k1=srcRange.getRow1();

					RowImpl srcRow;
					RowImpl dstRow;
					while (true) {
						srcRow=Sheet.this.getRow(k1);
						if (needSize) { //virtual move; this can be done faster
							// The source slot is emptied before the row object is placed at its
							// new index. Together with the iteration order, this keeps rows that
							// are still unmoved from being overwritten.
							Sheet.this.setRow(k1,null);
							Sheet.this.setRow(k1+rowShift, srcRow);
						} else if(rowShift==0) { 

							// Simple case: the cells move within the row,
							// which is shrunk afterwards.

							if(srcRow!=null) {
								//Move the row
								srcRow.move(startCol,startCol+colShift,endCol-startCol+1);

								//Shrink
								srcRow.shrink();
							}
						} else {
							// This is min(endCol, last cell of the row), or -1 for a missing row.
							// Since startCol is at least 0, a missing row always takes the clear
							// branch.
							int highCol=-1;

							if(srcRow!=null) {
								highCol=endCol;
								if(highCol>srcRow.getCell2())
									highCol=srcRow.getCell2();
							}

							if(highCol<startCol) {
								//Nothing to move in this row; clear the destination cells
								RowImpl dst=Sheet.this.getRow(k1+rowShift);
								if(dst!=null)
									dst.clear(startCol+colShift,endCol-startCol+1);
							} else {
								dstRow=Sheet.this.initRow(k1+rowShift);
								dstRow.growCells(highCol+colShift);

								iter1=srcRange.getCol1();
								iter2=srcRange.getCol2();

								while (true) {
									FormulaCell cdo=srcRow.getCell(iter1);
									if(cdo!=null) {
										srcRow.setCell(iter1,null);
										dstRow.setCell(iter1+colShift,cdo);
									} else {
										// An empty source cell still clears its destination cell,
										// so old content there does not remain.
										dstRow.clear(iter1+colShift);
									}

									if (iter1==iter2)
										break;
									iter1+=iterdir2;
								}
							}
							Sheet.this.m_rows.shrink(k1);
							Sheet.this.m_rows.shrink(k1+rowShift);
						}

						if (k1==srcRange.getRow2()) {
							Sheet.this.shrink();
							break;
						}

						k1+=iterdir1;
					}
				}

				if(needSize) {
					//Move the per-row entries
					Sheet.this.borderCache.move(startIndex,startIndex+rowShift,endRow-startIndex+1);
					Sheet.this.borderCache.shrink();

					Sheet.this.m_rowInfo.moveRange(startIndex+rowShift,startIndex,endRow-startIndex+1);
				}

				if(needOtherSize) {
					//Move the per-column entries
					Sheet.this.colSizes.move(startCol,startCol+colShift,endCol-startCol+1);
					Sheet.this.colSizes.shrink();

					Sheet.this.m_colInfo.moveRange(startCol+colShift,startCol,endCol-startCol+1);
				}

				// swapRows, swapCols and the row-count clamp changed srcRange. It is restored here
				// for the insert, vacate and repaint steps.
				srcRange.set(startIndex,startCol,endRow,endCol);

				if (inserting) {
					boolean copyFormulasToInsertedCells=false;
					// For an insert of 3 rows at row 5, copyDstRange is row 4 and copySrcRange is
					// rows 5..7. At row 0 or column 0 there is no neighbour, so this step is
					// skipped.
					CellArea copySrcRange=new CellArea(startIndex,startCol,
							endRow,endCol);
					CellArea copyDstRange=new CellArea(copySrcRange);
					if (rowShift!=0) {
						if (startIndex!=0) { // Not at the top border.
							copyDstRange.setRows(startIndex-1,startIndex-1);
							copySrcRange.setRow2(startIndex+rowShift-1);
							copyFormulasToInsertedCells=true;
						}
					} else {
						// colShift!=0
						if (startCol!=0) { // Not at the left border.
							copyDstRange.setCols(startCol-1,startCol-1);
							copySrcRange.setCol2(startCol+colShift-1);
							copyFormulasToInsertedCells=true;
						}
					}
					if (copyFormulasToInsertedCells) {
						try {
							Sheet.this.copyRange(copySrcRange,Sheet.this,copyDstRange,null,(short)0,false,(short)4,false,true);
						} catch (OnlyOneAreaException exc) {
							throw new BI.WrappedException(exc);
						}
						RangeFiller filler=new R.RangeFiller(Sheet.this,
								copySrcRange,rowShift!=0);
						filler.fill(false);
					}
				} else if(!deleting && Sheet.this.calcDirty && 
						clearVacated) {
					// The vacated part is source minus destination. It is cleared only for a plain
					// move with calcDirty set and clearVacated requested.
					CellArea vacatedArr[]=srcRange.subtract(dstRange);
					for(int i=0;i<vacatedArr.length;i++) {
						CellArea cell=vacatedArr[i];
						Sheet.this.clearCells(cell.getRow1(),cell.getCol1(),cell.getRow2(),cell.getCol2(),cell.isWholeRows(),(short)0, (short)7,true,false,true,false);
					}
				}

				// Each anchor is taken out of the tree before its bounds change and reinserted
				// afterwards, so the tree's position index matches the new bounds. The later loops
				// follow the same pattern.
				for(RangeAnchor curs=movedAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Sheet.this,true);
					curs.offset(rowShift,colShift);
					if(curs.floatsOverCells() &&
					   ((rowsMoved&&!curs.sizesWithCells(false))||
						(colsMoved&&!curs.sizesWithCells(true)))) {
						curs.fixup(rowsMoved,colsMoved,newRow1,newCol1);
					}
					curs.insertAnchor(Sheet.this,true);
				}

				for(RangeAnchor curs=sizedAnchors;curs!=null;curs=curs.getNextHit()) {
					if(curs.replicatesWithCells(replicationContext())) {
						// Replicating anchors are never added to sizedAnchors.
						throw new AssertionError();
					}
					curs.deleteAnchor(Sheet.this,true);
					// An anchor that ends before the moved range is cropped to end just before the
					// new start. Every other anchor grows or shrinks by the shift.
					if((deleting&&colsMoved)?curs.getCol2()<startCol:curs.getRow2()<startIndex)
						if(colsMoved)
							curs.cropRight(newCol1-1);
						else
							curs.cropBottom(newRow1-1);
					else
						curs.addSize(rowShift,colShift);
					curs.insertAnchor(Sheet.this,true);
				}

				if(appendReplicas!=null&&!inserting) 
					throw new AssertionError();
				
				for(RangeAnchor curs=appendReplicas;curs!=null;curs=curs.getNextHit()) {
					// Replicated anchors must be one row or one column thick.
					if(colsMoved?curs.getCol2()!=curs.getCol1():curs.getRow2()!=curs.getRow1()) {
						throw new AssertionError();
					}
					// One copy is made per inserted line. For example, rowShift=3 creates copies
					// offset by 3, 2 and 1.
					for(int i=colsMoved?colShift:rowShift;i>0;i--) {
						RangeAnchor cln=curs.replicate(replicationContext(),false);
						cln.offset(colsMoved?0:i,colsMoved?i:0);
						cln.insertAnchor(Sheet.this,false);
					}
				}

				if(prependReplicas!=null&&!inserting) 
					throw new AssertionError();
				
				for(RangeAnchor curs=prependReplicas;curs!=null;curs=curs.getNextHit()) {
					if(colsMoved?
					   curs.getCol2()!=curs.getCol1():
					   curs.getRow2()!=curs.getRow1())
						throw new AssertionError();
					if(curs.floatsOverCells()) {
						throw new AssertionError();
					}
					// The original anchor moves with the shift. Its copies are then placed at -3,
					// -2 and -1 relative to the new position, which fills the inserted lines.
					curs.offset(rowShift,colShift);
					for(int i=colsMoved?-colShift:-rowShift;i<0;i++) {
						RangeAnchor cln=curs.replicate(replicationContext(),true);
						cln.offset(colsMoved?0:i,colsMoved?i:0);
						cln.insertAnchor(Sheet.this,false);
					}
				}

				for(RangeAnchor curs=collapsedAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Sheet.this,true);
					if(colsMoved) {
						curs.cropLeft(newCol1);
						curs.cropRight(newCol1-1);
					} else {
						curs.cropTop(newRow1);
						curs.cropBottom(newRow1-1);
					}
					curs.insertAnchor(Sheet.this,true);
				}

				for(RangeAnchor curs=croppedAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Sheet.this,true);
					if(colsMoved)
						curs.cropLeft(newCol1);
					else
						curs.cropTop(newRow1);
					if(curs.floatsOverCells()) {
						curs.fixup(rowsMoved,colsMoved,newRow1,newCol1);
					}
					curs.insertAnchor(Sheet.this,true);
				}

				for(RangeAnchor curs=shiftedCroppedAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Sheet.this,true);
					curs.offset(rowShift,colShift);
					if(colsMoved)
						curs.cropLeft(newCol1);
					else
						curs.cropTop(newRow1);
					curs.insertAnchor(Sheet.this,true);
				}

				for(RangeAnchor curs=floatingAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Sheet.this,true);
					curs.fixup(rowsMoved,colsMoved,newRow1,newCol1);
					curs.insertAnchor(Sheet.this,true);
				}
				
				for(RangeAnchor curs=dyingAnchors;curs!=null;curs=curs.getNextHit())
					curs.deleteAnchor(Sheet.this,false);

				// The flags 128 (insert) and 1 (delete) are combined with the caller's fixupFlags.
				// The coordinates passed are the unclamped originals.
				if(fixFormulas&&(rowShift|colShift)!=0) {
					Sheet.this.fixupFormulas(Sheet.this.m_book,Sheet.this.sheetIndex,
										  origRow1,origCol1,
										  Sheet.this.sheetIndex,origRow2,origCol2,
										  Sheet.this.m_book,Sheet.this.sheetIndex,
										  origRow1+rowShift,origCol1+colShift,
										  Sheet.this.sheetIndex,origRow2+rowShift,origCol2+colShift,
										  (inserting ? 128 : 0)
										  | (deleting ? 1 : 0)
										  | fixupFlags, true);
				}
				
			} finally {
				// This runs even when the move throws, so hit lists are always released and the
				// book update is always ended.
				fragmenter.flushFormatChanges();
				clearHitLists();
				Sheet.this.m_book.endUpdate();
			}

			// For whole rows or columns everything is invalidated. Otherwise the old rows and the
			// shifted rows are repainted, and constrain keeps the shifted range inside the sheet.
			if((needOtherSize|needSize)) {
				Sheet.this.invalidateAll(false,true);
			} else {
				Sheet.this.updateRows(srcRange.getRow1(),srcRange.getRow2(),false,true);
				srcRange.add(rowShift,colShift);
				srcRange.constrain();
				Sheet.this.updateRows(srcRange.getRow1(),srcRange.getRow2(),false,true);
			}
			Sheet.this.invalidateFormulas();
			Sheet.this.m_book.m_relatedBooks.clearedCells();
			Sheet.this.m_book.fireChanged();
		}

		/** Releases all members used by the move process. */
		void clearHitLists() {
			AnchorTree.clearAnchorHits(movedAnchors);
			AnchorTree.clearAnchorHits(sizedAnchors);
			AnchorTree.clearAnchorHits(appendReplicas);
			AnchorTree.clearAnchorHits(prependReplicas);
			AnchorTree.clearAnchorHits(dyingAnchors);
			AnchorTree.clearAnchorHits(collapsedAnchors);
			AnchorTree.clearAnchorHits(croppedAnchors);
			AnchorTree.clearAnchorHits(shiftedCroppedAnchors);
			AnchorTree.clearAnchorHits(floatingAnchors);
			moveParams=null;
		}

		/**
		 * Prepare a move operation.
		 * @param row1 The first row to move.
		 * @param col1 The first column to move.
		 * @param row2 The last row to move.
		 * @param col2 The last column to move.
		 * @param rowShift The number of rows to move.
		 * @param colShift The number of columns to move.
		 * @param inserting Whether cells are being inserted.
		 * @param deleting Whether cells are being deleted.
		 * @param fixFormulas Whether formulas are fixed up after the move.
		 * @param clearVacated Whether the vacated source cells are cleared after a plain move.
		 * @param fixupFlags Flags passed on to the formula fixup; 0x10 and 0x20 also steer replication.
		 * @throws ShiftException if an insert would shift an anchor off the workbook.
		 */
		_Move(int row1,int col1,int row2,int col2,int rowShift,int colShift,
			boolean inserting, boolean deleting, boolean fixFormulas, 
			boolean clearVacated, int fixupFlags) throws ShiftException {
			this.fragmenter=new Fragmenter();
			// When both shifts are zero, all other fields keep their defaults and applyMove
			// returns immediately.
			this.noMove=rowShift==0&&colShift==0;
			if(this.noMove)
				return;
			this.startIndex=row1;
			this.startCol=col1;
			this.endRow=row2;
			this.endCol=col2;
			this.rowShift=rowShift;
			this.colShift=colShift;
			this.inserting=inserting;
			this.deleting=deleting;
			this.fixFormulas=fixFormulas;
			this.clearVacated=clearVacated;
			this.fixupFlags=fixupFlags;
			boolean okay=false;
			boolean replicateCells=(fixupFlags&0x10)!=0;
			boolean replicateColumns=(fixupFlags&0x20)!=0;
			boolean colsMoved=colShift!=0;
			// These clamps affect only the locals used for the anchor scan. The fields keep the
			// caller's values, and applyMove clamps them again.
			if (row1<0)
				row1=0;
			if(row2>1048575)
				row2=1048575;
			if(col1<0)
				col1=0;
			if(col2>16383)
				col2=16383;
			
			try {
				if(row1>row2||col1>col2)
					return;
				int rowShift2=row1+rowShift,
					rowShift3=row2+rowShift;
				int colShift2=col1+colShift,
					colShift3=col2+colShift;
				CellArea a=new CellArea(row1,col1,row2,col2);
				CellArea b=new CellArea(rowShift2,colShift2,rowShift3,colShift3);
				moveParams=R.RangeAnchor.Params.getMoveParams(Sheet.this,row1,col1,row2,col2,Sheet.this,rowShift2,colShift2,inserting,deleting);

				// Each pass rescans the anchors. The scan repeats for as long as the fragmenter
				// reports that it split anchors.
				do {
					prepareAnchorScan();
					RTree.Iterator dd=m_anchors.getIterator(null,a,b);
					while(dd.next()) {
						R.RangeAnchor curs=(R.RangeAnchor)dd.get();
						boolean hitSrc=curs.isContainedBy(row1,col1,row2,col2);
						boolean hitDst=curs.isContainedBy(rowShift2,colShift2,rowShift3,colShift3);

						if(inserting) {
							  if(!hitSrc&&!hitDst) {
								// For an anchor outside both source and destination, there are
								// three cases. If it starts at or after the insertion line, it is
								// shifted whole. If it straddles the line within the span of the
								// block, it is fragmented or sized. Otherwise it is only adjusted.
								if(colsMoved?curs.getCol1()>=col1:curs.getRow1()>=row1) {
									Sheet.this.shiftAnchor(curs);
								} else if(colsMoved?curs.getCol1()<col1&&curs.getRow1()>=row1&&curs.getRow2()<=row2:curs.getRow1()<row1&&curs.getCol1()>=col1&&curs.getCol2()<=col2) {
									//Fragment hit
									if(curs.sizesWithCells(colsMoved))
										if(curs.fragmentOnPartialChange()) {
											this.fragmenter.addFragment(curs);
										} else {
											curs.checkSize(moveParams);
											curs.setNextHit(sizedAnchors);
											sizedAnchors=curs;
										}
									else {
										Sheet.this.adjustAnchor(curs);
										if(curs.floatsOverCells()) {
											curs.setNextHit(floatingAnchors);
											floatingAnchors=curs;
										}
									}
								} else 
									Sheet.this.adjustAnchor(curs);
							} else if(curs.isContainedBy(row1,col1,colsMoved?rowShift3:1048575,colsMoved?16383:colShift3)) {
								boolean doCheck= !replicateColumns&&curs.prependsByDefault(colsMoved);
								boolean doReplicate= replicateCells||doCheck;
								// This is true only for an anchor that starts exactly on the
								// insertion line.
								boolean colHit=colsMoved?curs.getCol1()==col1:curs.getRow1()==row1;
								if(colHit&&doReplicate &&curs.replicatesWithCells(replicationContext())) {
									curs.checkReplicate(moveParams);
									curs.setNextHit(prependReplicas);
									prependReplicas=curs;
								} else if(colHit&&doReplicate&&curs.sizesWithPrepend(colsMoved)) {
									curs.checkSize(moveParams);
									curs.setNextHit(sizedAnchors);
									sizedAnchors=curs;
								} else if(curs.movesWithCells()) {
									curs.checkMove(moveParams);
									curs.setNextHit(movedAnchors);
									movedAnchors=curs;
								} else if(curs.floatsOverCells()) {
									curs.setNextHit(floatingAnchors);
									floatingAnchors=curs;
								}
							}
							// A moved or sized anchor whose far edge would pass the last index
							// aborts the insert. For example, with rowShift=2 and row2=1048574,
							// the check 1048575-2=1048573 < 1048574 throws.
							if((movedAnchors==curs||sizedAnchors==curs)&&(colsMoved?
									16383-colShift<curs.getCol2():
									1048575-rowShift<curs.getRow2()))
								throw new ShiftException(ShiftException.eInsertShiftOffWorkbook);
						} else if(deleting) {
							if(hitSrc||hitDst) {
								if(hitSrc) {
									if(curs.movesWithCells()) {
										curs.checkMove(moveParams);
										curs.setNextHit(movedAnchors);
										movedAnchors=curs;
									} else if(curs.floatsOverCells()) {
										curs.setNextHit(floatingAnchors);
										floatingAnchors=curs;
									}
								} else if(colsMoved?curs.getCol2()>=col1:curs.getRow2()>=row1) {
									if(curs.sizesWithCells(colsMoved)) {
										curs.checkSize(moveParams);
										curs.checkMove(moveParams);
										curs.setNextHit(shiftedCroppedAnchors);
										shiftedCroppedAnchors=curs;
									} else if(!curs.floatsOverCells()) {
										Sheet.this.adjustAnchor(curs);
									} else if(curs.movesWithCells()) {
										curs.checkMove(moveParams);
										curs.setNextHit(croppedAnchors);
										croppedAnchors=curs;
									} else {
										curs.setNextHit(floatingAnchors);
										floatingAnchors=curs;
									}
								} else if(curs.replicatesWithCells(replicationContext())) {
									curs.checkDie(moveParams);
									curs.setNextHit(dyingAnchors);
									dyingAnchors=curs;
								} else if(curs.diesWithCells((short)7)) {
									curs.checkDie(moveParams);
									curs.setNextHit(dyingAnchors);
									dyingAnchors=curs;
								} else if(curs.sizesWithCells(colsMoved)) {
									curs.checkMove(moveParams);
									curs.checkSize(moveParams);
									curs.setNextHit(collapsedAnchors);
									collapsedAnchors=curs;
								} else
									if(curs.movesWithCells()) {
										curs.checkMove(moveParams);
										curs.setNextHit(croppedAnchors);
										croppedAnchors=curs;
									} else if(curs.floatsOverCells()) {
										curs.setNextHit(floatingAnchors);
										floatingAnchors=curs;
									}
							} else
								if(colsMoved?
									curs.getCol1()>=colShift2:
									curs.getRow1()>=rowShift2) {
								Sheet.this.shiftAnchor(curs);
							} else if(colsMoved?
									   (curs.getCol1()<colShift2&&
										curs.getRow1()>=rowShift2)&&curs.getRow2()<=rowShift3:
									   (curs.getRow1()<rowShift2&&curs.getCol1()>=colShift2)&&curs.getCol2()<=colShift3) {
								if(curs.sizesWithCells(colsMoved)) {
									curs.checkSize(moveParams);
									curs.setNextHit(sizedAnchors);
									sizedAnchors=curs;
								} else {
									Sheet.this.adjustAnchor(curs);
									if(curs.floatsOverCells()) {
										curs.setNextHit(floatingAnchors);
										floatingAnchors=curs;
									}
								}
							} else
								Sheet.this.adjustAnchor(curs);
						} else {
							// For a plain move, protected anchors are neither moved nor deleted.
							if(hitSrc) {
								if(!curs.isProtected()) {
									if(curs.movesWithCells()) {
										curs.checkMove(moveParams);
										curs.setNextHit(movedAnchors);
										movedAnchors=curs;
									}
								}
							} else if(hitDst) {
								if(!curs.isProtected()&&curs.diesWithCells((short)7)) {
									curs.checkDie(moveParams);
									curs.setNextHit(dyingAnchors);
									dyingAnchors=curs;
								}
							} else
								Sheet.this.adjustAnchor(curs);
						}
					}
					dd.release();
					if(inserting) {
						//Visit the anchors just before the range being inserted at
						RTree.Iterator colDy=colsMoved?m_anchors.getIterator(null,row1,col1-1, row2,col1-1):m_anchors.getIterator(null,row1-1,col1,row1-1,col2);
						
						while(colDy.next()) {
							R.RangeAnchor curs=(R.RangeAnchor)colDy.get();
							// Skip anchors that do not lie entirely before the inserted range.
							if(!(colsMoved?curs.isContainedBy(row1,0,row2,col1-1):curs.isContainedBy(0,col1,row1-1,col2)))
								continue;
							// An anchor appends either when replicateColumns is set, or when
							// replicateCells is off and the anchor appends by default.
							boolean doReplicate=!replicateCells&&curs.appendsByDefault(colsMoved);
							if(!(replicateColumns||doReplicate))
								continue;
							if(curs.replicatesWithCells(replicationContext())) {
								curs.checkReplicate(moveParams);
								curs.setNextHit(appendReplicas);
								appendReplicas=curs;
							} else if(curs.sizesWithAppend(colsMoved)) {
								curs.checkSize(moveParams);
								curs.setNextHit(sizedAnchors);
								sizedAnchors=curs;
							}
						}
						colDy.release();
					}
				} while(fragmenter.fragment(a, b));
				okay=true;
			} finally {
				// If the scan throws or returns early, no anchor is left marked in a hit list.
				if(!okay)
					clearHitLists();
			}
		}

	}
	
	private class Fragmenter extends R.RangeAnchor.Fragmenter {

		@Override
		protected void flushFormatChanges() {
			// The count is taken before the base flush runs. Conditional formats are invalidated
			// only if fragments were pending when the flush began.
			boolean container=getFragmentCount()>0;
			super.flushFormatChanges();
			if(container)
				m_conditionalFormatInfos.invalidate();
		}

	}

	IndexList borderCache;
	IndexList colSizes;

	public DimensionInfo m_rowInfo, m_colInfo;
	
	public RowImpl.Array m_rows;


	private ArrayList pendingChanges;
}
