package R;

/**
 * What one pane paints: the cells of its visible rows and columns and how the headers and the
 * selection look, taken from the view by init.
 */
public class PaintInfo
{
	/** One entry per visible row, in the order of the row list. */
	public SlotRow[] rows;
	/** How the selection is drawn. */
	public int selectionMode;

	/** The numbers of the visible rows and columns that init filled the slots for. */
	private int[] rowNumbers;
	private int[] colNumbers;
	private boolean showFormulas;
	/** The selection that the pane shows, or null when the view shows none. */
	private Selection selection;
	/** The sheet that the pane shows. */
	private Worksheet sheet;

	/**
	 * Fills the slots for the rows and columns numbered in rowNumbers and colNumbers from the
	 * sheet that view shows, with the nearest cell that holds a value left and right of the
	 * columns in each row, whose text may flow into them.
	 */
	public void init(int[] rowNumbers, int[] colNumbers, boolean showRowHeadings, boolean showColHeadings, boolean showFormulas,
			SheetView2 view)
	{
		this.rowNumbers = rowNumbers;
		this.colNumbers = colNumbers;
		this.showFormulas = showFormulas;
		Worksheet sheet = this.sheet = view.getSheet();
		// Without an active view or a showable selection nothing is shaded, and every header and
		// selection state is 0.
		selection = view.wasActive && view.getSelection().isShowableSelection() ? view.getSelection() : null;
		// Rows and slots are reused while the counts stay the same, so a repaint of the same size
		// allocates nothing.
		if (rows == null || rows.length != rowNumbers.length)
			rows = new SlotRow[rowNumbers.length];
		for (int r = 0; r < rows.length; r++)
		{
			SlotRow row = rows[r];
			if (row == null)
			{
				row = rows[r] = new SlotRow();
				row.leftSlot = new CellSlot();
				row.rightSlot = new CellSlot();
			}
			if (row.slots == null || row.slots.length != colNumbers.length)
				row.slots = new CellSlot[colNumbers.length];
			int rowNr = rowNumbers[r];
			for (int c = 0; c < colNumbers.length; c++)
			{
				if (row.slots[c] == null)
					row.slots[c] = new CellSlot();
				fill(row.slots[c], sheet, rowNr, colNumbers[c]);
			}
			int lastCol = sheet.getLastColForRow(rowNr);
			// Reset on every init so that a reused row does not keep the neighbours found for its
			// previous row number. With none found, leftCol stays -1 and the slot keeps no format.
			row.leftCol = -1;
			row.leftSlot.setEmpty();
			row.leftSlot.format = null;
			// Starts left of the first visible column, but no further right than the last used
			// one: with first visible 10 and last used 4 it starts at 4. With no visible columns
			// nothing is scanned.
			for (int col = colNumbers.length > 0 ? Math.min(colNumbers[0], lastCol + 1) - 1 : -1; col >= 0; col--)
			{
				Cell cell = sheet.getCell(rowNr, col);
				if (cell != null && !cell.isEmpty())
				{
					fill(row.leftSlot, sheet, rowNr, col);
					row.leftCol = col;
					break;
				}
			}
			row.rightCol = -1;
			row.rightSlot.setEmpty();
			row.rightSlot.format = null;
			// With no visible columns this starts past lastCol, so nothing is scanned.
			for (int col = colNumbers.length > 0 ? colNumbers[colNumbers.length - 1] + 1 : lastCol + 1; col <= lastCol; col++)
			{
				Cell cell = sheet.getCell(rowNr, col);
				if (cell != null && !cell.isEmpty())
				{
					fill(row.rightSlot, sheet, rowNr, col);
					row.rightCol = col;
					break;
				}
			}
		}
	}

	/** Whether init has filled the slots. */
	public boolean isValid()
	{
		return rows != null;
	}

	/** Puts the value and the format of the cell at row, col into slot; the text of a formula where formulas show. */
	private void fill(CellSlot slot, Worksheet sheet, int row, int col)
	{
		Cell cell = sheet.getCell(row, col);
		if (cell != null)
			slot.copy(cell);
		else
		{
			slot.setEmpty();
			// A reused slot must not keep the formula flags of the cell it held before.
			slot.formula = slot.matrix = false;
		}
		slot.format = sheet.resolveFormat(cell, row, col, slot.format);
		// The merged area is looked up only when the format says the cell is merged.
		slot.mergedArea = slot.format.m_bMergeCells ? sheet.getMergedCell(row, col) : null;
		// The formula of a hidden cell of a protected sheet does not show.
		slot.hidden = slot.format.m_bHidden && sheet.isProtected();
		slot.hyperlink = cell != null && cell.isHyperlinkFollowed();
		slot.justification = cell != null ? cell.getTextRuns() : null;
		if (showFormulas && slot.formula && !slot.hidden)
			slot.m_text = sheet.unparse(cell, row, col, sheet.getGroup().getBasicLocaleInfo());
	}

