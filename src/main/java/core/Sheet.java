package core;

import R.Workbook;
import R.Cell;
import R.CellFormat;
import R.ShiftException;
import R.DragTool;
import R.FormulaParseException;
import R.Row;
import R.AnchorTree;
import R.CellArea;
import R.DimensionInfo;
import R.Formula;
import R.SheetLayout;
import com.mirafen.DataValidation;
import R.ConditionalFormatInfo;
import R.FieldHandler;
import R.IndexList;
import db.filter.RelatedBooks;
import R.NonEmptyScanner;
import R.ProtectionException;

import base.AbstractSheet;
import core.LocaleInfo;
import core.LocaleSettings;
import base.TextConverter;
import core.TextRun;
import core.ValueFormat;
import drawing.escher.DrawingGroup;
import drawing.escher.ShapeImpl;
import app.filter.DataFilter;
import app.gfx.PointInt;
import app.gfx.RectD;
import links.CellLinks;
import pivot.PivotRange;

import com.mirafen.CellException;

public class Sheet extends AbstractSheet implements DragTool {

	//temp variables
	public CellArea m_tmpArea = new CellArea();

	public core.JustifiedRun m_tmpBuffer = new core.JustifiedRun();

	public core.ReferenceBuffer m_tmpStringParser;

	public RectD m_tmpLRect = new RectD();

	public PointInt m_tmpLPoint = new PointInt();

	CellFormat formats[];
	CellFormat colFormats[];
	CellFormat auxFormats[];

	CellArea calcRange;

	boolean sortRows;

	int[] sortKeys;
	int[] sortIndex;

	int sortKeyCount;

	private Cell tmpCell;
	short[] formulaValueFormat = new short[1];  // value format index reported by the formula parser

	private CellArea tmpRange = new CellArea();  //initialise empty

	private CellArea tmpOtherRange = new CellArea();  //initialise empty

	private _Move pendingMove;

	int rowCount;
	int colCount;

	public final Workbook m_book;

	CellEdit currentEdit;

	int cFlag = 7;
	int horizontalDpi = 96;

	int sizingMode = 96;

	private final DrawingClientImpl drawingClient = new DrawingClientImpl();

	int sheetIndex;
	private int allocationMask = 255;

	IndexList borderCache = new IndexList();

	IndexList colSizes = new IndexList();

	String sheetName;

	// name of the sheet
	String defaultSheetName;

	public DimensionInfo m_rowInfo; // Dimensions of rows are stored here, 

	public DimensionInfo m_colInfo; // as well as those of columns

	// all rows
	public Row.Array m_rows = new Row.Array();
	private final Cell.Factory cellFactory = new Cell.Factory();

	public final ConditionalFormatInfo.Array m_conditionalFormatInfos = new ConditionalFormatInfo.Array();

	private base.ObjectPool drawingPool = new base.ObjectPool() {

		@Override
		protected base.Poolable createObject() {
			DrawingGroup drawingGroupImpl = Sheet.this.m_book.getDrawingGroupImpl();
			FieldHandler hf = new FieldHandler(Sheet.this.getDrawingClient(), drawingGroupImpl);

			// Chart sheets get transient field handlers. Each new handler is registered with its
			// drawing group before it is handed out.
			if (Sheet.this.isChartSheet())
				hf.setTransient(true);

			drawingGroupImpl.addDrawing(hf);
			return hf;
		}

		@Override
		protected base.PoolOwner getOwner() {
			return Sheet.this.getDrawingClient();
		}
	};

	private base.ObjectPool hfPool = new base.ObjectPool() {

		@Override
		protected base.Poolable createObject() {
			DrawingGroup hfGroupImpl = Sheet.this.m_book.getHFGroupImpl();
			FieldHandler hf = new FieldHandler(Sheet.this.getDrawingClient(), hfGroupImpl);

			if (Sheet.this.isChartSheet())
				hf.setTransient(true);

			hfGroupImpl.addDrawing(hf);
			return hf;
		}

		@Override
		protected base.PoolOwner getOwner() {
			return Sheet.this.getDrawingClient();
		}
	};

	private core.CellArrayBase lposArray = new links.LinkEntry.Array();
	private core.CellArrayBase pivotRanges = new core.CellArrayBase(PivotRange.class);

	SheetLayout layoutInfo;
	private base.ObjectPool filterPool = new base.ObjectPool() {

		@Override
		protected base.Poolable createObject() {
			return new DataFilter(Sheet.this);
		}
	};

	// view infos of this sheet
	private final SheetViewInfoCollection viewInfos;

	public final core.CellArrayBase m_shapes = new core.CellArrayBase(ShapeImpl.class);

	//object anchors
	public final AnchorTree m_anchors = new AnchorTree();

	//object anchors of external objects
	public final AnchorTree m_anchorsEx = new AnchorTree();

	boolean checkInvalidSheetName;

	public final DataValidation.Array m_datavValidations = new DataValidation.Array();

