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

	/** Moves to the first formula of book, on hidden sheets too when allowHidden; false if there is none. */
	public boolean first(Workbook book, boolean allowHidden)
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Moves to the next formula of the book; false after the last. */
	public boolean next()
	{
		throw new UnsupportedOperationException("#9");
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
