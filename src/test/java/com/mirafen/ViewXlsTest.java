package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.junit.jupiter.api.Test;

import app.gfx.Font;
import app.gfx.FontIndex;

class ViewXlsTest
{
	@Test
	void anXlsWorkbookReadsBackAndOpensOnlyWithItsPassword() throws Exception
	{
		View view = new View(Locale.US);
		view.setText(0, 0, "Apples");
		view.setNumber(0, 1, 2.5);
		view.setFormula(1, 1, "SUM(B1,3)*2");
		view.setTextAsValue(2, 1, "1/5/2020");
		CellFormat format = view.getCellFormat(0, 0, 0, 0);
		R.CellFormat parts = format.getFormat();
		parts.setFont(new Font("Courier New", 240, true, false));
		parts.setPattern(1, new FontIndex(13), new FontIndex(9));
		parts.m_border.m_nBottomStyle = 2;
		view.setCellFormat(format, 0, 0, 0, 0);
		view.getSelSheet().mergeCellsDirect(3, 0, 3, 2, false);
		view.setDefinedName("Price", "Sheet1!$B$1");
		view.addComment(4, 1, "Check", "Ann");
		view.setPrintArea("A1:B3");
		view.setPrintTitles("$1:$1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.write(bytes);

		View back = new View(Locale.US);
		assertEquals(View.FileExcel97, back.read(new ByteArrayInputStream(bytes.toByteArray())));
		R.CellFormat read = back.getCellFormat(0, 0, 0, 0).getFormat();
		RangeRef merged = back.getMergedCells()[0];
		CommentShape comment = back.getComment(4, 1);
		assertAll(
				() -> assertEquals("Apples", back.getText(0, 0)),
				() -> assertEquals("SUM(B1,3)*2", back.getFormula(1, 1)),
				() -> assertEquals(11, back.getNumber(1, 1)),
				() -> assertEquals("Sheet1!$B$1", back.getDefinedName("Price")),
				() -> assertEquals("Check", comment.getText()),
				() -> assertEquals("A1:B3", back.getPrintArea()),
				() -> assertEquals("$1:$1", back.getPrintTitles()),
				() -> assertEquals("Ann", comment.getAuthor()),
				() -> assertEquals("1/5/2020", back.getFormattedText(2, 1)),
				() -> assertEquals("Courier New", read.getFont().m_name),
				() -> assertTrue(read.getFont().m_bBold),
				() -> assertEquals(13, read.m_nFGColor.getIndex()),
				() -> assertEquals(2, read.m_border.m_nBottomStyle),
				() -> assertArrayEquals(new int[] { 3, 0, 3, 2 }, new int[] { merged.getRow1(), merged.getCol1(), merged.getRow2(), merged.getCol2() }));

		ByteArrayOutputStream locked = new ByteArrayOutputStream();
		view.write(locked, "secret");
		assertThrows(CellException.class, () -> new View(Locale.US).read(new ByteArrayInputStream(locked.toByteArray())));
		Biff8EncryptionKey.setCurrentUserPassword("secret");
		try
		{
			View opened = new View(Locale.US);
			opened.read(new ByteArrayInputStream(locked.toByteArray()));
			assertEquals(2.5, opened.getNumber(0, 1));
		}
		finally
		{
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
	}

	@Test
	void validationsAndHyperlinksOfAnXlsSheetReadBackAndAct() throws Exception
	{
		View view = new View(Locale.US);
		DataValidation rule = view.CreateDataValidation();
		rule.setType(DataValidation.eInteger);
		rule.setOperator(DataValidation.eBetween);
		rule.setFormula1("1");
		rule.setFormula2("10");
		rule.setErrorBoxTitle("Range");
		view.setSelection(0, 0, 1, 0);
		view.setDataValidation(rule);
		DataValidation list = view.CreateDataValidation();
		list.setType(DataValidation.eUser);
		list.setFormula1("red,green");
		view.setSelection(0, 3, 0, 3);
		view.setDataValidation(list);
		view.addHyperlink(5, 0, 6, 1, "http://example.com", 1, null);
		view.addHyperlink(7, 0, 7, 0, null, 0, "Sheet1!B2");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.write(bytes);

		View back = new View(Locale.US);
		back.read(new ByteArrayInputStream(bytes.toByteArray()));
		DataValidation read = back.getValidation(1, 0);
		R.Worksheet sheet = back.getSelSheet();
		assertAll(
				() -> assertEquals(DataValidation.eBetween, read.getOperator()),
				() -> assertEquals("10", read.getFormula2()),
				() -> assertEquals("Range", read.getErrorBoxTitle()),
				() -> assertThrows(CellException.class, () -> back.setTextAsValue(1, 0, "11")),
				() -> assertEquals("\"red,green\"", back.getValidation(0, 3).getFormula1()),
				() -> assertThrows(CellException.class, () -> back.setTextAsValue(0, 3, "blue")),
				() -> assertEquals("http://example.com", sheet.getHyperlinkText(6, 1)),
				() -> assertEquals("Sheet1!B2", sheet.getHyperlinkText(7, 0)),
				() -> assertEquals(0, sheet.getHyperlinkType(7, 0)));
	}
}
