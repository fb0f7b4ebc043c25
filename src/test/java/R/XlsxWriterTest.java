package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import com.mirafen.View;

import app.gfx.Font;

/** The rules of the parts that XlsxWriter makes: shared strings, styles, formula text and dates. */
class XlsxWriterTest
{
	/** The parts of the XLSX file of the book of view, by their names. */
	private static Map<String, String> parts(View view) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.writeXLSX(bytes);
		Map<String, String> parts = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				parts.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		return parts;
	}

	@Test
	void textsAndFormatsGoIntoTheirTablesOnce() throws Exception
	{
		View view = new View(Locale.US);
		view.setText(0, 0, "Apples");
		view.setText(1, 0, "Pears");
		view.setText(2, 0, "Apples");
		view.setTextAsValue(0, 1, "12%");
		view.setTextAsValue(1, 1, "15%");
		view.setNumber(2, 1, 3);
		Worksheet sheet = view.getSelSheet();
		Workbook book = sheet.m_book;
		CellFormat bold = book.getDefaultFormat().clone(null);
		bold.setFont(new Font("Arial", 200, true, false));
		sheet.getCell(2, 1).m_format = book.newFormat(bold);
		core.ValueFormat code = new core.ValueFormat();
		code.parse(book.getGroup(), new core.TextRun("0.000"), null, book.getGroup().getBasicLocaleInfo());
		CellFormat threeDecimals = book.getDefaultFormat().clone(null);
		threeDecimals.setValueFormat(book.newValueFormat(code));
		sheet.getCell(2, 0).m_format = book.newFormat(threeDecimals);

		Map<String, String> parts = parts(view);
		String cells = parts.get("xl/worksheets/sheet1.xml");
		String styles = parts.get("xl/styles.xml");
		assertAll(
				// A text met again takes the index of its first cell.
				() -> assertTrue(parts.get("xl/sharedStrings.xml").contains("count=\"3\" uniqueCount=\"2\"><si><t>Apples</t></si><si><t>Pears</t></si></sst>")),
				() -> assertTrue(cells.contains("<c r=\"A3\" s=\"2\" t=\"s\"><v>0</v></c>")),
				// Cells that look alike share one xf; a cell of the default format names none.
				() -> assertTrue(cells.contains("<c r=\"A1\" t=\"s\">")),
				() -> assertTrue(cells.contains("<c r=\"B1\" s=\"1\">") && cells.contains("<c r=\"B2\" s=\"1\">")),
				// Built-in number formats keep their ids, the book's own count from 164; fill 1 is gray125.
				() -> assertTrue(styles.contains("<numFmts count=\"1\"><numFmt numFmtId=\"164\" formatCode=\"0.000\"/></numFmts>")),
				() -> assertTrue(styles.contains("<fonts count=\"2\"><font><sz val=\"10\"/><name val=\"Arial\"/></font><font><b/>")),
				() -> assertTrue(styles.contains("<fill><patternFill patternType=\"none\"/></fill><fill><patternFill patternType=\"gray125\"/></fill></fills>")),
				() -> assertTrue(styles.contains("<cellXfs count=\"4\"><xf xfId=\"0\"/><xf numFmtId=\"9\" applyNumberFormat=\"1\" xfId=\"0\"/>"
						+ "<xf numFmtId=\"164\" applyNumberFormat=\"1\" xfId=\"0\"/><xf fontId=\"1\" applyFont=\"1\" xfId=\"0\"/></cellXfs>")));
	}

	@Test
	void formulasAndDatesGoInTheNotationOfFiles() throws Exception
	{
		// The book reads German entries, the file has the notation of every locale.
		View view = new View(Locale.GERMANY);
		view.insertSheets(1, 1);
		view.setSheetName(1, "My Data");
		view.setFormulaLocal(0, 0, "=ROUND(1,5;0)+'My Data'!A1");
		view.setFormulaLocal(1, 0, "=IF(A1>1;\"big\";\"small\")");
		view.setFormulaLocal(2, 0, "=1/0");
		View us = new View(Locale.US);
		us.setTextAsValue(0, 0, "1/5/2020");
		us.setTextAsValue(1, 0, "1/5/2020 13:30");

		String cells = parts(view).get("xl/worksheets/sheet1.xml");
		Map<String, String> dates = parts(us);
		assertAll(
				() -> assertTrue(cells.contains("<c r=\"A1\"><f>ROUND(1.5,0)+&apos;My Data&apos;!A1</f><v>2</v></c>")),
				() -> assertTrue(cells.contains("<c r=\"A2\" t=\"str\"><f>IF(A1&gt;1,&quot;big&quot;,&quot;small&quot;)</f><v>big</v></c>")),
				() -> assertTrue(cells.contains("<c r=\"A3\" t=\"e\"><f>1/0</f><v>#DIV/0!</v></c>")),
				// A date is its serial number, the time of day its fraction, with a built-in date format.
				() -> assertTrue(dates.get("xl/worksheets/sheet1.xml").contains("<c r=\"A1\" s=\"1\"><v>43835</v></c>")),
				() -> assertTrue(dates.get("xl/worksheets/sheet1.xml").contains("<c r=\"A2\" s=\"2\"><v>43835.5625</v></c>")),
				() -> assertTrue(dates.get("xl/styles.xml").contains("<xf numFmtId=\"14\" applyNumberFormat=\"1\" xfId=\"0\"/>"
						+ "<xf numFmtId=\"22\" applyNumberFormat=\"1\" xfId=\"0\"/>")));
	}
}
