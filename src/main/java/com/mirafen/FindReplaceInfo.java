package com.mirafen;

import engine.WeightTable;
import core.JustifiedRun;
import core.TextRun;

import app.gfx.Rect;
import app.gfx.Region;

import R.Cell;
import R.CellRange;
import R.ConstCellRange;
import R.Formula;
import R.Selection;
import R.Workbook;
import R.Worksheet;

/**
 * The FindReplaceInfo object contains info about a find/replace across the cells of a View.
 */

public class FindReplaceInfo extends Region
{
	/**
	 * Searches the find/replace column by column.
	 */
	public static final int kByColumns = 0x04;

	/**
	 * Searches the find/replace row by row.
	 */
	public static final int kByRows = 0x00;

	/**
	 * Find/replace in formula strings, rather than evaluated values.
	 */
	public static final int kInFormulas = 0x08;

	/**
	 * Find/replace on evaluated values, rather than formula strings.
	 */
	public static final int kInValues = 0x00;

	/**
	 * Match case during find/replace.
	 */
	public static final int kMatchCase = 0x01;

	/**
	 * Match the entire cells during find/replace.
	 */
	public static final int kMatchEntireCells = 0x02;

	/**
	 * Match full-width characters during find/replace.
	 */
	public static final int kMatchWidth = 0x20;

	/**
	 * Replace all the matching cells during find/replace.
	 */
	public static final int kReplaceAll = 0x10;

	/**
	 * Index of the region rectangle holding the cursor. Rectangles are half-open, with right and
	 * bottom exclusive.
	 */
	int rectIndex;
	int flags;
	Rect bounds;

	int sheetIndex;
	int maxRow;
	int maxCol;
	CellRange usedArea;
	int startSheetNumber;
	int startRow;
	int startCol;
	/**
	 * Set once the cursor has stood on the start cell; advance stops the next time it reaches that
	 * cell.
	 */
	boolean wrapped;

	Worksheet sheets[];

	Workbook book;
	Worksheet sheet;
	int sheetNumber;
	int row;
	int col;
	Cell cell;
	Formula currentFormula;
	boolean inArrayFormula;
	JustifiedRun formulaText;
	long foundCount;
	long replacedCount;

	TextRun searchText;
	TextRun replacement;
	int	matchStart;
	/**
	 * One-element array used as an out parameter: findWildcard writes the match length into slot
	 * 0.
	 */
	int[] matchLength;

	/**
	 * Searches for the given text. When startAtBeginning is true the search restarts at the first cell of the area;
	 * when currentCellMatches is true the search begins after the current cell.
	 * Returns this object positioned on the match, or null if nothing matches.
	 */
	public FindReplaceInfo find(String string,
		int flags,
		boolean startAtBeginning,
		boolean currentCellMatches) {
		searchText.init(string);
		this.flags = flags;

		if (startAtBeginning) {
			rectIndex = 0;

			Rect box = getRect(0);
			if ((flags & kByColumns) != 0) {
				// When searching by columns, start in the first rectangle whose left edge is the
				// region's leftmost column.
				while (box.left > bounds.left) {
					box = getRect(++rectIndex);
				}
			}

			row = box.top;
			col = box.left;
			startRow = row;
			startCol = col;
			setSheet(0);
			startSheetNumber = sheetNumber;
			wrapped = false;
		}

		// Step past the current cell before matching when it already matched or holds nothing to
		// search.
		if (currentCellMatches || loadCurrentCell() == false) {
			if (advance() == false) {
				return null;
			}
		}
		return findNext();
	}

	public FindReplaceInfo(View view) {
		this(view.getSSView().getSelection());
	}

	public FindReplaceInfo(Selection selection) {
		super();
		bounds = new Rect();
		usedArea = new CellRange();
		searchText = new TextRun();
		replacement = new TextRun();
		formulaText = new JustifiedRun();
		matchLength = new int[1];

		sheet = selection.getSheet();
		book = sheet.m_book;
		sheets = new Worksheet[1];
		sheets[0] = sheet;

		startSheetNumber = sheet.getSheetNumber();
		row = selection.getActiveRow();
		startRow = row;
		col = selection.getActiveCol();
		startCol = col;

		int areaCount = selection.getAreaCount();
		if (areaCount != 0 &&
			selection.isSingleCell() == false) {
			for (int index = 0;
				 index < areaCount;
				 index++) {
				ConstCellRange box = selection.getAreaConst(index);
				// Area bounds are inclusive, so one is added: cell (0,0) alone becomes add(0, 0,
				// 1, 1).
				add(box.getCol1(), box.getRow1(), box.getCol2() + 1, box.getRow2() + 1);
			}
		}
		else { // search the whole sheet
			// Half-open bounds covering columns 0 to 16383 and rows 0 to 1048575.
			add(0, 0, 16384, 1048576);
		}

		setSheet(0);
		// The active cell must lie in one of the rectangles, otherwise rectIndex runs past the
		// last one.
		while (getRect(rectIndex).contains(col, row) == false) {
			rectIndex++;
		}

		getRgnBox(bounds);
	}

