package R;

import com.mirafen.DataValidation;

import core.CloneContext;
import core.SheetBase;
import core.CellState;
import app.gfx.RTree;
import app.gfx.RichTextValue;

import com.mirafen.CellException;

public class Worksheet extends SheetBase implements DragTool {
	private _Clear pendingClear;

	private _CopyRange pendingCopyRange;

	RowStore[] tmpFormats;

	RowStore[] savedFormats;

	RowStore[] spareFormats;

	CellRange sortRange;

	boolean sortByRows;

	// one-based offsets into the sort range; a negative entry sorts descending
	int[] sortKeys;

	int sortKeyCount;

	private CellRange savedRange;

	int state;

	public final Workbook m_book;

	int options;

	int viewOptions;

	CellEntry defaultEntry;

	int sheetId;

	public boolean m_bLotusEvaluation;

	boolean hidden;

	int tabColor;

	boolean selected;

	short zoom;

	private int printOptions;

	short outlineLevel;

	public short m_eSheetType;

	String name;

	SheetSetting primarySetting;

	SheetSetting secondarySetting;

	String codeName;

	String comment;

	public DimensionInfo m_rowInfo;

	public DimensionInfo m_colInfo;

	public Row.Array m_rows;

	private final Cell.Factory cellFactory;

	int rowLimit;

	public final ConditionalFormat.Array m_conditionalFormatInfos;

	private R.ItemList drawingList;

	private R.ItemList objectList;

	private core.CellArrayBase sheetItems;

	private core.CellArrayBase rowBreaks;

	private core.CellArrayBase colBreaks;

	SheetLayout layout;

	private R.ItemList filterList;

	private boolean modified;

	private final SheetViewInfoCollection sheetViews;

	RowStore defaultFormat;

	RowStore rowDefaultFormat;

	RowStore colDefaultFormat;

	SheetProperties properties;

	public final core.CellArrayBase m_shapes;

	public final AnchorTree m_anchors;

	public final AnchorTree m_anchorsEx;

	public final DataValidation.Array m_datavValidations;

	boolean lockChecking = false;

