package R;
import core.SheetBase;
import app.gfx.RTree;

import java.util.ArrayList;

/**
 * A sheet of a Workbook that holds its rows, row and column infos, conditional formats and range
 * anchors, and keeps its protection flags in hiddenCount, calcDirty and lFlag.
 */
public class Worksheet extends SheetBase implements DragTool {
	
	public final Workbook m_book;
	
	public DimensionInfo m_rowInfo;
	public DimensionInfo m_colInfo;
	public Row.Array m_rows;
	private ArrayList checkPartialChange;
	boolean checkLocked = false;
	
	RowStore[] formats;
	int rowCount;
	int cFlag;
	int changeCount;
	boolean calcDirty;
	int hiddenCount;
	short lFlag;
	public final ConditionalFormatInfo.Array m_conditionalFormatInfos;
	public final AnchorTree m_anchors;

	
	private class _Clear {
	      int firstRow;
	      int checkDie;
	      int checkLocked;
	      int checkPartialChange;
	      boolean clear;
	      short clearAnchorHits;
	      short clearHits;
	      boolean clearValue;
	      boolean clearedCells;
	      boolean createNewValueCells;
	      private final RangeAnchor.Fragmenter deleteAnchor;
	
	      RangeAnchor diesWithCells;
	      RangeAnchor.Params eAutoFilter;
	  
	      private void applyPartialChange(RangeAnchor n_) throws ShiftException {
	         n_.checkPartialChange(this.eAutoFilter);
	         // Only when clearedCells is set are fragmentable anchors queued; fragment then splits
	         // them, and the loop in the constructor repeats.
	         if(this.clearedCells && n_.fragmentOnPartialChange()) {
	            this.deleteAnchor.add(n_);
	         }
	  
	      }
	  