	public FindReplaceInfo(Workbook book,
		int firstWorksheetIndex,
		int firstRow,
		int firstCol,
		int lastWorksheetIndex,
		int lastRow,
		int lastCol) {
		bounds = new Rect();
		usedArea = new CellRange();
		searchText = new TextRun();
		replacement = new TextRun();
		formulaText = new JustifiedRun();
		matchLength = new int[1];

		this.book = book;
		// lastWorksheetIndex must not be below firstWorksheetIndex, or the array size is zero or
		// negative.
		sheets = new Worksheet[lastWorksheetIndex - firstWorksheetIndex + 1];

		for (int index = 0;
			index < sheets.length;
			index++) {
			sheets[index] = book.getSheetImpl(firstWorksheetIndex + index);
		}

		startSheetNumber = firstWorksheetIndex;
		row = firstRow;
		startRow = row;
		col = firstCol;
		startCol = col;

		add(firstCol, firstRow, lastCol + 1, lastRow + 1);
		getRgnBox(bounds);

		setSheet(0);
	}

	/**
	 * Returns the column of the found cell location.
	 */
	public int getCol() {
		return col;
	}

	/**
	 * Returns the number of matching cells found.
	 */
	public long getFoundCount() {
		return foundCount;
	}

	/**
	 * Returns the number of replaced cells.
	 */
	public long getReplacedCount() {
		return replacedCount;
	}

	/**
	 * Returns the row of the found cell location.
	 */
	public int getRow() {
		return row;
	}

	/**
	 * Returns the found sheet index.
	 */
	public int getSheet() {
		return sheetNumber;
	}

	/**
	 * Replaces the search text with the replacement text, in the current cell or, with kReplaceAll, in every matching cell.
	 * Returns true if a replacement is made.
	 *
	 * @throws CellException
	 */
	public boolean replace(String searchString,
		String replaceString,
		int flags) throws CellException {
		searchText.init(searchString);
		replacement.init(replaceString);

		if ((flags & kReplaceAll) != 0) {
			// Replace-all always sweeps by rows, and every replace works on formula text rather
			// than formatted values.
			flags &= ~kByColumns;
		}

		flags |= kInFormulas;
		this.flags = flags;

		boolean success = loadCurrentCell() && matchesAt(0);
		if ((flags & kReplaceAll) != 0) {
			if (find(searchString,
				flags,
				true,
				false) == null) {
				return false;
			}

			if (success) {
				// The sweep counts this cell again, so one is taken off when it already matched.
				foundCount--;
			}

			do {
				replace();
			} while (advance() && findNext() != null);

			return true;
		}
		else {
			if (success == false) {
				return false;
			}

			replace();
			return true;
		}
	}

	/**
	 * Replaces the matches in the current cell's text and enters the result into the cell.
	 */
	public void replace() throws CellException {
		do {
			formulaText.replace(matchStart,
				matchLength[0],
				replacement);
		} while (searchText.getLength() > 0 && matchesAt(matchStart + replacement.getLength()));

		if (inArrayFormula) {
			int arrayFirstRow = currentFormula.getArrayRow1();
			int arrayFirstCol = currentFormula.getArrayCol1();

			// Only the array's top-left cell re-enters the formula, but the other cells of the
			// array are still counted in replacedCount.
			if (this.row == arrayFirstRow && this.col == arrayFirstCol) {
				sheet.enterArrayFormula(null,
					arrayFirstRow,
					arrayFirstCol,
					currentFormula.getArrayRow2(),
					currentFormula.getArrayCol2(),
					formulaText);
			}

		}
		else {
			sheet.enter(null,
				book.getGroup().getBasicLocaleInfo(),
				row,
				col,
				formulaText);
		}
		replacedCount++;
	}

