package R;

import app.gfx.Font;

/** A format that is laid over the cells of ranges: only the parts it uses change. */
public class RangeFormat
{
	public RangeFormat(Workbook book)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Marks every part of the format used (or none), so that each part applies. */
	public void setAllUsed(boolean used)
	{
		throw new UnsupportedOperationException("#13");
	}

	public void setFont(Font font)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Lays the format over the cells of the range of sheet. */
	public void setCellFormats(Worksheet sheet, int row1, int col1, int row2, int col2) throws com.mirafen.CellException
	{
		throw new UnsupportedOperationException("#13");
	}
}