	      void clearCells() {
	         // Rows past getRow2 hold no row objects, so the cell loop stops there, while the
	         // format walks below still use the full range.
	         int lastRow = this.checkLocked;
	         if(lastRow > Worksheet.this.getRow2()) {
	            lastRow = Worksheet.this.getRow2();
	         }
	  
	         boolean rowChanged = false;
	         boolean colChanged = false;
	         int clearFormats = (this.clearHits & 1) != 0?1:0;
	         // When new value cells are wanted on a sheet whose calcDirty flag (the sheet lock) is
	         // set, ns comes from derive rather than being the default format itself, so the
	         // identity checks against getDefaultFormat below no longer match.
	         RowStore ns = this.createNewValueCells && Worksheet.this.calcDirty?Worksheet.this.m_book.m_formats.derive(Worksheet.this.m_book.getDefaultFormat()):Worksheet.this.m_book.getDefaultFormat();
	         if(clearFormats != 0) {
	            // whole columns: the column info takes the format, otherwise the cells get it
	            if(this.firstRow == 0 && this.checkLocked == 1048575) {
	               Worksheet.this.m_colInfo.setFormat(this.checkDie, this.checkPartialChange, ns);
	            } else {
	               colChanged = true;
	            }
	  
	            // whole rows: the row info takes the format, otherwise the cells get it
	            if(this.checkDie == 0 && this.checkPartialChange == 16383) {
	               Worksheet.this.m_rowInfo.setFormat(this.firstRow, this.checkLocked, ns);
	            } else {
	               rowChanged = true;
	            }
	         }
	  
	         int newChangeCount = Worksheet.this.m_book.m_relatedBooks.getNewChangeCount();
	         
	         int row;
	         for(row = this.firstRow; row <= lastRow; ++row) {
	            if(this.clear) {
	               Worksheet.this.clearRow(row);
	            } else {
	               Row mg = Worksheet.this.m_rows.get(row);
	               if(mg != null) {
	                  int cell2;
	                  // Bulk removal is used only when both low bits of clearHits are set and no
	                  // distinct format has to stay on the cells; the count is inclusive, so
	                  // columns 2 to 5 give 4.
	                  if((this.clearHits & 3) == 3 && (ns == Worksheet.this.m_book.getDefaultFormat() || !this.clearValue)) {
	                     mg.clear(this.checkDie, this.checkPartialChange - this.checkDie + 1);
	                  } else {
	                     cell2 = mg.getCell2();
	                     if(cell2 > this.checkPartialChange) {
	                        cell2 = this.checkPartialChange;
	                     }
	  
	                     for(int col = this.checkDie; col <= cell2; ++col) {
	                        Cell dc = mg.m_cells[col];
	                        if(dc != null) {
	                           dc.setLastChangeCount(newChangeCount);
	                           if((this.clearHits & 1) != 0) {
	                              dc.setFormat(ns);
	                           } else {
	                              RowStore format = dc.getFormat();
	                              // A cell whose format already equals ns holds nothing else that
	                              // survives, so it is removed rather than emptied.
	                              if(format == ns) {
	                                 mg.clear(col);
	                              } else if(dc.isExtendedCell()) {
	                                 mg.clear(col);
	                                 // Extended cells are swapped for a plain Cell with the same
	                                 // format; the hyperlink reset below then applies to the new
	                                 // cell.
	                                 mg.setCell(col, dc = new Cell(Worksheet.this, format));
	                              } else {
	                                 dc.clearValue();
	                              }
	                           }
	  
	                           dc.setHyperlinkFollowed(false);
	                        }
	                     }
	                  }
	  
	                  // Each row is shrunk right after its cells change, before the next row is
	                  // handled.
	                  Worksheet.this.m_rows.shrink(row);
	               }
	            }
	         }
	  
	         if(this.clearValue) {
	            int lastRC;
	            if(rowChanged) {
	               row = this.firstRow;
	  
	               while(row <= this.checkLocked) {
	                  DimensionEntry rowInfo = Worksheet.this.getRowInfo(row);
	                  if(rowInfo.getFormat() != ns) {
	                     lastRC = rowInfo.getLastRC();
	                     if(lastRC > this.checkLocked) {
	                        lastRC = this.checkLocked;
	                     }
	  
							Worksheet.this.createNewValueCells(row, this.checkDie, lastRC, this.checkPartialChange, ns);
	
	                  }
	  
	                  // Each row info entry covers a run ending at getLastRC, so jumping past it
	                  // visits every run once.
	                  row = rowInfo.getLastRC() + 1;
	               }
	            }
	  
	            if(colChanged) {
	               // The row variable is reused here as a column index.
	               row = this.checkDie;
	  
	               while(row <= this.checkPartialChange) {
	                  DimensionEntry colInfo = Worksheet.this.getColInfo(row);
	                  if(colInfo.getFormat() != ns) {
	                     lastRC = colInfo.getLastRC();
	                     if(lastRC > this.checkPartialChange) {
	                        lastRC = this.checkPartialChange;
	                     }
	  
							Worksheet.this.createNewValueCells(this.firstRow, row, this.checkLocked, lastRC, ns);
	
	                  }
	  
	                  row = colInfo.getLastRC() + 1;
	               }
	            }
	         }
	  
	         // Anchors collected in the constructor are linked through getNextHit and deleted only
	         // once all cells are cleared.
	         RangeAnchor anchor = this.diesWithCells;
	  
	         while(anchor != null) {
	            anchor.deleteAnchor(Worksheet.this, false);
	            anchor = anchor.getNextHit();
	         }
	  
	         // Fragments queued by applyPartialChange are flushed before the sheet shrinks and the
	         // listeners hear of the change.
	         this.deleteAnchor.flushFormatChanges();
	         Worksheet.this.shrink();
	         Worksheet.this.m_book.m_relatedBooks.clearedCells();
	         Worksheet.this.invalidateFormulas();
	         Worksheet.this.m_book.notifyCellsChanged();
	         Worksheet.this.updateRows(this.firstRow, this.checkLocked, false, true);
	      }
	  
