/*
 * Lays range formats onto a fresh sheet and reads them back. Each format starts with its use flags
 * cleared, so setCellFormats applies only the parts set on it. Cells left alike share one
 * CellFormat object whose font is the book's own copy, and a format on a whole column stays on the
 * column instead of creating cells.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.gfx.Font;
import app.gfx.FontIndex;
import com.mirafen.CellException;

class RangeFormatTest
{
	private final Workbook book = CalcEngineTest.newBook();
	private final Worksheet sheet = book.getSheetImpl(0);

	// A format that sets only the font.
	private RangeFormat font(boolean bold, boolean italic)
	{
		RangeFormat format = new RangeFormat(book);
		// Every use flag is cleared before setFont, so the font is the one part this format lays
		// onto cells.
		format.setAllUsed(false);
		format.setFont(new Font("Arial", 200, bold, italic));
		return format;
	}

	private CellFormat formatAt(int row, int col) throws CellException
	{
		return book.getCellFormat(0, row, col, 0, row, col);
	}

	@Test
	void cellsThatLookAlikeShareOneFormat() throws CellException
	{
		sheet.setNumber(0, 0, 1);
		// Arguments run first row, first column, last row, last column, so this covers rows 0 to 1
		// of columns 0 to 1. The asserts find cells at (1,0) and (1,1) carrying the format though
		// no value was set there.
		font(true, false).setCellFormats(sheet, 0, 0, 1, 1);
		font(true, false).setCellFormats(sheet, 5, 5, 5, 5);
		font(false, true).setCellFormats(sheet, 6, 5, 6, 5);
		// Whole columns keep the format in their column format.
		font(true, false).setCellFormats(sheet, 0, 8, 1048575, 8);
		CellFormat bold = sheet.getCell(0, 0).m_format;
		assertAll(
				() -> assertTrue(bold.m_font.m_bBold),
				() -> assertSame(bold, sheet.getCell(1, 0).m_format),
				() -> assertSame(bold, sheet.getCell(1, 1).m_format),
				() -> assertSame(bold, sheet.getCell(5, 5).m_format),
				() -> assertNotSame(bold, sheet.getCell(6, 5).m_format),
				() -> assertSame(bold.m_font, book.newFont(new Font("Arial", 200, true, false))),
				() -> assertNull(sheet.getCell(100, 8)),
				() -> assertTrue(formatAt(100, 8).m_font.m_bBold));
	}

	@Test
	void aRangeOfMixedFormatsUsesOnlyWhatItsCellsShare() throws CellException
	{
		font(true, false).setCellFormats(sheet, 0, 0, 0, 0);
		RangeFormat wrap = new RangeFormat(book);
		wrap.setAllUsed(false);
		wrap.m_bWrap = true;
		wrap.m_bUseAlignmentAndWrap = true;
		wrap.setCellFormats(sheet, 0, 0, 0, 1);

		// A1 is bold and B1 is not, but both wrap, so the format read over A1:B1 uses wrap and not
		// font.
		RangeFormat mixed = book.getCellFormat(0, 0, 0, 0, 0, 1);
		boolean fontShared = mixed.m_bUseFont;
		boolean wrapShared = mixed.m_bUseAlignmentAndWrap && mixed.m_bWrap;
		// Laid back over the range, the mixed format changes only the parts it uses.
		mixed.setPattern(1, new FontIndex(13), new FontIndex(9));
		mixed.setCellFormats(sheet, 0, 0, 0, 1);
		assertAll(
				() -> assertFalse(fontShared),
				() -> assertTrue(wrapShared),
				() -> assertTrue(formatAt(0, 0).m_font.m_bBold),
				() -> assertFalse(formatAt(0, 1).m_font.m_bBold),
				() -> assertSame(1, (int) formatAt(0, 0).m_nFillPattern),
				() -> assertSame(1, (int) formatAt(0, 1).m_nFillPattern));
	}
}
