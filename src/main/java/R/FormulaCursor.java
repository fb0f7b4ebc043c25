package R;

/**
 * Walks the formulas of one book: the formula cells of its sheets and the formula containers that
 * are not cells. The getters tell where the cursor stands.
 */
public class FormulaCursor
{
	private Worksheet sheet;
	private FormulaCell cell;
	private int row;
	private int col;
	private FormulaContainer container;

	// The book walked, null before first, and whether its hidden sheets are walked too.
	private Workbook book;
	private boolean allowHidden;

	/** Moves to the first formula of book, on hidden sheets too when allowHidden; false if there is none. */
	public boolean first(Workbook book, boolean allowHidden)
	{
		this.book = book;
		this.allowHidden = allowHidden;
		// Clearing sheet makes next start at sheet 0, row 0, column 0 instead of resuming.
		sheet = null;
		cell = null;
		return next();
	}

	/** Moves to the next formula of the book; false after the last. */
	public boolean next()
	{
		if (book == null)
			return false;
		// The formula cells of each sheet row by row, from the one after the cell the cursor
		// stands on.
		int sheetIndex = sheet != null ? sheet.getSheetNumber() : 0;
		int r = sheet != null ? row : 0;
		int c = sheet != null ? col + 1 : 0;
		// Each further sheet starts at row 0, column 0; only the first sheet of the walk keeps the
		// resumed position.
		for (; sheetIndex < book.getSheetCount(); sheetIndex++, r = 0, c = 0)
		{
			Worksheet s = book.getSheetImpl(sheetIndex);
			// Any nonzero hidden state skips the sheet.
			if (!allowHidden && s.getHiddenState() != 0)
				continue;
			for (; r <= s.getRow2(); r++, c = 0)
			{
				Row cells = s.m_rows.get(r);
				if (cells == null)
					continue;
				for (; c <= cells.getCell2(); c++)
				{
					Cell found = cells.getCell(c);
					if (found != null && found.isFormula())
					{
						sheet = s;
						// The cast needs every cell that reports isFormula to be a FormulaCell.
						cell = (FormulaCell) found;
						row = r;
						col = c;
						return true;
					}
				}
			}
		}
		// With book cleared, later calls return false at once until first is called again.
		book = null;
		sheet = null;
		cell = null;
		return false;
	}

	public Worksheet getSheet()
	{
		return sheet;
	}

	public FormulaCell getCell()
	{
		return cell;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	public FormulaContainer getFormulaContainer()
	{
		return container;
	}
}