	      void resetHits() {
	         // Drops the hit marks on the collected anchor list and the clear parameters, undoing
	         // what the constructor gathered.
	         AnchorTree.clearAnchorHits(this.diesWithCells);
	         this.eAutoFilter = null;
	      }
	  
	
	      /**
	       * The range spans rows firstRow to checkLocked and columns checkDie to
	       * checkPartialChange, both ends inclusive; the constructor collects the affected anchors
	       * and runs the protection check, while clearCells does the work.
	       */
	      _Clear(int firstRow, int checkDie, int checkLocked, int checkPartialChange,
	    		  boolean clear, short clearAnchorHits, short clearHits,
	    		  boolean clearValue, boolean clearedCells, 
	    		  boolean createNewValueCells, boolean firstPass) throws ProtectionException, ShiftException {
	
	    	 
	         this.deleteAnchor = new Fragmenter();
	         this.firstRow = firstRow;
	         this.checkDie = checkDie;
	         this.checkLocked = checkLocked;
	         this.checkPartialChange = checkPartialChange;
	         this.clear = clear;
	         this.clearAnchorHits = clearAnchorHits;
	         this.clearHits = clearHits;
	         this.clearValue = clearValue;
	         this.clearedCells = clearedCells;
	         this.createNewValueCells = createNewValueCells;
	         if(this.clearHits == 1) {
	            this.clearAnchorHits = (short)(this.clearAnchorHits | 0x4000);
	         }
	  
	         boolean completed = false;
	         if(clearedCells) {
	            // The clear parameters are built once and shared by every pass and by
	            // applyPartialChange.
	            this.eAutoFilter = RangeAnchor.Params.getClearParams(clearHits, Worksheet.this, firstRow, checkDie, checkLocked, checkPartialChange);
	  
	            // repeat while the fragmenter splits anchors that only partly overlap the range
	            do {
	               if(this.diesWithCells != null) {
	                  this.diesWithCells.clearHits();
	                  this.diesWithCells = null;
	               }
	  
	               RTree.Iterator iterator = Worksheet.this.m_anchors.getIterator(null, firstRow, checkDie, checkLocked, checkPartialChange);
	  
	               while(iterator.next()) {
	                  RangeAnchor n_ = (RangeAnchor)iterator.get();
	                  // When new value cells are created, auto filter anchors are left out of this
	                  // scan.
	                  if(!this.createNewValueCells || n_.getType() != RangeAnchor.eAutoFilter) {
		                  if(n_.isContainedBy(firstRow, checkDie, checkLocked, checkPartialChange)) {
		                     // The first pass collects contained anchors that move with the cells;
		                     // later passes collect those that die with them, after checkDie has
		                     // run.
		                     if(firstPass?n_.movesWithCells():n_.diesWithCells(clearHits)) {
		                        if(!firstPass) {
		                           n_.checkDie(this.eAutoFilter);
		                        }
		  
		                        n_.setNextHit(this.diesWithCells);
		                        this.diesWithCells = n_;
		                     }
		                  } else {
		                     // Anchors that only partly overlap the range go through
		                     // applyPartialChange, which may queue them for splitting.
		                     this.applyPartialChange(n_);
		                  }
	                  }
	               }
	  
	               iterator.release();
	            } while(this.deleteAnchor.fragment(firstRow, checkDie, checkLocked, checkPartialChange));
	         }
	  
	         Worksheet.this.checkLocked(firstRow, checkDie, checkLocked, checkPartialChange, clearAnchorHits);
	         completed = true;
	         if(!completed) {
	            this.resetHits();
	         }
	  
	      }
	   }
	
	public class RWSheetImpl {
		/**
		 * The private constructor means only Worksheet can create this view.
		 */
		private RWSheetImpl() {
		}

		public boolean isObjectsLocked() {
			// In hiddenCount a set bit means the action is allowed, so a zero value locks every
			// option.
			return (Worksheet.this.hiddenCount & 0x0001) == 0x0000;
		}

		public void setObjectsLocked(boolean bLocked) {
			if (bLocked) {
				// Each mask clears exactly one bit; 0xfffffffe clears bit 0, which is the objects
				// flag.
				Worksheet.this.hiddenCount &= 0xfffffffe;
			} else {
				Worksheet.this.hiddenCount |= 0x00000001;
			}
		}

		public boolean isScenariosLocked() {
			return (Worksheet.this.hiddenCount & 0x0002) == 0x0000;
		}

