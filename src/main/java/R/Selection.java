package R;

/**
 * The cell areas selected in one sheet view, with the active cell, the anchor that Shift
 * extensions start from and the extent they reach. Most setters tell the views through changed();
 * copy, update and resetAreas do not.
 */
public class Selection
{
	/** Selects the one cell. */
	public void setSelection(int row, int col)
	{
		setSelection(row, col, row, col);
	}

	/**
	 * Selects the one range r1, c1 to r2, c2.
	 */
	public void setSelection(int row1, int col1, int row2, int col2)
	{
		// The active cell and the anchor are both the top left corner row1, col1. The result,
		// false for a range beyond the view, is dropped.
		setSelection(row1, col1, row2, col2, row1, col1, row1, col1);
	}

	/**
	 * Makes the cell at row, col the active cell.
	 */
	public void setActive(int row, int col)
	{
		// Inside the selection only the active cell moves; elsewhere the cell becomes the selection.
		for (int i = areas.size() - 1; i >= 0; i--)
		{
			ConstCellRange area = areas.get(i);
			// All four bounds are inclusive. The search runs from the last area, as
			// activeAreaIndex does, so the same area counts as active.
			if (row >= area.getRow1() && row <= area.getRow2() && col >= area.getCol1() && col <= area.getCol2())
			{
				activeCell.set(row, col);
				// The anchor and extent follow the active cell, so a later Shift extension starts
				// from it; the areas stay as they are.
				anchorCell.set(row, col);
				extentCell.set(row, col);
				changed();
				return;
			}
		}
		// This also happens with no areas. A cell beyond the view is refused there and the
		// selection stays.
		setSelection(row, col);
	}

	/**
	 * The order counts: the last area that holds the active cell is the active one, and
	 * advanceActiveCell visits the areas in list order. Empty when no cell is selected.
	 */
	private final java.util.ArrayList<ConstCellRange> areas = new java.util.ArrayList<>();
	/** The view info that the selection belongs to. */
	private SheetViewInfo info;
	/** The active cell, and the cell that the selection was extended to with Shift. */
	CellRef activeCell = new CellRef(), extentCell = new CellRef();
	/** The cell that an extension of the active area with Shift starts from. */
	private final CellRef anchorCell = new CellRef();
	/** True while the selection is dragged to another place. */
	boolean dragging;
	/** Which header cells are selected, for their text and format to be set: the bits below. */
	public static final int TOP_LEFT_HEADER = 1, ROW_HEADER = 2, COL_HEADER = 4;
	/**
	 * A mask of the bits above. copy takes it over; setSelection leaves it alone.
	 */
	private int headers;

	public boolean isHeaderSelected(int header)
	{
		return (headers & header) != 0;
	}

	public void setHeaderSelected(int header, boolean selected)
	{
		// header may hold several bits, and they are all set or all cleared together.
		headers = selected ? headers | header : headers & ~header;
	}

	public Selection(SheetViewInfo info)
	{
		this.info = info;
	}

	public Worksheet getSheet()
	{
		return info.getSheet();
	}

	public int getActiveRow()
	{
		return activeCell.row;
	}

	public int getActiveCol()
	{
		return activeCell.col;
	}

	public int getAreaCount()
	{
		return areas.size();
	}

	public ConstCellRange getAreaConst(int index)
	{
		return areas.get(index);
	}

	/** Whether the selection is one area of one cell. */
	public boolean isSingleCell()
	{
		if (areas.size() != 1)
			return false;
		ConstCellRange area = areas.get(0);
		return area.getRow1() == area.getRow2() && area.getCol1() == area.getCol2();
	}

	/** A copy of this selection that belongs to info. */
	public Selection clone(SheetViewInfo info)
	{
		Selection copy = new Selection(info);
		// copy tells no view, so the new selection is silent until it is changed.
		copy.copy(this, null);
		return copy;
	}

	/** Takes over the areas and cells of src without telling anyone of the change. */
	public void silentCopy(Selection src, core.CloneContext context)
	{
		// A selection tells no one of its changes: the view that changes it does.
		copy(src, context);
	}

