package R;

import com.mirafen.CellException;

/** A change of the validation rule of a range of cells, built up and then applied. */
public class ValidationFormat
{
	private final Worksheet sheet;
	private final int row1, col1, row2, col2;

	public ValidationFormat(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		this.sheet = sheet;
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
	}

	/** The rule as a formula, read relative to the cell at row, col. */
	public void setValidationRule(Workbook book, String formula, int row, int col) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}

	/** The text of the message shown when an entry breaks the rule. */
	public void setValidationText(String text)
	{
		throw new UnsupportedOperationException("#17");
	}

	public void setValidationErrorTitle(String title)
	{
		throw new UnsupportedOperationException("#17");
	}

	/** Applies the rule to the cells from row1, col1 to row2, col2 of sheet. */
	public void setCellFormats(Worksheet sheet, int row1, int col1, int row2, int col2) throws CellException
	{
		throw new UnsupportedOperationException("#17");
	}
}