		public void setScenariosLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xfffffffd;
			} else {
				Worksheet.this.hiddenCount |= 0x00000002;
			}
		}

		public boolean isAutoFilterLocked() {
			return (Worksheet.this.hiddenCount & 0x1000) == 0x0000;
		}

		public void setAutoFilterLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xffffefff;
			} else {
				Worksheet.this.hiddenCount |= 0x00001000;
			}
		}

		public boolean isDeleteColumnsLocked() {
			return (Worksheet.this.hiddenCount & 0x0100) == 0x0000;
		}

		public void setDeleteColumnsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xfffffeff;
			} else {
				Worksheet.this.hiddenCount |= 0x00000100;
			}
		}

		public boolean isDeleteRowsLocked() {
			return (Worksheet.this.hiddenCount & 0x0200) == 0x0000;
		}

		public void setDeleteRowsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xfffffdff;
			} else {
				Worksheet.this.hiddenCount |= 0x00000200;
			}
		}

		public boolean isFormatCellsLocked() {
			return (Worksheet.this.hiddenCount & 0x0004) == 0x0000;
		}

		public void setFormatCellsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xfffffffb;
			} else {
				Worksheet.this.hiddenCount |= 0x00000004;
			}
		}

		public boolean isFormatColumnsLocked() {
			return (Worksheet.this.hiddenCount & 0x0008) == 0x0000;
		}

		public void setFormatColumnsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xfffffff7;
			} else {
				Worksheet.this.hiddenCount |= 0x00000008;
			}
		}

		public boolean isFormatRowsLocked() {
			return (Worksheet.this.hiddenCount & 0x0010) == 0x0000;
		}

		public void setFormatRowsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xffffffef;
			} else {
				Worksheet.this.hiddenCount |= 0x00000010;
			}
		}

		public boolean isInsertColumnsLocked() {
			return (Worksheet.this.hiddenCount & 0x0020) == 0x0000;
		}

		public void setInsertColumnsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xffffffdf;
			} else {
				Worksheet.this.hiddenCount |= 0x00000020;
			}
		}

		public boolean isInsertHyperlinksLocked() {
			return (Worksheet.this.hiddenCount & 0x0080) == 0x0000;
		}

		public void setInsertHyperlinksLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xffffff7f;
			} else {
				Worksheet.this.hiddenCount |= 0x00000080;
			}
		}

		public boolean isInsertRowsLocked() {
			return (Worksheet.this.hiddenCount & 0x0040) == 0x0000;
		}

		public void setInsertRowsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xffffffbf;
			} else {
				Worksheet.this.hiddenCount |= 0x00000040;
			}
		}

		public boolean isPivotTablesLocked() {
			return (Worksheet.this.hiddenCount & 0x2000) == 0x0000;
		}

		public void setPivotTablesLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xffffdfff;
			} else {
				Worksheet.this.hiddenCount |= 0x00002000;
			}
		}

		public boolean isSelectLockedCellsLocked() {
			return (Worksheet.this.hiddenCount & 0x0400) == 0x0000;
		}

		public void setSelectLockedCellsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xfffffbff;
			} else {
				Worksheet.this.hiddenCount |= 0x00000400;
			}
		}

		public boolean isSelectUnlockedCellsLocked() {
			return (Worksheet.this.hiddenCount & 0x4000) == 0x0000;
		}

		public void setSelectUnlockedCellsLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xffffbfff;
			} else {
				Worksheet.this.hiddenCount |= 0x00004000;
			}
		}

		public boolean isSheetLocked() {
			// The overall sheet lock is kept in calcDirty rather than in hiddenCount.
			return Worksheet.this.calcDirty;
		}

		public void setSheetLocked(boolean bLocked) {
			Worksheet.this.calcDirty = bLocked;
		}

		public boolean isSortLocked() {
			return (Worksheet.this.hiddenCount & 0x0800) == 0x0000;
		}

		public void setSortLocked(boolean bLocked) {
			if (bLocked) {
				Worksheet.this.hiddenCount &= 0xfffff7ff;
			} else {
				Worksheet.this.hiddenCount |= 0x00000800;
			}
		}

		public short getProtectionPassword() {
			// The protection password is held only as a short hash in lFlag.
			return Worksheet.this.lFlag;
		}

		public void setProtectionPassword(short hash) {
			Worksheet.this.lFlag = hash;
		}

		public boolean isChartSheet() {
			return Worksheet.this.isChartSheet();
		}
	}

	private class Fragmenter extends RangeAnchor.Fragmenter {
		@Override
		protected void flushFormatChanges() {
			// The count is read before the base flush runs, so conditional formats are updated
			// only if something was pending on entry.
			boolean flush = getCount() > 0;
			super.flushFormatChanges();
			if (flush)
				Worksheet.this.m_conditionalFormatInfos.update();
		}
	}
	
}