	/**
	 * Selects the one range r1, c1 to r2, c2 with the active cell at activeRow, activeCol; a
	 * later extension with Shift starts from anchorRow, anchorCol. A range beyond the rows and
	 * columns that the view may show is refused: false, and the selection stays as it was.
	 */
	public boolean setSelection(int row1, int col1, int row2, int col2, int activeRow, int activeCol, int anchorRow, int anchorCol)
	{
		// Expects row1 <= row2 and col1 <= col2: only the first corner is tested against the
		// minimum and only the second against the maximum.
		if (row1 < info.getMinRow() || row2 > info.getMaxRow() || col1 < info.getMinCol() || col2 > info.getMaxCol())
			return false;
		ConstCellRange area = areas.size() == 1 ? areas.get(0) : null;
		// Worked out before the areas are cleared. A change of the anchor alone tells no view.
		boolean changed = area == null || area.getRow1() != row1 || area.getCol1() != col1 || area.getRow2() != row2
				|| area.getCol2() != col2 || activeCell.row != activeRow || activeCell.col != activeCol;
		areas.clear();
		areas.add(new CellRange(row1, col1, row2, col2));
		activeCell.set(activeRow, activeCol);
		anchorCell.set(anchorRow, anchorCol);
		// The extent is the corner of the range across from the anchor.
		extentCell.set(anchorRow == row1 ? row2 : row1, anchorCol == col1 ? col2 : col1);
		if (changed)
			changed();
		return true;
	}

	/** Tells the views of the sheet that the selection changed. */
	private void changed()
	{
		info.notifyViews(0x100);
	}

	public ConstCellRef getActiveCellConst()
	{
		return activeCell;
	}

	public int getActiveAnchorRow()
	{
		return anchorCell.row;
	}

	public int getActiveAnchorCol()
	{
		return anchorCell.col;
	}

	public int getExtentRow()
	{
		return extentCell.row;
	}

	public int getExtentCol()
	{
		return extentCell.col;
	}

	/** Extends the active area from its anchor to row, col. */
	public void extend(int row, int col)
	{
		// For example, the anchor 4,4 extended to 2,6 gives rows 2 to 4 and columns 4 to 6.
		CellRange area = new CellRange(Math.min(anchorCell.row, row), Math.min(anchorCell.col, col), Math.max(anchorCell.row, row),
				Math.max(anchorCell.col, col));
		int index = activeAreaIndex();
		// With no area holding the active cell, the extension becomes a new area instead of
		// replacing one.
		if (index < 0)
			areas.add(area);
		else
			areas.set(index, area);
		// The active cell and the anchor stay where they were.
		extentCell.set(row, col);
		changed();
	}

	/**
	 * Moves the active cell to the next cell of the selection, along the row when moveColumns is
	 * set, backwards when back is set.
	 */
	public void advanceActiveCell(boolean moveColumns, boolean back)
	{
		int step = back ? -1 : 1;
		// Down the columns is where Enter goes, which the view may keep in place.
		if (!moveColumns && !info.getBookView().isAllow(BookViewInfo.ENTER_MOVES_DOWN))
			return;
		// With no areas, the active cell becomes the one cell selected.
		if (areas.isEmpty() || isSingleCell())
		{
			// One cell: the selection moves to the next cell of the sheet, and stays at its edge.
			setSelection(clampRow(activeCell.row + (moveColumns ? 0 : step)), clampCol(activeCell.col + (moveColumns ? step : 0)));
			return;
		}
		// Within the selection the active cell runs along the rows or down the columns of each
		// area, and from the last cell of an area on to the first of the next, round to the first.
		int index = Math.max(activeAreaIndex(), 0);
		ConstCellRange area = areas.get(index);
		int row = activeCell.row, col = activeCell.col;
		if (moveColumns)
		{
			col += step;
			// For example, in rows 2 to 3 and columns 2 to 4, going forward from 2,4 gives 3,2.
			if (col > area.getCol2() || col < area.getCol1())
			{
				col = back ? area.getCol2() : area.getCol1();
				row += step;
			}
		}
		else
		{
			row += step;
			if (row > area.getRow2() || row < area.getRow1())
			{
				row = back ? area.getRow2() : area.getRow1();
				col += step;
			}
		}
		// Past the last row or column of the area. Adding areas.size() keeps the index positive:
		// going back from area 0 of 3 gives (0 - 1 + 3) % 3 = 2.
		if (row > area.getRow2() || row < area.getRow1() || col > area.getCol2() || col < area.getCol1())
		{
			// On to the next area.
			area = areas.get((index + step + areas.size()) % areas.size());
			// Going back enters the area at its bottom right corner; going forward enters at its
			// top left corner.
			row = back ? area.getRow2() : area.getRow1();
			col = back ? area.getCol2() : area.getCol1();
		}
		// Only the active cell moves; the areas and the anchor stay.
		activeCell.set(row, col);
		changed();
	}

