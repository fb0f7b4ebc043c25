package R;

import com.mirafen.CellException;

/** Fills a range from its first row (or column) as the fill handle does. */
public class RangeFiller
{
	private final Worksheet sheet;
	private final CellRange range;
	private final boolean rows;

	/** rows fills down from the first row; otherwise right from the first column. */
	public RangeFiller(Worksheet sheet, CellRange range, boolean rows)
	{
		this.sheet = sheet;
		this.range = range;
		this.rows = rows;
	}

	/** Fills the range; series makes number and date series rather than copies. */
	public void fill(boolean series)
	{
		// The lines after the first; a range one line deep gives 0 and nothing is filled.
		int count = rows ? range.getNrRows() - 1 : range.getNrCols() - 1;
		if (count < 1)
			return;
		CellRange first = new CellRange(range);
		CellRange rest = new CellRange(range);
		if (rows)
		{
			first.setRow2(range.getRow1());
			rest.setRow1(range.getRow1() + 1);
		}
		else
		{
			first.setCol2(range.getCol1());
			rest.setCol1(range.getCol1() + 1);
		}
		try
		{
			// The first line is copied over the rest before any series, which then overwrites
			// those copies.
			sheet.copyRange(rest, sheet, first, sheet, (short) 0, false, (short) 7, false, false, false);
			if (series)
				for (int i = rows ? range.getCol1() : range.getRow1(); i <= (rows ? range.getCol2() : range.getRow2()); i++)
				{
					int row = rows ? range.getRow1() : i;
					int col = rows ? i : range.getCol1();
					// A number counts up by one; other cells continue as auto fill continues them.
					Cell cell = sheet.getCell(row, col);
					// A constant number n continues as n+1, n+2 and so on: 5 fills down as 6, 7,
					// 8. Formulas and text go to autoFill.
					if (cell != null && !cell.isFormula() && cell.isNumber())
						for (int k = 1; k <= count; k++)
							sheet.setNumber(rows ? row + k : row, rows ? col : col + k, cell.getNumber() + k);
					else if (rows)
						sheet.autoFill(row, col, count, 0, row, 0, 1);
					else
						sheet.autoFill(row, col, 0, count, 0, col, 1);
				}
		}
		catch (CellException e)
		{
			// Rethrown unchecked, so fill declares no exception.
			throw new BI.WrappedException(e);
		}
	}
}
