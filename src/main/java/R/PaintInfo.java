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

	/**
	 * Fills the slots for the rows and columns numbered in rowNumbers and colNumbers from the
	 * sheet that view shows.
	 */
	public void init(int[] rowNumbers, int[] colNumbers, boolean showRowHeadings, boolean showColHeadings, boolean showFormulas,
			SheetView2 view)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether init has filled the slots. */
	public boolean isValid()
	{
		return rows != null;
	}

	/** Whether the cell shows its formula instead of its value. */
	public boolean showsFormulaAt(int row, int col)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The selection flags of the header cell in the top-left corner. */
	public int getCornerState()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The selection flags of the header of visible column index. */
	public int getColHeaderState(int index)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The selection flags of the header of visible row index. */
	public int getRowHeaderState(int index)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The selection flags of the cell at visible row and column index; bit 2 marks the active cell. */
	public int getSelectionFlags(int row, int col, boolean activePane)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether a pivot table field button is drawn in the cell. */
	public boolean isPivotButtonAt(int row, int col)
	{
		throw new UnsupportedOperationException("#10");
	}
}
