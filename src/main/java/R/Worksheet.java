/*
 * Holds one sheet of a workbook: rows of cells in m_rows, row and column DimensionInfo, anchor
 * R-trees (m_anchors for ranges such as merged cells and shapes, m_anchorsEx for edit listeners),
 * hyperlinks, validations, conditional formats, pivot ranges, a lazily made drawing and one view
 * record per book view. Clears, range copies and moves run in phases: a prepare method builds a
 * _Clear, _CopyRange or _Move that checks locks and collects anchor hits, a finish method writes
 * cells and anchors, and a cleanup method releases the hits. Typed text goes through enter:
 * parseEntry, edit listeners, validation, then newCell. Edits end in updateRows or notifyChanges,
 * which mark dirty rows, mark the book modified and tell the views.
 */
package R;

import H.ClipText;
import app.filter.DataFilter;
import app.filter.DataFilterApi;
import app.gfx.Font;
import app.gfx.FontIndex;
import app.gfx.Justification;
import app.gfx.Palette;
import app.gfx.PointInt;
import app.gfx.RTree;
import app.gfx.RectD;
import app.gfx.RichTextValue;
import app.gfx.SizeD;
import base.TextConverter;
import core.ArrayUtil;
import core.CellArrayBase;
import core.CellCopyable;
import core.CellState;
import core.CloneContext;
import core.Cloner;
import core.ColumnSet;
import core.CopyStrategies;
import core.DrawingException;
import core.LoadContext;
import core.DstCopy;
import core.DstCopyable;
import core.ItemInfo;
import core.JustifiedRun;
import core.LocaleInfo;
import core.LocaleSettings;
import core.RangeRef3d;
import core.ReferenceBuffer;
import core.ShapeAnchor;
import core.SharedItem;
import core.SheetBase;
import core.StateException;
import core.TextRun;
import core.ValueFormat;
import core.ValueFormatChange;
import db.filter.RelatedBooks;
import db.filter.StackValue;
import drawing.escher.BaseShapeFormat;
import drawing.escher.Anchor;
import drawing.escher.ClientAnchor;
import drawing.escher.DrawingClient;
import drawing.escher.DrawingCopier;
import drawing.escher.DrawingGroup;
import drawing.escher.FormControl;
import drawing.escher.ShapeContainer;
import core.ShapeFormatImpl;
import drawing.escher.ShapeImpl;
import drawing.escher.TextShape;
import event.NotifyParams;
import hyperlink.HyperlinkList;
import links.CellLinks;
import model.HyperlinkImpl;
import pivot.PivotRange;
import pivot.PivotResources;
import spreadsheet.ClientTextbox;
import spreadsheet.SheetShapeAnchor;
import tools.CharReader;
import tools.Iterators;
import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;
import com.mirafen.DataValidation;
import core.DataValidationImpl;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;
import java.util.ArrayList;

// WorkSheet - contains one sheet of a workbook in memory

public class Worksheet extends SheetBase implements DragTool {
	/**
	 * Built by prepareForClear and carried out by finishClear. The _Clear constructor has already
	 * run every lock and anchor check, so a caller may stop after preparing by calling
	 * cleanupClear, which releases the anchors collected as hits. Preparing again overwrites this
	 * field without releasing the earlier hits, so each prepare must be followed by finishClear or
	 * cleanupClear before the next one.
	 */
	private _Clear pendingClear;

	/**
	 * The pending range copy, built by prepareForCopyRange and applied by finishCopyRange;
	 * cleanupCopyRange releases its anchor hits. The same order as for pendingClear holds:
	 * prepare, then either finish or cleanup, before preparing again.
	 */
	private _CopyRange pendingCopyRange;

	// one-based offsets into the sort range; a negative entry sorts descending
	int[] sortKeys;

	/**
	 * How many leading entries of sortKeys compare() reads. sort() stores it before testing it, so
	 * a call with zero or a negative keyCount returns early and leaves that value here.
	 */
	int sortKeyCount;

	/**
	 * The owning workbook. The copy constructor takes the destination copy of the source sheet's
	 * book, so a cloned sheet belongs to the cloned book rather than the original one.
	 */
	public final Workbook m_book;

	public boolean m_bLotusEvaluation;

	/**
	 * isChartSheet tests this for 1, initChartSheet sets 1 and createCacheSheet sets 3;
	 * setSheetType stores any value without checking it.
	 */
	public short m_eSheetType;

	int rowLimit;

	CellFormat[] formats;
	CellFormat[] colFormats;
	CellFormat[] auxFormats;
	CellEntry lastEntry;
	SheetLayout layoutInfo;

	private Cell addAutoShape;
	private int addToFormat;

	/** First dirty row. */
	int dirtyRowFirst;

	/** Last dirty row. */
	int dirtyRowLast;

	/** Current sheet index in the workbook. */
	int sheetIndex;

	boolean calcDirty;
	int hiddenCount;
	boolean kFlag;
	short lFlag;
	private int assign = 255;
	short mFlag;
	String beginIteration;
	String sheetName;
	String defaultSheetName;
	String codeName;

	/** information for rows */
	public DimensionInfo m_rowInfo;

	/** information for columns */
	public DimensionInfo m_colInfo;

	/** Box showing data validation information. */
	public GRObject validationBox;

	private base.ObjectPool borrowedFinal = new base.ObjectPool() {

		@Override
		protected base.Poolable createObject() {
			DrawingGroup drawingGroup = m_book.getDrawingGroupImpl();
			FieldHandler shapeGroup = new FieldHandler(getDrawingClient(),
					drawingGroup);
			if (isChartSheet()) {
				shapeGroup.setTransient(true);
			}
			drawingGroup.addDrawing(shapeGroup);
			return shapeGroup;
		}

		@Override
		protected base.PoolOwner getOwner() {
			return getDrawingClient();
		}
	};

	private base.ObjectPool calcRCFromLPosPixels = new base.ObjectPool() {

		@Override
		protected base.Poolable createObject() {
			DrawingGroup drawingGroup = m_book.getHFGroupImpl();
			FieldHandler hf = new FieldHandler(getDrawingClient(), drawingGroup);

			if (isChartSheet()) {
				hf.setTransient(true);
			}
			drawingGroup.addDrawing(hf);
			return hf;
		}

		@Override
		protected base.PoolOwner getOwner() {
			return getDrawingClient();
		}
	};

	private core.CellArrayBase calcRCFromLPosTwips = new U.SheetEntry.Array();

	private core.CellArrayBase cancel;

	private core.CellArrayBase charAt = new core.CellArrayBase(
			pivot.PivotRange.class);

	/** The current data filter. */
	private base.ObjectPool checkAnchors = new base.ObjectPool() {
		@Override
		protected base.Poolable createObject() {
			return new DataFilter(Worksheet.this);
		}
	};

	private boolean checkEditCopy;
	private final SheetViewInfoCollection sheetViews;
	CellFormat topLeftHeaderFormat;
	CellFormat rowHeaderFormat;
	CellFormat colHeaderFormat;

	/** shapes */
	public final core.CellArrayBase m_shapes = new core.CellArrayBase(
			ShapeImpl.class);

	public final AnchorTree m_anchors = new AnchorTree();

	public final AnchorTree m_anchorsEx = new AnchorTree();

	boolean checkInvalidSheetName;

	/** Data validations. */
	public final DataValidationImpl.Array m_datavValidations = new DataValidationImpl.Array();

	RangeFormat checkForInterrupt;

	private byte [] checkMultiSheetCellEdit;

	private int checkNewArrayFormula;

	private ArrayList checkPartialChange;

	private boolean checkRecalc;

	private PictureCollection checkRowsAndCols;

	//temp variables
	public CellRange m_tmpArea = new CellRange();

	public core.JustifiedRun m_tmpBuffer = new core.JustifiedRun();

	public core.ReferenceBuffer m_tmpStringParser;

	public RectD m_tmpLRect = new RectD();

	public PointInt m_tmpLPoint = new PointInt();

	CellRange calcRange;

	boolean sortRows;

	int[] sortIndex;

	short[] formulaValueFormat = new short[1];  // value format index reported by the formula parser

	private CellRange addGRObject = new CellRange();  //initialise empty

	private CellRange addHyperlink = new CellRange();  //initialise empty

	int colCount = 7;
	int horizontalDpi = 96;

	int sizingMode = 96;

	private final DrawingClientImpl drawingClient = new DrawingClientImpl();

	IndexList borderCache = new IndexList();

	IndexList colSizes = new IndexList();

	// all rows
	public Row.Array m_rows = new Row.Array();
	private final Cell.Factory cellFactory = new Cell.Factory();

	public final ConditionalFormatInfo.Array m_conditionalFormatInfos = new ConditionalFormatInfo.Array();

	int lastShapeId;

	public void checkLocked(int row1, int col1, int row2, int col2, short flags) throws ProtectionException, ShiftException {
		int checkCells = (flags & 1) != 0 && !isAllowed(0x10000000) ? 1 : 0;
		int checkArrays = (flags & 2) != 0 && m_book.hasArrayFormulas() ? 1 : 0;
		boolean strictLock = (flags & 0x4000) != 0;
		if ((checkCells | checkArrays) != 0) {
			if (checkCells != 0 && !isAllowed(0x20000000)) {
				throw new ProtectionException(ProtectionException.eLockedCells);
			}
			// columns up to this one still need their column formats checked
			int colLimit = col2;
			int row = row1;
			int lastRow = row2;
			if (lastRow > getRow2()) {
				lastRow = getRow2();
			}
			for (; row <= lastRow; row++) {
				int col = col1;
				int lastCol = col2;
				Row rowData = m_rows.get(row);
				if (rowData != null) {
					if (lastCol > rowData.getCell2()) {
						lastCol = rowData.getCell2();
					}
					for (; col <= lastCol; col++) {
						Cell cell = rowData.m_cells[col];
						if (checkCells != 0) {
							CellFormat format;
							if (cell == null) {
								format = getRowInfo(row).getFormat();
								if (!format.isUseLockedAndHidden()) {
									format = getColInfo(col).getFormat();
								}
							} else {
								format = cell.getFormat();
							}
							if (format.isLocked()) {
								throw new ProtectionException(ProtectionException.eLockedCells);
							}
						}
						if (cell != null && checkArrays != 0 && cell.isArrayFormula()) {
							Formula formula = cell.getFormula();
							if (formula.getArrayRow1() < row1 || formula.getArrayRow2() > row2 || formula.getArrayCol1() < col1
									|| formula.getArrayCol2() > col2) {
								throw new ShiftException(ShiftException.ePartialArrayFormula);
							}
						}
					}
				}
				if (checkCells != 0 && col <= col2) {
					CellFormat format = getRowInfo(row).getFormat();
					if (format.isUseLockedAndHidden()) {
						if (format.isLocked()) {
							throw new ProtectionException(ProtectionException.eLockedCells);
						}
					} else if (col <= colLimit) {
						int prevLimit = colLimit;
						colLimit = col - 1;
						do {
							DimensionEntry colInfo = getColInfo(col);
							if (colInfo.getFormat().isLocked()) {
								throw new ProtectionException(ProtectionException.eLockedCells);
							}
							col = colInfo.getLastRC() + 1;
						} while (col <= prevLimit);
					}
				}
			}
			if (checkCells != 0) {
				DimensionEntry rowInfo;
				for (; row <= row2; row = rowInfo.getLastRC() + 1) {
					rowInfo = getRowInfo(row);
					if (rowInfo.getFormat().isUseLockedAndHidden()) {
						if (rowInfo.getFormat().isLocked()) {
							throw new ProtectionException(ProtectionException.eLockedCells);
						}
					} else if (col1 <= colLimit) {
						DimensionEntry colInfo;
						for (int col = col1; col <= colLimit; col = colInfo.getLastRC() + 1) {
							colInfo = getColInfo(col);
							if (colInfo.getFormat().isLocked()) {
								throw new ProtectionException(ProtectionException.eLockedCells);
							}
						}
						colLimit = col1;
					}
				}
			}
		}
		if ((flags & 4) != 0) {
			RangeAnchor.Params checkLockedParams = RangeAnchor.Params.getCheckLockedParams(this, row1, col1, row2, col2);
			RTree.Iterator iterator = m_anchors.getIterator(null, row1, col1, row2, col2);
			while (iterator.next()) {
				RangeAnchor anchor = (RangeAnchor) iterator.get();
				if (!anchor.isContainedBy(row1, col1, row2, col2)) {
					anchor.checkPartialChange(checkLockedParams);
				}
			}
			iterator.release();
		}
		if ((flags & 0x38) != 0) {
			int checkLockedFlag = (flags & 8) != 0 ? 1 : 0;
			int checkNewArray = (flags & 0x10) != 0 ? 1 : 0;
			int checkMultiSheet = (flags & 0x20) != 0 ? 1 : 0;
			RTree.Iterator iterator = m_anchorsEx.getIterator(null, row1, col1, row2, col2);
			while (iterator.next()) {
				SheetEditListener listener = (SheetEditListener) iterator.get();
				if (checkLockedFlag != 0) {
					listener.checkLocked(row1, col1, row2, col2, strictLock);
				}
				if (checkNewArray != 0) {
					listener.checkNewArrayFormula(row1, col1, row2, col2);
				}
				if (checkMultiSheet != 0) {
					listener.checkMultiSheetCellEdit(row1, col1, row2, col2);
				}
			}
			iterator.release();
		}
	}

	public void checkAllowed(int permission) throws ProtectionException {
		if (!isAllowed(permission)) {
			throw new ProtectionException(ProtectionException.eSheetIsProtected);
		}
	}

	public void clear(int row1, int col1, int row2, int col2, boolean shift, short clearFlags, short shiftFlags, boolean recordUndo)
			throws ProtectionException, ShiftException, CellException {
		doClear(row1, col1, row2, col2, shift, clearFlags, shiftFlags, recordUndo, true, false, false);
	}

	public void prepareForClear(int row1, int col1, int row2, int col2, boolean shift, short clearFlags, short shiftFlags, boolean recordUndo)
			throws ProtectionException, ShiftException {
		initClear(row1, col1, row2, col2, shift, clearFlags, shiftFlags, recordUndo, true, false, false);
	}

	private void initClear(int row1, int col1, int row2, int col2, boolean shift, short clearFlags, short shiftFlags, boolean recordUndo,
			boolean adjustRefs, boolean skipObjects, boolean internal) throws ProtectionException, ShiftException {
		pendingClear = new _Clear(row1, col1, row2, col2, shift, clearFlags, shiftFlags, recordUndo, adjustRefs, skipObjects, internal);
	}

	public void cleanupClear() {
		if (pendingClear != null) {
			pendingClear.resetHits();
			pendingClear = null;
		}
	}

	private void doClear(int row1, int col1, int row2, int col2, boolean shift, short clearFlags, short shiftFlags, boolean recordUndo,
			boolean adjustRefs, boolean skipObjects, boolean internal) throws ProtectionException, ShiftException {
		initClear(row1, col1, row2, col2, shift, clearFlags, shiftFlags, recordUndo, adjustRefs, skipObjects, internal);
		finishClear();
	}

	public void finishClear() {
		pendingClear.clearCells();
		cleanupClear();
	}

	private void fixupFormulas(Workbook srcBook, int srcSheet, int srcRow1, int srcCol1, int srcSheet2, int srcRow2, int srcCol2,
			Workbook dstBook, int dstSheet, int dstRow1, int dstCol1, int dstSheet2, int dstRow2, int dstCol2, int mode,
			boolean doFixup) {
		if (m_book.getCalcEngine() != null && doFixup) {
			m_book.getCalcEngine().fixup(srcBook, srcSheet, srcRow1, srcCol1, srcSheet2, srcRow2, srcCol2, dstBook, dstSheet, dstRow1,
					dstCol1, dstSheet2, dstRow2, dstCol2, mode);
		}
	}

	public void prepareForCopyRange(ConstCellRange dstRange, Worksheet srcSheet, ConstCellRange srcRange, Worksheet dstSheet,
			short copyWhat, boolean skipBlanks, short operation, boolean transpose, boolean adjustRefs, boolean internal)
			throws ProtectionException, ShiftException, CopyException {
		pendingCopyRange = new _CopyRange(dstRange, srcSheet, srcRange, dstSheet, copyWhat, skipBlanks, operation, transpose,
				adjustRefs, internal);
	}

	public void cleanupCopyRange() {
		if (pendingCopyRange != null) {
			pendingCopyRange.clearAll();
			pendingCopyRange = null;
		}
	}

	public void copyRange(ConstCellRange dstRange, Worksheet srcSheet, ConstCellRange srcRange, Worksheet dstSheet, short copyWhat,
			boolean skipBlanks, short operation, boolean transpose) throws CellException {
		copyRange(dstRange, srcSheet, srcRange, dstSheet, copyWhat, skipBlanks, operation, transpose, false);
	}

	public void copyRange(ConstCellRange dstRange, Worksheet srcSheet, ConstCellRange srcRange, Worksheet dstSheet, short copyWhat,
			boolean skipBlanks, short operation, boolean transpose, boolean adjustRefs)
			throws ProtectionException, ShiftException, FormulaParseException, CopyException {
		prepareForCopyRange(dstRange, srcSheet, srcRange, dstSheet, copyWhat, skipBlanks, operation, transpose, adjustRefs, false);
		finishCopyRange();
	}

	public void copyRange(ConstCellRange dstRange, Worksheet srcSheet, ConstCellRange srcRange, Worksheet dstSheet, short copyWhat,
			boolean skipBlanks, short operation, boolean transpose, boolean adjustRefs, boolean internal) throws CellException {
		prepareForCopyRange(dstRange, srcSheet, srcRange, dstSheet, copyWhat, skipBlanks, operation, transpose, adjustRefs, internal);
		finishCopyRange();
	}

	public void finishCopyRange() throws ProtectionException, ShiftException, FormulaParseException, CopyException {
		pendingCopyRange.copyRangeCells();
		cleanupCopyRange();
	}

	public DimensionEntry getColInfo(int col) {
		return m_colInfo.getInfo(col);
	}

	public DimensionEntry getRowInfo(int row) {
		return m_rowInfo.getInfo(row);
	}

	public CellFormat getTmpFormat(Cell cell, int row, int col, int options) {
		return cell == null ? getTmpFormat(row, col, options) : cell.m_format;
	}

	@Override
	public void clear() {
		clearSheet(false);
	}

	@Override
	protected core.CellCopyable createCopy(CloneContext context) {
		return new Worksheet(this, context);
	}

	public int compare(int index1, int index2) {
		int result = 0;
		int first = index1;
		int second = index2;
		byte passes = (byte) (sortKeyCount <= 1 ? 1 : 3);

		for (int pass = 0; pass < passes; ++pass) {
			for (int key = 0; key < sortKeyCount; ++key) {
				int pos = sortKeys[key];

				if (pos < 0) {
					pos = -pos;
				}

				Cell cell, otherCell;

				if (sortRows) {
					pos = (calcRange.getCol1() + pos) - 1;
					cell = getCell(first, pos);
					otherCell = getCell(second, pos);
				} else {
					pos = (calcRange.getRow1() + pos) - 1;
					cell = getCell(pos, first);
					otherCell = getCell(pos, second);
				}

				if (cell == null || cell.isEmpty()) {
					if (otherCell == null || otherCell.isEmpty())
						result = 0;
					else
						return 1;
				} else if (otherCell == null || otherCell.isEmpty()) {
					return -1;
				} else {
					if (passes <= 1)
						result = cell.compare(m_book.getGroup(), otherCell, true, true);
					else
						result = cell.multiPassCompare(pass, m_book.getGroup(), otherCell, true, true);
				}

				if (result != 0) {
					return sortKeys[key] < 0 ? -result : result;
				}
			}
		}
		return first - second;
	}

	void syncViews(SheetViewInfo view, ViewContext context) {
		Worksheet sheet = view.getSheet();

		if (sheet != this) {
			context.mapSheet(this, sheet);
		}

		int index = sheetViews.count();
		while (index-- > 0) {
			SheetViewInfo other = sheetViews.get2(index);

			if (other == view) {
				continue;
			}

			context.beginIteration();
			other.copy(view, context);
			context.endIteration();
		}
	}

	@Override
	protected void copyFrom(CellState state, CloneContext context, base.CopyPolicy policy) {
		Worksheet source = (Worksheet) state;
		ViewContext viewContext = (context instanceof ViewContext) ? (ViewContext) context : new ViewContext(context);
		viewContext.mapSheet(this, source);
		boolean copyCells = !viewContext.isUndoNonCell();
		boolean undoRegion = viewContext.isUndoRegion();
		boolean wholeSheet = context.getSubset() == null;
		boolean copySubset = wholeSheet || context.getSubset() == copy.Subset.COPY_SUBSET;
		base.CopyPolicy.CopyMethod bookMethod = policy.borrowedFinal();
		if (wholeSheet) {
			bookMethod.copy(source.m_book, m_book, context);
		}
		base.CopyPolicy.CopyMethod peculiarMethod = policy.peculiar();
		if (wholeSheet) {
			dirtyRowFirst = peculiarMethod.assign(source.dirtyRowFirst, dirtyRowFirst, context);
			dirtyRowLast = peculiarMethod.assign(source.dirtyRowLast, dirtyRowLast, context);
			lastEntry = (CellEntry) peculiarMethod.clone(source.lastEntry, lastEntry, context);
		}
		sheetIndex = policy.identity(context).assign(source.sheetIndex, sheetIndex, context);
		base.CopyPolicy.CopyMethod fullMethod = policy.full();
		if (wholeSheet) {
			m_bLotusEvaluation = fullMethod.assign(source.m_bLotusEvaluation, m_bLotusEvaluation, context);
			calcDirty = fullMethod.assign(source.calcDirty, calcDirty, context);
			hiddenCount = fullMethod.assign(source.hiddenCount, hiddenCount, context);
			kFlag = fullMethod.assign(source.kFlag, kFlag, context);
			lFlag = fullMethod.assign(source.lFlag, lFlag, context);
			assign = fullMethod.assign(source.assign, assign, context);
			mFlag = fullMethod.assign(source.mFlag, mFlag, context);
			m_eSheetType = fullMethod.assign(source.m_eSheetType, m_eSheetType, context);
			beginIteration = (String) fullMethod.assign(source.beginIteration, beginIteration, context);
			borderCache = (IndexList) fullMethod.clone(source.borderCache, borderCache, context);
			colSizes = (IndexList) fullMethod.clone(source.colSizes, colSizes, context);
			sheetName = (String) fullMethod.assign(source.sheetName, sheetName, context);
			defaultSheetName = (String) fullMethod.assign(source.defaultSheetName, defaultSheetName, context);
			if (copyCells) {
				m_rowInfo = (DimensionInfo) fullMethod.clone(source.m_rowInfo, m_rowInfo, context);
				m_colInfo = (DimensionInfo) fullMethod.clone(source.m_colInfo, m_colInfo, context);
			}
			if (undoRegion && policy.isCopy()) {
				int rowCount = source.getRowCount();
				this.m_rows.setSize(Math.max(rowCount, getRowCount()), true);
				Row.Array sourceRows = source.m_rows;
				Row.Array targetRows = this.m_rows;
				if (viewContext.isUndoRollback()) {
					ColumnSpec region = viewContext.getUndoRegion();
					for (int area = 0; area < region.getAreaCount(); ++area) {
						ConstCellRange range = region.getAreaConst(area);
						// The rows after the source's are absent in it, and the rows of this
						// sheet outside the region are kept.
						for (int row = range.getRow1(); row <= range.getRow2() && row < getRowCount(); ++row) {
							Row sourceRow = sourceRows.get(row);
							if (sourceRow != null) {
								initRow(row).copy(sourceRow, context);
							} else {
								targetRows.setObject(row, null);
							}
						}
					}
				} else {
					ColumnSpec region = viewContext.getUndoRegion();
					for (int area = 0; area < region.getAreaCount(); ++area) {
						ConstCellRange range = region.getAreaConst(area);
						for (int row = range.getRow1(); row <= range.getRow2() && row < rowCount; ++row) {
							Row sourceRow = sourceRows.get(row);
							if (sourceRow != null && targetRows.get(row) == null) {
								initRow(row).copy(sourceRow, context);
							}
						}
					}
				}
			} else if (copyCells) {
				fullMethod.copy(source.m_rows, this.m_rows, context);
			}
			rowLimit = fullMethod.assign(source.rowLimit, rowLimit, context);
		}
		fullMethod.copy(source.m_conditionalFormatInfos, m_conditionalFormatInfos, context);
		fullMethod.copy(source.m_datavValidations, m_datavValidations, context);
		// An undo of cells leaves the drawings as they are.
		if (copySubset && !undoRegion) {
			fullMethod.copy(source.borrowedFinal, borrowedFinal, context);
			fullMethod.copy(source.calcRCFromLPosPixels, calcRCFromLPosPixels, context);
		}
		if (wholeSheet) {
			fullMethod.copy(source.cancel, cancel, context);
			fullMethod.copy(source.charAt, charAt, context);
			layoutInfo = (SheetLayout) fullMethod.clone(source.layoutInfo, layoutInfo, context);
			fullMethod.copy(source.checkAnchors, checkAnchors, context);
			checkEditCopy = fullMethod.assign(source.checkEditCopy, checkEditCopy, context);
		}
		fullMethod.copy(source.calcRCFromLPosTwips, calcRCFromLPosTwips, context);
		fullMethod.copy(source.sheetViews, sheetViews, context);
		super.copyFrom(state, context, policy);
		base.CopyPolicy.CopyMethod borrowedMethod = policy.borrowed();
		if (wholeSheet) {
			topLeftHeaderFormat = (CellFormat) borrowedMethod.clone(source.topLeftHeaderFormat, topLeftHeaderFormat, context);
			rowHeaderFormat = (CellFormat) borrowedMethod.clone(source.rowHeaderFormat, rowHeaderFormat, context);
			colHeaderFormat = (CellFormat) borrowedMethod.clone(source.colHeaderFormat, colHeaderFormat, context);
			checkForInterrupt = (RangeFormat) borrowedMethod.clone(source.checkForInterrupt, checkForInterrupt, context);
		}
		if (copySubset && !undoRegion)
			borrowedMethod.copy(source.m_shapes, m_shapes, context);
		if (copySubset) {
			borrowedMethod.copy(source.m_anchors, m_anchors, context);
			borrowedMethod.copy(source.m_anchorsEx, m_anchorsEx, context);
		}
	}

