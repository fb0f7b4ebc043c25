package R;

import app.gfx.Font;

import java.util.IdentityHashMap;

/**
 * A format that is laid over the cells of ranges: only the parts it uses change. Read from a range,
 * it holds the settings that the cells have in common and uses just the parts where they agree.
 */
public class RangeFormat extends CellFormat
{
	private final Workbook m_book;
	/** Whether addCellFormats has taken in a format yet. */
	private boolean m_bHasCells;

	/** Starts as the book's default format with every part used. */
	public RangeFormat(Workbook book)
	{
		m_book = book;
		// Starting with every part used means an unchanged format applies the whole default.
		copy(book.getDefaultFormat(), book.getNullCopyInfo());
		setAllUsed(true);
	}

	/** Marks every part of the format used (or none), so that each part applies. */
	public void setAllUsed(boolean used)
	{
		m_bUseFormat = used;
		m_bUseFont = used;
		m_bUsePattern = used;
		m_bUseBorder = used;
		m_bUseLockedAndHidden = used;
		m_bUseAlignmentAndWrap = used;
	}

	/** The font applies from now on. */
	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		m_bUseFont = true;
	}

	/**
	 * Takes in the formats of the cells of the range of sheet, those of empty cells from their rows
	 * and columns: the first format sets every part, a later one that differs in a part stops that
	 * part being used.
	 */
	void addCellFormats(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		for (int row = row1; row <= row2;)
		{
			// Rows of one run share their row info up to getLastRC, so each block of runs is
			// handled at once.
			int rowLast = Math.min(sheet.m_rowInfo.getInfo(row).getLastRC(), row2);
			for (int col = col1; col <= col2;)
			{
				int colLast = Math.min(sheet.m_colInfo.getInfo(col).getLastRC(), col2);
				// The cells of the block that have none of their own all show the same row and column formats.
				long empty = (long) (rowLast - row + 1) * (colLast - col + 1);
				// Rows beyond getRow2 hold no cells; they count only as empty.
				for (int r = row; r <= Math.min(rowLast, sheet.getRow2()); r++)
				{
					Row cells = sheet.getRow(r);
					if (cells == null)
						continue;
					for (int c = col; c <= Math.min(colLast, cells.getCell2()); c++)
					{
						Cell cell = cells.getCell(c);
						if (cell != null)
						{
							addFormat(cell.m_format);
							empty--;
						}
					}
				}
				if (empty > 0)
					addFormat(sheet.getTmpFormat(row, col, 0));
				col = colLast + 1;
			}
			row = rowLast + 1;
		}
	}

	private void addFormat(CellFormat format)
	{
		if (!m_bHasCells)
		{
			copy(format, m_book.getNullCopyInfo());
			setAllUsed(true);
			m_bHasCells = true;
			return;
		}
		// Objects.equals lets both formats have a null part.
		if (!java.util.Objects.equals(m_valueFormat, format.m_valueFormat))
			m_bUseFormat = false;
		if (!java.util.Objects.equals(m_font, format.m_font))
			m_bUseFont = false;
		if (m_nFillPattern != format.m_nFillPattern || !sameColor(m_nFGColor, format.m_nFGColor) || !sameColor(m_nBGColor, format.m_nBGColor)
				|| gradientStyle != format.gradientStyle || gradientVar != format.gradientVar)
			m_bUsePattern = false;
		if (!sameBorder(m_border, format.m_border))
			m_bUseBorder = false;
		if (m_bLocked != format.m_bLocked || m_bHidden != format.m_bHidden || IsFirstSymbolApostrophe != format.IsFirstSymbolApostrophe)
			m_bUseLockedAndHidden = false;
		if (getHorizontalAlignment() != format.getHorizontalAlignment() || m_eVAlignment != format.m_eVAlignment
				|| getIndent() != format.getIndent() || m_eOrientation != format.m_eOrientation || m_eReadingOrder != format.m_eReadingOrder
				|| m_bWrap != format.m_bWrap || m_bShrinkToFit != format.m_bShrinkToFit || m_bJustifyLastLine != format.m_bJustifyLastLine)
			m_bUseAlignmentAndWrap = false;
	}

	/**
	 * Lays the format over the cells of the range of sheet. Whole columns (or rows) take it in their
	 * column (or row) format; elsewhere every cell of the range gets a cell object that holds it.
	 */
	public void setCellFormats(Worksheet sheet, int row1, int col1, int row2, int col2) throws com.mirafen.CellException
	{
		// Cells that had one format before all get one format after.
		IdentityHashMap<CellFormat, CellFormat> laid = new IdentityHashMap<>();
		// 1048575 and 16383 are the last row and the last column, so these test that the range
		// spans every row (or every column).
		boolean wholeCols = row1 == 0 && row2 == 1048575;
		boolean wholeRows = col1 == 0 && col2 == 16383;
		if (wholeCols)
			layOver(sheet.m_colInfo, col1, col2, laid);
		if (wholeRows)
			layOver(sheet.m_rowInfo, row1, row2, laid);
		for (int r = row1; r <= Math.min(row2, sheet.getRow2()); r++)
		{
			Row cells = sheet.getRow(r);
			if (cells == null)
				continue;
			for (int c = col1; c <= Math.min(col2, cells.getCell2()); c++)
			{
				Cell cell = cells.getCell(c);
				if (cell != null)
					cell.m_format = layOver(cell.m_format, laid);
			}
		}
		// An empty cell shows its row and column formats; where those do not show this format, it
		// needs a cell of its own.
		for (int row = row1; row <= row2;)
		{
			DimensionEntry rowInfo = sheet.m_rowInfo.getInfo(row);
			int rowLast = Math.min(rowInfo.getLastRC(), row2);
			for (int col = col1; col <= col2;)
			{
				DimensionEntry colInfo = sheet.m_colInfo.getInfo(col);
				int colLast = Math.min(colInfo.getLastRC(), col2);
				// Empty cells are created unless the row or column formats just laid already show
				// the format: whole columns show it where the row format is the default (or the
				// rows are whole too), whole rows where the column format is the default.
				if (!(wholeCols && (wholeRows || rowInfo.getFormat() == m_book.getDefaultFormat()))
						&& !(wholeRows && colInfo.getFormat() == m_book.getDefaultFormat()))
				{
					for (int r = row; r <= rowLast; r++)
						for (int c = col; c <= colLast; c++)
							if (sheet.getCell(r, c) == null)
							{
								Cell cell = sheet.newCell(r, c, false, true, false);
								cell.m_format = layOver(cell.m_format, laid);
							}
				}
				col = colLast + 1;
			}
			row = rowLast + 1;
		}
		// Called once for the whole range, after every format is laid.
		sheet.updateRows(row1, row2, true, true);
	}

	/** Lays the format over the row or column formats of first to last. */
	private void layOver(DimensionInfo info, int first, int last, IdentityHashMap<CellFormat, CellFormat> laid)
	{
		for (int rc = first; rc <= last;)
		{
			DimensionEntry entry = info.getInfo(rc);
			int runLast = Math.min(entry.getLastRC(), last);
			info.setFormat(rc, runLast, layOver(entry.getFormat(), laid));
			rc = runLast + 1;
		}
	}

	private CellFormat layOver(CellFormat format, IdentityHashMap<CellFormat, CellFormat> laid)
	{
		// Keyed by identity: each old format is merged once and the result shared, so 1000 cells
		// of one format end with one new format.
		CellFormat result = laid.get(format);
		if (result == null)
		{
			result = format.clone(m_book.getNullCopyInfo());
			result.merge(this);
			result = m_book.newFormat(result);
			laid.put(format, result);
		}
		return result;
	}
}