	boolean loadCurrentCell() {
		// Standing on the start cell marks the wrap, so the next arrival there ends the search.
		if (row == startRow && col == startCol && sheetNumber == startSheetNumber) {
			wrapped = true;
		}

		cell = sheet.getCell(row, col);
		currentFormula = null;
		inArrayFormula = false;

		boolean isFormula = (flags & kInFormulas) == kInFormulas;

		// Missing cells are skipped. Empty cells are skipped too, except in formula mode when they
		// hold a formula.
		if (cell == null || (cell.isEmpty() && (isFormula == false || cell.getFormula() == null))) {
			return false;
		}
		else {
			if (isFormula) {
				currentFormula = cell.getFormula();
				if (currentFormula != null) {
					inArrayFormula = currentFormula.isArrayFormula();
				}
				sheet.getCellText(row,
					col,
					false,
					formulaText);
			}
			else {
				sheet.getFormattedText(row,
					col,
					false,
					formulaText);
			}
		}
		return true;
	}

	void setSheet(int sheetIndex) {
		Worksheet[] sheets = this.sheets;
		sheetIndex = this.sheetIndex = sheetIndex;
		sheet = sheets[sheetIndex];
		sheetNumber = sheet.getSheetNumber();
		sheet.getActiveRange(usedArea);

		// An empty used area gives a negative bound. Clamping to 0 means cell (0,0) is still
		// visited.
		if ((maxRow = usedArea.getRow2()) < 0) {
			maxRow = 0;
		}
		if ((maxCol = usedArea.getCol2()) < 0) {
			maxCol = 0;
		}

		// keep the start cell inside the used area of the start sheet
		if (sheetNumber == startSheetNumber && (startRow > maxRow || startCol > maxCol)) {
			// advance never moves past maxRow or maxCol, so a start cell outside them would never
			// be reached again and the search would not end.
			int rectIndex = 0;
			while (rectIndex != getNrRects()) {
				Rect box = getRect(rectIndex);
				if (box.contains(startCol, startRow)) {
					if (startRow > maxRow) {
						startRow = maxRow;
					}
					if (startCol > maxCol) {
						startCol = maxCol;
					}

					if (startRow < box.top) {
						startRow = box.top;
					}
					if (startCol < box.left) {
						startCol = box.left;
					}
					return ;
				}
				rectIndex++;
			}
			Rect box = getRect(rectIndex);
			startRow = box.top;
			startCol = box.left;
		}
	}

	boolean advance() {
		Rect box;
		int rectCount = getNrRects();

		if ((flags & kByColumns) == 0) {
			do {
				box = getRect(rectIndex);
				if (++col >= box.right || col > maxCol) {
					col = box.left;
					if (++row >= box.bottom || row > maxRow) {
						if (++rectIndex == rectCount) {
							rectIndex = 0;
							if (++sheetIndex == sheets.length) {
								sheetIndex = 0;
							}
							setSheet(sheetIndex);
						}

						box = getRect(rectIndex);
						row = box.top;
						col = box.left;
					}
				}

				if (row == startRow && col == startCol &&
					sheetNumber == startSheetNumber && wrapped) {
					return false;
				}
			} while (loadCurrentCell() == false);
			return true;
		}
		else {
			do {
				box = getRect(rectIndex);
				if (++row >= box.bottom || row > maxRow) {
					row = box.top;
					if (++col >= box.right || col > maxCol) {
						if (++rectIndex == rectCount) {
							rectIndex = 0;
							if (++sheetIndex == sheets.length) {
								sheetIndex = 0;
							}
							setSheet(sheetIndex);
						}

						box = getRect(rectIndex);
						row = box.top;
						col = box.left;
					}
				}

				if (row == startRow && col == startCol &&
					sheetNumber == startSheetNumber && wrapped) {
					return false;
				}
			} while (loadCurrentCell() == false);

			return true;
		}
	}

	boolean matchesAt(int start) {
		// An empty search matches only an empty text, as a zero-length match at 0.
		if (searchText.getLength() == 0) {
			if (formulaText.getLength() == 0) {
				matchLength[0] = 0;
				matchStart = 0;
				return true;
			}
		}
		else {
			// The two booleans are true when kMatchCase and kMatchWidth are absent, the inverse of
			// the flags.
			matchStart = formulaText.findWildcard(WeightTable.getWeightTable(book.getGroup()),
				start,
				searchText,
				0,
				(flags & kMatchCase) == 0,
				(flags & kMatchWidth) == 0,
				matchLength);
			if (matchStart >= 0 && ( (flags & kMatchEntireCells) == 0 ||
				(matchStart == 0 && matchLength[0] == formulaText.getLength()))) {
				return true;
			}
		}
		return false;
	}

	FindReplaceInfo findNext() {
		do {
			if (matchesAt(0)) {
				// Each matching cell is counted once, however many matches its text holds.
				foundCount++;
				return this;
			}
		} while (advance());

		return null;
	}
}