	public void copyToArray(int row1, int col1, int row2, int col2, core.ValueArray values) {
		int rows = row2 - row1 + 1;
		int cols = col2 - col1 + 1;
		values.setSize(rows, cols);
		for (int r = 0; r < rows; ++r) {
			Row row = getRow(row1 + r);
			core.NumericValue[] target = values.getRow(r);
			for (int c = 0; c < cols; ++c) {
				Cell cell = (row == null) ? null : row.getCell(col1 + c);
				if (cell != null) {
					target[c].copy(cell);
				} else {
					target[c].setEmpty();
				}
			}
		}
	}

	public CellEntry parseEntry(String text, int row, int col, int flags, CellEntry entry, core.LocaleInfo locale) throws CellException {
		return parseEntry_Exception(new core.TextRun(text), row, col, flags, entry, locale);
	}

	public CellEntry parseEntry_Exception(core.TextRun text, int row, int col, int flags, CellEntry entry, core.LocaleInfo locale)
			throws CellException {
		try {
			return parseEntry(text, row, col, flags, entry, locale);
		} catch (RuntimeException e) {
			throw new CellException(e);
		}
	}

	public CellEntry parseEntry(core.TextRun text, int row, int col, int flags, CellEntry entry, core.LocaleInfo locale)
			throws FormulaParseException {
		core.ReferenceBuffer parser = getGroup().getStringParser(text);
		if (entry == null) {
			entry = new CellEntry();
		} else {
			entry.clear();
		}
		Workbook book = m_book;
		boolean formulaExpected = (flags & 0x1f) != 0;
		boolean requireEquals = (flags & 0x80000000) != 0;
		boolean allowText = (flags & 8) != 0;
		boolean tryArray = (flags & 0x10) != 0;
		boolean textOnly = (flags & 0x10000000) != 0;
		boolean parseFormula = (flags & 0x50000000) == 0x40000000;
		boolean valueAsFormula = (flags & 0x20000000) != 0;
		if (parseFormula && !textOnly && (parser.clipChar((short) '=') || !requireEquals)) {
			entry.setFormula(m_book.getCalcEngine().parse(parser, book, this, row, col, flags, entry.m_valueFormatIndex, locale));
		} else {
			if (formulaExpected && tryArray) {
				try {
					// retry the text as an array constant
					core.TextRun bracketed = new core.TextRun();
					bracketed.append('{');
					bracketed.append(text);
					bracketed.append('}');
					parser.init(bracketed);
					entry.setFormula(m_book.getCalcEngine().parse(parser, book, this, row, col, flags, entry.m_valueFormatIndex, locale));
				} catch (RuntimeException e) {
					entry.setFormula(null);
				}
				if (entry.m_formula == null) {
					parser.init(text);
				}
			}
			if (entry.m_formula == null) {
				if (formulaExpected && !allowText) {
					throw new FormulaParseException(FormulaParseException.eBadFormula);
				}
				entry.m_b123Prefix = parser.clipChar((short) '\'');
				if (parser.getNrCharsLeft() > 32767) {
					throw new FormulaParseException(FormulaParseException.eStringTooLong);
				}
				if (!entry.m_b123Prefix && !textOnly && entry.m_value.stringToNumber(book.getGroup(), parser, entry.m_valueFormatIndex)) {
				} else {
					entry.m_value.setValue(parser);
					entry.m_runs = RichTextValue.getTextRuns(text);
					parser.restart();
					entry.m_bWordWrap = parser.findChar((short) '\n') >= 0;
					entry.m_valueFormatIndex[0] = -1;
				}
			}
			if (valueAsFormula && entry.m_formula == null && !entry.m_value.isEmpty()) {
				entry.setFormula(m_book.getCalcEngine().valueToFormula(entry.m_value));
			}
		}
		book.getGroup().release(parser);
		return entry;
	}

	boolean hasEditListeners() {
		return m_anchorsEx.getItemCount() != 0;
	}

	boolean notifyEntry(int row, int col, CellEntry entry, boolean flag) throws ShiftException, CellException {
		RTree.Iterator iterator = m_anchorsEx.getIterator(null, row, col, row, col);
		boolean handled = false;
		while (iterator.next()) {
			SheetEditListener listener = (SheetEditListener) iterator.get();
			if (listener.onEntry(row, col, entry, flag)) {
				handled = true;
				break;
			}
		}
		iterator.release();
		return handled;
	}

	public int enter(FormulaArray cr, LocaleInfo ngroup, int row, int col,
			TextRun string) throws CellException {
		// The lock check runs before parsing, so entering into a locked cell or into part of an
		// array formula fails without changing anything.
		checkLocked(row, col, row, col, (short) 11);

		int bResult = 0;
		Workbook book = m_book;
		boolean bTextType = getValueFormatType(row, col) == 8;

		CellEntry entry = lastEntry = parseEntry(string, row, col, 0xc0003000 | (bTextType ? 0x10000000 : 0), lastEntry, ngroup);
		if ( notifyEntry(row, col, entry, false) )
			return 0;

		ValidationInfo vi = getTmpFormat(getCell(row, col), row, col, 0).validationInfo;

		if ( entry.isFormula() )
		{
			if ( vi.m_formula != null ){
				if ( vi.message != null && vi.message.length() != 0 )
					throw new ValidationException( ValidationException.eBadValidationRule);
				else
					throw new ValidationException( ValidationException.eNoFormulaWithRule);
			}

			bResult |= storeFormula(row, col, entry.getFormula(), entry.getValueFormatIndex());

			Cell cIntoRow = m_rows.get(row).m_cells[col];

			cIntoRow.setTextRuns(null);
			return bResult;
		}

		boolean bCheckValidation = true;
		Cell cell;

		// repeated when the user asks to retry or to accept the entry without validation
		entryLoop:
		while (true)
		{
			int bChanged = bResult | 0x40;

			DataValidationImpl validation = getValidation(row, col);
			// checkLocked is true only while newCell runs, and only when a validation
			// applies. The replaced cell is taken into oldCell and cleared, so it can be put back
			// if the entry is rejected.
			boolean bHasValidation = checkLocked = validation != null;
			cell = newCell(row, col, true, true, true);
			Cell oldCell = addAutoShape;
			addAutoShape = null;
			checkLocked = false;
			ValueFormat originalValueFormat = cell.m_format.m_valueFormat;
			entry.moveValue(cell);

			if ( entry.isWordWrap() ){
				CellFormat fmt = cell.m_format.clone(m_book.getNullCopyInfo());
				fmt.m_bWrap = true;
				cell.m_format = book.newFormat(fmt);
				bChanged |= 0x20;
			}
			else {
				short valueFormatIndex = entry.getValueFormatIndex();
				if ( valueFormatIndex >= 0 ) {
					ValueFormat newFormat = book.getValueFormat(valueFormatIndex);
					if ( newFormat != originalValueFormat && newFormat.getType() != originalValueFormat.getType() && originalValueFormat.getType() != 1 ){
						setValFormat( new CellRange(row, col, row, col), newFormat);
						bChanged |= 0x20;
					}
				}
			}

			bResult = bChanged | cell.set123Prefix(entry.is123Prefix());

			if ( !bCheckValidation || !bHasValidation || vi.m_formula == null && validation.getType() != DataValidation.eUser )
				break;

			if ( validation.getType() == DataValidation.eUser )
			{
				String sValid = validation.getFormula1();
				try {
					CellRect rgn = book.getRegion(sValid, getSheetNumber(), 0, 0, book.getGroup().getBasicLocaleInfo());
					if ( rgn.getAreaCount() != 0 ){
						Worksheet pOrigSheet;

						if ( rgn.m_sheet != null )
							pOrigSheet = rgn.m_sheet;
						else
							pOrigSheet = this;

						CellRange area = rgn.getArea(0);
						int r0 = area.getRow1(), r1 = area.getRow2(), c0 = area.getCol1(), c1 = area.getCol2();
						int t = r0;
						sValid = " ;";
						while (t <= r1) {
							for (int i = c0; i <= c1; sValid+=pOrigSheet.getText(t, i)+";", i++);
							t++;
						}
					}

				} catch ( CellException E )
				{
					sValid = sValid.replaceAll("\"", ";").replaceAll("\0", ";").replaceAll(",", ";");
				}
				String[] tmp = sValid.split(";");
				String enterText = string.toString();
				boolean bMatched = false;

				for ( int i = 0; i < tmp.length; i++ ) {
					if ( tmp[i].equalsIgnoreCase(enterText) ) {
						bMatched = true;
						break;
					}
				}
				if ( bMatched ) break entryLoop;

				// restore the previous cell before asking the user
				Row row0 = getRow(row);
				row0.clear(col);
				row0.setCell(col, oldCell);
				TextRun msgText = new TextRun( validation.getErrorBoxText() );
				short ret = book.promptInvalidData(this, row, col, (short) 1, string, msgText);
				switch ( ret )
				{
				case 0:
				case 1:
					{
						String[] sParam = {validation.getErrorBoxText(), validation.getErrorBoxTitle()};
						// A rule without an error text refuses with the text of an invalid entry.
						if ( sParam[0] == null || sParam[0].length() == 0 )
							throw new ValidationException( ValidationException.eBadValidationRule);
						throw new CellException( sParam[0], sParam[1]);
					}
				case 2:
					bCheckValidation = false;
					continue;
				case 3:
					continue;
				default:
					break;
				}
				break;
			}

			TextRun msgText = new TextRun( vi.message );
			StackValue pResult = book.getCalcEngine().evaluate(vi.m_formula, this, row, col, true);
			boolean bOk = false;
			if ( pResult.isText() ) {
				pResult.getText(msgText);
			}else
				bOk = pResult.isTrue();
			if ( bOk ) break;

			Row row0 = getRow(row);

			row0.clear(col);
			row0.setCell(col, oldCell);

			RichTextValue oRichTextValue = new RichTextValue(string, RichTextValue.getTextRuns(string));

			short ret = book.promptInvalidData(this, row, col, (short) 1, string, msgText);

			// the user may have edited the entry in the prompt
			if ( !oRichTextValue.equals(string) ){
				string = oRichTextValue;
				entry = lastEntry = parseEntry(oRichTextValue, row, col, 0x80000000 | (bTextType ? 0x10000000 : 0), lastEntry, ngroup);
			}
			switch ( ret )
			{
			case 0:
				break;
			case 1:
				if ( msgText.getLength() == 0 ){
					msgText.init(Resources.getResources(getBook().getGroup(), ngroup.m_lcidUI)
							.formatString(1073741857, vi.getFormulaText(m_book, row, col, m_book.getGroup().getBasicLocaleInfo())));
				}
				break;
			case 2:
				bCheckValidation = false;
				continue;
			case 3:
				continue;
			default:
				break entryLoop;
			}
			// A non-empty validation message is thrown as a CellException with the error box
			// title. Otherwise a ValidationException carries the text of an invalid entry.
			if ( vi.message != null && vi.message.length() != 0 )
				throw new CellException( msgText.toString(), validation.getErrorBoxTitle());
			else
				throw new ValidationException( ValidationException.eBadValidationRule);
		}

		if ( m_book.isPrecisionAsDisplayed() ){
			cell.m_format.m_valueFormat.setPrecisionAsDisplayed( m_book.getGroup(), cell);
			bResult |= 0x20;
		}
		return bResult;
	}

	public void enterArrayFormula(SheetView2 cr, int row1, int col1, int row2, int col2, TextRun string) throws CellException {
		checkLocked(row1, col1, row2, col2, (short) 1);
		core.ReferenceBuffer parser = getGroup().getStringParser(string);
		// The '=' before an array formula may be left out, as before any formula.
		parser.clipChar((short) 61);
		setArrayFormula(row1, col1, row2, col2, parser, m_book.getGroup().getBasicLocaleInfo());
		getGroup().release(parser);
	}

	/** The range from the first to the last used row and column. */
	public RangeRef getActiveRange() {
		CellRange area = new CellRange();
		getActiveRange(area);
		return new RangeRef(area, this);
	}

	public void getActiveRange(CellRange area) {
		computeActiveRange(area, false);
	}

	private void computeActiveRange(CellRange area, boolean bUsedCells) {
        area.set( 1048576, 16384, -1, -1);

        RTree.Iterator iter = m_anchors.getIterator();
        while (iter.next())
        {
        	RangeAnchor anchor = (RangeAnchor)iter.get();
        	if ( anchor.getType().isCellOccupant() )
	            area.union( anchor.getRow1(), anchor.getCol1(), anchor.getRow2(), anchor.getCol2() );
         }
        iter.release();
        Row row;
        int col1, col2;
        int lastRow = getRow2();
        if (lastRow >= 0)
        {
	        for (int currentRow = getRow1(); currentRow <= lastRow; ++currentRow)
	        {
	            row = m_rows.get( currentRow);
	            if (row != null)
	            {
	            	if (!bUsedCells)
	            	{
	            		col2 = row.getCell2();
	            		if (col2 == -1)
	            			continue;
	            		col1 = row.getCell1();
	            	}
	            	else
	            	{
	            		col2 = row.getLastUsedCell();
	            		if (col2 == -1)
	            			continue;
	            		col1 = row.getFirstUsedCell();
	            	}
	                if (col1 < area.getCol1() )
	                    area.setCol1(col1);
	                if (col2 > area.getCol2() )
	                    area.setCol2(col2);
	                if (currentRow < area.getRow1())
	                    area.setRow1(currentRow);
	                if (currentRow > area.getRow2())
	                    area.setRow2(currentRow);
	            }
	        }
        }

        if (area.getCol1() > area.getCol2() )
            area.set(-1, -1, -1, -1);
	}

	public Cell getCell(int row, int column) {
	     return (row < m_rows.getSize()) &&
	    		(m_rows.get(row)!= null) &&
	            (column < m_rows.get(row).getSize()) ? m_rows.get(row).m_cells[column] : null;
	}

	 public void getCellText( int row, int column, boolean bDisplayBracesOnArray, TextRun cString )  {
		 boolean bOld;

		 bOld = m_bLotusEvaluation;
		 m_bLotusEvaluation = false;
		 CellFormat	pFormat;
		 Cell pCell = getCell(row, column);
		 cString.clear();
		 if ( pCell != null ){
			 pFormat = pCell.m_format;
			 if ( !pFormat.m_bHidden || !isProtected() ) {
				if ( pCell.isFormula() == true ) {
				 	cString.append('=');
				 	cString.append(unparse(pCell,row,column,m_book.getGroup().getBasicLocaleInfo()));
				 	// array formulas are shown in braces
				 	if ( bDisplayBracesOnArray && pCell.isArrayFormula() ) {
				 		cString.insert('{', 0);
				 		cString.append('}');
				 	}
				}else
					if ( pCell.isText() == true ) {
						if ( pFormat.hasQuotePrefix() ) cString.append('\'');
						cString.append(pCell.m_text);
					}else {
				        if( pCell.isNumber() ) {
					    	    ValueFormat val = pFormat.m_valueFormat;
					    	    if( val.isDateOrTime() ) {
					    	    	JustifiedRun pFormatted = new JustifiedRun();
					    	    	pFormatted.setAllYearsYYYY();
					    	    	double dDate = pCell.m_nNumber;

					    	    	if ( RangeRef3d.hasDisplayableDateComponent(dDate)) {
					    	    		m_book.getValueFormat(14).format(getGroup(), pCell, pFormatted);
					            		cString.append(pFormatted);
					    	    	}
					    			if ( val.isTime() || RangeRef3d.hasValidTimeComponent(dDate) ) {
					    				m_book.getValueFormat(m_book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true))
					    						.format(getGroup(), pCell, pFormatted);
					    				if ( cString.getLength() != 0 ) cString.append(' ');
					            		cString.append(pFormatted);
					    			}
					    	    }else
					    	    	if ( val.getType() == 5 ){
						    	    	getGroup().append(pCell.m_nNumber * 100.0, cString, getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
						    	    	cString.append('%');
						    	    }
				        }
					    if ( cString.getLength() == 0 )
					            pCell.getText(cString, getGroup());
					}
			 	}
			}
		 m_bLotusEvaluation = bOld;
	}

	// Returns the range as tab separated text for the clipboard
	public String getClipText(int firstRow, int firstCol, int lastRow, int lastCol, boolean bFormulas) {
		String clip;
		TextRun sString = new TextRun(256);

		try{
			writeTabbedText(firstRow, firstCol, lastRow, lastCol, bFormulas, null, sString, (short)1200);
		}catch(Exception e){

		}
		int length = sString.length();
		if(firstRow == lastRow && length > 0 && sString.charAt(length -1 )=='\n'){
			sString.deleteLastChar();
		}
		clip = sString.toString();
		return clip;
	}

	public DataFilter getDataFilter() {
			return (DataFilter) checkAnchors.getObject();
	}

	public boolean hasDataFilter() {
		return checkAnchors.hasObject();
	}

	 public int getDefaultCharWidth(SheetViewInfo sheetView){
	  		return new TextMetrics( 3, this, sheetView, sheetView, false, m_book.getTextLayout()).m_nCharWidth;
	}

	public void getFormattedText(int row, int col, boolean recalc,
			JustifiedRun val) {
		val.clear();
		Cell cell =  getCell(row, col);
		if(cell!=null){
			if(recalc&&cell.isFormula()){
				m_book.checkRecalc(true);
			}
			cell.getFormattedText(val, getGroup());
		}

	}

	public String getFormula(int row, int col, LocaleInfo parseLCID) {
		Cell pCell = getCell(row, col);
		if (pCell!=null&&pCell.isFormula()) {
			return unparse(pCell, row, col, parseLCID).toString();
		}
		return "";
	}

	public int getHeaderHeight() {
		return m_rowInfo.getHeaderSize();
	}

	public int getHeaderWidth() {
		return m_colInfo.getHeaderSize();
	}

	public String getHyperlinkText(int row, int col) throws CellException {
		Cell cell = getCell(row, col);
		if (cell != null && cell.isFormula()) {
			Formula f = cell.getFormula();
			if (f != null && f.isHyperlink()) {
				StackValue pResult;
				TextRun result;

				pResult = m_book.getCalcEngine().evaluate(f, this, row, col,
						false, true);
				result = new TextRun();
				pResult.getText(result);

				return result.toString();
			}
		}

		HyperlinkList links = getHyperlinks(row, col, row, col);
		if (links != null && links.getHyperlinkCount() == 1)
			return links.getHyperlink(0).getQualifiedLink();

		throwBadArgument();

		return null;
	}

	public String getHyperlinkToolTipText(int row, int col)
			throws CellException {
		Cell cell = getCell(row, col);
		if (cell != null && cell.isFormula()) {
			Formula f = cell.getFormula();
			if (f != null && f.isHyperlink()) {
				StackValue pResult;

				TextRun result;

				pResult = m_book.getCalcEngine().evaluate(f, this, row, col,
						false, true);
				result = new TextRun();
				pResult.getText(result);

				return result.toString();
			}
		}

		HyperlinkList links = getHyperlinks(row, col, row, col);
		if (links != null && links.getHyperlinkCount() == 1)
			return links.getHyperlink(0).getToolTipText();

		throwBadArgument();

		return null;
	}

	public int getHyperlinkType(int row, int col) throws CellException {
		Cell cell = getCell(row, col);
		if (cell != null && cell.isFormula()) {
			Formula f = cell.getFormula();
			if (f != null && f.isHyperlink()) {
				return -1;
			}
		}

		HyperlinkList links = getHyperlinks(row, col, row, col);
		if (links != null && links.getHyperlinkCount() == 1)
			return links.getHyperlink(0).getQualifiedType();

		throwBadArgument();

		return -1;
	}

	public void getLock() {
		m_book.getLock();
	}

	public boolean getLogical(int row, int col, boolean recalc) {
		Cell cell = getCell(row, col);
		boolean val = false;
		if (cell != null) {
			if (recalc && cell.isFormula()) {
				m_book.checkRecalc(true);
			}
			val = cell.getLogical(getGroup());
		}
		return val;

	}

	public boolean getLogical(int row, int col) throws CellException {
		return getLogical(row, col, true);
	}

	// Moves the cell r to the next edge in the direction specified
	// (0 = left, 1 = right, 2 = up, 3 = down)
    public void getNextEdge( short wDir, CellRef r)
    {
     	int rowCount = m_rows.getSize();
     	int row = r.getRow();
     	int column = r.getCol();
     	int rowStep = 0;
     	int colStep = 0;
	    switch ( wDir ){
	    case 0:
	        colStep = -1;
	        break;
	    case 1:
	        colStep = 1;
	        break;
	    case 2:
	        rowStep = -1;
	        break;
	   	case 3:
	        rowStep = 1;
	        break;
	   	default:
	   		break;
	    }

	    boolean bOccupied = isCellOccupied( row, column );
	    int newRow = row + rowStep;
	    int newCol = column + colStep;
	    search: {
		    if ( newRow >= 0 && newRow <= 1048575 && newCol >= 0 && newCol <= 16383 ) {
		       	if ( !isCellOccupied(newRow, newCol) ) {
		       		// skip empty cells up to the next occupied one
		       		while (true) {
		       			newRow += rowStep;
		       			newCol += colStep;
		       			if ( newRow < 0 || newRow > 1048575 || newCol < 0 || newCol > 16383 || isCellOccupied(newRow, newCol) )
		       				break search;
		       			// no rows are stored past rowCount
		       			if ( newRow >= rowCount && rowStep != 0 )
		       				newRow = rowStep >= 0 ? 1048575 : rowCount;
		       		}
		       	}

		    	if ( bOccupied ) {
		    		// go to the last occupied cell of the block
		    		while (true) {
		    			newRow += rowStep;
		    			newCol += colStep;
		    			if ( newRow < 0 || newRow > 1048575 || newCol < 0 || newCol > 16383 || !isCellOccupied(newRow, newCol) )
		    				break;
		    			if ( newRow >= rowCount && rowStep != 0 )
		    				newRow = rowStep >= 0 ? 1048575 : rowCount;
		    		}
		    		newRow -= rowStep;
		    		newCol -= colStep;
		    	}
		    }
	    }
		r.set( newRow < 0 ? 0 : newRow > 1048575 ? 1048575 : newRow, newCol < 0 ? 0 : newCol > 16383 ? 16383 : newCol);
	}

	public final int getRowCount(){
		return m_rows.getSize();
	}

	public double getNumber(int row, int col, boolean recalc) {
		Cell cell = getCell(row, col);
		double val = 0.0;
		if (cell != null) {
			if (recalc && cell.isFormula()) {
				m_book.checkRecalc(true);
			}

			val = cell.getNumber(getGroup());

		}

		return val;

	}

	public void setDefinedNameForFilter(int nBuiltInType, Formula f)
			throws CellException {
		m_book.setDefinedName(this, f, DefinedName.getBuiltInName(nBuiltInType), false, nBuiltInType == 13);

	}

	 public void setDefinedNameForFilter(int nBuiltInType, String sFormula)  throws CellException {
		Formula f = m_book.getCalcEngine().parse(sFormula, m_book, this, 0, 0, 1085440, null, getGroup().getBasicLocaleInfo(536870912));
			setDefinedNameForFilter(nBuiltInType, f);
	}