	boolean locked = false;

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
			// A cell without its own format takes the column format. The row format is used
			// instead when the column format is the workbook default or not in use.
			if (format == m_book.getDefaultFormat() || !format.m_bUseFormat)
				format = m_rowInfo.getInfo(nRow).getFormat();
		}

		return format.m_valueFormat.getType();
	}

	public final Row initRow(int nRow) {

		// The row list grows to nRow + 1 entries and a missing row is created, so the result is
		// never null.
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

		// Missing rows, missing cells and empty cells all give zero and true. Only a cell holding
		// a non-number value returns false.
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

		// Protection is checked for the whole target range before anything is written.
		checkLocked(nStartRow, nStartCol, nEndRow, nEndCol, (short) 16);

		setFormula(nStartRow, nStartCol, true, u, false, param);

		Cell x = getCell(nStartRow, nStartCol);

		x.setRC(nStartRow, nStartCol);
		Formula term = x.getFormula();

		term.setArrayRange(m_book.getCalcEngine(), nStartRow, nStartCol, nEndRow, nEndCol);

		CellArea br;

		CellArea tl = new CellArea(nStartRow, nStartCol);
		br = new CellArea();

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

		// The result always has 64 set; 0x20 is added when the value format changed and 0x10 when
		// the formula is a hyperlink.
		int nRet = 64;
		Cell x = getCell(nStartRow, nStartCol);
		if (x != null && x.isFormula()) {
			x.setLastChangeCount(m_book.m_relatedBooks.getNewChangeCount());
			m_book.formulaReplaced();
		} else
			// no formula cell yet, create one
			x = newCalcCell(nStartRow, nStartCol, false, true, false);

		ValueFormat vt = x.getValueFormat();

		// A negative nCtrlType skips formatting. The new format is applied only when its type
		// differs and the current type is not 1.
		if (nCtrlType >= 0) {
			// set the corresponding format
			ValueFormat vf = m_book.getValueFormat(nCtrlType);
			if (vf != vt) {
				if (vf.getType() != vt.getType() && vt.getType() != 1) {
					CellArea carea = new CellArea(nStartRow, nStartCol, nStartRow, nStartCol);
					setValFormat(carea, vf);
					nRet |= 0x20;
				}
			}
		}

		// set the hyperlink flag if necessary
		if (formula.isHyperlink()) {
			checkHyperlinkRange(nStartRow, nStartCol, nStartRow, nStartCol);
			nRet |= 0x10;
		}
		x.setFormula(formula);

		m_book.modified(false);

		// Formulas are invalidated before any recalculation, and recalc is skipped while
		// recalculation is deferred.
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

		// Reset before parsing; the parser writes the value format index here. It is passed on
		// only for fills, otherwise -1 is used.
		formulaValueFormat[0] = -1;

		Formula pg = null;

		int nGuessedResult = 0x3000;

		if (bArray)
			nGuessedResult |= 0x4000;

		pg = m_book.getCalcEngine().parse(u, m_book, this, nStartRow, nStartCol, nGuessedResult, formulaValueFormat,
				aPIC);

		// Array formulas never go through edit tracking. A 0 result means the edit was taken by
		// tracking and nothing was stored.
		if (!bArray && isEditTracking()) {

			CellEdit ctx = newCellEdit();
			ctx.setFormula(pg);

			if (trackEdit(nStartRow, nStartCol, ctx, true))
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
		// Texts longer than 32767 characters are rejected with code 25; setTextWithoutException
		// has no limit.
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

	public void setValFormat(CellArea carea, ValueFormat vf) {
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
		// A non-positive key count leaves the sheet untouched; sortKeyCount is still stored first,
		// so it reads 0 or less afterwards.
		checkAnchors(row1, col1, row2, col2);

		this.sortKeys = keys;
		calcRange = new CellArea(row1, col1, row2, col2);
		sortRows = r;

		// a whole-row or whole-column range is extended at least up to the largest key
		boolean fFullRowSort = calcRange.isWholeRows();
		int nLastSeqCol = sortRows ? calcRange.getNrCols() : calcRange.getNrRows();
		int nPseudoLastRow = 1;

		// Keys are 1-based offsets along the range and may be negated. For a row sort over B2:D10,
		// nLastSeqCol is 3, so keys {2, -3} pass and 4 or 0 throws. nPseudoLastRow ends up as the
		// largest absolute key.
		for (int i = 0; i < keyCount; ++i) {
			int key = keys[i];
			if (key < 0)
				key = -key;
			if (key > nPseudoLastRow)
				nPseudoLastRow = key;
			if (key < 1 || key > nLastSeqCol)
				throwBadArgument();
		}

		// A whole-row range is cut down to the active range's columns. For a row sort it is then
		// widened so the largest key still falls inside; key 12 gives column 11.
		if (fFullRowSort) {
			CellArea aAct = new CellArea();
			getActiveRange(aAct);
			if (sortRows && nPseudoLastRow - 1 > aAct.getCol2()) {
				aAct.setCol2(nPseudoLastRow - 1);
			}
			calcRange.setCol2(aAct.getCol2());
		}
		// A whole-column range is cut down to the last row from getRow2(), widened the same way
		// for a column sort.
		if (calcRange.isWholeCols()) {
			int nTmpRow2 = getRow2();
			if (!sortRows && nPseudoLastRow - 1 > nTmpRow2)
				nTmpRow2 = nPseudoLastRow - 1;
			calcRange.setRow2(nTmpRow2);
		}

		// This scan rejects merged cells and array formulas before anything moves, so a failed
		// sort leaves the sheet unchanged.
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
						// nSeqRow is the 0-based offset of this cell along the key direction; the
						// +1 makes it comparable with the 1-based keys.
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

			// Rows and cell slots are allocated up to the range's last row and column first, so
			// putCell and setCell below have a slot to write into.
			ensureRowCount(calcRange.getRow2());

			for (int i = calcRange.getRow1(); i <= calcRange.getRow2(); i++) {
				initRow(i).growCells(calcRange.getCol2());
			}

			int base = sortRows ? calcRange.getRow1() : calcRange.getCol1();

			// sortIndex starts as the identity (base, base+1, ...). After sorting, sortIndex[k] is
			// the source row or column for position base+k. For rows 5..7, a result of {7, 5, 6}
			// means row 5 receives row 7's cell.
			for (int i = 0; i < nSize; i++)
				sortIndex[i] = base + i;

			if (nSize > 1) {
				sortIndexRange(sortIndex.clone(), sortIndex, 0, nSize);
			}

			RelatedBooks relatedBooks = m_book.m_relatedBooks;

			CellLinks sci = CellLinks.getSingleCellLinks(this, calcRange);

			// get the new change counter etc., used in actions below 
			int nNewChangeCount = relatedBooks.getNewChangeCount();
			boolean nullCell = false;
			boolean stable_cell = false;
			// This value is read once, before any cell moves, so cells cleared during this sort do
			// not change it.
			boolean clearedCells = relatedBooks.m_iCellsClearedChangeCount < 2;
			Cell old_cell;

			if (sortRows) {
				for (int col = calcRange.getCol1(), nCol2 = calcRange.getCol2(); col <= nCol2; col++) {

					// All cells of the line are collected before any are written. Otherwise a cell
					// moved into an earlier slot would overwrite one still waiting to be moved.
					for (int row = 0; row < nSize; row++)
						cells[row] = getCell(sortIndex[row], col);

					if (col < nCol2) {

						for (int row = 0; row < nSize; row++) {
							// Positions that keep their own cell are skipped. Only moved cells get
							// new coordinates and a new change count.
							if (base + row != sortIndex[row]) {

								if ((old_cell = cells[row]) != null) {
									if (old_cell.getLastChangeCount() < 2)// was cell already modified this session?
										stable_cell = true;
									old_cell.setRC(base + row, col); // set new (relative) coordinates
									old_cell.setLastChangeCount(nNewChangeCount); // update modified flag
								} else {
									// A null source empties the target slot; nullCell makes
									// relatedBooks.clearedCells() run after the loop.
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
						// Same move as above, but on the last column a row that became empty at
						// that column is also shrunk.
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
					// Each row is shrunk once, after all its cells have moved.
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
			// The sort state is cleared on every exit, including exceptions, so later calls never
			// see a stale range or index.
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

		// A negative sheetIndex marks rows dirty and the book modified but sends no notification.
		// The notice covers columns 0 to 16383 of the rows.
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
		// A converter is needed only when writing bytes to the stream; when text is given, output
		// is appended there instead.
		if (text == null) {
			converter = core.FontUtils.getTextConverter(nTextEncoding);
		}

		CellArea carea = new CellArea(nStartRow, nStartCol, nEndRow, nEndCol);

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
				// For whole rows the columns start empty (0, -1) and widen to the rightmost cell
				// of any row that has data.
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
				// This walks up from the last populated row to the first row of the range that
				// holds a cell in the column span. It stops at row1 without testing it.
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

		// An invalid area is turned into an empty one (row2 below row1), so the row loop below
		// never runs.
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

			// This loop has no end test; it ends only at the break on col2, which also writes the
			// line end.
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

					// Lines end with '\n' in text but with CR LF in the stream.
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

		// Only formats is filled; colFormats and auxFormats stay with null entries.
		formats = new CellFormat[3];
		colFormats = new CellFormat[3];
		auxFormats = new CellFormat[3];

		for (int i = 0; i < 3; ++i)
			formats[i] = new CellFormat();
	}

	/////////////////////////////////////// construction //////////////

	protected Sheet(Workbook gc, int nIndex, boolean i_bCheckInvalidSheetName) {

		// m_book is set first because initTempObjects reads the workbook's group.
		m_book = gc;

		viewInfos = new SheetViewInfoCollection();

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

}
