package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.junit.jupiter.api.Test;

import app.gfx.FontIndex;

class XlsMappingTest
{
	@Test
	void errorsColoursRotationsAndBordersMapBothWays()
	{
		assertAll(
				() -> assertEquals(2, XlsReader.toError(FormulaError.DIV0.getCode())),
				() -> assertEquals(7, XlsReader.toError(FormulaError.NA.getCode())),
				() -> assertEquals(FormulaError.REF.getCode(), XlsWriter.ERROR_CODES[4 - 1]),
				// The automatic colour is 0 in the book, 64 (or 0x7FFF for fonts) in the file.
				() -> assertEquals(HSSFFont.COLOR_NORMAL, XlsWriter.color(new FontIndex(0), HSSFFont.COLOR_NORMAL)),
				() -> assertEquals(13, XlsWriter.color(new FontIndex(0xFF0000, 13), (short) 64)),
				() -> assertEquals(0, XlsReader.toColor((short) 64).getIndex()),
				() -> assertEquals(10, XlsReader.toColor((short) 10).getIndex()),
				() -> assertEquals(0xFF, XlsWriter.toFileRotation(91)),
				() -> assertEquals(91, XlsReader.toRotation((short) 0xFF)),
				() -> assertEquals(-45, XlsReader.toRotation(XlsWriter.toFileRotation(-45))),
				() -> assertEquals(BorderStyle.NONE, XlsWriter.borderStyle(14)),
				() -> assertEquals(BorderStyle.MEDIUM_DASHED, XlsWriter.borderStyle(8)));
	}
}