	private void getBuiltInNameRegion(CellRect rgnDest, int nBuiltInType) {
		DefinedName pDefinedName_ = m_book.findBestDefinedName(DefinedName.getBuiltInName(nBuiltInType),
				this);
		if (pDefinedName_ == null)
			rgnDest.clear();
		else
			pDefinedName_.getRegion(this, rgnDest);

	}

	public void getCriteriaRegion(CellRect rgnDest_) {
		getBuiltInNameRegion(rgnDest_, 5);

	}

	public void getExtractRegion(CellRect rgnDest_) {
		getBuiltInNameRegion(rgnDest_, 3);

	}

	 public Formula getDatabaseFormula()
	    {
	        Formula p = null;
			DefinedName pDefinedName_ = m_book.findBestDefinedName(DefinedName.getBuiltInName(13),this);
		    if ( null != pDefinedName_)
		        p= pDefinedName_.m_formula;
	        return p;
	    }

	public void getDatabaseRegion(CellRect rgnDest_) {
		getBuiltInNameRegion(rgnDest_, 13);

	}

	public SheetLayout getPrintInfo() {
		return layoutInfo;
	}

	public void getPrintRegion(CellRect rgnDest) {
		getPrintRegion(rgnDest, false);
	}

	public void getPrintRegion(CellRect rgnDest, boolean bIncludeScratch) {
	  if (!bIncludeScratch)
	   getPrintRegionFromName(rgnDest);

	   // Get print region from defined name area_
	 getPrintRegionFromName(rgnDest);
	  if (rgnDest.getAreaCount() == 0) // default print area
	  {
	   // print current area
	   CellArea useractive = new CellArea();
	   getActiveRange(useractive);

	   // Shapes are not cell bounded. But if we are printing the
	   // whole sheet, their location should matter

	   // Need to init extra area with actual rows (drawing overflows)
	   CellRange drawractive = new CellRange();
	   if (hasDrawing())
	   {
	     ShapeContainer pRootDrawContainer = getDrawingImpl();
	     for (int s = 0; s<pRootDrawContainer.getShapeCount(); s++)
	     {
	      AnchoredObject anchor = (AnchoredObject)
	       pRootDrawContainer.getShapeImpl(s).getClientAnchorReadOnly();

	      if ( anchor.getRow2() > drawractive.getRow2() )
	       drawractive.setRow2( anchor.getRow2());
	      if ( anchor.getCol2() > drawractive.getCol2() )
	       drawractive.setCol2( anchor.getCol2());
	     }
	    }

	    // Need to tie up drawactive with the main active area.
	    if (!drawractive.isInvalid())
	    {
	     // If useractive is invalid input just the drawing
	     if (useractive.isInvalid())
	      useractive.copy(drawractive);
	     else
	     {
	      if ( drawractive.getRow2() > useractive.getRow2() )
	       useractive.setRow2(drawractive.getRow2());
	      if ( drawractive.getCol2() > useractive.getCol2() )
	       useractive.setCol2(drawractive.getCol2());
	     }
	    }

	    // Need to make sure we start from [0,0]
	    if (!useractive.isInvalid())
	    {
	     useractive.setCol1(0);
	     useractive.setRow1(0);
	     rgnDest.add(useractive);
	    }
	   }
    }

	public void getPrintRegionFromName(CellRect rgnDest) {
		DefinedName pDefinedName_ = m_book.findBestDefinedName(DefinedName.getBuiltInName(6),
				this);
		if ( null != pDefinedName_ )
		    pDefinedName_.getRegion(this, rgnDest);
		else
			rgnDest.clear();

	}

	public void getPrintTitles(CellRect rgnDest_) {

		DefinedName pDefinedName_ = m_book.findBestDefinedName(DefinedName.getBuiltInName(7),
				this);
		if (null != pDefinedName_)
			pDefinedName_.getRegion(this, rgnDest_);
		else
			rgnDest_.clear();
	}

	public final Row getRow( int nRow ) {
		return nRow >= getRowCount() ? null : m_rows.get( nRow );
	}

	public final int getRow1(){
            return m_rows.getFirst();
    	}

	public final int getRow2(){
            return m_rows.getSize()-1;
    	}

	public SheetViewInfo getHeadlessSheetViewInfo(){
		return sheetViews.getFirst();
	}

	public void getText(int row, int col, boolean recalc, TextRun val) {
		val.clear();
		Cell cell = getCell(row, col);
		if (cell != null) {
			if (recalc && cell.isFormula()) {
				m_book.checkRecalc(true);
			}
			cell.getText(val, getGroup());

		}
	}

	// Combines the row and column formats; a mixed result is cached in slot sz
	public CellFormat getTmpFormat(int row, int column, int sz) {
		CellFormat rowFmt, colFmt, fmt;
	    rowFmt = m_rowInfo.getInfo(row).getFormat();
	    colFmt = m_colInfo.getInfo(column).getFormat();
	    if ( colFmt != m_book.getDefaultFormat() ){
		    if ( rowFmt == m_book.getDefaultFormat() || rowFmt == colFmt ) {
		    	fmt = colFmt;
		    }else {
		    	fmt = formats[sz];
		    	if ( auxFormats[sz] != colFmt || colFormats[sz] != rowFmt ) {
		    		auxFormats[sz] = colFmt;
		    		fmt.copy(colFmt, m_book.getNullCopyInfo());
		    		colFormats[sz] = rowFmt;
		    		fmt.merge(rowFmt);
		    		fmt.m_bShared = false;
		    		fmt.m_bRegistered = false;
		    	}
		    }
	    }else {
	    	fmt = rowFmt;
	    }

	    return fmt;
	}

    CellFormat applyConditionalFormats( Cell pCell, int row, int col, CellFormat pFormat_ )
    {
        CellFormat cformat;

    	int size = getConditionalFormatInfoCount();
    	cformat = pFormat_;
        if ( row == 18 && col == 8 ) {
        	// no net effect
        	row ++;
        	row --;
        }
        infos:
    	while ( size-- > 0 ) {
    		ConditionalFormatInfo conditionalFormatInfo = m_conditionalFormatInfos.get(size);
    		if ( !conditionalFormatInfo.mayContain(row, col) )
    			continue;
    		int size2 = conditionalFormatInfo.getAreaCount();
    		do {
    			if ( size2-- <= 0 )
    				continue infos;
    		} while ( !conditionalFormatInfo.getArea(size2).contains(row, col) );
    		for ( int i = 0, count = conditionalFormatInfo.getConditionalFormatCount(); i < count; ++i ){
    			ConditionalFormat conditionalFormat = conditionalFormatInfo.getConditionalFormat(i);
                if ( conditionalFormat.isSatisfied(pCell, row, col ) ){
                	try {
                        cformat = pFormat_.clone(m_book.getNullCopyInfo());
                    	conditionalFormat.addToFormat(cformat);
                    	return cformat;
                	} catch (Throwable e) {
                		break;
                	}
                }
    		}
    	}

    	return cformat;
    }

    // does not check the row index
    public final Row getUncheckedRow(int row)
    {
        return m_rows.get( row);
    }

	protected Worksheet(Worksheet fk, CloneContext ai_) {
		super(fk, ai_);
		m_tmpArea = new CellRange();
		m_tmpBuffer = new core.JustifiedRun();
		m_tmpLRect = new RectD();
		m_tmpLPoint = new PointInt();
		formulaValueFormat = new short[1];
		addGRObject = new CellRange();
		addHyperlink = new CellRange();
		colCount = 7;
		horizontalDpi = 96;
		sizingMode = 96;
		assign = 255;
		borderCache = new IndexList();
		colSizes = new IndexList();
		m_rows = new Row.Array();
		m_book = fk.m_book.getDstCopy(ai_);
		sheetViews = new SheetViewInfoCollection();
		initTempObjects();
		if (!ai_.isUndo()) {
			checkInvalidSheetName = m_book.m_bNeverRecalc;
			sheetName = fk.sheetName;
			defaultSheetName = fk.defaultSheetName;
		}
	}

	void visitFormulas(boolean numbers, boolean strings, boolean visitHeaders,
			short step) throws InterruptedException {
		core.LocaleSettings group = m_book.getGroup();
		if (group == null) {
			return;
		}

		int nRows = getRowCount();
		for (int iRow = 0; iRow < nRows; ++iRow) {
			Row mg = m_rows.get(iRow);
			if (mg == null) {
				continue;
			}
			if (visitHeaders && group != null)
				group.checkForInterrupt();

			int nCols = mg.getColCount();
			Cell[] cells = mg.m_cells;
			for (int iCol = 0; iCol < nCols; ++iCol) {
				Cell cell = cells[iCol];
				if (cell == null || !cell.isFormula()) {
					continue;
				}
				cell.visitFormula(numbers, strings);
			}
		}

		if (numbers) {
			// Shape formulas.
			if (hasDrawing()) {
				ShapeContainer groupOfficeArt = getDrawingImpl();
				for (int i = 0; i < groupOfficeArt.getShapeCount(); i++) {
					ShapeImpl shape = groupOfficeArt.getShapeImpl(i);
					if (shape.m_cd != null)
						shape.m_cd.visitFormulas(step);
				}
			}

			// Conditional format formulas.
			for (int i = getConditionalFormatInfoCount(); i-- > 0;) {
				getConditionalFormatInfo(i).visitFormulas();
			}

			// Data validation formulas.
			for (int i = 0; i < getValidationCount(); ++i) {
				DataValidationImpl dv = getValidation(i);
				dv.setUsed();
			}
		}
	}

	/**
	 * Marks all contained cells as used
	 */
	public void setUsed() {
		FlagBuffer iter = new FlagBuffer(this);
		if (iter.getFirst()) {
			do {
				iter.m_cell.setUsed();
			} while (iter.getNext());
		}

		// Shape formulas.
		if (hasDrawing()) {
			ShapeContainer groupOfficeArt = getDrawingImpl();
			for (int i = 0; i < groupOfficeArt.getShapeCount(); i++) {
				ShapeImpl shape = groupOfficeArt.getShapeImpl(i);
				shape.m_cd.markUsed();
			}
		}

		m_rowInfo.moveFirst();
		do {
			m_rowInfo.current.getFormat().setUsed();
		} while (m_rowInfo.moveNext());

		m_colInfo.moveFirst();
		do {
			m_colInfo.current.getFormat().setUsed();
		} while (m_colInfo.moveNext());

		topLeftHeaderFormat.setUsed();
		rowHeaderFormat.setUsed();
		colHeaderFormat.setUsed();

		for (int i = 0; i < getPivotRangeCount(); ++i) {
			getPivotRangeImpl(i).setUsed();
		}

		for (int i = 0; i < getValidationCount(); ++i) {
			DataValidationImpl dv = getValidation(i);
			dv.setUsed();
		}
	}

	void addGRObject() {
		m_rowInfo.initDefaults(1048575, 255, 255, true);
		m_colInfo.initDefaults(16383, 2342,
				1860, false);
		markDirtyRows(0, 1048575);
	}

	/**
	 * Initializes the worksheet.
	 *
	 * @param bDefaultFormat whether to initialize the default header formats
	 */
	void initSheet(boolean bDefaultFormat) {
		SheetViewInfo swinfo = getHeadlessSheetViewInfo();
		addGRObject();
		mFlag = 0;
		calcDirty = false;
		// Once protected, by a file or a program, the sheet lets cells be selected and unlocked cells be changed.
		hiddenCount = 0x20004400;
		kFlag = false;
		checkEditCopy = false;
		lFlag = 0;
		colHeaderFormat = rowHeaderFormat = topLeftHeaderFormat = null;
		swinfo.init();
		layoutInfo.init(BI.LocaleUtil.getBasicLocaleInfo(m_book.getGroup()));
		defaultSheetName = getNextAvailableSheetName(false, true);
		setSheetName(getNextAvailableSheetName(false, false), true, false);

		// make sure selection not empty:
		for (int ii = 0; ii < 4; ++ii) {
			if (swinfo.getSelection(ii).getAreaCount() == 0)
				swinfo.getSelection(ii).setSelection(0, 0);
		}

		if (bDefaultFormat)
			initDefaultFormat();
	}

