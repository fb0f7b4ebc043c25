package R;

import com.mirafen.DataValidation;

import core.CloneContext;
import core.SheetBase;

import H.ClipText;
import O.LPoint;
import O.LRect;
import drawing.escher.DrawingGroup;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import app.filter.DataFilter;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;

public class Worksheet extends SheetBase implements DragTool {
	public CellArea m_tmpArea;
	public BI.DataBuffer m_tmpBuffer;
	public LRect m_tmpLRect;
	public LPoint m_tmpLPoint;
	RowStore[] formatArray;
	private Cell addAutoShape;
	short[] addFormControl;
	private CellArea addGRObject;
	private CellArea addHyperlink;
	private int addToFormat;
	int savedRow;
	int savedCol;

	public final Workbook m_book;

	/** First dirty row. */
	int bFlag;

	/** Last dirty row. */
	int changeCount;

	int defaultCharWidth;
	int dpiX;
	int dpiY;
	private final DrawingClientImpl arraycopy;

	/** Current sheet index in the workbook. */
	int sheetIndex;

	boolean calcDirty;
	int hiddenCount;
	boolean kFlag;
	short lFlag;
	private int assign;
	short mFlag;
	String beginIteration;
	CacheTable borderCache;
	CacheTable colSizes;
	String sheetName;
	String defaultSheetName;

	/** information for rows */
	public DimensionInfo m_rowInfo;

	/** information for columns */
	public DimensionInfo m_colInfo;

	/** rows. */
	public Row.Array m_rows;

	private final Cell.Factory borrowed;

	/** Conditional formatting information. */
	public final ConditionalFormatInfo.Array m_conditionalFormatInfos;

	/** Box showing data validation information. */
	public GRObject validationBox;