	/** Whether the cell shows its formula instead of its value. */
	public boolean showsFormulaAt(int row, int col)
	{
		// row and col index the slots, not the sheet's row and column numbers; init must have run.
		return showFormulas && !rows[row].slots[col].hidden;
	}

	/** The selection flags of the header cell in the top-left corner: set when the whole sheet is selected. */
	public int getCornerState()
	{
		if (selection == null)
			return 0;
		for (int i = 0; i < selection.getAreaCount(); i++)
		{
			ConstCellRange area = selection.getAreaConst(i);
			// Row 1048575 and column 16383 are the last of the sheet, so only an area of every
			// cell counts.
			if (area.getRow1() == 0 && area.getCol1() == 0 && area.getRow2() == 1048575 && area.getCol2() == 16383)
				return 1;
		}
		return 0;
	}

	/** The selection flags of the header of visible column index: set when the column holds selected cells. */
	public int getColHeaderState(int index)
	{
		if (selection == null)
			return 0;
		int col = colNumbers[index];
		for (int i = 0; i < selection.getAreaCount(); i++)
		{
			ConstCellRange area = selection.getAreaConst(i);
			// Any overlap counts: a selection of B2:C3 sets the headers of columns B and C.
			if (col >= area.getCol1() && col <= area.getCol2())
				return 1;
		}
		return 0;
	}

	/** The selection flags of the header of visible row index: set when the row holds selected cells. */
	public int getRowHeaderState(int index)
	{
		if (selection == null)
			return 0;
		int row = rowNumbers[index];
		for (int i = 0; i < selection.getAreaCount(); i++)
		{
			ConstCellRange area = selection.getAreaConst(i);
			if (row >= area.getRow1() && row <= area.getRow2())
				return 1;
		}
		return 0;
	}

	/**
	 * The selection flags of the cell at visible row and column index: 0 for a cell that is not
	 * shaded as selected, as the active cell of the active pane is not; otherwise bit 0, and bits 4,
	 * 2, 16 and 8 where the cell to the left, above, to the right and below is selected too, so
	 * that the shading runs on over the grid line.
	 */
	public int getSelectionFlags(int row, int col, boolean activePane)
	{
		if (selection == null)
			return 0;
		int rowNr = rowNumbers[row];
		int colNr = colNumbers[col];
		// The active cell is left unshaded only in the active pane; other panes shade it.
		if (!isSelected(rowNr, colNr) || activePane && rowNr == selection.getActiveRow() && colNr == selection.getActiveCol())
			return 0;
		// A cell inside a larger selected block gets 1 | 4 | 2 | 16 | 8 = 31; a lone selected cell
		// gets 1.
		int flags = 1;
		if (colNr > 0 && isSelected(rowNr, colNr - 1))
			flags |= 4;
		if (rowNr > 0 && isSelected(rowNr - 1, colNr))
			flags |= 2;
		// No bound check is needed past the last row or column: no area reaches there, so
		// isSelected is false.
		if (isSelected(rowNr, colNr + 1))
			flags |= 16;
		if (isSelected(rowNr + 1, colNr))
			flags |= 8;
		return flags;
	}

	/**
	 * A cell in several overlapping areas counts once.
	 */
	private boolean isSelected(int row, int col)
	{
		for (int i = 0; i < selection.getAreaCount(); i++)
		{
			ConstCellRange area = selection.getAreaConst(i);
			if (row >= area.getRow1() && row <= area.getRow2() && col >= area.getCol1() && col <= area.getCol2())
				return true;
		}
		return false;
	}

	/** Whether a pivot table field button is drawn in the cell. */
	public boolean isPivotButtonAt(int row, int col)
	{
		// A button is drawn only while the cell still lies in a pivot table: in its cells or its page fields.
		CellArea cell = new CellArea(rowNumbers[row], colNumbers[col], rowNumbers[row], colNumbers[col]);
		for (int i = 0; i < sheet.getPivotRangeCount(); i++)
		{
			pivot.PivotRange range = sheet.getPivotRangeImpl(i);
			if (range.getBounds().intersects(cell) || range.pageAreaContains(cell))
				return true;
		}
		return false;
	}
}
