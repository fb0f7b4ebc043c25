package core;

import java.util.ArrayList;

import R.Cell;
import R.CellFormat;
import R.CellRange;
import R.Row;
import R.Workbook;
import R.Worksheet;

/** Gives the cells of a range of a sheet another number format. */
public class ValueFormatChange
{
	private final Worksheet m_sheet;
	private final CellRange m_range;
	private final ValueFormat m_format;
	/** The cells that the change gave the format, and the formats they had before. */
	private final ArrayList<Cell> m_cells = new ArrayList<>();
	private final ArrayList<CellFormat> m_oldFormats = new ArrayList<>();

	public ValueFormatChange(Worksheet sheet, CellRange range, ValueFormat format)
	{
		m_sheet = sheet;
		m_range = range;
		m_format = format;
	}

	/** Applies the change; with undo the cells get back the formats they had before it. */
	public void apply(boolean undo)
	{
		// Undo restores by index, as m_oldFormats[i] belongs to m_cells[i]. Both lists are then
		// emptied, so a second undo does nothing and the next apply records afresh.
		if (undo)
		{
			for (int i = 0; i < m_cells.size(); i++)
				m_cells.get(i).m_format = m_oldFormats.get(i);
			m_cells.clear();
			m_oldFormats.clear();
			return;
		}
		Workbook book = m_sheet.m_book;
		// Rows past the sheet's last row, and columns past each row's last cell, are skipped. Only
		// cells that exist get the format.
		int lastRow = Math.min(m_range.getRow2(), m_sheet.getRow2());
		for (int r = m_range.getRow1(); r <= lastRow; r++)
		{
			Row row = m_sheet.getRow(r);
			if (row == null)
				continue;
			int lastCol = Math.min(m_range.getCol2(), row.getCell2());
			for (int c = m_range.getCol1(); c <= lastCol; c++)
			{
				Cell cell = row.m_cells[c];
				// A cell that already has the format is left out, so undo never touches it.
				if (cell == null || cell.m_format.m_valueFormat == m_format)
					continue;
				// The format is cloned and passed through newFormat rather than changed in place,
				// so the old format object stays as it was for undo.
				CellFormat format = cell.m_format.clone(book.getNullCopyInfo());
				format.m_valueFormat = m_format;
				m_cells.add(cell);
				m_oldFormats.add(cell.m_format);
				cell.m_format = book.newFormat(format);
			}
		}
	}
}