	/** Puts area index into area. */
	public void getArea(int index, CellArea area)
	{
		area.copy(areas.get(index));
	}

	/** The corners of the range that holds all the areas. */
	public int getRow1()
	{
		// Starts from the active cell, so the bounds hold it even when it is outside every area or
		// there are no areas.
		int row = activeCell.row;
		for (ConstCellRange area : areas)
			row = Math.min(row, area.getRow1());
		return row;
	}

	public int getCol1()
	{
		int col = activeCell.col;
		for (ConstCellRange area : areas)
			col = Math.min(col, area.getCol1());
		return col;
	}

	public int getRow2()
	{
		int row = activeCell.row;
		for (ConstCellRange area : areas)
			row = Math.max(row, area.getRow2());
		return row;
	}

	public int getCol2()
	{
		int col = activeCell.col;
		for (ConstCellRange area : areas)
			col = Math.max(col, area.getCol2());
		return col;
	}

	/** Whether no cell is selected, as when only drawing objects are. */
	public boolean isEmptySelection()
	{
		return areas.isEmpty();
	}

	/** Whether the selection is of cells that the view can show as selected. */
	public boolean isShowableSelection()
	{
		return !areas.isEmpty();
	}

	/** The number of sheets that the selection spans. */
	public int getSheetCount()
	{
		return info.getBookView().getSelectedSheetCount();
	}

	/** The selected sheet index, counted among the selected sheets in the order of the book. */
	public Worksheet getSheet(int index)
	{
		BookViewInfo bookView = info.getBookView();
		for (int i = 0; i < bookView.getBook().getSheetCount(); i++)
		{
			// index is counted down only for selected sheets, since && skips the decrement
			// otherwise. With sheets 1 and 3 selected, index 1 gives sheet 3.
			if (bookView.isSheetSelected(i) && index-- == 0)
				return bookView.getBook().getSheet(i);
		}
		// index is negative or not below the number of selected sheets.
		throw new IndexOutOfBoundsException();
	}