	/**
	 * Lazily created drawing for this sheet, registered with the book's drawing group on first
	 * use. On chart sheets it is marked transient.
	 */
	private BI.LazyObject borrowedFinal = new BI.LazyObject() {

		@Override
		protected BI.ManagedObject createObject() {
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
		protected BI.ObjectOwner getOwner() {
			return getDrawingClient();
		}
	};

	/**
	 * Same as borrowedFinal, but registered with the group from getHFGroupImpl.
	 */
	private BI.LazyObject calcRCFromLPosPixels = new BI.LazyObject() {

		@Override
		protected BI.ManagedObject createObject() {
			DrawingGroup drawingGroup = m_book.getHFGroupImpl();
			FieldHandler hf = new FieldHandler(getDrawingClient(), drawingGroup);

			if (isChartSheet()) {
				hf.setTransient(true);
			}
			drawingGroup.addDrawing(hf);
			return hf;
		}

		@Override
		protected BI.ObjectOwner getOwner() {
			return getDrawingClient();
		}
	};

	private core.CellArrayBase calcRCFromLPosTwips = new U.SheetEntry.Array();

	private core.CellArrayBase cancel;

	private core.CellArrayBase charAt = new core.CellArrayBase(
			pivot.PivotRange.class);

	/** The current data filter. */
	private BI.LazyObject checkAnchors = new BI.LazyObject() {
		@Override
		protected BI.ManagedObject createObject() {
			return new DataFilter(Worksheet.this);
		}
	};

	private boolean checkEditCopy;
	private final SheetViewInfoCollection checkEditCut;
	RowStore topLeftHeaderFormat;
	RowStore rowHeaderFormat;
	RowStore colHeaderFormat;

	/** shapes */
	public final core.CellArrayBase m_shapes = new core.CellArrayBase(
			ShapeImpl.class);

	public final AnchorTree m_anchors = new AnchorTree();

	public final AnchorTree m_anchorsEx = new AnchorTree();

	boolean checkInvalidSheetName;

	/** Data validations. */
	public final DataValidation.Array m_datavValidations = new DataValidation.Array();

	/**
	 * Copy constructor driven by the clone context. m_book is the destination copy of the source
	 * sheet's book, not the source book. The names and checkInvalidSheetName are copied only when
	 * the context is not an undo copy.
	 */
	protected Worksheet(Worksheet fk, CloneContext ai_) {
		super(fk, ai_);
		m_tmpArea = new CellArea();
		m_tmpBuffer = new BI.DataBuffer();
		m_tmpLRect = new LRect();
		m_tmpLPoint = new LPoint();
		addFormControl = new short[1];
		addGRObject = new CellArea();
		addHyperlink = new CellArea();
		defaultCharWidth = 7;
		dpiX = 96;
		dpiY = 96;
		arraycopy = new DrawingClientImpl();
		assign = 255;
		borderCache = new CacheTable();
		colSizes = new CacheTable();
		m_rows = new Row.Array();
		borrowed = new Cell.Factory();
		m_conditionalFormatInfos = new ConditionalFormatInfo.Array();
		m_book = (Workbook) fk.m_book.getDstCopy(ai_);
		checkEditCut = new SheetViewInfoCollection();
		addFormControl();
		if (!ai_.isUndo()) {
			checkInvalidSheetName = m_book.m_bNeverRecalc;
			sheetName = fk.sheetName;
			defaultSheetName = fk.defaultSheetName;
		}
	}

	/**
	 * Visits every formula cell. When numbers is set, it then covers shape formulas and
	 * conditional formats, and marks data validations used. Nothing happens when the book has no
	 * group. With visitHeaders set, the interrupt check runs once per non-empty row.
	 */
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
				DataValidation dv = getValidation(i);
				dv.setUsed();
			}
		}
	}

	/**
	 * Marks all contained cells as used
	 */
	public void setUsed() {
		// The do-while relies on getFirst returning false for a sheet with no cells.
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

		// The do-while reads current before testing moveNext, so row and column info must hold at
		// least one entry.
		m_rowInfo.moveFirst();
		do {
			m_rowInfo.current.getFormat().setUsed();
		} while (m_rowInfo.moveNext());

		m_colInfo.moveFirst();
		do {
			m_colInfo.current.getFormat().setUsed();
		} while (m_colInfo.moveNext());

		// The header formats must exist here. initSheet sets them to null, and only
		// initDefaultFormat creates them.
		topLeftHeaderFormat.setUsed();
		rowHeaderFormat.setUsed();
		colHeaderFormat.setUsed();

		for (int i = 0; i < getPivotRangeCount(); ++i) {
			getPivotRangeImpl(i).setUsed();
		}

		for (int i = 0; i < getValidationCount(); ++i) {
			DataValidation dv = getValidation(i);
			dv.setUsed();
		}
	}

	/**
	 * Resets row and column info to defaults over the whole grid. 1048575 and 16383 act as the
	 * last row and column index throughout this class. Every row is then marked dirty.
	 */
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
		SheetView swinfo = getHeadlessSheetViewInfo();
		addGRObject();
		mFlag = 0;
		calcDirty = false;
		hiddenCount = 17408;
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

	SheetLayout layoutInfo;

	public void initChartSheet() {
		// The validation box is removed before the type changes. A CellException is printed and
		// swallowed, and if the removal throws, the sheet type is not changed.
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
	private void addHyperlink(boolean deleteResources) {
		// The base contents are always cleared. With deleteResources, row and column info are
		// cleared and rebuilt to defaults by addGRObject, so every row is marked dirty, and both
		// names become empty.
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

	/**
	 * Writes straight into the row's cell array. The row must exist and c must be within m_cells.
	 * No reservation, change count or change marking happens.
	 */
	void addOldPicture(int r, int c, Cell cell) {
		m_rows.get(r).m_cells[c] = cell;
	}

	void ensureRowCount(int newNRows) {
		// Grows to newNRows + 1 so newNRows becomes a valid index. For example, a size of 10 with
		// newNRows 10 gives size 11.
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
		// assign only ever grows; it starts at 255.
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
		// Detects a change even when null is on only one side; an equal name does nothing. The
		// book is notified only when setModified is true and the sheet has an index. refresh has
		// effect only together with setModified.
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
		// same RowStore from the book's format table.
		if (topLeftHeaderFormat == null) {
			RowStore format1 = new RowStore();

			format1.init(
					m_book.getFont(0),
					m_book.getDefaultValueFormat(),
					m_book.getDefaultValidationRule(), false, false,
					false, false, 4095, null, (short) 2,
					0, false, (short) 1, (short) 0, false,
					(short) 0, false, true,
					false, false, true, false,
					0, 14, 0, false);
			RowStore format = m_book.getFormat(m_book.m_formats
					.makeNewIndex(format1));
			colHeaderFormat = format;
			rowHeaderFormat = format;
			topLeftHeaderFormat = format;
		}

	}

	/**
	 * Returns the column format when the row format is the default or the same object. Returns the
	 * row format when the column format is the default. Only when both differ and neither is the
	 * default is a clone of the column format merged with the row format and registered through
	 * newFormat. Neither input is changed.
	 */
	RowStore mergeFormat(RowStore rowFormat, RowStore colFormat) {
		RowStore format;

		// If same as default format, just use other format we are not
		// going to modify the format below
		if (colFormat != m_book.getDefaultFormat()) {
			if ((rowFormat != m_book.getDefaultFormat()
					&& (rowFormat != colFormat))) {
				format = (RowStore) colFormat.clone(m_book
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
	RowStore getCellFormat2(int row, int col) {
		RowStore rowFormat = m_rowInfo.getInfo(row).getFormat();
		RowStore colFormat = m_colInfo.getInfo(col).getFormat();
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

		// A missing cell takes the book's cleared-cells change count. A count of 1 or less turns
		// on looking at stable cells.
		int iCellChangeCount = oldCell == null ? m_book.m_relatedBooks.m_iCellsClearedChangeCount
				: oldCell.getLastChangeCount();

		if (iCellChangeCount <= 1)
			m_book.m_relatedBooks.setLookAtStableCells();

		addAutoShape = null;
		// With bOldCopy, a locked old cell (or any old cell while checkLocked is set) is replaced
		// by a new one. The old cell stays in addAutoShape until the next call, and its slot is
		// nulled instead of cleared.
		if (oldCell != null && bOldCopy && (oldCell.isLocked() || checkLocked)) {
			addAutoShape = oldCell;
			cell = null; // replace with empty cell
		}

		// Now create cell.
		if (cell == null || !factory.accepts(cell)) {
			RowStore format = oldCell == null ? check ? getCellFormat2(row,
					col) : m_book.getDefaultFormat() : oldCell.getFormat();
			cell = factory.create(this, format, row, col);

			if (oldCell != null) {
				if (addAutoShape != null) { // addAutoShape is set when oldCell is
					// locked
					mg.setCell(col, null);
				} else {
					mg.clear(col);
				}
				markChanged();
			} else {
				mg.reserveCell(col);
			}

			mg.setCell(col, cell);
		}
		// The change count is stamped on every call, even when the cell is reused.
		cell.setLastChangeCount(m_book.m_relatedBooks.getNewChangeCount());

		if (strict) {
			addToFormat(row, col, cell);
		}

		if (oldCell != null && oldCell.isHyperlinkFollowed()) {
			cell.setHyperlinkFollowed(true);
		}
		boolean bIteration = m_book.m_bIteration;
		markChanged();
		cancel();

		return cell;
	}

	/**
	 * creates a new cell.
	 */
	public Cell newCell(int r, int c, boolean bCreateBlank, boolean bDefaultFormat,
			boolean bCheckIntersection) {
		// Parameters map in order: bCreateBlank to bOldCopy, bDefaultFormat to check,
		// bCheckIntersection to strict.
		return newCell(r, c, bCreateBlank, bDefaultFormat,
				bCheckIntersection, borrowed);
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

	/**
	 * For a merged cell, rows are updated through the last row of its merged range, not only iRow.
	 */
	private void addToFormat(int iRow, int iCol, Cell cell) {
		// Check if the cell is part of a merged range and if it is update the
		// last row.
		int lastRow = iRow;
		if (cell.m_format.m_bMergeCells) {
			lastRow = getMergedCell(iRow, iCol).getRow2();
		}
		updateRows(iRow, lastRow, false, true);
	}

	// cached format data
	FormatSpec append;

	/**
	 * Returns one shared FormatSpec, cleared on each call, so a later call wipes what an earlier
	 * caller filled in.
	 */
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

	/**
	 * Display marks every row dirty; bCheckLocked only marks the book modified. Formatting adds 8
	 * to the event and 128 to the type. The notification covers the whole sheet and is sent only
	 * when sheetIndex is not negative.
	 */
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
	 * markDirtyRows(5, 3) gives bFlag 3 and changeCount 5.
	 */
	void markDirtyRows(int beginRow, int endRow) {
		if (beginRow > endRow) {
			int temp = beginRow;
			beginRow = endRow;
			endRow = temp;
		}

		if (beginRow < bFlag)
			bFlag = beginRow;
		if (endRow > changeCount)
			changeCount = endRow;
	}

	void clearDirtyRows() {
		// Sets an empty range, so the next markDirtyRows sets both ends.
		bFlag = 1048575;
		changeCount = 0;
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
			RowStore format, int nBestFit, boolean bMinAllowed, boolean bMaxAllowed)
			throws CellException {
		m_book.modified(false);
		m_colInfo.setInfo(col1, col2, bHasStyle, false, iStyle, format, nBestFit,
				bMinAllowed, bMaxAllowed);
	}

	public void setColWidth(int col1, int col2, int col_width, boolean bCompact)
			throws CellException {
		// The format change is bracketed by beginFormatChange and endFormatChange inside the book
		// update, and the sheet is invalidated before the bracket closes.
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
			int dx_dy, RowStore format, int nBestFit, boolean bMinAllowed,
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

		// Unhiding is ignored while a data filter hides data, but hiding always goes through.
		// setRowHiddenDirect skips this check.
		setRowHiddenDirect(top, bottom, hide);
	}

	/**
	 * Non-formula cells in the range get a fresh change count. If any had 1 or less, the book is
	 * told to look at stable cells. endFormatChange runs in finally, even if setHidden throws. All
	 * rows are marked dirty only when unhiding.
	 */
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
	boolean arraycopy(int iRow,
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
		// Picks the formula for a pasted cell. Non-array formulas are cloned. If the target lies
		// inside the source array on this sheet, the same Formula object is returned. Otherwise
		// the source array is clipped to addHyperlink and the new range to addGRObject, so both
		// areas must be set before calling.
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
				&& offsetCell.m_sheet == this) {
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

		int iTargetRow = offsetCell.getRow();
		int iTargetCol = offsetCell.getCol();

		// Only the top-left cell of the clipped array builds a new array formula, which keeps the
		// source size at the target. Example: array rows 2..4, cols 1..3 copied from (2,1) to
		// (10,5) gives rows 10..12, cols 5..7 before clipping to the destination.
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
			// Every other array cell reuses the formula of the target's top-left cell, found by
			// subtracting its offset. That cell must already exist here, so the top-left cell has
			// to be pasted first.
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
			RowStore format) {
		// Rows grow to row2 and each row's cells to col2 first, so both bounds are valid indexes.
		// Only empty slots get a cell; existing cells are kept. New cells share one change count
		// and are stored directly in m_cells.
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
		// Rows past getRow2 or already absent are left as they are.
		if (row > getRow2())
			return;
		if (getRow(row) == null)
			return;

		setRow(row, null);
	}

	/**
	 * Returns true if any column entry has a format other than the given one.
	 */
	boolean isFormatUsed(RowStore delete) {
		// The first column entry is read without a null check, so column info must hold one.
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

	/**
	 * Does nothing when no move is pending.
	 */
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

	/**
	 * Requires prepareForMove first. If applyMove throws, the prepared move stays pending until
	 * cleanupMove.
	 */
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
		// Nothing happens for a null or empty list or null ranges. An existing entry whose equals
		// accepts the list is reused rather than adding a duplicate, and the union of the given
		// ranges is passed to its setRanges. An empty ranges array still passes a CellRect with
		// nothing added.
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
		// Unlike borrowed, this always adds a new entry, even when an equal one exists.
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
		// Any exception is swallowed, and release is skipped when the import throws.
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
		// As above, exceptions are swallowed and release runs only on success.
		ClipText mapper = new ClipText(text);

		try {
			borrowedFinal(range, mapper, enable, result, delimeter);
			mapper.release();
		} catch (Exception e) {
			// do nothing
		}
	}

}