	public void checkLocked(int row1, int col1, int row2, int col2, short flags) throws ProtectionException, ShiftException {
		int checkCells = (flags & 1) != 0 && !isAllowed(0x10000000) ? 1 : 0;
		int checkArrays = (flags & 2) != 0 && m_book.hasArrayFormulas() ? 1 : 0;
		boolean strictLock = (flags & 0x4000) != 0;
		if ((checkCells | checkArrays) != 0) {
			// Protection is active and locked cells may not be touched at all, so the range is
			// rejected without scanning any format.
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
							RowStore format;
							// An empty cell takes its lock from the row format when that row
							// carries its own locked/hidden setting, and from the column format
							// otherwise.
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
						// An array formula may only be changed whole. It throws when its array
						// reaches outside row1..row2 or col1..col2, even if only partly.
						if (cell != null && checkArrays != 0 && cell.isArrayFormula()) {
							Formula formula = cell.getFormula();
							if (formula.getArrayRow1() < row1 || formula.getArrayRow2() > row2 || formula.getArrayCol1() < col1
									|| formula.getArrayCol2() > col2) {
								throw new ShiftException(ShiftException.ePartialArrayFormula);
							}
						}
					}
				}
				// Columns past the row's last stored cell. A row format that carries its own
				// locked flag decides for all of them; otherwise column formats are checked, but
				// only up to colLimit, because column formats are the same in every row.
				if (checkCells != 0 && col <= col2) {
					RowStore format = getRowInfo(row).getFormat();
					if (format.isUseLockedAndHidden()) {
						if (format.isLocked()) {
							throw new ProtectionException(ProtectionException.eLockedCells);
						}
					} else if (col <= colLimit) {
						int prevLimit = colLimit;
						// Columns from col onward are checked now, so later rows need only recheck
						// columns before col. Lowering the limit before the loop keeps the old
						// bound in prevLimit.
						colLimit = col - 1;
						do {
							DimensionEntry colInfo = getColInfo(col);
							if (colInfo.getFormat().isLocked()) {
								throw new ProtectionException(ProtectionException.eLockedCells);
							}
							// getLastRC() ends the run of columns sharing this entry, so each run
							// is tested once rather than column by column.
							col = colInfo.getLastRC() + 1;
						} while (col <= prevLimit);
					}
				}
			}
			if (checkCells != 0) {
				DimensionEntry rowInfo;
				// Rows past getRow2() hold no cells, so only row and column formats matter. The
				// loop advances a whole run of rows sharing one entry at a time.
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
				// Only anchors that overlap the range without lying inside it are checked. Anchors
				// fully inside change as a whole.
				if (!anchor.isContainedBy(row1, col1, row2, col2)) {
					anchor.checkPartialChange(checkLockedParams);
				}
			}
			iterator.release();
		}
		// Bits 8, 0x10 and 0x20 each select one listener check. Any one of them starts the walk
		// over edit listeners.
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

	/**
	 * Only records the request. Nothing is changed until finishClear runs it.
	 */
	private void initClear(int row1, int col1, int row2, int col2, boolean shift, short clearFlags, short shiftFlags, boolean recordUndo,
			boolean adjustRefs, boolean skipObjects, boolean internal) throws ProtectionException, ShiftException {
		pendingClear = new _Clear(row1, col1, row2, col2, shift, clearFlags, shiftFlags, recordUndo, adjustRefs, skipObjects, internal);
	}

	/**
	 * Safe to call when nothing is pending. It releases a prepared clear that will not be run.
	 */
	public void cleanupClear() {
		if (pendingClear != null) {
			pendingClear.cleanup();
			pendingClear = null;
		}
	}

	private void doClear(int row1, int col1, int row2, int col2, boolean shift, short clearFlags, short shiftFlags, boolean recordUndo,
			boolean adjustRefs, boolean skipObjects, boolean internal) throws ProtectionException, ShiftException {
		initClear(row1, col1, row2, col2, shift, clearFlags, shiftFlags, recordUndo, adjustRefs, skipObjects, internal);
		finishClear();
	}

	/**
	 * Requires a pending clear from prepareForClear. The pending state is dropped after it runs.
	 */
	public void finishClear() {
		pendingClear.execute();
		cleanupClear();
	}

	private void fixupFormulas(Workbook srcBook, int srcSheet, int srcRow1, int srcCol1, int srcSheet2, int srcRow2, int srcCol2,
			Workbook dstBook, int dstSheet, int dstRow1, int dstCol1, int dstSheet2, int dstRow2, int dstCol2, int mode,
			boolean doFixup) {
		// Without a calc engine, or with doFixup false, formula references are left unchanged.
		if (m_book.getCalcEngine() != null && doFixup) {
			m_book.getCalcEngine().fixup(srcBook, srcSheet, srcRow1, srcCol1, srcSheet2, srcRow2, srcCol2, dstBook, dstSheet, dstRow1,
					dstCol1, dstSheet2, dstRow2, dstCol2, mode);
		}
	}

	public void prepareForCopyRange(ConstCellRange srcRange, Worksheet srcSheet, ConstCellRange dstRange, Worksheet dstSheet,
			short copyWhat, boolean skipBlanks, short operation, boolean transpose, boolean adjustRefs, boolean internal)
			throws ProtectionException, ShiftException, CopyException {
		pendingCopyRange = new _CopyRange(srcRange, srcSheet, dstRange, dstSheet, copyWhat, skipBlanks, operation, transpose,
				adjustRefs, internal);
	}

	public void cleanupCopyRange() {
		if (pendingCopyRange != null) {
			pendingCopyRange.cleanup();
			pendingCopyRange = null;
		}
	}

	public void copyRange(ConstCellRange srcRange, Worksheet srcSheet, ConstCellRange dstRange, Worksheet dstSheet, short copyWhat,
			boolean skipBlanks, short operation, boolean transpose) throws CellException {
		copyRange(srcRange, srcSheet, dstRange, dstSheet, copyWhat, skipBlanks, operation, transpose, false);
	}

	public void copyRange(ConstCellRange srcRange, Worksheet srcSheet, ConstCellRange dstRange, Worksheet dstSheet, short copyWhat,
			boolean skipBlanks, short operation, boolean transpose, boolean adjustRefs)
			throws ProtectionException, ShiftException, FormulaParseException, CopyException {
		prepareForCopyRange(srcRange, srcSheet, dstRange, dstSheet, copyWhat, skipBlanks, operation, transpose, adjustRefs, false);
		finishCopyRange();
	}

	public void copyRange(ConstCellRange srcRange, Worksheet srcSheet, ConstCellRange dstRange, Worksheet dstSheet, short copyWhat,
			boolean skipBlanks, short operation, boolean transpose, boolean adjustRefs, boolean internal) throws CellException {
		prepareForCopyRange(srcRange, srcSheet, dstRange, dstSheet, copyWhat, skipBlanks, operation, transpose, adjustRefs, internal);
		finishCopyRange();
	}

	/**
	 * Requires a pending copy from prepareForCopyRange. It is dropped once the copy has run.
	 */
	public void finishCopyRange() throws ProtectionException, ShiftException, FormulaParseException, CopyException {
		pendingCopyRange.execute();
		cleanupCopyRange();
	}

	public DimensionEntry getColInfo(int col) {
		return m_colInfo.getInfo(col);
	}

	public DimensionEntry getRowInfo(int row) {
		return m_rowInfo.getInfo(row);
	}

	public RowStore getTmpFormat(Cell cell, int row, int col, int options) {
		// A stored cell supplies its own format. Only an empty position falls back to the row and
		// column lookup.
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
		// With more than one key, all keys are compared once for each of three passes, using
		// multiPassCompare. A single key takes one plain compare.
		byte passes = (byte) (sortKeyCount <= 1 ? 1 : 3);

		for (int pass = 0; pass < passes; ++pass) {
			for (int key = 0; key < sortKeyCount; ++key) {
				int pos = sortKeys[key];

				if (pos < 0) {
					pos = -pos;
				}

				Cell cell, otherCell;

				if (sortByRows) {
					// Keys are one-based offsets from the sort range's first column. With
					// getCol1() = 3, key 2 or -2 reads column 4 of rows first and second.
					pos = (sortRange.getCol1() + pos) - 1;
					cell = getCell(first, pos);
					otherCell = getCell(second, pos);
				} else {
					pos = (sortRange.getRow1() + pos) - 1;
					cell = getCell(pos, first);
					otherCell = getCell(pos, second);
				}

				// Empty or missing cells sort after filled ones. This is decided before the key's
				// sign is applied, so it holds for descending keys too.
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
					// A negative key entry flips the result to sort descending.
					return sortKeys[key] < 0 ? -result : result;
				}
			}
		}
		// When all keys tie, the original order decides, so equal items keep their relative
		// position.
		return first - second;
	}

	void syncViews(SheetView view, ViewContext context) {
		Worksheet sheet = view.getSheet();

		// A view from another sheet needs its sheet mapped to this one before its state is copied
		// into this sheet's views.
		if (sheet != this) {
			context.mapSheet(this, sheet);
		}

		int index = sheetViews.getCount();
		while (index-- > 0) {
			SheetView other = sheetViews.getView(index);

			// The source view is skipped; every other view of this sheet takes its state.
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
		// Non-cell undo leaves row and column info and the rows themselves untouched.
		boolean copyCells = !viewContext.isUndoNonCell();
		boolean undoRegion = viewContext.isUndoRegion();
		// With no subset, the whole sheet is copied. COPY_SUBSET copies only the drawing, object,
		// shape and anchor collections beyond what every copy takes.
		boolean wholeSheet = context.getSubset() == null;
		boolean copySubset = wholeSheet || context.getSubset() == copy.Subset.COPY_SUBSET;
		base.CopyPolicy.CopyMethod bookMethod = policy.borrowedFinal();
		if (wholeSheet) {
			bookMethod.copy(source.m_book, m_book, context);
		}
		base.CopyPolicy.CopyMethod peculiarMethod = policy.peculiar();
		if (wholeSheet) {
			options = peculiarMethod.assign(source.options, options, context);
			viewOptions = peculiarMethod.assign(source.viewOptions, viewOptions, context);
			defaultEntry = (CellEntry) peculiarMethod.clone(source.defaultEntry, defaultEntry, context);
		}
		sheetId = policy.identity(context).assign(source.sheetId, sheetId, context);
		base.CopyPolicy.CopyMethod fullMethod = policy.full();
		if (wholeSheet) {
			m_bLotusEvaluation = fullMethod.assign(source.m_bLotusEvaluation, m_bLotusEvaluation, context);
			hidden = fullMethod.assign(source.hidden, hidden, context);
			tabColor = fullMethod.assign(source.tabColor, tabColor, context);
			selected = fullMethod.assign(source.selected, selected, context);
			zoom = fullMethod.assign(source.zoom, zoom, context);
			printOptions = fullMethod.assign(source.printOptions, printOptions, context);
			outlineLevel = fullMethod.assign(source.outlineLevel, outlineLevel, context);
			m_eSheetType = fullMethod.assign(source.m_eSheetType, m_eSheetType, context);
			name = (String) fullMethod.assign(source.name, name, context);
			primarySetting = (SheetSetting) fullMethod.clone(source.primarySetting, primarySetting, context);
			secondarySetting = (SheetSetting) fullMethod.clone(source.secondarySetting, secondarySetting, context);
			codeName = (String) fullMethod.assign(source.codeName, codeName, context);
			comment = (String) fullMethod.assign(source.comment, comment, context);
			if (copyCells) {
				m_rowInfo = (DimensionInfo) fullMethod.clone(source.m_rowInfo, m_rowInfo, context);
				m_colInfo = (DimensionInfo) fullMethod.clone(source.m_colInfo, m_colInfo, context);
			}
			if (undoRegion && policy.isCopy()) {
				int rowCount = source.getRowCount();
				this.m_rows.setSize(rowCount, true);
				Row.Array sourceRows = source.m_rows;
				Row.Array targetRows = this.m_rows;
				// A rollback restores every row of the undo region exactly, including clearing
				// rows that were absent in the source. Otherwise only rows missing in this sheet
				// are filled in.
				if (viewContext.isUndoRollback()) {
					ColumnSpec region = viewContext.getUndoRegion();
					for (int area = 0; area < region.getAreaCount(); ++area) {
						ConstCellRange range = region.getAreaConst(area);
						// Bounded by the source row count, because m_rows was sized to it just
						// above.
						for (int row = range.getRow1(); row <= range.getRow2() && row < rowCount; ++row) {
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
		if (copySubset) {
			fullMethod.copy(source.drawingList, drawingList, context);
			fullMethod.copy(source.objectList, objectList, context);
		}
		if (wholeSheet) {
			fullMethod.copy(source.rowBreaks, rowBreaks, context);
			fullMethod.copy(source.colBreaks, colBreaks, context);
			layout = (SheetLayout) fullMethod.clone(source.layout, layout, context);
			fullMethod.copy(source.filterList, filterList, context);
			modified = fullMethod.assign(source.modified, modified, context);
		}
		fullMethod.copy(source.sheetItems, sheetItems, context);
		fullMethod.copy(source.sheetViews, sheetViews, context);
		super.copyFrom(state, context, policy);
		base.CopyPolicy.CopyMethod borrowedMethod = policy.borrowed();
		if (wholeSheet) {
			defaultFormat = (RowStore) borrowedMethod.clone(source.defaultFormat, defaultFormat, context);
			rowDefaultFormat = (RowStore) borrowedMethod.clone(source.rowDefaultFormat, rowDefaultFormat, context);
			colDefaultFormat = (RowStore) borrowedMethod.clone(source.colDefaultFormat, colDefaultFormat, context);
			properties = (SheetProperties) borrowedMethod.clone(source.properties, properties, context);
		}
		if (copySubset) {
			borrowedMethod.copy(source.m_shapes, m_shapes, context);
			borrowedMethod.copy(source.m_anchors, m_anchors, context);
			borrowedMethod.copy(source.m_anchorsEx, m_anchorsEx, context);
		}
	}

	public void copyToArray(int row1, int col1, int row2, int col2, core.ValueArray values) {
		int rows = row2 - row1 + 1;
		int cols = col2 - col1 + 1;
		// The array is resized to the range, e.g. rows 2..4 and columns 1..5 give 3 by 5. Missing
		// rows or cells become empty entries.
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
		// A passed-in entry is reused after being cleared, so earlier contents never leak into the
		// result.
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
		// The mask requires 0x40000000 set and 0x10000000 clear together. Text-only input never
		// reaches the formula parser.
		boolean parseFormula = (flags & 0x50000000) == 0x40000000;
		boolean valueAsFormula = (flags & 0x20000000) != 0;
		// clipChar consumes a leading '='. When 0x80000000 is set, text without '=' falls through
		// to value parsing.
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
				// A leading apostrophe is consumed and forces the rest to stay text, never a
				// number.
				entry.m_b123Prefix = parser.clipChar((short) '\'');
				// Longer text is rejected rather than stored; 32767 characters is the limit for
				// one cell string.
				if (parser.getNrCharsLeft() > 32767) {
					throw new FormulaParseException(FormulaParseException.eStringTooLong);
				}
				// A successful number parse fills m_value and the format index; only text reaches
				// the branch below.
				if (!entry.m_b123Prefix && !textOnly && entry.m_value.stringToNumber(book.parserContext, parser, entry.m_valueFormatIndex)) {
				} else {
					entry.m_value.setValue(parser);
					entry.m_runs = RichTextValue.getTextRuns(text);
					parser.restart();
					// Text with a newline turns on word wrap. The parser is restarted first so the
					// search covers the whole text.
					entry.m_bWordWrap = parser.findChar((short) '\n') >= 0;
					entry.m_valueFormatIndex[0] = -1;
				}
			}
			// Converts the parsed value into an equivalent formula. Empty input produces none.
			if (valueAsFormula && entry.m_formula == null && !entry.m_value.isEmpty()) {
				entry.setFormula(m_book.getCalcEngine().valueToFormula(entry.m_value));
			}
		}
		book.parserContext.release(parser);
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
			// The first listener that handles the entry stops the walk, and the result reports
			// that it was handled.
			if (listener.onEntry(row, col, entry, flag)) {
				handled = true;
				break;
			}
		}
		iterator.release();
		return handled;
	}
}
