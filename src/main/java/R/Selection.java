package R;

public class Selection
{
	/**
	 * Selects the one range r1, c1 to r2, c2.
	 */
	/** Selects the one cell. */
	public void setSelection(int row, int col)
	{
		setSelection(row, col, row, col);
	}

	public void setSelection(int row1, int col1, int row2, int col2)
	{
		setSelection(row1, col1, row2, col2, row1, col1, row1, col1);
	}

	/**
	 * Makes the cell at row, col the active cell.
	 */
	public void setActive(int row, int col)
	{
		throw new UnsupportedOperationException("#10");
	}

	private final java.util.ArrayList<ConstCellRange> areas = new java.util.ArrayList<>();
	/** The view info that the selection belongs to. */
	private SheetViewInfo info;
	/** The active cell, and the cell that the selection was extended to with Shift. */
	CellRef activeCell = new CellRef(), extentCell = new CellRef();
	/** The cell that an extension of the active area with Shift starts from. */
	private final CellRef anchorCell = new CellRef();
	/** True while the selection is dragged to another place. */
	boolean dragging;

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
		throw new UnsupportedOperationException("#10");
	}

	/** Takes over the areas and cells of src without telling anyone of the change. */
	public void silentCopy(Selection src, core.CloneContext context)
	{
		throw new UnsupportedOperationException("#10");
	}

	/**
	 * Selects the one range r1, c1 to r2, c2 with the active cell at activeRow, activeCol; a
	 * later extension with Shift starts from anchorRow, anchorCol. True when the selection changed.
	 */
	public boolean setSelection(int row1, int col1, int row2, int col2, int activeRow, int activeCol, int anchorRow, int anchorCol)
	{
		ConstCellRange area = areas.size() == 1 ? areas.get(0) : null;
		boolean changed = area == null || area.getRow1() != row1 || area.getCol1() != col1 || area.getRow2() != row2
				|| area.getCol2() != col2 || activeCell.row != activeRow || activeCell.col != activeCol;
		areas.clear();
		areas.add(new CellRange(row1, col1, row2, col2));
		activeCell.set(activeRow, activeCol);
		anchorCell.set(anchorRow, anchorCol);
		// The extent is the corner of the range across from the anchor.
		extentCell.set(anchorRow == row1 ? row2 : row1, anchorCol == col1 ? col2 : col1);
		return changed;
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
		throw new UnsupportedOperationException("#10");
	}

	/**
	 * Moves the active cell to the next cell of the selection, along the row when moveColumns is
	 * set, backwards when back is set.
	 */
	public void advanceActiveCell(boolean moveColumns, boolean back)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Puts area index into area. */
	public void getArea(int index, CellArea area)
	{
		area.copy(areas.get(index));
	}

	/** The corners of the range that holds all the areas. */
	public int getRow1()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getCol1()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getRow2()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getCol2()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether no cell is selected, as when only drawing objects are. */
	public boolean isEmptySelection()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the selection is of cells that the view can show as selected. */
	public boolean isShowableSelection()
	{
		return !areas.isEmpty();
	}

	/** The number of sheets that the selection spans. */
	public int getSheetCount()
	{
		throw new UnsupportedOperationException("#10");
	}

	public Worksheet getSheet(int index)
	{
		throw new UnsupportedOperationException("#10");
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
		throw new UnsupportedOperationException("#10");
	}

	/** The area that holds the active cell. */
	public ConstCellRange getArea()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The active cell as a range, over the selected sheets. */
	public ColumnSpec getActiveCellRange()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Selects the one range. */
	public void setSelection(CellRect range)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Takes over the areas and the active cell of selection. */
	public void copy(Selection selection, core.CloneContext context)
	{
		areas.clear();
		for (ConstCellRange area : selection.areas)
			areas.add(new CellRange(area));
		activeCell.set(selection.activeCell.row, selection.activeCell.col);
		extentCell.set(selection.extentCell.row, selection.extentCell.col);
		anchorCell.set(selection.anchorCell.row, selection.anchorCell.col);
	}

	/** Drops the areas, keeping only the active cell. */
	public void resetAreas()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Brings the selection in line with the sheet after the sheet changed. */
	public void sync()
	{
		// The panes show one selection: that of the active pane.
		Selection active = info.getSelection();
		if (active != this)
			copy(active, null);
	}

	/** Makes the cell at row, col of sheet the one whose text is being selected. */
	public void setTextSelection(Worksheet sheet, int row, int col)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The shapes that are selected, or null. */
	public drawing.DrawingSelection getDrawingSelection()
	{
		// The shapes selected are kept by the drawing of the sheet.
		Worksheet sheet = getSheet();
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
