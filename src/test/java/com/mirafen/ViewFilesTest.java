/*
 * Builds spreadsheet files in memory, reads them into a View and checks what the View then holds:
 * cells, formats, notes, links, validation rules, filters, conditional formats, pivot tables and
 * formulas. Some tests also write the book out and read it back. The zip helper packs named XML
 * parts into a ZIP, and workbook uses it to build the richest book; the other tests build smaller
 * books from just a workbook part, its relationships and one sheet. Cell positions are given row
 * first, then column, both counted from zero, as the assertions on A2, B2 and G1 show. Each test
 * makes its own View, so the tests share no state.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class ViewFilesTest
{
	/**
	 * Namespace of the elements in the workbook, sheet, styles, shared strings and comments parts.
	 */
	private static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	/**
	 * Namespace of the r:id attributes and of the Type values that name each kind of relationship.
	 */
	private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	/**
	 * Namespace of the root element of each _rels part.
	 */
	private static final String RELS = "http://schemas.openxmlformats.org/package/2006/relationships";

	/** A ZIP file of the parts, each given by its name and its XML. */
	private static byte[] zip(String... namesAndParts) throws IOException
	{
		// Collects the archive's bytes; they form a complete ZIP only after the ZIP stream below
		// is closed.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream at the end of the try writes the archive's central directory, which
		// is why toByteArray is called only after the block.
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			// Arguments come in pairs of name then XML, so the count must be even; an odd count
			// makes namesAndParts[i + 1] throw ArrayIndexOutOfBoundsException.
			for (int i = 0; i < namesAndParts.length; i += 2)
			{
				// Entries are written in the order given, and ZipOutputStream throws a
				// ZipException if a name is repeated.
				zip.putNextEntry(new ZipEntry(namesAndParts[i]));
				zip.write(namesAndParts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/** A workbook with the parts that spreadsheet programs write at the least. */
	private static byte[] workbook() throws IOException
	{
		// The chain runs from _rels/.rels to the workbook part, then through its relationships to
		// the sheet, styles and shared strings, and from the sheet's relationships to the drawing,
		// the comments and the external link. Cell format 1 points to the custom date format 164.
		// A1 takes shared string 0 and G1 takes shared string 1. The validation area D1:D2 F3
		// holds two ranges that are separated by a space.
		return zip("_rels/.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>",
				"xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\">"
				+ "<bookViews><workbookView activeTab=\"0\"/></bookViews>"
				+ "<sheets><sheet name=\"Prices\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
				+ "<Relationship Id=\"rId2\" Type=\"" + REL + "/styles\" Target=\"styles.xml\"/>"
				+ "<Relationship Id=\"rId3\" Type=\"" + REL + "/sharedStrings\" Target=\"sharedStrings.xml\"/></Relationships>",
				"xl/styles.xml", "<styleSheet xmlns=\"" + MAIN + "\">"
				+ "<numFmts count=\"1\"><numFmt numFmtId=\"164\" formatCode=\"yyyy\\-mm\\-dd\"/></numFmts>"
				+ "<fonts count=\"1\"><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
				+ "<fills count=\"1\"><fill><patternFill patternType=\"none\"/></fill></fills>"
				+ "<borders count=\"1\"><border/></borders>"
				+ "<cellXfs count=\"2\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/>"
				+ "<xf numFmtId=\"164\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellXfs></styleSheet>",
				// Of three runs, only the middle one sets a font, and it sets a single underline.
				"xl/sharedStrings.xml", "<sst xmlns=\"" + MAIN + "\"><si><t>Apples</t></si>"
				+ "<si><r><t>Red </t></r><r><rPr><u/><sz val=\"11\"/></rPr><t>and</t></r><r><t> green</t></r></si></sst>",
				"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\">"
				+ "<sheetViews><sheetView workbookViewId=\"0\"><selection activeCell=\"A1\" sqref=\"A1\"/></sheetView></sheetViews><sheetData>"
				+ "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\"><v>2.5</v></c>"
				// What a deletion leaves of a lookup: the error it meets is caught.
				+ "<c r=\"E1\" t=\"str\"><f>IFERROR(VLOOKUP(A1,#REF!,2,FALSE),\"none\")</f><v>none</v></c><c r=\"G1\" t=\"s\"><v>1</v></c></row>"
				// The value kept with the formula is out of date; the book calculates it again.
				+ "<row r=\"2\"><c r=\"A2\" s=\"1\"><v>45000</v></c><c r=\"B2\"><f>B1*4</f><v>99</v></c>"
				+ "<c r=\"C2\" t=\"e\"><v>#DIV/0!</v></c></row></sheetData><dataValidations count=\"1\">"
				+ "<dataValidation type=\"whole\" operator=\"between\" errorTitle=\"Range\" sqref=\"D1:D2 F3\"><formula1>1</formula1><formula2>10</formula2></dataValidation></dataValidations>"
				// The file keeps the part of a web address after its # apart.
				+ "<hyperlinks><hyperlink ref=\"G2\" r:id=\"rId3\" location=\"intro\"/></hyperlinks><legacyDrawing r:id=\"rId1\"/></worksheet>",
				"xl/worksheets/_rels/sheet1.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/vmlDrawing\" Target=\"../drawings/vmlDrawing1.vml\"/>"
				+ "<Relationship Id=\"rId2\" Type=\"" + REL + "/comments\" Target=\"../comments1.xml\"/>"
				+ "<Relationship Id=\"rId3\" Type=\"" + REL + "/hyperlink\" Target=\"https://example.com/guide.html\" TargetMode=\"External\"/></Relationships>",
				// A note of the cell B1, whose text and author the comments part holds.
				"xl/drawings/vmlDrawing1.vml", "<xml xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">"
				+ "<v:shape><x:ClientData ObjectType=\"Note\"><x:Anchor>2, 15, 0, 10, 4, 15, 4, 4</x:Anchor><x:Row>0</x:Row><x:Column>1</x:Column>"
				+ "</x:ClientData></v:shape></xml>",
				"xl/comments1.xml", "<comments xmlns=\"" + MAIN + "\"><authors><author>Ann</author><author>Bob</author></authors><commentList>"
				+ "<comment ref=\"B1\" authorId=\"1\"><text><r><t>Per kilo</t></r></text></comment></commentList></comments>");
	}

	@Test
	void readsAWorkbook() throws Exception
	{
		// A View that held no book before the read.
		View view = new View(Locale.US);
		// Puts a number at F6 so the test can check that the read clears it.
		view.setNumber(5, 5, 1);
		// The returned value tells which file type was recognised; the ZIP is reported as an XLSX
		// book.
		assertEquals(View.FileXLSX, view.read(new ByteArrayInputStream(workbook())));
		// Taken before B1 changes, so it shows the recalculated result 2.5 * 4 = 10 and not the
		// stored 99.
		double calculated = view.getNumber(1, 1);
		// Sets B1 to 3, so B2 must recalculate to 3 * 4 = 12.
		view.setNumber(0, 1, 3);
		// The runs of G1, the rich shared string.
		app.gfx.Justification runs = view.getSelSheet().getCell(0, 6).getTextRuns();
		// A2 holds 45000 with format yyyy-mm-dd and shows 2023-03-15. The run starts follow the
		// text lengths: "Red " has 4 characters and "and" has 3, so the starts are 0, 4 and 7.
		// authorId 1 counts from zero and picks the second author. The hyperlink joins the
		// relationship target with its location after a #.
		assertAll(
				() -> assertEquals("Prices", view.getSheetName(0)),
				() -> assertEquals("Apples", view.getText(0, 0)),
				() -> assertEquals("2023-03-15", view.getFormattedText(1, 0)),
				() -> assertEquals("B1*4", view.getFormula(1, 1)),
				() -> assertEquals(10, calculated),
				() -> assertEquals(12, view.getNumber(1, 1)),
				() -> assertEquals("#DIV/0!", view.getFormattedText(1, 2)),
				() -> assertEquals("none", view.getFormattedText(0, 4)),
				() -> assertEquals("Red and green", view.getText(0, 6)),
				() -> assertEquals(List.of(0, 4, 7), List.of(runs.getPos(0), runs.getPos(1), runs.getPos(2))),
				() -> assertEquals(List.of(false, true, false), List.of(runs.getFont(0).m_bUnderline, runs.getFont(1).m_bUnderline, runs.getFont(2).m_bUnderline)),
				() -> assertEquals("Per kilo", view.getComment(0, 1).getText()),
				() -> assertEquals("Bob", view.getComment(0, 1).getAuthor()),
				() -> assertEquals("https://example.com/guide.html#intro", view.getSelSheet().getHyperlinkText(1, 6)),
				// The book read replaces what was there.
				() -> assertEquals(View.TypeEmpty, view.getType(5, 5)));
	}

	@Test
	void aSheetPartCutOffFailsTheRead() throws Exception
	{
		// The sheet part stops inside row 1, with no closing tags for the cell, row, sheetData or
		// worksheet.
		byte[] book = zip("xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\">"
				+ "<sheets><sheet name=\"Prices\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>",
				"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + MAIN + "\"><sheetData><row r=\"1\"><c r=\"A1\"><v>7</v>");
		// The read must fail with an IOException rather than keep what it parsed before the cut.
		assertThrows(IOException.class, () -> new View(Locale.US).read(new ByteArrayInputStream(book)));
	}

	@Test
	void aBuiltInFormatThatTheBookLacksShowsTheNumber() throws Exception
	{
		// 57 is an East Asian date format that files name without defining it.
		byte[] book = zip("xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\">"
				+ "<sheets><sheet name=\"Prices\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
				+ "<Relationship Id=\"rId2\" Type=\"" + REL + "/styles\" Target=\"styles.xml\"/></Relationships>",
				"xl/styles.xml", "<styleSheet xmlns=\"" + MAIN + "\"><fonts><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
				+ "<fills><fill><patternFill patternType=\"none\"/></fill></fills><borders><border/></borders>"
				+ "<cellXfs><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/><xf numFmtId=\"57\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellXfs></styleSheet>",
				"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + MAIN + "\"><sheetData><row r=\"1\"><c r=\"A1\" s=\"1\"><v>45000</v></c></row></sheetData></worksheet>");
		// The styles name no numFmt entries, so format 57 of cell format 1 has no definition in
		// the book.
		View view = new View(Locale.US);
		view.read(new ByteArrayInputStream(book));
		// The serial number is shown as it stands, with no date applied to it.
		assertEquals("45000", view.getFormattedText(0, 0));
	}

	/**
	 * The rule covers all of column B, including the rows that hold no cell.
	 */
	@Test
	void aRuleOverAWholeColumnChecksItsEmptyCells() throws Exception
	{
		byte[] book = zip("xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\">"
				+ "<sheets><sheet name=\"Prices\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>",
				"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + MAIN + "\"><sheetData><row r=\"1\"><c r=\"B1\"><v>7</v></c></row></sheetData>"
				+ "<dataValidations count=\"1\"><dataValidation type=\"whole\" operator=\"lessThan\" sqref=\"B:B\"><formula1>10</formula1>"
				+ "</dataValidation></dataValidations></worksheet>");
		View view = new View(Locale.US);
		// The preemptive timeout stops the test if reading a rule over a whole column runs too
		// long.
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), () -> view.read(new ByteArrayInputStream(book)));
		// Row 500 of column B has no cell in the file, yet the rule still applies there: 11 is not
		// less than 10, so the entry is refused.
		assertThrows(CellException.class, () -> view.setTextAsValue(500, 1, "11"));
		// 5 passes the lessThan 10 rule and is stored.
		view.setTextAsValue(500, 1, "5");
		assertEquals(5, view.getNumber(500, 1));
	}

	/**
	 * The customFilter has a value but no operator attribute.
	 */
	@Test
	void aFilterComparisonWithoutOperatorIsAnEqualityAndWritesBackAsOne() throws Exception
	{
		// Row 3 is already hidden in the file; the filter pattern "*pp*" matches Apple, and the
		// filter applies to A1:A3.
		byte[] book = zip("xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\">"
				+ "<sheets><sheet name=\"Prices\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>",
				"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + MAIN + "\"><sheetData>"
				+ "<row r=\"1\"><c r=\"A1\" t=\"inlineStr\"><is><t>Fruit</t></is></c></row><row r=\"2\"><c r=\"A2\" t=\"inlineStr\"><is><t>Apple</t></is></c></row>"
				+ "<row r=\"3\" hidden=\"1\"><c r=\"A3\" t=\"inlineStr\"><is><t>Grape</t></is></c></row></sheetData>"
				+ "<autoFilter ref=\"A1:A3\"><filterColumn colId=\"0\"><customFilters><customFilter val=\"*pp*\"/></customFilters></filterColumn></autoFilter></worksheet>");
		View view = new View(Locale.US);
		view.read(new ByteArrayInputStream(book));
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Writes the book back as XLSX, so the test sees how the operatorless filter is saved.
		view.writeXLSX(written);
		View back = new View(Locale.US);
		back.read(new ByteArrayInputStream(written.toByteArray()));
		// Criteria "=*pp*" shows that the filter was read as an equality and that this equality
		// survived the write and the second read.
		assertEquals("=*pp*", back.getSelSheet().getDataFilter().getAutoFilter(0).getAPI().getCriteria1());
	}

	@Test
	void conditionalFormatsAreTriedInTheOrderOfTheirPriorities() throws Exception
	{
		// The rule with priority 2 comes first in the file; for A1 = 7 both formulas are true.
		byte[] book = zip("xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\">"
				+ "<sheets><sheet name=\"Prices\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>",
				"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + MAIN + "\"><sheetData><row r=\"1\"><c r=\"A1\"><v>7</v></c></row></sheetData>"
				+ "<conditionalFormatting sqref=\"A1\"><cfRule type=\"expression\" priority=\"2\"><formula>A1&gt;5</formula></cfRule>"
				+ "<cfRule type=\"expression\" priority=\"1\"><formula>A1&gt;1</formula></cfRule></conditionalFormatting></worksheet>");
		View view = new View(Locale.US);
		view.read(new ByteArrayInputStream(book));
		// Selects A1 alone, so the formats asked for next are the ones that apply to A1.
		view.setSelection(0, 0, 0, 0);
		// Index 0 holds the rule with priority 1, A1>1, even though it comes second in the file.
		assertEquals("A1>1", view.getConditionalFormats()[0].getFormula1(0, 0));
	}

	@Test
	void validationRulesReadCheckTheEntriesOfAllTheirCells() throws Exception
	{
		View view = new View(Locale.US);
		// The shared book's rule is a whole number between 1 and 10 over the ranges D1:D2 and F3.
		view.read(new ByteArrayInputStream(workbook()));
		// None of these cells is selected: the rule reaches each cell of its areas as it is read.
		assertAll(
				() -> assertEquals("Range", view.getValidation(1, 3).getErrorBoxTitle()),
				() -> assertThrows(CellException.class, () -> view.setTextAsValue(1, 3, "11")),
				() -> assertThrows(CellException.class, () -> view.setTextAsValue(2, 5, "0")));
		// D1, with 7 inside 1 to 10, is accepted.
		view.setTextAsValue(0, 3, "7");
		assertEquals(7, view.getNumber(0, 3));
	}

	@Test
	void readsAWorkbookWithAPivotTable() throws Exception
	{
		// The workbook ties pivot cache id 5 to the cache definition, and the table's cacheId 5
		// points to that cache. The cache takes A1:B3 of Sales as its source and lists two items
		// for Region and one date for Day.
		byte[] book = zip("xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\">"
				+ "<sheets><sheet name=\"Sales\" sheetId=\"1\" r:id=\"rId1\"/></sheets>"
				+ "<pivotCaches><pivotCache cacheId=\"5\" r:id=\"rId2\"/></pivotCaches></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
				+ "<Relationship Id=\"rId2\" Type=\"" + REL + "/pivotCacheDefinition\" Target=\"pivotCache/pivotCacheDefinition1.xml\"/>"
				+ "<Relationship Id=\"rId3\" Type=\"" + REL + "/styles\" Target=\"styles.xml\"/></Relationships>",
				"xl/styles.xml", "<styleSheet xmlns=\"" + MAIN + "\"><fonts><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
				+ "<fills><fill><patternFill patternType=\"none\"/></fill></fills><borders><border/></borders>"
				+ "<cellXfs><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellXfs></styleSheet>",
				"xl/pivotCache/pivotCacheDefinition1.xml", "<pivotCacheDefinition xmlns=\"" + MAIN + "\">"
				+ "<cacheSource type=\"worksheet\"><worksheetSource ref=\"A1:B3\" sheet=\"Sales\"/></cacheSource><cacheFields count=\"2\">"
				+ "<cacheField name=\"Region\"><sharedItems><s v=\"East\"/><s v=\"West\"/></sharedItems></cacheField>"
				+ "<cacheField name=\"Day\"><sharedItems><d v=\"2020-01-02T12:00:00\"/></sharedItems></cacheField></cacheFields></pivotCacheDefinition>",
				"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + MAIN + "\"><sheetData><row r=\"1\"><c r=\"A1\"><v>7</v></c></row></sheetData></worksheet>",
				"xl/worksheets/_rels/sheet1.xml.rels", "<Relationships xmlns=\"" + RELS + "\">"
				+ "<Relationship Id=\"rId1\" Type=\"" + REL + "/pivotTable\" Target=\"../pivotTables/pivotTable1.xml\"/></Relationships>",
				// Regions on the rows, days on the columns, one data field; the second line repeats the region.
				"xl/pivotTables/pivotTable1.xml", "<pivotTableDefinition xmlns=\"" + MAIN + "\" name=\"Totals\" cacheId=\"5\" useAutoFormatting=\"1\">"
				+ "<location ref=\"D1:F5\" firstHeaderRow=\"1\" firstDataRow=\"2\" firstDataCol=\"1\"/><pivotFields count=\"2\">"
				+ "<pivotField axis=\"axisRow\"><items><item x=\"1\"/><item x=\"0\"/><item t=\"default\"/></items></pivotField>"
				+ "<pivotField axis=\"axisCol\" dataField=\"1\"><items><item x=\"0\"/></items></pivotField></pivotFields>"
				+ "<rowFields><field x=\"0\"/></rowFields><rowItems><i><x/></i><i r=\"0\"><x v=\"1\"/></i><i t=\"grand\"><x/></i></rowItems>"
				+ "<colFields><field x=\"1\"/></colFields><colItems><i><x/></i><i t=\"grand\"><x/></i></colItems>"
				+ "<dataFields><dataField name=\"Count of Day\" fld=\"1\"/></dataFields></pivotTableDefinition>");
		View view = new View(Locale.US);
		// The reader without StAX reads the same parts.
		view.setXMLStaxMode(false);
		// The same ZIP must still be recognised as XLSX when the other reader is used.
		assertEquals(View.FileXLSX, view.read(new ByteArrayInputStream(book)));
		R.Worksheet sheet = view.getBookModel().sheetImpl();
		// The first and only pivot table on the sheet.
		pivot.PivotRange table = sheet.getPivotRangeImpl(0);
		pivot.PivotNameSource names = table.getBuilderNameSource();
		// Row 3, column 4 is E4, the table's second data line in its first data column.
		names.init(3, 4);
		// D1:F5 covers rows 0 to 4 and columns 3 to 5. The cached date, noon on 2020-01-02,
		// appears as the serial number 43832.5. Item 1 of Region's table items points to cache
		// item 0, which is East.
		assertAll(
				() -> assertEquals(7, view.getNumber(0, 0)),
				() -> assertEquals(1, sheet.getPivotRangeCount()),
				() -> assertEquals("Totals", table.getName().toString()),
				// An AutoFormat draws the table's own lines: the grid lines are hidden over it.
				() -> assertEquals(true, table.isHidingGridlines()),
				() -> assertEquals(true, table.getBounds().equals(0, 3, 4, 5)),
				// The second region line, first day: the table's item 1 shows the cache's item 0.
				() -> assertEquals("Count of Day", names.getSummaryName().toString()),
				() -> assertEquals(2, names.getNameCount()),
				() -> assertEquals("Region", names.getFieldName(0).toString()),
				() -> assertEquals("East", names.getItemValue(0).m_text.toString()),
				() -> assertEquals(43832.5, names.getItemValue(1).getNumber()),
				() -> assertEquals(true, names.isDateTime(1)));
		// Row 4, column 5 is F5, where the grand total line meets the grand total column.
		names.init(4, 5);
		assertEquals(0, names.getNameCount(), "the grand total names no item");
		// Row 1 is the header row that firstHeaderRow names.
		names.init(1, 4);
		assertEquals(true, names.isBadRef(), "a header cell is no value cell");
	}

	@Test
	void formulasOfOtherProgramsAndIntoOtherSheetsReadBack() throws Exception
	{
		// openpyxl keeps no value with a formula: the book calculates it, and reads on.
		byte[] xlsx = zip("xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\"><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\"><Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
				+ "<Relationship Id=\"rId2\" Type=\"" + REL + "/styles\" Target=\"styles.xml\"/></Relationships>",
				"xl/styles.xml", "<styleSheet xmlns=\"" + MAIN + "\"><fonts><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
				+ "<fills><fill><patternFill patternType=\"none\"/></fill></fills><borders><border/></borders>"
				+ "<cellXfs><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellXfs></styleSheet>",
				"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + MAIN + "\"><sheetData><row r=\"1\"><c r=\"A1\"><v>2</v></c><c r=\"B1\"><f>A1*3</f><v></v></c>"
				+ "<c r=\"C1\"><v>7</v></c></row></sheetData></worksheet>");
		View view = new View(Locale.US);
		view.read(new ByteArrayInputStream(xlsx));
		assertAll(() -> assertEquals(6, view.getNumber(0, 1)), () -> assertEquals(7, view.getNumber(0, 2)));

		// Adds a second sheet, so the formula can reach into a sheet other than its own.
		view.setNumSheets(2);
		view.setSheetName(1, "Later");
		// With the sheet index first, this puts 4 into A1 of the sheet named Later.
		view.setNumber(1, 0, 0, 4);
		// A1 of the first sheet is given a formula into the other sheet; its value is 4 + 1 = 5.
		view.setFormula(0, 0, 0, "Later!A1+1");
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		// The bytes must be a binary XLS file, since HSSFWorkbook opens them below.
		view.write(xls);
		View back = new View(Locale.US);
		// Reading back checks that the reference into the other sheet keeps both its formula text
		// and its value.
		back.read(new ByteArrayInputStream(xls.toByteArray()));
		assertAll(() -> assertEquals("Later!A1+1", back.getFormula(0, 0, 0)), () -> assertEquals(5, back.getNumber(0, 0)));

		// Another program deletes the sheet and leaves the reference into it as #REF!A1.
		HSSFWorkbook file = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray()));
		// Removing the sheet at index 1 takes away the sheet that the formula points into.
		file.removeSheetAt(1);
		// Empties the buffer, so the bytes written next replace the earlier file instead of
		// following it.
		xls.reset();
		file.write(xls);
		// Reads into the View that was filled before, so the new file must replace its contents.
		back.read(new ByteArrayInputStream(xls.toByteArray()));
		// The broken reference reads as "#REF!+1" and A1 shows the error #REF!. C1 of the first
		// sheet still reads 7.
		assertAll(() -> assertEquals("#REF!+1", back.getFormula(0, 0)), () -> assertEquals("#REF!", back.getFormattedText(0, 0)),
				() -> assertEquals(7, back.getNumber(0, 2)));
	}

	@Test
	void booksWithoutStylesOrWithAFillWithoutPatternRead() throws Exception
	{
		// Both are valid: a book without styles has the default format in every cell, a fill without a pattern is none.
		String book = "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + REL + "\"><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>";
		String rels = "<Relationships xmlns=\"" + RELS + "\"><Relationship Id=\"rId1\" Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>";
		// B1's style index is filled in below, 0 for the book with no styles part and 1 for the
		// book with styles; B1 carries no value, so both books must calculate it.
		String sheet = "<worksheet xmlns=\"" + MAIN + "\"><sheetData><row r=\"1\"><c r=\"A1\"><v>2</v></c><c r=\"B1\" s=\"%d\"><f>A1*3</f></c></row></sheetData></worksheet>";
		View plain = new View(Locale.US);
		// No styles part is given, so style 0 has no cell format behind it.
		plain.read(new ByteArrayInputStream(zip("xl/workbook.xml", book, "xl/_rels/workbook.xml.rels", rels, "xl/worksheets/sheet1.xml", String.format(sheet, 0))));
		View filled = new View(Locale.US);
		// Fill 0 is an empty fill element and fill 1 is a solid pattern. Neither cell format names
		// a numFmtId.
		filled.read(new ByteArrayInputStream(zip("xl/workbook.xml", book, "xl/_rels/workbook.xml.rels", rels, "xl/worksheets/sheet1.xml", String.format(sheet, 1),
				"xl/styles.xml", "<styleSheet xmlns=\"" + MAIN + "\"><fonts><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
				+ "<fills count=\"2\"><fill/><fill><patternFill patternType=\"solid\"><fgColor rgb=\"FFFF0000\"/></patternFill></fill></fills><borders><border/></borders>"
				+ "<cellXfs><xf fontId=\"0\" fillId=\"0\" borderId=\"0\"/><xf fontId=\"0\" fillId=\"1\" borderId=\"0\"/></cellXfs></styleSheet>")));
		// Without styles, B1 takes the book's default font. In the other book, A1 takes fill 0 and
		// gets pattern 0, and B1 takes fill 1 and gets pattern 1.
		assertAll(() -> assertEquals(6, plain.getNumber(0, 1)), () -> assertEquals(6, filled.getNumber(0, 1)),
				() -> assertEquals(plain.getDefaultFontName(), plain.getCellFormat(0, 0, 0, 1).getFontName()),
				() -> assertEquals(0, filled.getCellFormat(0, 0, 0, 0).getFillPattern()), () -> assertEquals(1, filled.getCellFormat(0, 1, 0, 1).getFillPattern()));
	}

	@Test
	void refusesWhatIsNoWorkbook() throws Exception
	{
		View view = new View(Locale.US);
		// Text that must survive every read that fails.
		view.setText(0, 0, "kept");
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0 };
		// A valid ZIP whose only part is a document part, with no workbook part.
		byte[] document = zip("word/document.xml", "<document/>");
		// The byte array, the ZIP without a workbook and the tabbed text given to the XLSX reader
		// are each refused with the same error code 12. A1 still holds "kept", so a refused read
		// changes nothing in the View.
		assertAll(
				() -> assertEquals(12, assertThrows(CellException.class, () -> view.readFromBlob(png)).getError()),
				() -> assertEquals(12, assertThrows(CellException.class, () -> view.readFromBlob(document)).getError()),
				() -> assertEquals(12, assertThrows(CellException.class, () -> view.readXLSX(new ByteArrayInputStream("a\tb".getBytes()))).getError()),
				() -> assertEquals("kept", view.getText(0, 0)));
	}

	@Test
	void tabbedTextAndCsvGoInAndOut() throws Exception
	{
		View view = new View(Locale.US);
		// The quoted field holds a comma, and the date is written in month/day/year form, which
		// matches the US locale.
		byte[] csv = "Fruit,Price,Sold\n\"Apples, red\",2.5,3/4/2020\n".getBytes(StandardCharsets.UTF_8);
		// The comma-separated text is reported as tabbed text.
		assertEquals(View.FileTabbedText, view.read(new ByteArrayInputStream(csv)));
		// Writes the two tab-separated fields into row 2, starting at column 0; the text includes
		// a non-ASCII character.
		view.setTabbedText(2, 0, false, "Pêches\t4");
		// The quotes are removed and the comma stays in the text. 2.5 is read as a number, and the
		// date shows as it was typed. getTabbedText over row 2, columns 0 to 1 ends with \n. toCSV
		// separates fields with tabs and ends each line with \r\n; the third row gets a trailing
		// tab for its empty Sold cell.
		assertAll(
				() -> assertEquals("Apples, red", view.getText(1, 0)),
				() -> assertEquals(2.5, view.getNumber(1, 1)),
				() -> assertEquals("3/4/2020", view.getFormattedText(1, 2)),
				() -> assertEquals("Pêches\t4\n", view.getTabbedText(2, 0, 2, 1, true)),
				() -> assertEquals("Fruit\tPrice\tSold\r\nApples, red\t2.5\t3/4/2020\r\nPêches\t4\t\r\n", view.toCSV()));
	}

	@Test
	void theIndexedColoursOfAFileLeaveTheWindowsOwn() throws Exception
	{
		View view = new View(Locale.US);
		// The file is a test resource found next to this class.
		view.read(getClass().getResourceAsStream("libreoffice-colours.xlsx"));
		// LibreOffice lists all 64 indexed colours, red the third: the face of the headers stays the window's.
		assertEquals(0xF0F0F0, view.palette().getRGB(2));
		// Its formats all say wrapText="false".
		assertFalse(view.getCellFormat(0, 0, 0, 0).isWrapText());
	}
}