	public void initChartSheet() {
		try {
			if (validationBox != null)
				removeGRObject(validationBox);
			this.setSheetType((short) 1);
			getHeadlessSheetViewInfo().initChartView();
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears out all worksheet contents.
	 */
	private void clearSheet(boolean deleteResources) {
		super.clear();
		if (deleteResources) {
			beginIteration = null;
			m_rowInfo.clear();
			m_colInfo.clear();
			addGRObject();
			getHeadlessSheetViewInfo().clear();
			borderCache.clear();
			colSizes.clear();
			layoutInfo.clear();
			defaultSheetName = sheetName = "";
			calcRCFromLPosTwips.clear();
		}
	}

	/**
	 * Sets the row object at index.
	 * @param r row index
	 * @param mg row
	 */
	void setRow(int r, Row mg) {
		m_rows.setObject(r, mg);
	}

	void putCell(int r, int c, Cell cell) {
		m_rows.get(r).m_cells[c] = cell;
	}

	void ensureRowCount(int newNRows) {
		if (newNRows >= m_rows.getSize())
			m_rows.setSize(newNRows + 1, true);
	}

	void ensureRowCountWithFlag(int newNRows, boolean flag) {
		if (newNRows >= m_rows.getSize())
			m_rows.setSize(newNRows + 1, flag);
	}

	/**
	 * Raises the assign value to the given one if it is larger.
	 */
	void updateAssign(int newAssign) {
		if (newAssign > assign) {
			assign = newAssign;
		}
	}

	/**
	 * Returns true if the sheet's name equals name, ignoring case.
	 */
	boolean isSheetName(String name) {
		return getBook().getGroup().equalsIgnoreCase(sheetName, name);
	}

	/**
	 * Returns true if the default sheet name equals name, ignoring case.
	 */
	boolean isDefaultSheetName(String name) {
		return getBook().getGroup().equalsIgnoreCase(defaultSheetName,
				name);
	}

	/**
	 * Sets worksheet name.
	 * @param newName name to set
	 */
	void setSheetName(String newName, boolean setModified, boolean refresh) {
		if ((sheetName == null) != (newName == null)
				|| (newName != null && !newName.equals(sheetName))) {
			sheetName = newName;
			if (setModified) {
				m_book.modified(false);
				if (sheetIndex >= 0) {
					m_book.notifyModified(4,
							32, sheetIndex,
							1048575, 16383, sheetIndex,
							-2,
							-2);
				}
				if (refresh) {
					charAt();
					markChanged();
				}
			}
		}
	}

	// -------------------------------------------------------------
	// CELL FORMAT SECTION
	// -------------------------------------------------------------
	/**
	 * Initializes the header formats to the default.
	 */
	void initDefaultFormat() {
		// Runs only while topLeftHeaderFormat is null. All three header formats then refer to the
		// same CellFormat from the book's format table.
		if (topLeftHeaderFormat == null) {
			CellFormat format1 = new CellFormat();

			format1.init(
					m_book.getFont(0),
					m_book.getDefaultValueFormat(),
					m_book.getDefaultValidationRule(), false, false,
					false, false, 4095, null, (short) 2,
					0, false, (short) 1, (short) 0, false,
					(short) 0, false, true,
					false, false, true, false,
					0, 14, 0, false);
			CellFormat format = m_book.getFormat(m_book.m_formats
					.makeNewIndex(format1));
			colHeaderFormat = format;
			rowHeaderFormat = format;
			topLeftHeaderFormat = format;
		}

	}

	CellFormat mergeFormat(CellFormat rowFormat, CellFormat colFormat) {
		CellFormat format;

		// If same as default format, just use other format we are not
		// going to modify the format below
		if (colFormat != m_book.getDefaultFormat()) {
			if ((rowFormat != m_book.getDefaultFormat()
					&& (rowFormat != colFormat))) {
				format = colFormat.clone(m_book
						.getNullCopyInfo());
				format.merge(rowFormat);
				format = m_book.newFormat(format);
				colFormat = format;
			}
		} else {
			colFormat = rowFormat;
		}
		return colFormat;
	}

	/** 
	 * Returns the format for a cell combining its row and column formats.
	 */
	CellFormat getCellFormat2(int row, int col) {
		CellFormat rowFormat = m_rowInfo.getInfo(row).getFormat();
		CellFormat colFormat = m_colInfo.getInfo(col).getFormat();
		return mergeFormat(rowFormat, colFormat);
	}

	/** If Worksheet is locked. */
	boolean checkLocked = false;

	/**
	 * Returns cell at (row, col), creating a new cell with the
	 * appropriate format when needed.
	 *
	 * @param row row index
	 * @param col col index
	 * @return cell
	 */
	public Cell newCell(int row, int col, boolean bOldCopy, boolean check,
			boolean strict, Cell.Factory factory) {
		Row mg = initRow(row);

		Cell cell = mg.getCell(col);
		Cell oldCell = cell;

		int iCellChangeCount = oldCell == null ? m_book.m_relatedBooks.m_iCellsClearedChangeCount
				: oldCell.getLastChangeCount();

		if (iCellChangeCount <= 1)
			m_book.m_relatedBooks.setLookAtStableCells();

		addAutoShape = null;
		if (oldCell != null && bOldCopy && (oldCell.isLocked() || checkLocked)) {
			addAutoShape = oldCell;
			cell = null; // replace with empty cell
		}

		// Now create cell.
		if (cell == null || !factory.accepts(cell)) {
			CellFormat format = oldCell == null ? check ? getCellFormat2(row,
					col) : m_book.getDefaultFormat() : oldCell.getFormat();
			cell = factory.create(this, format, row, col);

			if (oldCell != null) {
				if (addAutoShape != null) { // addAutoShape is set when oldCell is
					// locked
					mg.setCell(col, null);
				} else {
					mg.clear(col);
				}
				m_book.modified(this, row);
			} else {
				mg.reserveCell(col);
			}

			mg.setCell(col, cell);
		}
		cell.setLastChangeCount(m_book.m_relatedBooks.getNewChangeCount());

		if (strict) {
			addToFormat(row, col, cell);
		}

		if (oldCell != null && oldCell.isHyperlinkFollowed()) {
			cell.setHyperlinkFollowed(true);
		}
		boolean bIteration = m_book.m_bIteration;
		m_book.modified(this, row);
		cancel();

		return cell;
	}

	/**
	 * creates a new cell.
	 */
	public Cell newCell(int r, int c, boolean bCreateBlank, boolean bDefaultFormat,
			boolean bCheckIntersection) {
		return newCell(r, c, bCreateBlank, bDefaultFormat,
				bCheckIntersection, cellFactory);
	}

	/**
	 * creates a new calculation cell.
	 */
	public Cell newCalcCell(int r, int c, boolean bCreateBlank,
			boolean bDefaultFormat, boolean bCheckIntersection) {
		return newCell(r, c, bCreateBlank, bDefaultFormat,
				bCheckIntersection, m_book.getCalcEngine()
				.getCellFactory());
	}

	private void addToFormat(int iRow, int iCol, Cell cell) {
		// Check if the cell is part of a merged range and if it is update the
		// last row.
		int lastRow = iRow;
		if (cell.m_format.m_bMergeCells) {
			lastRow = getMergedCell(iRow, iCol).getRow2();
		}
		// newCell marks the book modified by the cell.
		updateRows(iRow, lastRow, false, true, false);
	}

	// cached format data
	FormatSpec append;

	FormatSpec append() {
		if (append == null) {
			append = new FormatSpec();
		}
		append.clear();
		return append;
	}

	void resetColumn(int col, boolean bInvalidate) {
		m_colInfo.reset(col);
		if (bInvalidate)
			invalidateAll(false, false);
	}

	void resetRow(int row, boolean bInvalidate) {
		m_rowInfo.reset(row);
		if (bInvalidate)
			invalidateAll(false, false);
	}

	/** Sets the workbook state to modified. */
	public void setModified() {
		m_book.modified(false);
	}

	/**
	 * Invalidates all cells and refreshes worksheet view.
	 *
	 * @param   bFormatting true if reformatting should also take place.
	 */
	public void invalidateAll(boolean bFormatting, boolean bDisplay) {
		notifyChanges(bFormatting, bDisplay, true);
	}

	void notifyChanges(boolean bFormatting, boolean bDisplay, boolean bCheckLocked) {
		if (bDisplay) {
			markDirtyRows(0, 1048575);
		}
		if (bCheckLocked) {
			m_book.modified(false);
		}

		// force a UI update
		int event = 4;
		int type = 0;
		if (bFormatting) {
			event |= 8;
			type |= 128;
		}

		if (sheetIndex >= 0) {
			m_book.notifyModified(event, type, sheetIndex, 1048575, 16383,
					sheetIndex, -2,
					-2);
		}
	}

	/**
	 * Swaps a reversed pair, then only widens the dirty range. After clearDirtyRows,
	 * markDirtyRows(5, 3) gives dirtyRowFirst 3 and dirtyRowLast 5.
	 */
	void markDirtyRows(int beginRow, int endRow) {
		if (beginRow > endRow) {
			int temp = beginRow;
			beginRow = endRow;
			endRow = temp;
		}

		if (beginRow < dirtyRowFirst)
			dirtyRowFirst = beginRow;
		if (endRow > dirtyRowLast)
			dirtyRowLast = endRow;
	}

	void clearDirtyRows() {
		dirtyRowFirst = 1048575;
		dirtyRowLast = 0;
	}

	/**
	 * Recalculates this sheet through the calculation engine.
	 */
	void recalc(int nDepth, int bFirst) {
		m_book.getCalcEngine().recalc(this, nDepth, bFirst);
	}

	/**
	 * Sets column information for the range.
	 */
	void setColFormat(int col1, int col2, boolean bHasStyle, int iStyle,
			CellFormat format, int nBestFit, boolean bMinAllowed, boolean bMaxAllowed)
			throws CellException {
		m_book.modified(false);
		m_colInfo.setInfo(col1, col2, bHasStyle, false, iStyle, format, nBestFit,
				bMinAllowed, bMaxAllowed);
	}

	public void setColWidth(int col1, int col2, int col_width, boolean bCompact)
			throws CellException {
		m_book.beginUpdate();
		beginFormatChange(false, true, 0, col1);
		m_colInfo.setSize(col1, col2, col_width, bCompact, false);
		invalidateAll(false, true);
		endFormatChange(false, true, 0, col1);
		m_book.endUpdate();
	}

	public void setDefaultColWidth(int col_width) throws ShiftException {
		beginFormatChange(false, true, 0, 0);
		m_colInfo.setDefaultSize(col_width, false);
		invalidateAll(false, true);
		endFormatChange(false, true, 0, 0);
	}

	public void setColHidden(int col1, int col2, boolean hide) throws CellException {
		beginFormatChange(false, true, 0, col1);
		m_colInfo.setHidden(col1, col2, hide);
		invalidateAll(false, true);
		endFormatChange(false, true, 0, col1);
	}

	public void setRowInfo(int row1, int row2, boolean bHasStyle, boolean bDxyZero,
			int dx_dy, CellFormat format, int nBestFit, boolean bMinAllowed,
			boolean bMaxAllowed) throws CellException {
		m_book.modified(false);
		m_rowInfo.setInfo(row1, row2, bHasStyle, bDxyZero, dx_dy, format,
				nBestFit, bMinAllowed, bMaxAllowed);
	}

	public void setRowHeight(int row1, int row2, int row_height, boolean bCompact,
			boolean bNoHideLock) throws CellException {
		m_book.beginUpdate();
		beginFormatChange(true, false, row1, 0);
		m_rowInfo.setSize(row1, row2, row_height, bCompact, bNoHideLock);
		invalidateAll(false, bNoHideLock);
		endFormatChange(true, false, row1, 0);
		m_book.endUpdate();
	}

	void setDefaultRowHeight2(int row_height, boolean bCompact) throws ShiftException {
		beginFormatChange(true, false, 0, 0);
		m_rowInfo.setDefaultSize(row_height, bCompact);
		invalidateAll(false, bCompact);
		endFormatChange(true, false, 0, 0);
	}

	public void setRowHidden(int top, int bottom, boolean hide) throws CellException {

		// if unhiding while data filtering, do without data filter
		if (!hide && hasDataFilter() && getDataFilter().isHidingData())
			return;

		setRowHiddenDirect(top, bottom, hide);
	}

	public void setRowHiddenDirect(int top, int bottom, boolean hide)
			throws CellException {
		beginFormatChange(true, false, top, 0);
		try {
			m_rowInfo.setHidden(top, bottom, hide);

			int ct = m_book.m_relatedBooks.getNewChangeCount();
			boolean bLookAtStableCells = false;
			for (int r = top; r <= bottom; ++r) {
				Row row = getRow(r);

				if (row != null) {
					int m_cCells = row.getColCount();
					for (int c = 0; c < m_cCells; ++c) {
						Cell pc = row.getCell(c);
						if (pc != null && !pc.isFormula()) {
							if (pc.getLastChangeCount() <= 1)
								bLookAtStableCells = true;
							pc.setLastChangeCount(ct);
						}
					}
				}
			}
			invalidateAll(false, !hide);
			if (bLookAtStableCells)
				m_book.m_relatedBooks.setLookAtStableCells();

			cancel();

		} finally {
			endFormatChange(true, false, top, 0);
		}

	}

	/**
	 * Returns true if the cell exists and holds a value.
	 */
	boolean isCellOccupied(int iRow,
			int iCol) {
		Cell cell = getCell(iRow, iCol);
		return cell != null && cell.isValue();
	}

	void assign(int iRow,
			boolean bFormatting, boolean bCheckChange) {
		updateRows(iRow, iRow, bFormatting, bCheckChange);
	}

	/**
	 * Returns the formula to use for the target cell. Array formulas are
	 * adjusted to the range of the paste.
	 */
	private Formula beginIteration(int targetRow, int targetCol,
			Cell offsetCell, ViewContext revise) {
		Formula formula = offsetCell.getFormula();

		if (!formula.isArrayFormula()) {
			return formula.clone(revise);
		}

		int ifmla1 = formula.getArrayRow1();
		int ifmla2 = formula.getArrayCol1();
		int ifmla3 = formula.getArrayRow2();
		int ifmla4 = formula.getArrayCol2();

		if (targetRow >= ifmla1 && targetRow <= ifmla3
				&& targetCol >= ifmla2 && targetCol <= ifmla4
				&& ((FormulaCell) offsetCell).m_sheet == this) {
			return formula;
		}

		if (ifmla1 < addHyperlink.getRow1())
			ifmla1 = addHyperlink.getRow1();
		if (ifmla3 > addHyperlink.getRow2())
			ifmla3 = addHyperlink.getRow2();
		if (ifmla2 < addHyperlink.getCol1())
			ifmla2 = addHyperlink.getCol1();
		if (ifmla4 > addHyperlink.getCol2())
			ifmla4 = addHyperlink.getCol2();

		int iTargetRow = ((FormulaCell) offsetCell).getRow();
		int iTargetCol = ((FormulaCell) offsetCell).getCol();

		if (iTargetRow == (ifmla1) && iTargetCol == (ifmla2)) {
			Formula m_hit = formula.clone(revise);

			int irow1 = targetRow;
			int icol1 = targetCol;
			int irow2 = targetRow + (ifmla3 - ifmla1);
			int icol2 = targetCol + (ifmla4 - ifmla2);

			// Make certain that the target range is within the destination
			// range of the paste, which may be smaller than the source range.
			if (irow1 < addGRObject.getRow1())
				irow1 = addGRObject.getRow1();
			if (irow2 > addGRObject.getRow2())
				irow2 = addGRObject.getRow2();
			if (icol1 < addGRObject.getCol1())
				icol1 = addGRObject.getCol1();
			if (icol2 > addGRObject.getCol2())
				icol2 = addGRObject.getCol2();

			m_hit.setArrayRange(m_book.getCalcEngine(), irow1, icol1, irow2, icol2);

			return m_hit;
		} else {
			Cell tlCell = getCell(targetRow - (iTargetRow - (ifmla1)),
					targetCol - (iTargetCol - (ifmla2)));

			return tlCell.getFormula();
		}
	}

	/**
	 * Creates cells with the given format at every empty position in the
	 * range.
	 */
	public void createNewValueCells(int row1, int col1, int row2, int col2,
			CellFormat format) {
		int iTargetCol, iTargetRow;

		int ct = m_book.m_relatedBooks.getNewChangeCount();
		ensureRowCount(row2);

		for (iTargetRow = (row1); iTargetRow <= row2; iTargetRow++) {
			Row mg = initRow(iTargetRow);
			mg.growCells(col2);
			Cell[] cells = mg.m_cells;
			for (iTargetCol = (col1); iTargetCol <= col2; iTargetCol++) {
				if (cells[iTargetCol] == null) {
					cells[iTargetCol] = new Cell(this, format);
					cells[iTargetCol].setLastChangeCount(ct);
				}
			}
		}
	}

	/**
	 * Removes the row with the given index.
	 * @param row row to remove
	 */
	void clearRow(int row) {
		if (row > getRow2())
			return;
		if (getRow(row) == null)
			return;

		setRow(row, null);
	}

	/**
	 * Returns true if any column entry has a format other than the given one.
	 */
	boolean isFormatUsed(CellFormat delete) {
		DimensionEntry ee = m_colInfo.getFirstEntry();
		do {
			if (delete != ee.getFormat()) {
				return true;
			}
		} while ((ee = ee.next) != null);
		return false;
	}

	private _Move addOldPicture;

	/**
	 * Prepares a move of the given range.
	 */
	public void prepareForMove(int r1, int c1, int r2, int c2, int toRow, int toCol,
			boolean bRelative, boolean bAdjHits, boolean bRowMove, boolean bCommit,
			int iAction) throws ShiftException {
		addOldPicture = new _Move(r1, c1, r2, c2, toRow, toCol, bRelative,
				bAdjHits, bRowMove, bCommit, iAction);
	}

	public void cleanupMove() {
		if (addOldPicture != null) {
			addOldPicture.clearHitLists();
			addOldPicture = null;
		}
	}

	/**
	 * Moves the given range.
	 */
	public void move(int r1, int c1, int r2, int c2, int toRow, int toCol,
			boolean bRelative, boolean bAdjHits, boolean bRowMove, boolean bCommit,
			int iAction) throws ProtectionException, ShiftException,
			FormulaParseException {
		prepareForMove(r1, c1, r2, c2, toRow, toCol, bRelative, bAdjHits,
				bRowMove, bCommit, iAction);
		finishMove();
	}

	public void finishMove() throws ProtectionException, ShiftException,
			FormulaParseException {
		addOldPicture.applyMove();
		cleanupMove();
	}

	/**
	 * Adds the conditional formats for the given ranges, reusing an equal
	 * existing entry.
	 */
	void borrowed(ConditionalFormat[] list, ConstCellRange[] ranges) {
		if (list == null || list.length == 0 || ranges == null)
			return;

		ConditionalFormatInfo condFormatInfo = null;
		int count = getConditionalFormatInfoCount();
		for (int i = 0; i < count; ++i) {
			ConditionalFormatInfo condFormat = getConditionalFormatInfo(i);
			if (condFormat.equals(list)) {
				condFormatInfo = condFormat;
				break;
			}
		}
		if (condFormatInfo == null) {
			condFormatInfo = ConditionalFormatInfo.create(this);
			for (int i = 0; i < list.length; ++i) {
				condFormatInfo.add(list[i]);
			}
			m_conditionalFormatInfos.add(condFormatInfo);
		}

		CellRect ref = new CellRect();
		for (int i = 0; i < ranges.length; ++i) {
			ref.add(ranges[i]);
		}
		condFormatInfo.setRanges(ref);
	}

	/**
	 * Adds the conditional formats for the given ranges.
	 */
	public void addConditionalFormatsWithoutShrink(ConditionalFormat[] list,
			ConstCellRange[] ranges) {
		if (list == null || list.length == 0 || ranges == null)
			return;

		ConditionalFormatInfo condFormatInfo = ConditionalFormatInfo.create(this);

		for (int j = 0; j < list.length; ++j) {
			condFormatInfo.add(list[j]);
		}

		m_conditionalFormatInfos.add(condFormatInfo);

		CellRect ref = new CellRect();
		for (int i = 0; i < ranges.length; ++i) {
			ref.add(ranges[i]);
		}
		condFormatInfo.setRanges(ref);
	}

	/**
	 * Sets clipboard text at the given range.
	 *
	 * @param text Text to paste.
	 * @param ref Range in which to paste the text.
	 */
	public void setClipText(String text, final RangeRef ref,
			boolean checkFormatEnabled, boolean checkProtection) {
		ClipText t = new ClipText(text);
		try {
			importDelimitedText(ref, t, checkFormatEnabled, checkProtection);
            t.release();
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Sets clipboard text at the given range using the given delimiter.
	 */
	public void setClipText(String text, final RangeRef range, boolean enable,
			boolean result, char delimeter) {
		ClipText mapper = new ClipText(text);

		try {
			borrowedFinal(range, mapper, enable, result, delimeter);
			mapper.release();
		} catch (Exception e) {
			// do nothing
		}
	}

    // Uses tab as separator, or comma when the text holds fewer than two tabs and more than one comma
    void importDelimitedText(final RangeRef rangeRef, final CharReader stm, final boolean skipFormatDetection, final boolean clearAll) throws Exception {
        int tabCount = 0;
        int commaCount = 0;
        char separator = '\t';
        stm.restart();
        char nextChar = stm.getNextChar();
        while (nextChar != '\0') {
            while (nextChar != '\r' && nextChar != '\n') {
                if (nextChar == '\t') {
                    ++tabCount;
                }
                if (nextChar == ',') {
                    ++commaCount;
                }
                if ((nextChar = stm.getNextChar()) == '\0') {
                    break;
                }
            }
            if (nextChar == '\r' || nextChar == '\n') {
                final char lineEnd = nextChar;
                nextChar = stm.getNextChar();
                if (lineEnd == '\r' && nextChar == '\n') {
                    nextChar = stm.getNextChar();
                }
            }
        }
        if (tabCount < 2 && commaCount > 1) {
            separator = ',';
        }
        this.borrowedFinal(rangeRef, stm, skipFormatDetection, clearAll, separator);
    }

    void borrowedFinal(final RangeRef rangeRef, final CharReader stm, final boolean skipFormatDetection, final boolean clearAll, final char separator) throws Exception {
        final RangeRef originalRef = new RangeRef(rangeRef);
        stm.restart();
        int lineCount = 0;
        int maxFieldCount = 1;
        char nextChar = stm.getNextChar();
        while (nextChar != '\0') {
            ++lineCount;
            int fieldCount = 1;
            boolean inQuotes = false;
            while (true) {
                inQuotes = (nextChar == '\"' ? (!inQuotes) : inQuotes);
                if (nextChar == '\r' || nextChar == '\n') {
                    break;
                }
                if (nextChar == separator && !inQuotes) {
                    ++fieldCount;
                }
                if ((nextChar = stm.getNextChar()) == '\0') {
                    break;
                }
            }
            if (fieldCount > maxFieldCount) {
                maxFieldCount = fieldCount;
            }
            if (nextChar != '\r' && nextChar != '\n') {
                break;
            }
            final char lineEnd = nextChar;
            nextChar = stm.getNextChar();
            if (lineEnd == '\r' && nextChar == '\n') {
                nextChar = stm.getNextChar();
            }
        }
        rangeRef.setRow2(rangeRef.getRow1() + lineCount - 1);
        rangeRef.setCol2(rangeRef.getCol1() + maxFieldCount - 1);
        if (lineCount == 0) {
            return;
        }
        if (rangeRef.getRow2() > 1048575 || rangeRef.getCol2() > 16383) {
            throwSXException((short)28);
        }
        final char[] buffer = new char[32768];
        final short[] formatIndex = new short[1];
        this.clear(rangeRef.getRow1(), rangeRef.getCol1(), rangeRef.getRow2(), rangeRef.getCol2(), false, (short)7, clearAll ? (short)7 : (short)6, skipFormatDetection);
        boolean done = false;
        final ReferenceBuffer stringParser = this.getGroup().getStringParser();
        final int newChangeCount = this.m_book.m_relatedBooks.getNewChangeCount();
        try {
            stm.restart();
            this.ensureRowCount(rangeRef.getRow2());
            int row1 = rangeRef.getRow1();
            char nextChar2 = stm.getNextChar();
            while (nextChar2 != '\0') {
                final Row row = this.initRow(row1);
                int col1 = rangeRef.getCol1();
                while (nextChar2 != '\0' && nextChar2 != '\r' && nextChar2 != '\n') {
                    int length = 0;
                    boolean fieldInQuotes = false;
                    int quoteRun = 0;
                    while (true) {
                        final boolean isQuote = nextChar2 == '\"';
                        fieldInQuotes = isQuote ? !fieldInQuotes : fieldInQuotes;
                        if (isQuote) {
                            ++quoteRun;
                        }
                        else {
                            quoteRun = 0;
                        }
                        if ((nextChar2 == '\r' || nextChar2 == '\n' || nextChar2 == separator) && !fieldInQuotes) {
                            break;
                        }
                        if (length == 32767) {
                            this.throwSXException((short)25);
                        }
                        // Quotes that open or close a field are dropped; a doubled quote inside keeps one
                        if ((!fieldInQuotes || quoteRun != 1) && (fieldInQuotes || !isQuote)) {
                            buffer[length++] = nextChar2;
                        }
                        if ((nextChar2 = stm.getNextChar()) == '\0') {
                            break;
                        }
                    }
                    if (length != 0) {
                        final boolean keepAsText = this.calcRCFromLPosPixels(buffer, length);
                        stringParser.init(buffer, 0, length);
                        formatIndex[0] = -1;
                        Cell cell;
                        if (clearAll) {
                            row.ensureCapacity(rangeRef.getCol2());
                            cell = new Cell(this, this.getCellFormat2(row1, col1));
                            cell.setLastChangeCount(newChangeCount);
                            if (keepAsText || cell.m_format.m_valueFormat.getType() == 8 || !cell.stringToNumber(this.m_book.getGroup(), stringParser, skipFormatDetection ? null : formatIndex)) {
                                cell.setValue(stringParser);
                            }
                            row.setCell(col1, cell);
                        }
                        else {
                            cell = this.newCell(row1, col1, false, true, false);
                            if (keepAsText || cell.m_format.m_valueFormat.getType() == 8 || !cell.stringToNumber(this.m_book.getGroup(), stringParser, skipFormatDetection ? null : formatIndex)) {
                                cell.setValue(stringParser);
                            }
                        }
                        if (!skipFormatDetection && formatIndex[0] >= 0) {
                            final ValueFormat valueFormat = this.m_book.getValueFormat(formatIndex[0]);
                            if (valueFormat != cell.m_format.m_valueFormat) {
                                this.setValFormat(new CellRange(row1, col1), valueFormat);
                            }
                        }
                    }
                    if (nextChar2 == separator) {
                        ++col1;
                        nextChar2 = stm.getNextChar();
                    }
                }
                this.m_rows.shrink(row1);
                if (nextChar2 != '\r' && nextChar2 != '\n') {
                    break;
                }
                final char lineEnd = nextChar2;
                nextChar2 = stm.getNextChar();
                if (lineEnd == '\r' && nextChar2 == '\n') {
                    nextChar2 = stm.getNextChar();
                }
                ++row1;
            }
            done = true;
            if (rangeRef.isSingleCell() && !originalRef.isSingleCell()) {
                this.copyRange(originalRef.getRow1(), originalRef.getCol1(), originalRef.getRow2(), originalRef.getCol2(), this, rangeRef.getRow1(), rangeRef.getCol1(), rangeRef.getRow2(), rangeRef.getCol2(), true, (short)7, false, true);
            }
        }
        finally {
            this.m_book.getGroup().release(stringParser);
            if (!done) {
                this.m_book.rollbackEdit();
            }
        }
        super.shrink();
    }

    // True for text starting with a zero that is not followed by a decimal separator, such as "007", so it stays text
    private boolean calcRCFromLPosPixels(final char[] chars, final int length) {
        boolean leadingZero = false;
        if (length > 1) {
            leadingZero = (chars[0] == '0');
        }
        if (length > 2 && (chars[1] == '.' || chars[1] == ',')) {
            leadingZero = false;
        }
        for (int i = 2; i < length; ++i) {
            if (chars[i] < '0' || chars[i] > '9') {
                leadingZero = false;
            }
        }
        return leadingZero;
    }

    public final LocaleSettings getGroup() {
        return this.m_book.getGroup();
    }

    void clearRows(int row1, int row2) {
        if (row2 > this.getRow2()) {
            row2 = this.getRow2();
        }
        while (row1 <= row2) {
            this.m_rows.shrink(row1++);
        }
        super.shrink();
    }

    // Merge sort by compare(), swapping the roles of source and destination on each level
    private void calcRCFromLPosTwips(final int[] source, final int[] dest, final int from, final int to) {
        final int count = to - from;
        if (count < 7) {
            for (int i = from; i < to; ++i) {
                for (int j = i; j > from && this.compare(dest[j - 1], dest[j]) > 0; --j) {
                    final int tmp = dest[j];
                    dest[j] = dest[j - 1];
                    dest[j - 1] = tmp;
                }
            }
        }
        else {
            final int mid = (from + to) / 2;
            this.calcRCFromLPosTwips(dest, source, from, mid);
            this.calcRCFromLPosTwips(dest, source, mid, to);
            if (this.compare(source[mid - 1], source[mid]) <= 0) {
                System.arraycopy(source, from, dest, from, count);
            }
            else {
                int left = from;
                int right = mid;
                for (int k = from; k < to; ++k) {
                    if (right >= to || (left < mid && this.compare(source[left], source[right]) <= 0)) {
                        dest[k] = source[left++];
                    }
                    else {
                        dest[k] = source[right++];
                    }
                }
            }
        }
    }

    void cancel() {
        if (!this.checkInvalidSheetName) {
            this.m_book.invalidateRecalc();
        }
    }

    void invalidateFormulas() {
        if (!this.checkInvalidSheetName) {
            this.m_book.invalidateFormulas();
        }
    }

    void invalidateLayout() {
        this.m_book.invalidate(32768);
    }

    void charAt() {
        if (!this.checkInvalidSheetName) {
            this.m_book.invalidateSupBooks();
        }
    }

    public CellFormat getTopLeftHeaderFormat() {
        return this.topLeftHeaderFormat;
    }

    public CellFormat getRowHeaderFormat() {
        return this.rowHeaderFormat;
    }

    public CellFormat getColHeaderFormat() {
        return this.colHeaderFormat;
    }

    public CellRange getMergedCell(final int row, final int col) {
        return (CellRange)this.m_anchors.findItem(row, col, RangeAnchor.eMergedCell);
    }

    public void mergeCellsDirect(final int row1, final int col1, final int row2, final int col2, final boolean update) {
        for (int i = row1; i <= row2; ++i) {
            for (int j = col1; j <= col2; ++j) {
                Cell cell = this.getCell(i, j);
                if (cell == null) {
                    cell = this.newCell(i, j, false, true, false);
                }
                cell.m_format = this.m_book.m_formats.findOrAdd(cell.m_format, true);
            }
        }
        new MergedCellAnchor(this, row1, col1, row2, col2).insertAnchor(this, false);
        if (update) {
            this.updateRows(row1, row2, false, true);
        }
    }

    public RTree.Iterator getMergedCellsIterator() {
        return this.m_anchors.getIterator(RangeAnchor.eMergedCell);
    }

    public RTree.Iterator getMergedCellsIterator(final int row1, final int col1, final int row2, final int col2) {
        return this.m_anchors.getIterator(RangeAnchor.eMergedCell, row1, col1, row2, col2);
    }

    public void addConditionalFormatInfo(final ConditionalFormatInfo info) {
        this.m_conditionalFormatInfos.add(info);
    }

    public ConditionalFormatInfo getConditionalFormatInfo(final int index) {
        return this.m_conditionalFormatInfos.get(index);
    }

    public ConditionalFormatInfo getConditionalFormatInfo(final ConstCellRange constCellRange) {
        for (int conditionalFormatInfoCount = this.getConditionalFormatInfoCount(), i = 0; i < conditionalFormatInfoCount; ++i) {
            final ConditionalFormatInfo conditionalFormatInfo = this.getConditionalFormatInfo(i);
            if (conditionalFormatInfo.matches(constCellRange)) {
                return conditionalFormatInfo;
            }
        }
        return null;
    }

    public int getConditionalFormatInfoCount() {
        return this.m_conditionalFormatInfos.getSize();
    }

    void updateRowsOfArea(final ConditionalFormatInfo info, final boolean recalc) {
        int n = info.getAreaCount();
        while (n-- > 0) {
            final ConstCellRange areaConst = info.getAreaConst(n);
            this.updateRows(areaConst.getRow1(), areaConst.getRow2(), false, false, recalc);
        }
    }

    public HyperlinkImpl addHyperlink(final int row1, final int col1, final int row2, final int col2, final String linkString, final int type, final String toolTip, final boolean applyFormat, final boolean coalesce) throws CellException {
        RefFormatter.checkRowsAndCols(row1, col1, row2, col2);
        if (type < -1 || type > 5) {
            throw new IllegalArgumentException();
        }
        if ((type == 3 || type == 4) && HyperlinkImpl.getFileName(linkString) == null) {
            throw new FormulaParseException(FormulaParseException.eGeneric);
        }
        final HyperlinkImpl hl = new HyperlinkImpl(this, row1, col1, row2, col2, type, linkString, toolTip);
        this.checkEditCopy(hl, coalesce);
        if (applyFormat) {
            this.checkEditCut(row1, col1, row2, col2);
        }
        return hl;
    }

    public HyperlinkImpl addHyperlink(final int row1, final int col1, final int row2, final int col2, final String linkString, final int type, final String toolTip) throws CellException {
        return this.addHyperlink(row1, col1, row2, col2, linkString, type, toolTip, true, false);
    }

    public int getHyperlinkCount() {
        return this.calcRCFromLPosTwips.getSize();
    }

    public HyperlinkImpl getHyperlink(final int index) {
        return (HyperlinkImpl)this.calcRCFromLPosTwips.getObject(index);
    }

    public HyperlinkApi[] getHyperlinks() {
        HyperlinkApi[] array = null;
        for (int hyperlinkCount = this.getHyperlinkCount(), i = 0; i < hyperlinkCount; ++i) {
            if (array == null) {
                array = new HyperlinkApi[hyperlinkCount];
            }
            array[i] = this.getHyperlink(i).getAPI();
        }
        return array;
    }

    public HyperlinkList getHyperlinks(final int row1, final int col1, final int row2, final int col2) {
        return HyperlinkList.getHyperlinks(this, row1, col1, row2, col2);
    }

    public HyperlinkList getHyperlinks(final ConstCellRange constCellRange) {
        return this.getHyperlinks(constCellRange.getRow1(), constCellRange.getCol1(), constCellRange.getRow2(), constCellRange.getCol2());
    }

    // Removes the hyperlinks touching the range; with keepOutside their parts outside the range are added again
    private void checkAnchors(final boolean keepOutside, final int row1, final int col1, final int row2, final int col2) {
        // The links are walked in a copy of the list, which their removal changes.
        final java.util.ArrayList<Object> links = new java.util.ArrayList<>();
        this.calcRCFromLPosTwips.iterator().forEachRemaining(links::add);
        final java.util.Iterator select = Iterators.select(links.iterator(), new Iterators.Selector() {
            @Override
            public boolean select(final Object o) {
                return ((HyperlinkImpl)o).getBounds().intersects(row1, col1, row2, col2);
            }
        });
        final CellRange cellRange = new CellRange(row1, col1, row2, col2);
        while (select.hasNext()) {
            final HyperlinkImpl hl = (HyperlinkImpl)select.next();
            this.removeHyperlink(hl);
            if (keepOutside) {
                final CellRect cellRect = new CellRect(hl.getBounds());
                cellRect.subtract(cellRange);
                for (int areaCount = cellRect.getAreaCount(), i = 0; i < areaCount; ++i) {
                    final CellRange area = cellRect.getArea(i);
                    try {
                        this.addHyperlink(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), hl.getLinkString(), hl.getType(), hl.getToolTipString());
                    }
                    catch (CellException ex) {}
                }
            }
            else {
                hl.getAnchor().deleteAnchor(this, false);
            }
        }
    }

    public void removeHyperlinks(final boolean keepOutside, final ConstCellRange constCellRange) {
        this.checkAnchors(keepOutside, constCellRange.getRow1(), constCellRange.getCol1(), constCellRange.getRow2(), constCellRange.getCol2());
    }

    public void removeHyperlink(final HyperlinkImpl link) {
        if (this.calcRCFromLPosTwips.find(link) >= 0) {
            this.calcRCFromLPosTwips.remove(link);
            link.getAnchor().deleteAnchor(this, false);
        }
    }

    // With coalesce, equal hyperlinks are joined into as few areas as possible
    private void checkEditCopy(final HyperlinkImpl link, final boolean coalesce) {
        HyperlinkImpl hl = link;
        if (coalesce) {
            final java.util.Iterator select = Iterators.select(this.calcRCFromLPosTwips.iterator(), new Iterators.Selector() {
                @Override
                public boolean select(final Object o) {
                    return link.equals((HyperlinkImpl)o);
                }
            });
            final CellRect cellRect = new CellRect(link.getBounds());
            while (select.hasNext()) {
                cellRect.add(((HyperlinkImpl)select.next()).getBounds());
            }
            final int areaCount = cellRect.getAreaCount();
            final CellRect coalesced = cellRect.clone(new ViewContext());
            coalesced.coalesce();
            if (areaCount != coalesced.getAreaCount()) {
                hl = null;
                for (int i = 0; i < areaCount; ++i) {
                    final CellRange area = cellRect.getArea(i);
                    if (coalesced.containsArea((ConstCellRange)area)) {
                        coalesced.removeArea(area, true);
                    }
                    else {
                        this.removeHyperlinks(false, area);
                    }
                }
                for (int coalescedCount = coalesced.getAreaCount(), j = 0; j < coalescedCount; ++j) {
                    final CellRange area = coalesced.getArea(j);
                    try {
                        this.addHyperlink(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), link.getLinkString(), link.getType(), link.getToolTipString());
                    }
                    catch (CellException ex) {}
                }
            }
        }
        if (hl != null) {
            this.removeHyperlinks(false, hl.getBounds());
            this.calcRCFromLPosTwips.add(hl);
        }
    }

    public void addHyperlink(final HyperlinkImpl link) {
        this.checkEditCopy(link, false);
    }

    // Gives the range the hyperlink look: default font, underlined, in the palette's link color
    private void checkEditCut(final int row1, final int col1, final int row2, final int col2) throws ProtectionException, ShiftException, FormulaParseException, CellException {
        if (this.checkForInterrupt == null) {
            final Font font = new Font(this.m_book.getGroup());
            font.copy(this.m_book.getDefaultFont());
            final Palette palette = this.m_book.getPalette();
            font.setColor(new FontIndex(palette.getNearestPaletteIndex(palette.getRGB(64), 8)));
            font.m_bUnderline = true;
            (this.checkForInterrupt = new RangeFormat(this.m_book)).setAllUsed(false);
            this.checkForInterrupt.setFont(font);
        }
        this.checkForInterrupt.setCellFormats(this, row1, col1, row2, col2);
    }

    public void setSizingInfo(final int colCount, final int horizontalDpi, final int sizingMode) {
        this.colCount = colCount;
        this.horizontalDpi = horizontalDpi;
        this.sizingMode = sizingMode;
    }

    void beginFormatChange(final boolean resizeRows, final boolean resizeCols, final int row, final int col) throws ShiftException {
        if (this.addToFormat == 0) {
            final RTree.Iterator iterator = this.m_anchors.getIterator(null, row, col, 1048576, 16384);
            while (iterator.next()) {
                final RangeAnchor rangeAnchor = (RangeAnchor)iterator.get();
                if (rangeAnchor.floatsOverCells() && ((resizeRows && !rangeAnchor.sizesWithCells(false)) || (resizeCols && !rangeAnchor.sizesWithCells(true)))) {
                    rangeAnchor.prepareForFixup(resizeRows, resizeCols, row, col);
                }
            }
            iterator.release();
        }
        ++this.addToFormat;
    }

    void endFormatChange(final boolean resizeRows, final boolean resizeCols, final int row, final int col) {
        if (this.addToFormat == 1) {
            final RTree.VolatileIterator volatileIterator = this.m_anchors.getVolatileIterator(null, col, row, 16383L, 1048575L);
            while (volatileIterator.next()) {
                final RangeAnchor rangeAnchor = (RangeAnchor)volatileIterator.get();
                if (rangeAnchor.floatsOverCells() && ((resizeRows && !rangeAnchor.sizesWithCells(false)) || (resizeCols && !rangeAnchor.sizesWithCells(true)))) {
                    this.m_anchors.delete(rangeAnchor);
                    rangeAnchor.fixup(resizeRows, resizeCols, row, col);
                    this.m_anchors.insert(rangeAnchor);
                }
            }
        }
        --this.addToFormat;
    }

    public long convertColWidth(final long width, final boolean toColumnUnits) {
        if (toColumnUnits) {
            return (long)((this.colCount / 256.0 / (this.horizontalDpi / 1440.0)) * width + 0.5);
        }
        return (long)((this.horizontalDpi / 1440.0 / (this.colCount / 256.0)) * width + 0.5);
    }

    public void pixelsToRange(final AnchorArea range, final long x1, final long y1, final long x2, final long y2) {
        this.m_rowInfo.calcRCFromLPosPixels(y1);
        range.setRow1(this.m_rowInfo.resultIndex);
        range.m_nR1 = (short)this.m_rowInfo.resultOffset;
        this.m_rowInfo.calcRCFromLPosPixels(y2);
        range.setRow2(this.m_rowInfo.resultIndex);
        range.m_nR2 = (short)this.m_rowInfo.resultOffset;
        this.m_colInfo.calcRCFromLPosPixels(x1);
        range.setCol1(this.m_colInfo.resultIndex);
        range.m_nC1 = (short)this.m_colInfo.resultOffset;
        this.m_colInfo.calcRCFromLPosPixels(x2);
        range.setCol2(this.m_colInfo.resultIndex);
        range.m_nC2 = (short)this.m_colInfo.resultOffset;
    }

    // 635 EMUs make one twip
    public void emusToRange(final AnchorArea range, final long x1, final long y1, final long x2, final long y2) {
        final long twipsX1 = (long)(x1 / 635.0 + 0.5);
        final long twipsX2 = (long)(x2 / 635.0 + 0.5);
        final long twipsY1 = (long)(y1 / 635.0 + 0.5);
        final long twipsY2 = (long)(y2 / 635.0 + 0.5);
        this.m_rowInfo.calcRCFromLPosTwips(twipsY1);
        range.setRow1(this.m_rowInfo.resultIndex);
        range.m_nR1 = (short)this.m_rowInfo.resultOffset;
        this.m_rowInfo.calcRCFromLPosTwips(twipsY2);
        range.setRow2(this.m_rowInfo.resultIndex);
        range.m_nR2 = (short)this.m_rowInfo.resultOffset;
        this.m_colInfo.calcRCFromLPosTwips(twipsX1);
        range.setCol1(this.m_colInfo.resultIndex);
        range.m_nC1 = (short)this.m_colInfo.resultOffset;
        this.m_colInfo.calcRCFromLPosTwips(twipsX2);
        range.setCol2(this.m_colInfo.resultIndex);
        range.m_nC2 = (short)this.m_colInfo.resultOffset;
    }

    public ShapeImpl getShape(final int index) {
        return (ShapeImpl)this.m_shapes.getObject(index);
    }

    public void rcVisibilityChanged() {
        if (this.hasDrawing()) {
            final ShapeContainer drawingImpl = this.getDrawingImpl();
            for (int i = 0; i < drawingImpl.getShapeCount(); ++i) {
                final ShapeImpl shapeImpl = drawingImpl.getShapeImpl(i);
                if (shapeImpl instanceof FormControl) {
                    ((FormControl)shapeImpl).refreshVisibility();
                }
            }
        }
    }

    public RangeFormat getCellFormat(final int row1, final int col1, final int row2, final int col2) throws CellException {
        return this.getCellFormat(new CellRange(row1, col1, row2, col2));
    }

    public RangeFormat getCellFormat(final ConstCellRange constCellRange) throws CellException {
        return this.m_book.getCellFormat(this.sheetIndex, constCellRange.getRow1(), constCellRange.getCol1(), this.sheetIndex, constCellRange.getRow2(), constCellRange.getCol2());
    }

    public ChartImpl getChartSheetFcChartImpl() {
        if (!this.isChartSheet() || !this.hasDrawing()) {
            return null;
        }
        try {
            return (ChartImpl)this.getDrawingImpl().getShapeImpl(0);
        }
        catch (Exception ex) {
            return null;
        }
    }

    public void addPivotRange(final PivotRange pivotRange) {
        this.charAt.add(pivotRange);
    }

    public void removePivotRange(final PivotRange pivotRange) {
        this.charAt.remove(pivotRange);
    }

    public PivotRange getPivotRangeImpl(final int index) {
        return (PivotRange)this.charAt.getObject(index);
    }

    public PivotRange getPivotRangeImpl(final TextRun name) {
        if (name == null) {
            return null;
        }
        int index = this.charAt.getSize();
        while (--index >= 0) {
            final PivotRange pivotRange = (PivotRange)this.charAt.getObject(index);
            if (pivotRange.getName().equalsIgnoreCase(name)) {
                return pivotRange;
            }
        }
        return null;
    }

    public int getPivotRangeCount() {
        return this.charAt.getSize();
    }

    public PivotRange getPivotRange(final ConstCellRange constCellRange) {
        final PivotRange fromAnchor = PivotRange.fromAnchor((RangeAnchor)this.m_anchors.findItem(constCellRange, RangeAnchor.ePivotRange));
        if (fromAnchor != null) {
            return fromAnchor;
        }
        int index = this.charAt.getSize();
        while (--index >= 0) {
            final PivotRange pivotRange = (PivotRange)this.charAt.getObject(index);
            if (pivotRange.pageAreaContains(constCellRange)) {
                return pivotRange;
            }
        }
        return null;
    }

    public PivotRange getPivotRange(final PivotSource source) {
        int index = this.charAt.getSize();
        while (--index >= 0) {
            final PivotRange pivotRange = (PivotRange)this.charAt.getObject(index);
            if (pivotRange.isUsing(source)) {
                return pivotRange;
            }
        }
        return null;
    }

    public void getPivotRanges(final CellArrayBase collection) {
        int index = this.charAt.getSize();
        while (--index >= 0) {
            collection.add((PivotRange)this.charAt.getObject(index));
        }
    }

	public static class CheckAnchorVisitor {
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

    public class CacheSheet extends SharedItem {
    	
        public final Worksheet getSheet()
        {
            return Worksheet.this;
        }

        @Override
        public CellCopyable sharedNewInstance(CloneContext context)
        {
            Worksheet rwThis = (Worksheet)getSheet().newInstance(context);
            return rwThis. new CacheSheet(this, context);
        }

        @Override
        public void sharedCopy(CellState rwSource, CloneContext context)
        {
        	ViewContext parms = (ViewContext)context;
            CacheSheet pSource = (CacheSheet)rwSource;
            ViewContext transParms = new ViewContext(getSheet(), pSource.getSheet());
            if(parms.isCopyEntireBook())
                transParms.setCopyEntireBook();
            getSheet().copy( ((CacheSheet)rwSource).getSheet(), transParms);
        }

        @Override
        public int compare(CellState other)
        {
            if(other != ((SharedItem)this))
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

        i = m_anchors.getIterator(null, colStart, rowStart, 
            colEnd, rowEnd);
        m_book.beginUpdate();
        params = RangeAnchor.Params.getEditCopyParams(this,
            colStart, rowStart, colEnd, rowEnd);
        while(i.next()) {
            anchor = (RangeAnchor)i.get();
            if(anchor.isContainedBy(colStart, rowStart, colEnd, rowEnd)) {
                if(anchor.copiesWithCells((short) 7)) {
                    anchor.checkEditCopy(params);
                }
            }
            else {
                anchor.checkPartialChange(params);
            }
        }
        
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

        checkLocked(colStart, rowStart, colEnd, rowEnd, (short) 15);
        i = m_anchors.getIterator(null, colStart, rowStart, colEnd,
            rowEnd);
        m_book.beginUpdate();
        params = RangeAnchor.Params.getEditCutParams(this,
            colStart, rowStart, colEnd, rowEnd);
        while(i.next()) {
            anchor = (RangeAnchor)i.get();
            if(anchor.isContainedBy(colStart, rowStart, colEnd, rowEnd)) {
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
        try {
        clip = m_book.m_cache.clipboard;
        // listeners anchored on the source range may handle the paste themselves
		i = m_anchorsEx.getIterator(null, clip.getRow1(),
			clip.getCol1(), clip.getRow2(), clip.getCol2());
		while (!handled && i.next()) {
			listener = (SheetEditListener)(i.get());
			handled = listener.onEditPaste(
				colStart, rowStart, colEnd, rowEnd, bNoClear);
		}
		i.release();
		
        switch(clip.getMode()) {
            case 1:
                if(!handled) {
                    if(!bNoClear && clip.getSheet() == this) {
                        m_tmpArea.set(colStart, rowStart, colEnd, rowEnd);
                        if(!m_tmpArea.equals(clip.getRow1(), clip.getCol1(),
                            clip.getRow2(), clip.getCol2()))
                        {
                            bNoClear = m_tmpArea.intersects(clip.getRow1(),
                                clip.getCol1(), clip.getRow2(), clip.getCol2());
                        }
                    }
                    b = m_book.notifyStartRichModified(
                        CellModifyEvent.ModifyAction.CTRL_V, clip.getSheet().sheetIndex,
                        clip.getRow1(), clip.getCol1(), clip.getRow2(),
                        clip.getCol2(), sheetIndex, colStart, rowStart, 
                        colEnd, rowEnd);
                    if(!b) {
                        copyRange(colStart, rowStart, colEnd, rowEnd,
                            clip.getSheet(), clip.getRow1(), clip.getCol1(),
                            clip.getRow2(), clip.getCol2(), true,
                            (short) 7, false, true);
                        m_book.notifyEndRichModified(
                            CellModifyEvent.ModifyAction.CTRL_V, clip.getSheet().sheetIndex,
                            clip.getRow1(), clip.getCol1(), clip.getRow2(),
                            clip.getCol2(), sheetIndex, colStart, rowStart, 
                            colEnd, rowEnd);
                    }
                 }
				if (bNoClear) {
					clip.cancel();
				}
                break;
            case 2:
                if(!handled) {
                    b = m_book.notifyStartRichModified(
                        CellModifyEvent.ModifyAction.CTRL_X_CTRL_V, clip.getSheet().sheetIndex,
                        clip.getRow1(), clip.getCol1(), clip.getRow2(),
                        clip.getCol2(), sheetIndex, colStart, rowStart, 
                        colEnd, rowEnd);
                    if(!b) {
                        if(clip.getSheet() == this) {
                            checkLocked(colStart, rowStart,
                                colStart + clip.getNrRows() - 1,
                                rowStart + clip.getNrCols() - 1,
                                (short) 15);
                            move(clip.getRow1(), clip.getCol1(), 
                                clip.getRow2(), clip.getCol2(), 
                                colStart - clip.getRow1(),
                                rowStart - clip.getCol1(),
                                false, false, true, true, 0);
                        }
                        else {
                            colEnd = clip.getRow2() - clip.getRow1() + colStart;
                            rowEnd = clip.getCol2() - clip.getCol1() + rowStart;
                            if(colEnd > 1048575 || rowEnd > 16383) {
                                throw new ShiftException(
                                    ShiftException.ePasteOverflowsSheet);
                            }
                            copyRange(colStart, rowStart, colEnd, rowEnd,
                                clip.getSheet(), clip.getRow1(), clip.getCol1(),
                                clip.getRow2(), clip.getCol2(), false,
                                (short) 7, true, true);
                            clip.getSheet().doClear(clip.getRow1(), clip.getCol1(),
                                clip.getRow2(), clip.getCol2(), false,
                                (short) 0, (short) 7, false, true, true, true);
                        }
                        m_book.notifyEndRichModified(
                            CellModifyEvent.ModifyAction.CTRL_X_CTRL_V, clip.getSheet().sheetIndex,
                            clip.getRow1(), clip.getCol1(), clip.getRow2(),
                            clip.getCol2(), sheetIndex, colStart, rowStart, 
                            colEnd, rowEnd);
                    }
                }
                clip.cancel();
                break;
            default:
                throw new StateException();
        }
        } finally {
            m_book.endUpdate();
        }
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

        if((what & ~7) != 0) {
            throw new FormulaParseException(FormulaParseException.
                eGeneric);
        }
        m_book.beginUpdate();
        try {
        clip = m_book.m_cache.clipboard;
        // listeners anchored on the source range may handle the paste themselves
		i = m_anchorsEx.getIterator(null, clip.getRow1(),
			clip.getCol1(), clip.getRow2(), clip.getCol2());
		while (!b && i.next()) {
			listener = (SheetEditListener)(i.get());
			b = listener.onEditPasteSpecial(
				colStart, rowStart, colEnd, rowEnd, what);
		}
		i.release();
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
        } finally {
            m_book.endUpdate();
        }
    }

    public boolean adjustPasteRange(
        CellRange r)
        throws ShiftException
    {
        BookCache.Clipboard clip;
        int nCopyRows, nCopyCols;

        clip = m_book.m_cache.clipboard;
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
                nCopyRows = r.getNrRows() - r.getNrRows() % nCopyRows;
            }
            if(nCopyCols < r.getNrCols()) {
                nCopyCols = r.getNrCols() - r.getNrCols() % nCopyCols;
            }
        }
    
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
	
		do {
			adjusted = false;
			// scan one cell around the bounds as they were at the start of this pass
			int passRow1 = firstRow;
			int passCol1 = minCol;
			int passRow2 = maxRow;
			int passCol2 = maxCol;
			for (int row = (passRow1 > minRow) ? passRow1 - 1 : minRow; row <= (passRow2 < 1048575 ? passRow2 + 1 : passRow2); row += 1)
			{
				for (int col = (passCol1 > 0) ? passCol1 - 1 : 0; col <= (passCol2 < 16383 ? passCol2 + 1 : passCol2); col += 1)
				{
					// check if outside of the current bounds
					if (row < firstRow || row > maxRow || col < minCol || col > maxCol) {
						Cell pCell = getCell(row, col);
						if ((pCell == null || pCell.isEmpty()) == false) {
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
    public DataFilterApi getAutoFilter()
    {
        DataFilterApi result;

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
        RTree.Iterator i = m_anchors.getIterator(null, col, row, col, row);
        while(i.next()) {
            CellDecoration decor = ((RangeAnchor)i.get()).getCellDecoration();
            if(decor != null && decor.hit(col, row)) {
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
        
        i = m_anchors.getIterator(null, parms.getRow1(), parms.getCol1(),
            parms.getRow2(), parms.getCol2());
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
        m_rowInfo.clear();
        m_colInfo.clear();
        m_rowInfo.copy(rwSheet.m_rowInfo, parms);
        m_colInfo.copy(rwSheet.m_colInfo, parms);
    }

    SheetViewInfo findOrCreateViewInfo(BookViewInfo view) {
    	SheetViewInfo result = new SheetViewInfo(this, view);
    	result.copy(getHeadlessSheetViewInfo());
    	return sheetViews.add2(result);
    }
    
    void removeViewInfo(BookViewInfo view) {
    	sheetViews.remove(sheetViews.get2(view.getViewID()));
    }
    
    SheetViewInfo findViewInfo(BookViewInfo view) {
		return sheetViews.get2(view.getViewID());
    }

	SheetViewInfo findViewInfoOrDefault(BookViewInfo view) {
		SheetViewInfo info = findViewInfo(view);
		if (info == null) {
			info = getHeadlessSheetViewInfo();
		}
		return info;
	}

	/** What the first view that shows the book shows of this sheet; while none does, what the sheet keeps, as files take it. */
	SheetViewInfo getShownViewInfo() {
		SheetViewInfo info = getHeadlessSheetViewInfo();
		for (int i = m_book.getBookViewCount() - 1; i > 0; i--)
			if (m_book.getBookView(i) != null)
				info = findViewInfoOrDefault(m_book.getBookView(i));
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
			int nProtection = suspendProtection();
			try {
				
				validationBox = addGRObject((short) 20, 0.0, 0.0, 0.0, 0.0);
				
			// configure our special validation shape
				validationBox.setName("delete");
				validationBox.setPos(0., 0., 0., 0.);
				validationBox. getShapeImpl().setTransient(true);
				AnchoredObject clientAnchor = (AnchoredObject)validationBox.getShapeImpl().getClientAnchorReadOnly();
				clientAnchor.m_bDontMove = false;
				clientAnchor.m_bDontSize = true;
				
			} catch (CellException ex) {
				// ignored
			} finally {
				resumeProtection(nProtection);
			}
		}
		return validationBox;
	}
	

    public DataValidationImpl getValidation(int dvrecord) {
		return m_datavValidations.get(dvrecord );
	}
	
    public void removeDVRecord(DataValidationImpl found) {
    	m_datavValidations.remove(found);
	}

    public DataValidationImpl getValidation(int r, int c) {
		int p = getValidationCount();
		while (p-- > 0) {
			DataValidationImpl dv = getValidation(p);
			if (dv.contains(r, c)) {
				return dv;
			}
		}
		return null;
	}
	
	
    public void addValidation(DataValidationImpl pValidation) {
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
		updateRows(r1, r2, false, true);
	
		int p = getValidationCount() - 1;
		while (p >= 0) {
			DataValidationImpl pRec =getValidation(p); 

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
		while (p >= 0) {
			DataValidationImpl pRec = getValidation(p);
			if ((pRec.getAreaCount() == 0) || 
				(pRec.getType() == 0)) 
			{
				pRec.remove();
				m_datavValidations.remove( pRec );
			}
			p--;
		}
	}

	public void addValidation(DataValidationImpl pValidation, ConstCellRange[] area) 
	{
		// Existing validations are cleared from the target areas first, so a cell ends up governed
		// by one record at most. With a null validation this only removes the old validations and
		// prunes; with null areas it only prunes.
		if (area != null)
			removeValidations(area);

		if (pValidation == null || area == null) {
			checkInvalidSheetName();
			return;
		}

		DataValidationImpl pDataValidate = null;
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

    public DataValidationImpl getDVRecord(ConstCellRange area) {
		int cou = getValidationCount();
		for (int i= 0; i< cou; i++) {
			DataValidationImpl dvrd = getValidation(i);
			if (dvrd.contains(area)) {
				return dvrd;
			}
		}	
		return null;
	}

    public void setDefaultRowHeight(int defRowHieght) {
        m_rowInfo.defaultSize = defRowHieght;
    }

    public int getDefaultRowHeight() {
        return m_rowInfo.getDefaultSize();
    }

    public int getDefaultColWidth() {
        return m_colInfo.getDefaultSize();
    }

    public void setDefRowHeightAuto(boolean bState) {
        m_rowInfo.defaultAutoSize = bState;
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
			for (int i = getDrawingImpl().getShapeCount(); i > 0; i--) {
				ShapeImpl shape = getDrawingImpl().getShapeImpl(i - 1);
				if ((shape instanceof TextShape) && (shape.m_eShape == 4))
					getDrawingImpl().deleteShape(shape);
			}
	}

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
	         if(this.clearedCells && n_.fragmentOnPartialChange()) {
	            this.deleteAnchor.add(n_);
	         }
	  
	      }
	  
	      void clearCells() {
	         int lastRow = this.checkLocked;
	         if(lastRow > Worksheet.this.getRow2()) {
	            lastRow = Worksheet.this.getRow2();
	         }
	  
	         boolean rowChanged = false;
	         boolean colChanged = false;
	         int clearFormats = (this.clearHits & 1) != 0?1:0;
	         CellFormat ns = this.createNewValueCells && Worksheet.this.calcDirty?Worksheet.this.m_book.m_formats.derive(Worksheet.this.m_book.getDefaultFormat()):Worksheet.this.m_book.getDefaultFormat();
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
	                              CellFormat format = dc.getFormat();
	                              if(format == ns) {
	                                 mg.clear(col);
	                              } else if(dc.isExtendedCell()) {
	                                 mg.clear(col);
	                                 mg.setCell(col, dc = new Cell(Worksheet.this, format));
	                              } else {
	                                 dc.clearValue();
	                              }
	                           }
	  
	                           dc.setHyperlinkFollowed(false);
	                        }
	                     }
	                  }
	  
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
	  
	                  row = rowInfo.getLastRC() + 1;
	               }
	            }
	  
	            if(colChanged) {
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
	  
	         RangeAnchor anchor = this.diesWithCells;
	  
	         while(anchor != null) {
	            anchor.deleteAnchor(Worksheet.this, false);
	            anchor = anchor.getNextHit();
	         }
	  
	         this.deleteAnchor.flushFormatChanges();
	         Worksheet.this.shrink();
	         Worksheet.this.m_book.m_relatedBooks.clearedCells();
	         Worksheet.this.invalidateFormulas();
	         Worksheet.this.m_book.notifyCellsChanged();
	         Worksheet.this.updateRows(this.firstRow, this.checkLocked, false, true);
	      }
	  
	      void resetHits() {
	         AnchorTree.clearAnchorHits(this.diesWithCells);
	         this.eAutoFilter = null;
	      }
	  
	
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
	                  if(!this.createNewValueCells || n_.getType() != RangeAnchor.eAutoFilter) {
		                  if(n_.isContainedBy(firstRow, checkDie, checkLocked, checkPartialChange)) {
		                     if(firstPass?n_.movesWithCells():n_.diesWithCells(clearHits)) {
		                        if(!firstPass) {
		                           n_.checkDie(this.eAutoFilter);
		                        }
		  
		                        n_.setNextHit(this.diesWithCells);
		                        this.diesWithCells = n_;
		                     }
		                  } else {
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
		private RWSheetImpl() {
		}

		public boolean isObjectsLocked() {
			return (Worksheet.this.hiddenCount & 0x0001) == 0x0000;
		}

		public void setObjectsLocked(boolean bLocked) {
			if (bLocked) {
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
			boolean flush = getCount() > 0;
			super.flushFormatChanges();
			if (flush)
				Worksheet.this.m_conditionalFormatInfos.update();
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
        checkPartialChange.add(rangeanchor);
    }

    private void checkOverlap()
    throws ShiftException, CopyException
    {
      if(sourceSheet != Worksheet.this || !sourceRange.intersects(range))
        return;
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
      int i = m_book.m_relatedBooks.getNewChangeCount();
      if(bool1 && viewcontext.isCopyBetweenCalcEngines())
        worksheet.m_book.getCalcEngine().checkEverything();
      int j;
      int k;
      int l;
      int i1;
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
      for(RangeAnchor rangeanchor1 = clearValue; rangeanchor1 != null; rangeanchor1 = rangeanchor1.getNextHit())
      {
        rangeanchor1.cloneAtOffset(viewcontext, range.getRow1() - sourceRange.getRow1(), range.getCol1() - sourceRange.getCol1()).insertAnchor(Worksheet.this, false);
        rangeanchor1.deleteAnchor(worksheet, false);
      }
      for(RangeAnchor rangeanchor1 = clearAnchorHits; rangeanchor1 != null; rangeanchor1 = rangeanchor1.getNextHit())
        rangeanchor1.deleteAnchor(Worksheet.this, false);
      Worksheet.this.invalidateLayout();
      Worksheet.this.invalidateFormulas();
      Worksheet.this.updateRows(range.getRow1(), range.getRow2(), false, true);
      int l1 = l;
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
      if(sourceSheet == Worksheet.this && range.getRow1() <= sourceRange.getRow2() && range.getRow2() >= sourceRange.getRow2())
        rangeDecrement=true;

      int k2 = rangeDecrement ? l1 - 1 : 0;
      int l2 = rangeDecrement ? -1 : l1;
      byte byte0 = (byte)(rangeDecrement ? -1 : 1);
      for(int i2 = k2; i2 != l2; i2 += byte0)
      {
        Row row = worksheet.getRow(sourceRange.getRow1() + i2 % j);
        int i4 = range.getRow1() + i2;
        Row row1 = Worksheet.this.initRow(i4);
        int i3 = i1;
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
              cellformat1 = cellformat1.getDstCopy(viewcontext);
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
          boolean disableRowColumnRef = bool1 ? flag3 : bool2 ? false : flag4;
          boolean flag8 = bool1 ? false : bool2 ? false : flag6;
          if(bool1 && flag3 || bool1 && flag5 || flag4 != disableRowColumnRef || flag6 != flag8 || bool3 && cellformat != cellformat1 || bool2 && cell != null && cell.isValue())
          {
            if(cell1 != null && flag4 == disableRowColumnRef && flag6 == flag8)
            {
              if(bool1 && flag3)
                ((FormulaCell) cell1).setFormula(Worksheet.this.beginIteration(i4, l3, cell, viewcontext));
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
        fixupFormulas(worksheet2.m_book, worksheet2.sheetIndex, sourceRange.getRow1(), sourceRange.getCol1(), worksheet2.sheetIndex, sourceRange.getRow2(), sourceRange.getCol2(),
            m_book, sheetIndex, range.getRow1(), range.getCol1(), sheetIndex, range.getRow2(), range.getCol2(), 0, flag2);
      }
      boolean flag1 = true;
      checkPartialChange.flushFormatChanges();
      if(!flag1)
        Worksheet.this.m_book.markChanged();
      Worksheet.this.invalidateFormulas();
      if(rcBool)
        Worksheet.this.m_book.recalcFormulas();
    }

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
      if (checkCopy == 4)
        flags |= 0x4000;

      checkOverlap();
      checkLocked( cr.getRow1(), cr.getCol1(), cr.getRow2(),cr.getCol2(),flags1);
      Worksheet worksheet = worksheet1;
      short mergeFlags = 0;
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
      if ((checkCopy & 3) != 0)
        mergeFlags |= 6;
      if (!checkLocked) {
        clearedCells = RangeAnchor.Params.getCopyParams(checkCopy, worksheet, cr1.getRow1(),cr1.getCol1(),cr1.getRow2(), cr1.getCol2(), Worksheet.this,cr.getRow1(), cr.getCol1(),checkDie);
        do {
          clearHitLists();
          RTree.Iterator iterator = m_anchors.getIterator(null,cr1, cr);
          if (worksheet == Worksheet.this) {
            while (iterator.next()) {
              RangeAnchor rangeanchor = (RangeAnchor) iterator.get();
              boolean flag2 = rangeanchor.isContainedBy(cr1.getRow1(),cr1.getCol1(),cr1.getRow2(),cr1.getCol2());
              boolean flag3 = rangeanchor.isContainedBy(cr.getRow1(),cr.getCol1(),cr.getRow2(),cr.getCol2());
              if (!flag2
                  && rangeanchor.intersects(cr1.getRow1(),cr1.getCol1(),cr1.getRow2(),cr1.getCol2())
                  || !flag3
                  && rangeanchor.intersects(cr.getRow1(),cr.getCol1(),cr.getRow2(),cr.getCol2()))
                applyPartialChange(rangeanchor);
              if (!rangeanchor.isProtected()) {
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
            RTree.Iterator iterator2 = worksheet.m_anchors.getIterator(null,cr1);
            while (iterator2.next()) {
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
            RTree.Iterator iterator3 = m_anchors.getIterator(null, cr);
            while (iterator3.next()) {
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
        } while (checkPartialChange.fragment(cr1, cr));
      }
      boolean rc = true;
      if (!rc)
        clearAll();
    }
  }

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

			if(startIndex<0)startIndex=0;
			if(endRow>1048575)endRow=1048575;
			if(startCol<0)startCol=0;
			if(endCol>16383)endCol=16383;
			  
			//Initialize the areas
			CellRange srcRange=new CellRange(startIndex,startCol,endRow,endCol);
			CellRange dstRange=new CellRange(newRow1,newCol1,newRow2,newCol2);

			int rexcnt=getRowCount();

			boolean needOtherSize=startIndex==0&&endRow==1048575&& colShift!=0;
			boolean needSize=startCol==0&&endCol==16383&& rowShift!=0;

			Worksheet.this.m_book.beginUpdate();

			try {
				for(RangeAnchor curs=floatingAnchors;curs!=null;curs=curs.getNextHit()) {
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
				CellRange cellArr[]=dstRange.subtract(srcRange);
				for(int i=0;i<cellArr.length;i++) {
					CellRange cell=cellArr[i];
					Worksheet.this.doClear(cell.getRow1(),cell.getCol1(),cell.getRow2(),cell.getCol2(),cell.isWholeRows(),(short)6, (short)7,false,false,true,false);
				}

				// Clamp the source to the existing rows.
				if(srcRange.getRow2()>=rexcnt)  {
					srcRange.setRow2(rexcnt-1);
				}

				if(srcRange.getRow2()>=srcRange.getRow1()) {
		    	  
					Worksheet.this.ensureRowCount(srcRange.getRow2()+rowShift);
					int iter1,iter2;

					int iterdir1=1;
					int iterdir2=1;
		    	  
					//A horizontal shift must not overwrite any data that
					// is still needed.  Copying left requires iterating
					// to the right, and vice versa.  A vertical shift
					// is less critical, but is done in the most analogous
					// manner.
					if(colShift>0) {
						srcRange.swapCols();
						iterdir2=-1;
					}
					if(rowShift>0) {
						srcRange.swapRows();
						iterdir1 = -1;
					}
		    	  
		    	  
					int k1=srcRange.getRow1();

					Row srcRow;
					Row dstRow;
					while (true) {
						srcRow=Worksheet.this.getRow(k1);
						if (needSize) { //virtual move; this can be done faster
							Worksheet.this.setRow(k1,null);
							Worksheet.this.setRow(k1+rowShift, srcRow);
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
							int highCol=-1;

							if(srcRow!=null) {
								highCol=endCol;
								if(highCol>srcRow.getCell2())
									highCol=srcRow.getCell2();
							}

							if(highCol<startCol) {
								//Nothing to move in this row; clear the destination cells
								Row dst=Worksheet.this.getRow(k1+rowShift);
								if(dst!=null)
									dst.clear(startCol+colShift,endCol-startCol+1);
							} else {
								dstRow=Worksheet.this.initRow(k1+rowShift);
								dstRow.growCells(highCol+colShift);

								iter1=srcRange.getCol1();
								iter2=srcRange.getCol2();

								while (true) {
									Cell cdo=srcRow.getCell(iter1);
									if(cdo!=null) {
										srcRow.setCell(iter1,null);
										dstRow.setCell(iter1+colShift,cdo);
									} else {
										dstRow.clear(iter1+colShift);
									}

									if (iter1==iter2)
										break;
									iter1+=iterdir2;
								}
							}
							Worksheet.this.m_rows.shrink(k1);
							Worksheet.this.m_rows.shrink(k1+rowShift);
						}

						if (k1==srcRange.getRow2()) {
							Worksheet.this.shrink();
							break;
						}

						k1+=iterdir1;
					}
				}

				if(needSize) {
					//Move the per-row entries
					Worksheet.this.borderCache.move(startIndex,startIndex+rowShift,endRow-startIndex+1);
					Worksheet.this.borderCache.shrink();

					Worksheet.this.m_rowInfo.moveRange(startIndex+rowShift,startIndex,endRow-startIndex+1);
				}

				if(needOtherSize) {
					//Move the per-column entries
					Worksheet.this.colSizes.move(startCol,startCol+colShift,endCol-startCol+1);
					Worksheet.this.colSizes.shrink();

					Worksheet.this.m_colInfo.moveRange(startCol+colShift,startCol,endCol-startCol+1);
				}

				srcRange.set(startIndex,startCol,endRow,endCol);

				if (inserting) {
					boolean copyFormulasToInsertedCells=false;
					// For an insert of 3 rows at row 5, copySrcRange is row 4 and copyDstRange is
					// rows 5..7. At row 0 or column 0 there is no neighbour, so this step is
					// skipped.
					CellRange copyDstRange=new CellRange(startIndex,startCol,
							endRow,endCol);
					CellRange copySrcRange=new CellRange(copyDstRange);
					if (rowShift!=0) {
						if (startIndex!=0) { // Not at the top border.
							copySrcRange.setRows(startIndex-1,startIndex-1);
							copyDstRange.setRow2(startIndex+rowShift-1);
							copyFormulasToInsertedCells=true;
						}
					} else {
						// colShift!=0
						if (startCol!=0) { // Not at the left border.
							copySrcRange.setCols(startCol-1,startCol-1);
							copyDstRange.setCol2(startCol+colShift-1);
							copyFormulasToInsertedCells=true;
						}
					}
					if (copyFormulasToInsertedCells) {
						try {
							Worksheet.this.copyRange(copyDstRange,Worksheet.this,copySrcRange,null,(short)0,false,(short)4,false,true);
						} catch (OnlyOneAreaException exc) {
							throw new BI.WrappedException(exc);
						}
						RangeFiller filler=new R.RangeFiller(Worksheet.this,
								copyDstRange,rowShift!=0);
						filler.fill(false);
					}
				} else if(!deleting && Worksheet.this.calcDirty && 
						clearVacated) {
					CellRange vacatedArr[]=srcRange.subtract(dstRange);
					for(int i=0;i<vacatedArr.length;i++) {
						CellRange cell=vacatedArr[i];
						Worksheet.this.doClear(cell.getRow1(),cell.getCol1(),cell.getRow2(),cell.getCol2(),cell.isWholeRows(),(short)0, (short)7,true,false,true,false);
					}
				}

				for(RangeAnchor curs=movedAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Worksheet.this,true);
					curs.offset(rowShift,colShift);
					if(curs.floatsOverCells() &&
					   ((rowsMoved&&!curs.sizesWithCells(false))||
						(colsMoved&&!curs.sizesWithCells(true)))) {
						curs.fixup(rowsMoved,colsMoved,newRow1,newCol1);
					}
					curs.insertAnchor(Worksheet.this,true);
				}

				for(RangeAnchor curs=sizedAnchors;curs!=null;curs=curs.getNextHit()) {
					if(curs.replicatesWithCells(replicationContext())) {
						throw new AssertionError();
					}
					curs.deleteAnchor(Worksheet.this,true);
					if((deleting&&colsMoved)?curs.getCol2()<startCol:curs.getRow2()<startIndex)
						if(colsMoved)
							curs.cropRight(newCol1-1);
						else
							curs.cropBottom(newRow1-1);
					else
						curs.addSize(rowShift,colShift);
					curs.insertAnchor(Worksheet.this,true);
				}

				if(appendReplicas!=null&&!inserting) 
					throw new AssertionError();
				
				for(RangeAnchor curs=appendReplicas;curs!=null;curs=curs.getNextHit()) {
					if(colsMoved?curs.getCol2()!=curs.getCol1():curs.getRow2()!=curs.getRow1()) {
						throw new AssertionError();
					}
					for(int i=colsMoved?colShift:rowShift;i>0;i--) {
						RangeAnchor cln=curs.replicate(replicationContext(),false);
						cln.offset(colsMoved?0:i,colsMoved?i:0);
						cln.insertAnchor(Worksheet.this,false);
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
					curs.offset(rowShift,colShift);
					for(int i=colsMoved?-colShift:-rowShift;i<0;i++) {
						RangeAnchor cln=curs.replicate(replicationContext(),true);
						cln.offset(colsMoved?0:i,colsMoved?i:0);
						cln.insertAnchor(Worksheet.this,false);
					}
				}

				for(RangeAnchor curs=collapsedAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Worksheet.this,true);
					if(colsMoved) {
						curs.cropLeft(newCol1);
						curs.cropRight(newCol1-1);
					} else {
						curs.cropTop(newRow1);
						curs.cropBottom(newRow1-1);
					}
					curs.insertAnchor(Worksheet.this,true);
				}

				for(RangeAnchor curs=croppedAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Worksheet.this,true);
					if(colsMoved)
						curs.cropLeft(newCol1);
					else
						curs.cropTop(newRow1);
					if(curs.floatsOverCells()) {
						curs.fixup(rowsMoved,colsMoved,newRow1,newCol1);
					}
					curs.insertAnchor(Worksheet.this,true);
				}

				for(RangeAnchor curs=shiftedCroppedAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Worksheet.this,true);
					curs.offset(rowShift,colShift);
					if(colsMoved)
						curs.cropLeft(newCol1);
					else
						curs.cropTop(newRow1);
					curs.insertAnchor(Worksheet.this,true);
				}

				for(RangeAnchor curs=floatingAnchors;curs!=null;curs=curs.getNextHit()) {
					curs.deleteAnchor(Worksheet.this,true);
					curs.fixup(rowsMoved,colsMoved,newRow1,newCol1);
					curs.insertAnchor(Worksheet.this,true);
				}
				
				for(RangeAnchor curs=dyingAnchors;curs!=null;curs=curs.getNextHit())
					curs.deleteAnchor(Worksheet.this,false);

				if(fixFormulas&&(rowShift|colShift)!=0) {
					Worksheet.this.fixupFormulas(Worksheet.this.m_book,Worksheet.this.sheetIndex,
										  origRow1,origCol1,
										  Worksheet.this.sheetIndex,origRow2,origCol2,
										  Worksheet.this.m_book,Worksheet.this.sheetIndex,
										  origRow1+rowShift,origCol1+colShift,
										  Worksheet.this.sheetIndex,origRow2+rowShift,origCol2+colShift,
										  (inserting ? 128 : 0)
										  | (deleting ? 1 : 0)
										  | fixupFlags, true);
				}
				
			} finally {
				fragmenter.flushFormatChanges();
				clearHitLists();
				Worksheet.this.m_book.endUpdate();
			}

			if((needOtherSize|needSize)) {
				Worksheet.this.invalidateAll(false,true);
			} else {
				Worksheet.this.updateRows(srcRange.getRow1(),srcRange.getRow2(),false,true);
				srcRange.add(rowShift,colShift);
				srcRange.constrain();
				Worksheet.this.updateRows(srcRange.getRow1(),srcRange.getRow2(),false,true);
			}
			Worksheet.this.invalidateFormulas();
			Worksheet.this.m_book.m_relatedBooks.clearedCells();
			Worksheet.this.m_book.fireChanged();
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
				CellRange a=new CellRange(row1,col1,row2,col2);
				CellRange b=new CellRange(rowShift2,colShift2,rowShift3,colShift3);
				moveParams=R.RangeAnchor.Params.getMoveParams(Worksheet.this,row1,col1,row2,col2,Worksheet.this,rowShift2,colShift2,inserting,deleting);

				do {
					clearAllHits();
					RTree.Iterator dd=m_anchors.getIterator(null,a,b);
					while(dd.next()) {
						R.RangeAnchor curs=(R.RangeAnchor)dd.get();
						boolean hitSrc=curs.isContainedBy(row1,col1,row2,col2);
						boolean hitDst=curs.isContainedBy(rowShift2,colShift2,rowShift3,colShift3);

						if(inserting) {
							  if(!hitSrc&&!hitDst) {
								if(colsMoved?curs.getCol1()>=col1:curs.getRow1()>=row1) {
									shearRange(curs);
								} else if(colsMoved?curs.getCol1()<col1&&curs.getRow1()>=row1&&curs.getRow2()<=row2:curs.getRow1()<row1&&curs.getCol1()>=col1&&curs.getCol2()<=col2) {
									//Fragment hit
									if(curs.sizesWithCells(colsMoved))
										if(curs.fragmentOnPartialChange()) {
											this.fragmenter.add(curs);
										} else {
											curs.checkSize(moveParams);
											curs.setNextHit(sizedAnchors);
											sizedAnchors=curs;
										}
									else {
										applyPartialRange(curs);
										if(curs.floatsOverCells()) {
											curs.setNextHit(floatingAnchors);
											floatingAnchors=curs;
										}
									}
								} else 
									applyPartialRange(curs);
							} else if(curs.isContainedBy(row1,col1,colsMoved?rowShift3:1048575,colsMoved?16383:colShift3)) {
								boolean doCheck= !replicateColumns&&curs.prependsByDefault(colsMoved);
								boolean doReplicate= replicateCells||doCheck;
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
										applyPartialRange(curs);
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
								shearRange(curs);
							} else if(colsMoved?
									   (curs.getCol1()<colShift2&&
										curs.getRow1()>=rowShift2)&&curs.getRow2()<=rowShift3:
									   (curs.getRow1()<rowShift2&&curs.getCol1()>=colShift2)&&curs.getCol2()<=colShift3) {
								if(curs.sizesWithCells(colsMoved)) {
									curs.checkSize(moveParams);
									curs.setNextHit(sizedAnchors);
									sizedAnchors=curs;
								} else {
									applyPartialRange(curs);
									if(curs.floatsOverCells()) {
										curs.setNextHit(floatingAnchors);
										floatingAnchors=curs;
									}
								}
							} else
								applyPartialRange(curs);
						} else {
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
								applyPartialRange(curs);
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
				if(!okay)
					clearHitLists();
			}
		}

		/**
		 * Either rowShift or colShift must be nonzero, but not both. A zero rowShift means a column move.
		 */
		private ColumnSet replicationContext()
		{
			// This needs inserting or deleting to be set.
			if( !inserting && !deleting)
				throw new AssertionError();
			if( (rowShift != 0) == (colShift != 0) )
				throw new AssertionError();
			return rowShift == 0 ? ColumnSet.COLUMNS : ColumnSet.ROWS;
		}

		private void clearAllHits()
		{
			if(movedAnchors != null)
			{
				movedAnchors.clearHits();
				movedAnchors = null;
			}
			if(sizedAnchors != null)
			{
				sizedAnchors.clearHits();
				sizedAnchors = null;
			}
			if(appendReplicas != null)
			{
				appendReplicas.clearHits();
				appendReplicas = null;
			}
			if(prependReplicas != null)
			{
				prependReplicas.clearHits();
				prependReplicas = null;
			}
			if(dyingAnchors != null)
			{
				dyingAnchors.clearHits();
				dyingAnchors = null;
			}
			if(collapsedAnchors != null)
			{
				collapsedAnchors.clearHits();
				collapsedAnchors = null;
			}
			if(croppedAnchors != null)
			{
				croppedAnchors.clearHits();
				croppedAnchors = null;
			}
			if(shiftedCroppedAnchors != null)
			{
				shiftedCroppedAnchors.clearHits();
				shiftedCroppedAnchors = null;
			}
			if(floatingAnchors != null)
			{
				floatingAnchors.clearHits();
				floatingAnchors = null;
			}
		}

		/**
		 * Sheared anchors are checked against moveParams and queued for fragmentation when they split on
		 * partial change.
		 */
		private void shearRange(RangeAnchor rangeanchor)
		throws ShiftException
		{
			rangeanchor.checkShear(moveParams);
			if(rangeanchor.fragmentOnPartialChange())
				fragmenter.add(rangeanchor);
		}

		private void applyPartialRange(RangeAnchor rangeanchor)
		throws ShiftException
		{
			rangeanchor.checkPartialChange(moveParams);
			if(rangeanchor.fragmentOnPartialChange())
				fragmenter.add(rangeanchor);
		}

	}

	public void getValue(int nRow, int nCol, core.NumericValue result) {

		if (m_rows.getSize() <= nRow) {
			result.setEmpty();
		} else {
			Row row = m_rows.get(nRow);
			if (row == null) {
				result.setEmpty();
			} else {
				Cell x = row.getCell(nCol);
				if (x != null) {
					result.copy(x);
				} else {
					result.setEmpty();
				}
			}
		}
	}

	public short getValueFormatType(int nRow, int nCol) {

		//get format valuetype
		Cell x = getCell(nRow, nCol);
		CellFormat format;
		if (x != null) {
			format = x.m_format;
		} else {
			format = m_colInfo.getInfo(nCol).getFormat();
			if (format == m_book.getDefaultFormat() || !format.m_bUseFormat)
				format = m_rowInfo.getInfo(nRow).getFormat();
		}

		return format.m_valueFormat.getType();
	}

	public final Row initRow(int nRow) {

		if (m_rows.getSize() <= nRow)
			m_rows.setSize(nRow + 1, true);

		Row row = m_rows.get(nRow);
		if (row == null) {
			row = new Row(this);
			m_rows.setObject(nRow, row);
		}

		return row;
	}

	public boolean isColHidden(int nCol) {
		return m_colInfo.getInfo(nCol).isHidden();
	}

	public boolean isDefaultRowHeightAutomatic() {
		return m_rowInfo.defaultAutoSize;
	}

	/**
	 * Returns true the specified cell contains a hyperlink, 
	 * false otherwise. 
	 * 
	 * @param nCol, nRow the cell to check 
	 * @return true if the cell contains a hyperlink, 
	 * false otherwise 
	 */
	public boolean isFormulaHyperlink(int nCol, int nRow) {

		Cell cell = getCell(nCol, nRow);
		if (cell != null && cell.isFormula()) {
			Formula formula = cell.getFormula();
			return formula != null && formula.isHyperlink();
		}
		return false;
	}

	public boolean isRowHeightAutomatic(int nCol) {
		return m_rowInfo.getInfo(nCol).autoSize;
	}

	public boolean isRowHidden(int nRow) {
		return m_rowInfo.getInfo(nRow).isHidden();
	}

	public boolean isRCHidden(ColumnSet sc, int nRowCol) {
		return sc != ColumnSet.ROWS ? isColHidden(nRowCol) : isRowHidden(nRowCol);
	}

	/**
	 * Marks the hyperlink at the specified cell position as "Followed".
	 * 
	 * @param nCol, nRow position of cell containing the hyperlink
	 */
	public void markHyperlinkAsFollowed(int nCol, int nRow) {
		getCell(nCol, nRow).setHyperlinkFollowed(true);
	}

	/**
	 * Stores the numeric value of a cell in result; an empty or missing cell gives zero.
	 * 
	 * @return false if the cell holds a value that is not a number
	 */
	public boolean quickGetNumber(int nRow, int nCol, core.NumericValue result) {

		if (m_rows.getSize() <= nRow)
			result.setZero();
		else {
			Row row = m_rows.get(nRow);
			if (row == null)
				result.setZero();
			else {
				Cell x = row.getCell(nCol);
				if (x != null) {
					if (x.isNumber()) {
						result.setValue(x.m_nNumber);
						return true;
					} else if (x.isEmpty())
						result.setZero();
					else
						return false;
				} else
					result.setZero();
			}
		}
		return true;
	}

	public void releaseLock() {
		m_book.releaseLock();
	}

	/**
	 * Sets an array formula over the given range.
	 * 
	 * @throws CellException
	 *             if the operation is not valid
	 */
	public void setArrayFormula(int nStartRow, int nStartCol, int nEndRow, int nEndCol, core.ReferenceBuffer u,
			LocaleInfo param) throws CellException {

		checkLocked(nStartRow, nStartCol, nEndRow, nEndCol, (short) 16);

		setFormula(nStartRow, nStartCol, true, u, false, param);

		Cell x = getCell(nStartRow, nStartCol);

		x.setRC(nStartRow, nStartCol);
		Formula term = x.getFormula();

		term.setArrayRange(m_book.getCalcEngine(), nStartRow, nStartCol, nEndRow, nEndCol);

		CellRange br;

		CellRange tl = new CellRange(nStartRow, nStartCol);
		br = new CellRange();

		// 1. copy upper left to the rest of the first row
		if (nEndCol > nStartCol) {
			br.set(nStartRow, nStartCol + 1, nStartRow, nEndCol);
			copyRange(br, this, tl, null, (short) 0, false, (short) 1, false);
		}

		// 2. copy it down to the remaining rows
		if (nEndRow > nStartRow) {
			br.set(nStartRow + 1, nStartCol, nEndRow, nEndCol);
			copyRange(br, this, tl, null, (short) 0, false, (short) 1, false);
		}

	}

	/**
	 * Sets a formula given as text.
	 * 
	 * @throws CellException
	 */
	public void setFormula(int nCol, int nRow, String sFormula, LocaleInfo param) throws CellException {

		setFormula(nCol, nRow, false, sFormula, param);
	}

	/**
	 * Sets a formula given as text.
	 * 
	 * @throws CellException
	 */
	public void setFormula(int nCol, int nRow, boolean arrayFormula, String sFormula, LocaleInfo param)
			throws CellException {

		LocaleSettings pRanges = m_book.getGroup();

		core.ReferenceBuffer u = pRanges.getStringParser(sFormula);

		setFormula(nCol, nRow, arrayFormula, u, false, param);

		pRanges.release(u);
	}

	private int storeFormula(int nStartRow, int nStartCol, Formula formula, int nCtrlType) throws ProtectionException,
			ShiftException, FormulaParseException, CellException {

		int nRet = 64;
		Cell x = getCell(nStartRow, nStartCol);
		if (x != null && x.isFormula()) {
			x.setLastChangeCount(m_book.m_relatedBooks.getNewChangeCount());
			m_book.formulaReplaced();
		} else
			// no formula cell yet, create one
			x = newCalcCell(nStartRow, nStartCol, false, true, false);

		ValueFormat vt = x.getValueFormat();

		if (nCtrlType >= 0) {
			// set the corresponding format
			ValueFormat vf = m_book.getValueFormat(nCtrlType);
			if (vf != vt) {
				if (vf.getType() != vt.getType() && vt.getType() != 1) {
					CellRange carea = new CellRange(nStartRow, nStartCol, nStartRow, nStartCol);
					setValFormat(carea, vf);
					nRet |= 0x20;
				}
			}
		}

		// set the hyperlink flag if necessary
		if (formula.isHyperlink()) {
			checkEditCut(nStartRow, nStartCol, nStartRow, nStartCol);
			nRet |= 0x10;
		}
		((FormulaCell) x).setFormula(formula);

		m_book.modified(this, nStartRow);

		invalidateFormulas();

		if (!m_book.deferRecalc) {
			recalc(nStartRow, nStartCol);
		}

		return nRet;
	}

	/**
	 * Parses and sets a formula.
	 * 
	 * @return 0 if the edit was handled by edit tracking, otherwise flags describing the change
	 */
	public int setFormula(int nStartRow, int nStartCol, boolean bArray, core.ReferenceBuffer u, boolean bFill,
			LocaleInfo aPIC) throws CellException {

		checkLocked(nStartRow, nStartCol, nStartRow, nStartCol, (short) 8);

		formulaValueFormat[0] = -1;

		Formula pg = null;

		int nGuessedResult = 0x3000;

		if (bArray)
			nGuessedResult |= 0x4000;

		pg = m_book.getCalcEngine().parse(u, m_book, this, nStartRow, nStartCol, nGuessedResult, formulaValueFormat,
				aPIC);

		if (!bArray && hasEditListeners()) {

			CellEntry ctx = new CellEntry();
			ctx.setFormula(pg);

			if (notifyEntry(nStartRow, nStartCol, ctx, true))
				return 0;
		}

		return storeFormula(nStartRow, nStartCol, pg, (bFill ? formulaValueFormat[0] : -1));
	}

	/**
	 * Set a constant string in cell nStartRow, nStartCol
	 * The only exception that can be thrown is caused by an overly
	 * long string.
	 */
	public final void setText(int nStartRow, int nStartCol, core.TextRun sString) throws CellException {
		if (sString.getLength() > 32767)
			throwSXException((short) 25);

		setTextWithoutException(nStartRow, nStartCol, sString);
	}

	public void setTextWithoutException(int nStartRow, int nStartCol, core.TextRun sString) {
		newCell(nStartRow, nStartCol, false, true, true).setValue(sString);
	}

	public void setTextAndFormat(int nStartRow, int nStartCol, core.TextRun sString, CellFormat fmt, boolean bSortNote) {

		Cell x = newCell(nStartRow, nStartCol, false, false, bSortNote);

		if (sString != null)
			x.setValue(sString);

		x.setFormat(fmt);
	}

	public void setNumberAndFormat(int nStartRow, int nStartCol, double val, CellFormat fmt, boolean bSortNote) {
		Cell x = newCell(nStartRow, nStartCol, false, false, bSortNote);

		x.setValue(val);

		x.setFormat(fmt);
	}

	public void setErrorAndFormat(int nStartRow, int nStartCol, short nErrorCode, CellFormat fmt, boolean bSortNote) {

		Cell x = newCell(nStartRow, nStartCol, false, false, bSortNote);
		x.setError(nErrorCode);

		x.setFormat(fmt);
	}

	public void setValFormat(CellRange carea, ValueFormat vf) {
		new ValueFormatChange(this, carea, vf).apply(false);
	}

	///////////////////////////////////////////////////// size handling ///////////////////////////////////////////////////////

	@Override
	public void shrink() {
		super.shrink();
		m_rows.shrinkArrayOfArrays();
		borderCache.shrink();
		colSizes.shrink();
	}

	/**
	 * Sorts the cells of a range by the given keys.
	 * Each key is a 1-based row or column offset within the range, optionally negated.
	 */
	public void sort(int row1, int col1, int row2, int col2, boolean byRows, int[] keys) throws CellException {
		sort(row1, col1, row2, col2, byRows, keys, keys.length);
	}

	/**
	 * Sorts the cells of a range by the first keyCount keys.
	 * Each key is a 1-based row or column offset within the range, optionally negated.
	 */
	public void sort(int row1, int col1, int row2, int col2, boolean r, int[] keys, int keyCount) throws CellException {
		this.sortKeyCount = keyCount;
		if (keyCount <= 0)
			return;
		checkAnchors(row1, col1, row2, col2);

		this.sortKeys = keys;
		calcRange = new CellRange(row1, col1, row2, col2);
		sortRows = r;

		// a whole-row or whole-column range is extended at least up to the largest key
		boolean fFullRowSort = calcRange.isWholeRows();
		int nLastSeqCol = sortRows ? calcRange.getNrCols() : calcRange.getNrRows();
		int nPseudoLastRow = 1;

		for (int i = 0; i < keyCount; ++i) {
			int key = keys[i];
			if (key < 0)
				key = -key;
			if (key > nPseudoLastRow)
				nPseudoLastRow = key;
			if (key < 1 || key > nLastSeqCol)
				throwBadArgument();
		}

		if (fFullRowSort) {
			CellRange aAct = new CellRange();
			getActiveRange(aAct);
			if (sortRows && nPseudoLastRow - 1 > aAct.getCol2()) {
				aAct.setCol2(nPseudoLastRow - 1);
			}
			calcRange.setCol2(aAct.getCol2());
		}
		if (calcRange.isWholeCols()) {
			int nTmpRow2 = getRow2();
			if (!sortRows && nPseudoLastRow - 1 > nTmpRow2)
				nTmpRow2 = nPseudoLastRow - 1;
			calcRange.setRow2(nTmpRow2);
		}

		boolean fFormulas = false;
		NonEmptyScanner nevit = new NonEmptyScanner(this, calcRange);
		if (nevit.getFirst()) {
			do {
				if (nevit.m_cell.m_format.m_bMergeCells)
					throw new CellException((short) 62);

				if (nevit.m_cell.isFormula()) {
					if (nevit.m_cell.isArrayFormula())
						throw new CellException((short) 63);
					if (!fFormulas) {
						int nSeqRow = sortRows ? nevit.m_nCol - col1 : nevit.m_nRow - row1;
						for (int i = 0; i < keyCount; ++i) {
							if (Math.abs(keys[i]) == nSeqRow + 1) {
								fFormulas = true;
								break;
							}
						}
					}
				}
			} while (nevit.getNext());
		}

		if (fFormulas)
			// a key holds formulas: complete recalc necessary
			m_book.checkRecalc(true);

		int nRows = calcRange.getNrRows();
		int nCols = calcRange.getNrCols();

		int nSize = sortRows ? nRows : nCols;

		try {
			sortIndex = new int[nSize];

			Cell[] cells = new Cell[nSize];

			ensureRowCount(calcRange.getRow2());

			for (int i = calcRange.getRow1(); i <= calcRange.getRow2(); i++) {
				initRow(i).growCells(calcRange.getCol2());
			}

			int base = sortRows ? calcRange.getRow1() : calcRange.getCol1();

			for (int i = 0; i < nSize; i++)
				sortIndex[i] = base + i;

			if (nSize > 1) {
				calcRCFromLPosTwips(sortIndex.clone(), sortIndex, 0, nSize);
			}

			RelatedBooks relatedBooks = m_book.m_relatedBooks;

			CellLinks sci = CellLinks.getSingleCellLinks(this, calcRange);

			// get the new change counter etc., used in actions below 
			int nNewChangeCount = relatedBooks.getNewChangeCount();
			boolean nullCell = false;
			boolean stable_cell = false;
			boolean clearedCells = relatedBooks.m_iCellsClearedChangeCount < 2;
			Cell old_cell;

			if (sortRows) {
				for (int col = calcRange.getCol1(), nCol2 = calcRange.getCol2(); col <= nCol2; col++) {

					for (int row = 0; row < nSize; row++)
						cells[row] = getCell(sortIndex[row], col);

					if (col < nCol2) {

						for (int row = 0; row < nSize; row++) {
							if (base + row != sortIndex[row]) {

								if ((old_cell = cells[row]) != null) {
									if (old_cell.getLastChangeCount() < 2)// was cell already modified this session?
										stable_cell = true;
									old_cell.setRC(base + row, col); // set new (relative) coordinates
									old_cell.setLastChangeCount(nNewChangeCount); // update modified flag
								} else {
									nullCell = true;
									if (clearedCells)
										stable_cell = true;
								}

								putCell(base + row, col, old_cell);
								if (sci != null) {
									sci.moveLinkWithCell(old_cell, base + row, col);
								}
							}
						}
					} else { // last column: rows left without a cell are shrunk as well
						for (int row = 0; row < nSize; row++) {
							if (base + row != sortIndex[row]) {
								if ((old_cell = cells[row]) != null) {
									if (old_cell.getLastChangeCount() < 2) // was cell already modified this session?
										stable_cell = true;
									old_cell.setRC(base + row, col); // set new (relative) coordinates
									old_cell.setLastChangeCount(nNewChangeCount); // update modified flag
								} else {
									nullCell = true;
									if (clearedCells)
										stable_cell = true;
								}
								putCell(base + row, col, old_cell);

								if (old_cell == null) {
									getRow(base + row).shrink();
								}

								if (sci != null)
									sci.moveLinkWithCell(old_cell, base + row, col);
							}
						}
					}
				}
			} else { // columns
				for (int row = calcRange.getRow1(), nRow2 = calcRange.getRow2(); row <= nRow2; row++) {

					Row rowData = getRow(row);

					for (int col = 0; col < nSize; col++)
						cells[col] = rowData.getCell(sortIndex[col]);

					for (int col = 0; col < nSize; col++) {
						if (base + col != sortIndex[col]) {
							if ((old_cell = cells[col]) != null) {
								if (old_cell.getLastChangeCount() < 2) // was cell already modified this session?
									stable_cell = true;
								old_cell.setRC(row, base + col); // set new (relative) coordinates
								old_cell.setLastChangeCount(nNewChangeCount); // update modified flag
							} else {
								nullCell = true;
								if (clearedCells)
									stable_cell = true;
							}
							rowData.setCell(base + col, old_cell); // the new cell
							if (sci != null) {
								sci.moveLinkWithCell(old_cell, row, base + col);
							}
						}
					}
					rowData.shrink();
				}
			}

			super.shrink();

			updateRows(calcRange.getRow1(), calcRange.getRow2(), false, true);

			if (stable_cell)
				relatedBooks.setLookAtStableCells();

			if (nullCell)
				relatedBooks.clearedCells();

		} catch (OutOfMemoryError e) {
			m_book.handleOutOfMemory();
			throw e;
		} finally {
			calcRange = null;
			this.sortKeys = null;
			sortIndex = null;
		}
	}

	/**
	 * unparse cell (automatically use workbook calc engine)
	 */
	public TextRun unparse(Cell x, int atrow, int atcol, LocaleInfo aPIC) {
		return m_book.getCalcEngine().unparse(x.getFormula(), m_book, this, atrow, atcol, aPIC);
	}

	public void updateRows(int nRow1, int nRow2, boolean bResetHorizontal, boolean bDataChanged) {
		updateRows(nRow1, nRow2, bResetHorizontal, bDataChanged, true);
	}

	public void updateRows(int nRow1, int nRow2, int nChanges, int nBufferChangeFlag, boolean bResetHorizontal, boolean bDataChanged) {
		updateRows(nRow1, nRow2, nChanges, nBufferChangeFlag, bResetHorizontal, bDataChanged, true);
	}

	/**
	 * Marks the rows nRow1 to nRow2 as changed and notifies the workbook.
	 */
	public void updateRows(int nRow1, int nRow2, boolean bResetHorizontal, boolean bDataChanged, boolean bModified) {
		updateRows(nRow1, nRow2, 32, 3, bResetHorizontal, bDataChanged, bModified);
	}

	public void updateRows(int nRow1, int nRow2, int nChanges, int nBufferChangeFlag, boolean bResetHorizontal, boolean bDataChanged, boolean bModified) {
		if (bDataChanged) {
			markDirtyRows(nRow1, nRow2);
		}

		if (bModified) {
			// mark workbook modified, too
			m_book.modified(false);
		}

		if (sheetIndex >= 0) {
			if (bResetHorizontal) {
				nBufferChangeFlag |= 0x10;
			}

			m_book.notifyModified(nChanges, nBufferChangeFlag, sheetIndex, nRow1, 0, sheetIndex, nRow2, 16383);

		}
	}

	public void writeTabbedText(int nStartRow, int nStartCol, int nEndRow, int nEndCol, boolean totext, io.Workbook pStream,
			core.TextRun text, short nTextEncoding) throws Exception {

		TextConverter converter = null;
		if (text == null) {
			converter = core.FontUtils.getTextConverter(nTextEncoding);
		}

		CellRange carea = new CellRange(nStartRow, nStartCol, nEndRow, nEndCol);

		core.JustifiedRun red = new core.JustifiedRun();

		byte[] aByteBuffer = new byte[48];

		// optimize for whole rows
		boolean bWholeRows = carea.isWholeRows();
		boolean bWholeCols = carea.isWholeCols();

		int nLastRowWithData = m_rows.getSize() - 1;
		if (nLastRowWithData > carea.getRow2())
			nLastRowWithData = carea.getRow2();

		if (bWholeRows) {
			if (bWholeCols) {

				getActiveRange(carea);
			} else {
				carea.setCols(0, -1);
				for (int i = carea.getRow1(); i <= nLastRowWithData; i++) {
					Row testMe = getRow(i);
					if (testMe != null) {
						int j = testMe.getCell2();
						if (j > carea.getCol2())
							carea.setCol2(j);
					}
				}
			}
		} else {
			if (bWholeCols) {

				// find the last row with a cell in the range
				int j;
				Cell lc = null;
				for (j = nLastRowWithData; j > carea.getRow1(); --j) {
					Row testMe = getRow(j);
					if (testMe == null)
						continue;

					int lm;
					for (lm = carea.getCol1(); lm <= carea.getCol2(); lm++) {
						if ((lc = testMe.getCell(lm)) != null)
							break;
					}
					if (lc != null)
						break;
				}
				carea.setRow2(j);
			}
		}

		if (carea.isInvalid())
			carea.set(0, 0, -1, -1);

		// leading bytes of the converter, if any
		int len = converter == null ? 0 : converter.fromUnicode(aByteBuffer, red, 0, 0);

		if (len < 0) {
			aByteBuffer = new byte[converter.fromUnicode(null, red, 0, 0)];
			len = converter.fromUnicode(aByteBuffer, red, 0, 0);
		}

		if (len > 0)
			pStream.write(aByteBuffer, 0, len);

		for (int i = carea.getRow1(); i <= carea.getRow2(); i++) {

			Row testMe = getRow(i);

			for (int j = carea.getCol1();; j++) {

				Cell x = testMe != null ? testMe.getCell(j) : null;
				if (x != null) {
					if (totext)
						x.getText(red, getGroup());
					else
						x.m_format.m_valueFormat.format(getGroup(), x, red);

					if (text != null) {

						text.fastGrowSize(red.m_nLength);
						text.append(red);

					} else {

						// write data
						int nLength = red.getLength();
						// negative if the buffer is too small
						int nLen = converter.continueFromUnicode(aByteBuffer, red, 0, nLength);

						if (nLen < 0) {

							aByteBuffer = new byte[converter.continueFromUnicode(null, red, 0, nLength)];
							nLen = converter.continueFromUnicode(aByteBuffer, red, 0, nLength);
						}

						pStream.write(aByteBuffer, 0, nLen);
					}
				}
				if (j == carea.getCol2()) {

					if (text != null) {
						// end of line
						text.append('\n');
					} else {
						//end of line
						red.clear();
						red.append('\r');
						red.append('\n');
						pStream.write(aByteBuffer, 0, converter.continueFromUnicode(aByteBuffer, red, 0, 2));
					}

					break;
				} else {
					if (text != null) {
						text.append('\t');
					} else {
						red.clear();
						red.append('\t');
						pStream.write(aByteBuffer, 0, converter.continueFromUnicode(aByteBuffer, red, 0, 1));
					}
				}
			}
		}

	}

	private void initTempObjects() {
		m_tmpStringParser = new core.ReferenceBuffer(m_book.getGroup());

		formats = new CellFormat[3];
		colFormats = new CellFormat[3];
		auxFormats = new CellFormat[3];

		for (int i = 0; i < 3; ++i)
			formats[i] = new CellFormat();
	}

	/////////////////////////////////////// construction //////////////

	protected Worksheet(Workbook gc, int nIndex, boolean i_bCheckInvalidSheetName) {

		m_book = gc;

		sheetViews = new SheetViewInfoCollection();

		initTempObjects();

		checkInvalidSheetName = i_bCheckInvalidSheetName;

		sheetIndex = nIndex;
		defaultSheetName = "";
		sheetName = defaultSheetName;
		m_rowInfo = new DimensionInfo(this, false);
		m_colInfo = new DimensionInfo(this, true);

		initDrawing();

		layoutInfo = new SheetLayout(this);

		initViews();

		invalidateFormulas();
	}

	public Workbook getBook() {
		return m_book;
	}

	public int getSheetNumber() {
		return sheetIndex;
	}

	public boolean isChartSheet() {
		return m_eSheetType == 1;
	}

	public void setSheetType(short type) {
		m_eSheetType = type;
	}

	void markChanged() {
		m_book.markChanged();
	}

	/** Whether the given sheet action (a bit of the protection options) is allowed. */
	public boolean isAllowed(int permission) {
		// hiddenCount holds the allowed actions of a protected sheet; its top bit allows them all.
		return !isProtected() || (hiddenCount & (permission | 0x80000000)) != 0;
	}

	public boolean isProtected() {
		// calcDirty is the sheet lock; kFlag set means its protection is not enabled.
		return calcDirty && !kFlag;
	}

	/** Lifts the protection until resumeProtection; returns what resumeProtection restores. */
	public int suspendProtection() {
		int protection = calcDirty ? 1 : 0;
		calcDirty = false;
		return protection;
	}

	public void resumeProtection(int protection) {
		calcDirty = protection != 0;
	}

	/**
	 * Protects the sheet, allowing the actions in flags, or lifts its protection. Once a password
	 * protects the sheet, only the same password changes its protection.
	 */
	public void setProtection(boolean protect, String password, int flags) throws ProtectionException {
		if (calcDirty && lFlag != 0 && lFlag != hashPassword(password))
			throw new ProtectionException(ProtectionException.eSheetIsProtected);
		calcDirty = protect;
		hiddenCount = flags;
		lFlag = protect ? hashPassword(password) : 0;
		setModified();
	}

	/** The hash of a protection password as the files keep it; 0 for none. */
	static short hashPassword(String password) {
		if (password == null || password.isEmpty())
			return 0;
		int hash = 0;
		// As Excel hashes it: character i (from 1) is rotated left by i within 15 bits.
		for (int i = 1; i <= password.length(); i++) {
			int value = password.charAt(i - 1) << i;
			hash ^= (value & 0x7fff) | (value >> 15 & 0x7fff);
		}
		return (short) (hash ^ password.length() ^ 0xCE4B);
	}

	public boolean hasDrawing() {
		return borrowedFinal.hasObject();
	}

	/** The drawing of this sheet, made now if there is none yet. */
	public ShapeContainer getDrawingImpl() {
		return (ShapeContainer) borrowedFinal.getObject();
	}

	/** Makes drawing, read from a file, the drawing of this sheet. */
	public void setDrawingImpl(FieldHandler drawing) {
		borrowedFinal.setObject(drawing);
	}

	public DrawingClient getDrawingClient() {
		return drawingClient;
	}

	/** The sheet that client is the drawing client of. */
	public static Worksheet fromDrawingClient(DrawingClient client) {
		return ((DrawingClientImpl) client).getSheet2();
	}

	/** The last row that holds a cell, or -1. */
	public int getLastRow() {
		int row = getRow2();
		while (row >= 0 && getLastColForRow(row) < 0)
			row--;
		return row;
	}

	/** The last column that holds a cell in any row, or -1. */
	public int getLastCol() {
		int col = -1;
		for (int row = getRow2(); row >= 0; row--)
			col = Math.max(col, getLastColForRow(row));
		return col;
	}

	/** The last column that holds a cell in the row, or -1. */
	public int getLastColForRow(int row) {
		Row rowData = row <= getRow2() ? m_rows.get(row) : null;
		return rowData == null ? -1 : rowData.getCell2();
	}

	/**
	 * A sheet name not yet used in the book: Sheet and the lowest number that no other sheet has in
	 * its name (bDefault: in its default name). The names read the same in every language, so bLocal,
	 * the name in the language of the user interface, gives the same name.
	 */
	String getNextAvailableSheetName(boolean bLocal, boolean bDefault) {
		for (int n = 1;; n++) {
			String name = "Sheet" + n;
			boolean used = false;
			for (int i = 0; i < m_book.getSheetCount() && !used; i++) {
				Worksheet sheet = m_book.getSheet(i);
				used = sheet != this && (bDefault ? sheet.isDefaultSheetName(name) : sheet.isSheetName(name));
			}
			if (!used)
				return name;
		}
	}

	/**
	 * Adds a drawing object of the type from row row1, column col1 to row row2, column col2, in
	 * fractions of cells: 1 line, 2 rectangle, 3 oval, 4 chart, 5 arc, 6 text box, 11 check box,
	 * 18 list box, 20 drop-down (combo box).
	 */
	public GRObject addGRObject(short type, double row1, double col1, double row2, double col2) throws CellException {
		ShapeContainer drawing = getDrawingImpl();
		AnchoredObject anchor = new AnchoredObject(SheetShapeAnchor.fromCells(this, col1, row1, col2, row2), this);
		short autoShape;
		switch (type) {
		case 1: autoShape = 20; break;
		case 2: autoShape = 1; break;
		case 3: autoShape = 3; break;
		case 4: return new com.mirafen.GRChart(ChartImpl.add(drawing, anchor));
		case 5: autoShape = 19; break;
		case 6: autoShape = 202; break;
		case 11:
			return new GRObject(drawing.addFormControl(a -> new CheckBoxField(this, drawing, a, false), anchor));
		case 18:
		case 20:
			return new GRObject(drawing.addFormControl(a -> new ComboBox(this, drawing, a, type, false), anchor));
		default:
			throw new core.ObjectException();
		}
		return new GRObject(drawing.addAutoShape(autoShape, anchor));
	}

	public void removeGRObject(GRObject object) throws CellException {
		if (validationBox != null && validationBox.getShapeImpl() == object.getShapeImpl())
			validationBox = null;
		object.getShapeImpl().delete();
	}

	/** True if an array formula reaches both into and out of the range. */
	boolean containsPartialArray(int row1, int col1, int row2, int col2) {
		int lastRow = Math.min(row2, getRow2());
		for (int row = row1; row <= lastRow; row++) {
			Row rowData = m_rows.get(row);
			if (rowData == null)
				continue;
			int lastCol = Math.min(col2, rowData.getCell2());
			for (int col = col1; col <= lastCol; col++) {
				Cell cell = rowData.m_cells[col];
				if (cell != null && cell.isArrayFormula()) {
					Formula formula = cell.getFormula();
					if (formula.getArrayRow1() < row1 || formula.getArrayRow2() > row2 || formula.getArrayCol1() < col1
							|| formula.getArrayCol2() > col2)
						return true;
				}
			}
		}
		return false;
	}

	private void initDrawing() {
		// A new sheet has no shapes yet: its drawing and its header and footer drawing are made by
		// their pools when first asked for, and the shape table and the anchor trees start empty.
	}

	/** Gives the sheet its view information in each view of the book beside the headless one. */
	private void initViews() {
		for (int i = 1; i < m_book.getBookViewCount(); i++) {
			if (m_book.getBookView(i) != null)
				findOrCreateViewInfo(m_book.getBookView(i));
		}
	}

	public String getText(int row, int col) {
		TextRun text = new TextRun();
		getText(row, col, true, text);
		return text.toString();
	}

	public String getTopLeftText() {
		return beginIteration;
	}

	public void setTopLeftText(String text) {
		beginIteration = text;
	}

	/** The texts that column and row headers show instead of their letters and numbers, by column and row. */
	private final java.util.HashMap<Integer, String> colTexts = new java.util.HashMap<>();
	private final java.util.HashMap<Integer, String> rowTexts = new java.util.HashMap<>();

	/** The text that the header of column col shows instead of its letters, or null. */
	public String getColText(int col) {
		return colTexts.get(col);
	}

	/** The text that the header of row row shows instead of its number, or null. */
	public String getRowText(int row) {
		return rowTexts.get(row);
	}

	/** Makes the header of column col show text instead of its letters; null shows the letters again. */
	public void setColText(int col, String text) {
		if (text == null)
			colTexts.remove(col);
		else
			colTexts.put(col, text);
	}

	/** Makes the header of row row show text instead of its number; null shows the number again. */
	public void setRowText(int row, String text) {
		if (text == null)
			rowTexts.remove(row);
		else
			rowTexts.put(row, text);
	}

	/** The height of the column headers in twips; set tells that the user gave it, which no other setting depends on. */
	public void applyHeaderHeight(int height, boolean set) {
		m_rowInfo.setHeaderSize(height);
		invalidateAll(false, true);
	}

	/** The width of the row headers, in the units of the column widths; set as for applyHeaderHeight. */
	public void applyHeaderWidth(int width, boolean set) {
		m_colInfo.setHeaderSize(width);
		invalidateAll(false, true);
	}

	public void setNumber(int row, int col, double value) throws CellException {
		newCell(row, col, false, true, true).setValue(value);
	}

	public void setLogical(int row, int col, boolean value) throws CellException {
		newCell(row, col, false, true, true).setValue(value);
	}

	public void setText(int row, int col, String text) throws CellException {
		setText(row, col, new core.TextRun(text));
	}

	/** Whether the cell at row, col holds part of an array formula. */
	public boolean isArrayFormula(int row, int col) {
		Cell cell = getCell(row, col);
		return cell != null && cell.isArrayFormula();
	}

	/** Whether the protection of the sheet is on when the sheet is protected. */
	public void setEnableProtection(boolean enable) {
		kFlag = !enable;
	}

	public boolean isEnableProtection() {
		return !kFlag;
	}

	/** Continues the series that the cells hold, as auto fill does. */
	public void autoFill(int row, int col, int rowCount, int colCount, int fromRow, int fromCol, int sourceCount) throws CellException {
		// The source is the sourceCount cells that end at row, col; the rowCount rows below it (or
		// the colCount columns to its right) hold copies of it, which a series replaces. fromRow,
		// fromCol give the last cell to findSeries as the fill handle does (0 for its own row or
		// column).
		boolean down = rowCount != 0;
		int count = down ? rowCount : colCount;
		engine.AutoFiller filler = m_book.getAutoFiller();
		engine.AutoFillList[] lists = new engine.AutoFillList[1];
		int[] items = new int[1];
		boolean isList = filler.findSeries(this, row, col, lists, items, null, fromRow, fromCol);
		engine.AutoFillList list = lists[0];
		int next = items[0];
		double[] numbers = new double[sourceCount];
		boolean isNumbers = sourceCount > 1;
		String prefix = null;
		long[] counters = new long[sourceCount];
		boolean isCounted = true;
		for (int i = 0; i < sourceCount; i++) {
			int r = down ? row - sourceCount + 1 + i : row;
			int c = down ? col : col - sourceCount + 1 + i;
			Cell cell = getCell(r, c);
			// Every cell before the last must hold the item of the same list that comes before the next one.
			if (isList && i < sourceCount - 1)
				isList = filler.findSeries(this, r, c, lists, items, null, r, c) && lists[0] == list
						&& (items[0] + sourceCount - 1 - i) % list.getItemCount() == next;
			isNumbers &= cell != null && !cell.isFormula() && cell.isNumber();
			if (isNumbers)
				numbers[i] = cell.getNumber();
			// A text that ends in digits counts on, such as Item 1, Item 2.
			String text = cell != null && !cell.isFormula() && cell.isText() ? getText(r, c) : "";
			int digits = text.length();
			while (digits > 0 && Character.isDigit(text.charAt(digits - 1)) && text.length() - digits < 18)
				digits--;
			isCounted &= digits < text.length() && (prefix == null || prefix.equals(text.substring(0, digits)));
			if (isCounted) {
				prefix = text.substring(0, digits);
				counters[i] = Long.parseLong(text.substring(digits));
			}
		}
		long step = sourceCount > 1 ? counters[sourceCount - 1] - counters[sourceCount - 2] : 1;
		for (int i = 2; i < sourceCount; i++)
			isCounted &= counters[i] - counters[i - 1] == step;
		// Numbers continue their linear trend, fitted by least squares over the source.
		double slope = 0, intercept = 0;
		if (isNumbers) {
			double meanX = (sourceCount - 1) / 2.0, meanY = 0;
			for (double number : numbers)
				meanY += number / sourceCount;
			double sxy = 0, sxx = 0;
			for (int i = 0; i < sourceCount; i++) {
				sxy += (i - meanX) * (numbers[i] - meanY);
				sxx += (i - meanX) * (i - meanX);
			}
			slope = sxy / sxx;
			intercept = meanY - slope * meanX;
		}
		if (!isList && !isNumbers && !isCounted)
			return;
		for (int k = 1; k <= count; k++) {
			int r = down ? row + k : row;
			int c = down ? col : col + k;
			if (isList)
				setText(r, c, list.getItem((next + k - 1) % list.getItemCount()));
			else if (isNumbers)
				setNumber(r, c, intercept + slope * (sourceCount - 1 + k));
			else
				setText(r, c, prefix + (counters[sourceCount - 1] + step * k));
		}
	}

	public String getName() {
		return sheetName;
	}

	/** Renames the sheet; the name must be valid and not used by another sheet of the book. */
	public void setName(String name) throws CellException {
		// As in the files: 1 to 31 characters, none of : \ / ? * [ ], no apostrophe at either end.
		if (name == null || name.isEmpty() || name.length() > 31 || name.matches(".*[:\\\\/?*\\[\\]].*")
				|| name.startsWith("'") || name.endsWith("'"))
			throwBadArgument();
		for (int i = 0; i < m_book.getSheetCount(); i++) {
			Worksheet sheet = m_book.getSheet(i);
			if (sheet != this && sheet.isSheetName(name))
				throw new DuplicateNameError(DuplicateNameError.eDuplicateSheetName);
		}
		setSheetName(name, true, false);
	}

	/** 0 visible, 1 hidden, 2 hidden so that only a program can show it again. */
	public int getHiddenState() {
		return mFlag;
	}

	/** A book whose structure is protected hides and shows no sheet. */
	public void setHiddenState(short state) throws CellException {
		if (state < 0 || state > 2)
			throwBadArgument();
		if (state != mFlag && m_book.isProhibited(Integer.MIN_VALUE))
			throw new ProtectionException(ProtectionException.eBookIsProtected);
		if (state != mFlag) {
			mFlag = state;
			m_book.modified(false);
			m_book.notifyModified(4, 32, sheetIndex, 1048575, 16383, sheetIndex, -2, -2);
		}
	}

	/** Sets the code name of the sheet as read, without checking it. */
	public void setCodeNameDirect(String name) {
		codeName = name;
	}

	/** The colour index of the drop-down button of a filtered column: blue, 12 in the palette of a new book. */
	public static int getFilterColor() {
		return 12;
	}

	/** The height of row row, in twips. */
	public int getRowHeight(int row) {
		return m_rowInfo.getInfo(row).getSize();
	}

	/** The format that the cell is shown with, its conditional formats applied; buffer may be filled and returned. */
	public CellFormat resolveFormat(Cell cell, int row, int col, CellFormat buffer) {
		return applyConditionalFormats(cell, row, col, getTmpFormat(cell, row, col, 0));
	}

	/** Makes info the view information that is used while no view shows the sheet. */
	public void setHeadlessSheetViewInfo(SheetViewInfo info) {
		getHeadlessSheetViewInfo().copy(info);
	}

	/** Whether the formulas of the sheet are evaluated by the rules of Lotus 1-2-3. */
	public boolean isLotusEvaluation() {
		return m_bLotusEvaluation;
	}

	public void setLotusEvaluation(boolean lotusEvaluation) {
		m_bLotusEvaluation = lotusEvaluation;
	}

	/**
	 * Copies what copyWhat names (1 formulas, 2 values, 4 formats) from the source range of srcSheet to
	 * the range row1..col2 of this sheet, repeating the source over a larger range; fit grows a
	 * single target cell to the size of the source, cut moves the anchors of the source along, and
	 * protect keeps the formats of a protected sheet in their normal form.
	 */
	public void copyRange(int row1, int col1, int row2, int col2, Worksheet srcSheet, int srcRow1, int srcCol1, int srcRow2,
			int srcCol2, boolean fit, short copyWhat, boolean cut, boolean protect) throws CellException {
		copyRange(new CellRange(row1, col1, row2, col2), srcSheet, new CellRange(srcRow1, srcCol1, srcRow2, srcCol2), null, (short) 15,
				fit, copyWhat, cut, false, protect);
	}

    /**
     * Callbacks from the drawing layer into this sheet.
     */
    private class DrawingClientImpl extends ArrayUtil implements DrawingClient, drawing.escher.DrawingFactory {
        Worksheet getSheet2() {
            return Worksheet.this;
        }

        public boolean hasDstCopy(CloneContext ctxt) {
            return Worksheet.this.hasDstCopy(ctxt);
        }
        public DstCopyable getDstCopy(CloneContext ctxt) {
            if (Worksheet.this.hasDstCopy(ctxt))
                return ((Worksheet)Worksheet.this.getDstCopy(ctxt)).getDrawingClient();
            return (DrawingClientImpl)clone(ctxt);
        }
        public void setDstCopy(DstCopy other, CloneContext ctxt) {
            Worksheet.this.setDstCopy(((DrawingClientImpl)other).getSheet2(), ctxt);
        }

        @Override
        public CellCopyable newInstance(CloneContext ctxt) {
            return ((Worksheet)Worksheet.this.newInstance(ViewContext.getCopyInfo(ctxt, (FieldHandler)borrowedFinal.getObjectIfThere()))).getDrawingClient();
        }

        @Override public void copy(CellState b, CloneContext ctxt) {
            super.copy(b, ctxt);
            Worksheet fk = ((DrawingClientImpl)b).getSheet2();
            m_anchors.directCopy(fk.m_anchors, ctxt);
            m_anchorsEx.directCopy(fk.m_anchorsEx, ctxt);
            m_shapes.shallowCopy(fk.m_shapes, ctxt);
            lastShapeId = fk.lastShapeId;
        }

        public void checkAllowNewShapes() throws ProtectionException {
            if (!isAllowed(1)) {
                throw new ProtectionException(ProtectionException.eSheetIsProtected);
            }
        }

        /**
         * Check whether shape-protection allows user objects with the
         * specified type to be selected.
         */
        public void checkAllowSelection(ShapeImpl shape, short type) throws ProtectionException {
            boolean allowed = false;
            switch (type) {
                case 0:
                    ClientData clientData = shape.m_cd;
                    if (clientData.selectionDisabled)
                        break;
                    allowed = (isAllowed(1)) || (!clientData.locked);
                    break;
                case 5:
                    if (!shape.hasClientTextbox())
                        break;
                    ClientTextbox ct = shape.m_ct;
                    allowed = (isAllowed(1)) || (!ct.locked);
                    break;
            }
            if (!allowed)
                throw new ProtectionException(ProtectionException.eSheetIsProtected);
        }

        /**
         * Changes to shapes are not restricted by the sheet.
         */
        public void checkAllowChanges(ShapeImpl shape) throws ProtectionException {
        }

        public ShapeContainer createDrawing(DrawingGroup cacheLock) {
            return new FieldHandler(this, cacheLock);
        }
        public ShapeContainer createDrawing(DrawingGroup cacheLock, int shapeId, LoadContext clientAnchor) {
            return new FieldHandler(this, cacheLock, shapeId, clientAnchor);
        }

        public ClientAnchor getClientAnchor(long left, long top, long right, long bottom) {
            AnchoredObject tc = new AnchoredObject();
            emusToRange(tc, left, top, right, bottom);
            return tc;
        }
        public ClientAnchor getClientAnchor(ClientAnchor clientAnchor, Anchor shapeAnchor) {
            if (clientAnchor == null) {
                clientAnchor = new AnchoredObject((SheetShapeAnchor)shapeAnchor, Worksheet.this);
            } else {
                ((AnchoredObject)clientAnchor).copy((SheetShapeAnchor)shapeAnchor, Worksheet.this);
            }
            return clientAnchor;
        }
        public ShapeAnchor getShapeAnchor(ClientAnchor clientAnchor) {
            return new SheetShapeAnchor((AnchoredObject)clientAnchor, Worksheet.this);
        }

        public void getRectPixels(ClientAnchor clientAnchor, RectD lrect) {
            AnchoredObject tc = (AnchoredObject)clientAnchor;
            lrect.top = m_rowInfo.getLPosPixels(tc.getRow1(), tc.m_nR1);
            lrect.bottom = m_rowInfo.getLPosPixels(tc.getRow2(), tc.m_nR2);
            lrect.left = m_colInfo.getLPosPixels(tc.getCol1(), tc.m_nC1);
            lrect.right = m_colInfo.getLPosPixels(tc.getCol2(), tc.m_nC2);
        }
        public void getRectEMUs(ClientAnchor clientAnchor, RectD lrect) {
            // EMUs per twip
            final long kkEMU = 635;
            AnchoredObject tc = (AnchoredObject)clientAnchor;
            lrect.top = m_rowInfo.getLPosTwips(tc.getRow1(), tc.m_nR1) * kkEMU;
            lrect.bottom = m_rowInfo.getLPosTwips(tc.getRow2(), tc.m_nR2) * kkEMU;
            lrect.left = m_colInfo.getLPosTwips(tc.getCol1(), tc.m_nC1) * kkEMU;
            lrect.right = m_colInfo.getLPosTwips(tc.getCol2(), tc.m_nC2) * kkEMU;
        }
        public void getSizePixels(ClientAnchor clientAnchor, SizeD czPixel) {
            getRectPixels(clientAnchor, m_tmpLRect);
            czPixel.cx = m_tmpLRect.getWidth();
            czPixel.cy = m_tmpLRect.getHeight();
        }
        public void getSizeEMUs(ClientAnchor clientAnchor, SizeD czEMUs) {
            getRectEMUs(clientAnchor, m_tmpLRect);
            czEMUs.cx = m_tmpLRect.getWidth();
            czEMUs.cy = m_tmpLRect.getHeight();
        }

        public void setRectPixels(ClientAnchor clientAnchor, RectD lrect) {
            AnchoredObject tc = (AnchoredObject)clientAnchor;
            Worksheet.this.pixelsToRange(tc, lrect.left, lrect.top, lrect.right, lrect.bottom);
        }
        public void setRectEMUs(ClientAnchor clientAnchor, RectD lrect) {
            AnchoredObject tc = (AnchoredObject)clientAnchor;
            emusToRange(tc, lrect.left, lrect.top, lrect.right, lrect.bottom);
        }
        public void setSizePixels(ClientAnchor clientAnchor, long cxPixels, long cyPixels) {
            getRectPixels(clientAnchor, m_tmpLRect);
            m_tmpLRect.right = m_tmpLRect.left + cxPixels;
            m_tmpLRect.bottom = m_tmpLRect.top + cyPixels;
            setRectPixels(clientAnchor, m_tmpLRect);
        }
        public void setSizeEMUs(ClientAnchor clientAnchor, long cxEMUs, long cyEMUs) {
            getRectEMUs(clientAnchor, m_tmpLRect);
            m_tmpLRect.right = m_tmpLRect.left + cxEMUs;
            m_tmpLRect.bottom = m_tmpLRect.top + cyEMUs;
            setRectEMUs(clientAnchor, m_tmpLRect);
        }

        public void initNewShape(ShapeImpl shape) {
            ClientData clientData = shape.m_cd;
            if (clientData == null)
                shape.m_cd = clientData = new ClientData(shape);
            clientData.m_nID = ++lastShapeId;
        }
        public void onAddShape(ShapeImpl shape) {
            if (shape.m_dg == borrowedFinal.getObjectIfThere()) {
                ClientData clientData = shape.m_cd;
                m_shapes.growSize(clientData.m_nID + 1);
                m_shapes.setObject(clientData.m_nID, shape);
                if (clientData.m_nID > lastShapeId)
                    lastShapeId = clientData.m_nID;
                if (shape.isTopLevel())
                    m_anchors.insert(clientData.getAnchor());
                drawingChanged();
            }
        }
        public void onDeleteShape(ShapeImpl shape) {
            if (shape.m_dg == borrowedFinal.getObjectIfThere()) {
                ClientData clientData = shape.m_cd;
                m_shapes.setObject(clientData.m_nID, null);
                if (shape.isTopLevel())
                    m_anchors.delete(clientData.getAnchor());
                drawingChanged();
            }
        }
        /** The views of the book show the shapes of the sheet again (bit 0x800 of their changes). */
        private void drawingChanged() {
            if (sheetIndex >= 0)
                m_book.notifyModified(0x800, 0, sheetIndex, 1048576, 16384, sheetIndex, -2, -2);
        }
        public void onGroupShape(ShapeImpl shape) {
            if (shape.m_dg == borrowedFinal.getObjectIfThere()) {
                ClientData clientData = shape.m_cd;
                m_anchors.delete(clientData.getAnchor());
            }
        }
        public void onPlacingShape(ShapeImpl shape) {
            if (shape.isTopLevel() && (shape.m_dg == borrowedFinal.getObjectIfThere())) {
                ClientData clientData = shape.m_cd;
                if (clientData != null)
                    m_anchors.delete(clientData.getAnchor());
            }
        }
        public void onPlacedShape(ShapeImpl shape) {
            if (shape.isTopLevel() && (shape.m_dg == borrowedFinal.getObjectIfThere())) {
                ClientData clientData = shape.m_cd;
                if (clientData != null)
                    m_anchors.insert(clientData.getAnchor());
            }
        }
        public void onUngroupShape(ShapeImpl shape) {
            if (shape.m_dg == borrowedFinal.getObjectIfThere()) {
                ClientData clientData = shape.m_cd;
                m_anchors.insert(clientData.getAnchor());
            }
        }

        public void setModified() {
            Worksheet.this.setModified();
        }

        public ClientTextbox createClientTextbox() {
            ClientTextbox ct = new ClientTextbox();
            ct.setWorkbook(m_book);
            return ct;
        }
        public BaseShapeFormat createShapeFormat(DrawingGroup cacheLock) {
            return new ShapeFormatImpl(Worksheet.this, cacheLock);
        }
    }

    public class CalcDataExtensionFixup {
    }

    private final class SheetViewInfoCollection extends ArrayUtil {
        private final CellArrayBase views = new CellArrayBase(SheetViewInfo.class);

        private Worksheet getOwner() {
            return Worksheet.this;
        }

        @Override
        public CellCopyable newInstance(CloneContext ctxt) {
            return ((Worksheet)Worksheet.this.getDstCopy(ctxt)).new SheetViewInfoCollection();
        }

        @Override public void copy(CellState b, CloneContext ctxt) {
            SheetViewInfoCollection src = (SheetViewInfoCollection)b;
            if (ctxt.isUndo()) {
                views.copy(src.views, ctxt);
            } else {
                get2(0).copy(src.get2(0), ctxt);
                if (src.getOwner().m_book == m_book) {
                    /* same workbook: clone the other views */
                    for (int i = 1; i < src.count(); i++) {
                        SheetViewInfo ve = src.get2(i);
                        views.growAndSetObject(i, (ve != null)
                                ? ve.clone(ctxt) : null);
                    }
                    for (int i = src.count(); i < count(); i++)
                        views.setObject(i, null);
                } else {
                    /* in a different workbook; create corresp. views */
                    for (int i = 1; i < m_book.getBookViewCount(); i++) {
                        BookViewInfo sz = m_book.getBookView(i);
                        if (sz == null)
                            views.growAndSetObject(i, null);
                        else
                            findOrCreateViewInfo(sz);
                    }
                }
            }
        }

        SheetViewInfo add2(SheetViewInfo view) {
            views.growAndSetObject(view.getBookView().getIndex(), view);
            return view;
        }

        void remove(SheetViewInfo view) {
            views.setObject(view.getBookView().getIndex(), null);
        }

        SheetViewInfo get2(int i) {
            return (SheetViewInfo)(views.getObject(i));
        }

        SheetViewInfo getFirst() {
            return get2(0);
        }

        int count() {
            return views.getSize();
        }

        SheetViewInfoCollection() {
            add2(new SheetViewInfo(Worksheet.this, m_book.defaultBookView));
        }
    }

    public static class Array extends CellArrayBase {
        private Worksheet sheets[];

        @Override
        public CellCopyable newInstance(CloneContext ctxt) {
            return new Array();
        }

        void reorder(int order[]) {
            Worksheet sorted[] = new Worksheet[sheets.length];
            // the high bit of each entry is ignored
            for (int i = 0; i < order.length; i++)
                sorted[order[i] & 0x7fffffff] = sheets[i];
            System.arraycopy(sorted, 0, sheets, 0, sheets.length);
        }

        @Override
        protected void setItems(Object items[]) {
            super.setItems(items);
            sheets = (Worksheet[])items;
        }

        public Worksheet get(int sheetIndex) {
            return sheets[sheetIndex];
        }

        public Array() {
            super(Worksheet.class, new CustomStrategy());
        }

        public static class CustomStrategy extends CopyStrategies.ArrayStrategy {
            @Override
            public void deepNewInstance(Object src[], Object dst[], int size, ItemInfo itemInfo, int ndim, CloneContext ctxt) {
                Worksheet bplSrc[] = (Worksheet[])src;
                Worksheet bplDst[] = (Worksheet[])dst;
                if (ctxt != null && ctxt.isUndo()) {
                    for (int i = 0; i < size; i++)
                        dst[i] = Cloner.newInstance(bplSrc[i], ctxt);
                } else {
                    for (int i = 0; i < size; i++) {
                        Worksheet srcSheet = bplSrc[i];
                        if (srcSheet == null) {
                            bplDst[i] = null;
                        }
                        else {
                            Worksheet dstSheet = bplDst[i];
                            if (dstSheet != srcSheet.getDstCopy(ctxt)) {
                                if (dstSheet == null || dstSheet.getClass() != srcSheet.getClass()) {
                                    dstSheet = bplDst[i] = (Worksheet)srcSheet.newInstance(ctxt);
                                } else {
                                    srcSheet.copyInto(dstSheet, ctxt, false);
                                    dstSheet.copyInfoFrom(srcSheet, ctxt);
                                }
                                dstSheet.sheetIndex = i;
                            }
                        }
                    }
                }
            }
        }
    }
}