	/** The areas as reference text, as in A1:B2,C3, with sheetText in front of each when it is not null. */
	public core.TextRun areasToText(core.LocaleInfo info, String sheetText)
	{
		// Relative references, whole columns as A:B and whole rows as 1:2, separated as the
		// arguments of a function are.
		core.TextRun text = new core.TextRun();
		for (int i = 0; i < areas.size(); i++)
		{
			ConstCellRange area = areas.get(i);
			if (i > 0)
				text.append(CalcEngine.listSeparator(info));
			if (sheetText != null)
				text.append(sheetText);
			RefFormatter.formatArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), area.isWholeCols(), area.isWholeRows(),
					area.isWholeCols(), area.isWholeRows(), false, text);
		}
		return text;
	}

	/** Brings the selection up to date with the sheet after cells were moved. */
	public void update()
	{
		// The areas and cells are kept within the rows and columns that the view may show.
		for (int i = 0; i < areas.size(); i++)
		{
			ConstCellRange area = areas.get(i);
			// An area wholly beyond the bounds collapses onto the edge. With a maximum row of 100,
			// rows 120 to 130 become 100 to 100.
			areas.set(i, new CellRange(clampRow(area.getRow1()), clampCol(area.getCol1()), clampRow(area.getRow2()), clampCol(area.getCol2())));
		}
		activeCell.set(clampRow(activeCell.row), clampCol(activeCell.col));
		anchorCell.set(clampRow(anchorCell.row), clampCol(anchorCell.col));
		// No view is told here.
		extentCell.set(clampRow(extentCell.row), clampCol(extentCell.col));
	}

	private int clampRow(int row)
	{
		return Math.max(info.getMinRow(), Math.min(row, info.getMaxRow()));
	}

	private int clampCol(int col)
	{
		return Math.max(info.getMinCol(), Math.min(col, info.getMaxCol()));
	}

	/** The area that holds the active cell. */
	public ConstCellRange getArea()
	{
		int index = activeAreaIndex();
		// When no area holds the active cell, a new one-cell range is returned each time and is
		// not kept.
		return index >= 0 ? areas.get(index) : new CellRange(activeCell.row, activeCell.col);
	}

	/** The index of the area that holds the active cell, the last such one; -1 if none does. */
	private int activeAreaIndex()
	{
		for (int i = areas.size() - 1; i >= 0; i--)
		{
			ConstCellRange area = areas.get(i);
			if (activeCell.row >= area.getRow1() && activeCell.row <= area.getRow2() && activeCell.col >= area.getCol1()
					&& activeCell.col <= area.getCol2())
				return i;
		}
		return -1;
	}

	/** The active cell as a range, over the selected sheets. */
	public ColumnSpec getActiveCellRange()
	{
		ColumnSpec range = new ColumnSpec(getSheet().getBook().getGroup());
		range.add(new CellRange(activeCell.row, activeCell.col));
		return range;
	}

	/** Selects the areas of range, with the active cell at the top left of the first. */
	public void setSelection(CellRect range)
	{
		areas.clear();
		for (int i = 0; i < range.getAreaCount(); i++)
			areas.add(new CellRange(range.getArea(i)));
		// range must hold at least one area, or this throws IndexOutOfBoundsException. Unlike the
		// corner form, the areas are not checked against the view.
		ConstCellRange first = areas.get(0);
		activeCell.set(first.getRow1(), first.getCol1());
		anchorCell.set(first.getRow1(), first.getCol1());
		extentCell.set(first.getRow2(), first.getCol2());
		changed();
	}

	/** Takes over the areas and the active cell of selection. */
	public void copy(Selection selection, core.CloneContext context)
	{
		// The areas are copied as new ranges, so the two selections share none. No view is told.
		areas.clear();
		for (ConstCellRange area : selection.areas)
			areas.add(new CellRange(area));
		activeCell.set(selection.activeCell.row, selection.activeCell.col);
		extentCell.set(selection.extentCell.row, selection.extentCell.col);
		anchorCell.set(selection.anchorCell.row, selection.anchorCell.col);
		headers = selection.headers;
	}

	/** Drops the areas, keeping only the active cell. */
	public void resetAreas()
	{
		areas.clear();
		areas.add(new CellRange(activeCell.row, activeCell.col));
		anchorCell.set(activeCell.row, activeCell.col);
		extentCell.set(activeCell.row, activeCell.col);
	}

	/** Brings the selection in line with the sheet after the sheet changed. */
	public void sync()
	{
		// The panes show one selection: that of the active pane.
		Selection active = info.getSelection();
		// copy clears the areas before it reads the source's, so copying from itself would leave
		// no areas.
		if (active != this)
			copy(active, null);
	}

	/** Makes the cell at row, col of sheet the one whose text is being selected. */
	public void setTextSelection(Worksheet sheet, int row, int col)
	{
		// The text is selected in the cell, which becomes the one cell selected on its sheet.
		if (sheet == getSheet())
			setSelection(row, col);
	}

	/** The shapes that are selected, or null. */
	public drawing.DrawingSelection getDrawingSelection()
	{
		// The shapes selected are kept by the drawing of the sheet.
		Worksheet sheet = getSheet();
		// null when the sheet has no drawing.
		return sheet.hasDrawing() ? ((FieldHandler) sheet.getDrawingImpl()).getDrawingSelection() : null;
	}

	/** Drops the selection of shapes. */
	public void destroyDrawingSelection()
	{
		drawing.DrawingSelection selection = getDrawingSelection();
		if (selection != null)
			selection.clear();
	}
}
