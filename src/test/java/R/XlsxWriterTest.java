/*
 * Checks the XLSX parts that View.writeXLSX produces: the shared string and style tables, formula
 * and date notation, notes, filters, panes, hyperlinks, protection, conditional formats, pictures,
 * shapes and charts. Each test builds a book through View, then checks the written XML text
 * through parts, or writes and reads the book back through roundTrip and checks the model it gets.
 * Tests that change the sheet model directly hold the view's lock around those changes with
 * getLock and releaseLock. Many tests assert exact XML fragments, so any change to attribute
 * order, escaping or numbering in the writer shows up here.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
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

import com.mirafen.AutoFilter;
import com.mirafen.CellException;
import com.mirafen.View;

import app.gfx.Font;

/** The rules of the parts that XlsxWriter makes: shared strings, styles, formula text and dates. */
class XlsxWriterTest
{
	/** The parts of the XLSX file of the book of view, by their names. */
	private static Map<String, String> parts(View view) throws Exception
	{
		// The whole file is written into memory first, so the zip can be read back from its bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.writeXLSX(bytes);
		Map<String, String> parts = new HashMap<>();
		// Each entry's bytes are decoded as UTF-8 text and stored under the entry name; a second
		// entry with the same name would replace the first in the map.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			// getNextEntry moves to the next entry and returns null after the last, and
			// readAllBytes reads only up to the end of the current entry.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				parts.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		return parts;
	}

	/** The book of view written as an XLSX file and read back. */
	private static View roundTrip(View view) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.writeXLSX(bytes);
		View back = new View(Locale.US);
		// read returns the kind of file it recognised, so this assertion fails unless the written
		// bytes are taken as XLSX and not as some other format.
		assertEquals(View.FileXLSX, back.read(new ByteArrayInputStream(bytes.toByteArray())));
		return back;
	}

	/** The chart at index among the shapes of the drawing of the sheet shown. */
	private static ChartImpl chart(View view, int index)
	{
		// The cast throws ClassCastException if the shape at index is not a chart, so callers must
		// know the shape order of the drawing.
		return (ChartImpl) view.getSelSheet().getDrawingImpl().getShapeImpl(index);
	}

	/**
	 * The expected colour keeps every channel within 0 to 255: red and green stay at 255, and the
	 * blue channel, 0 in yellow, rises to 103.
	 */
	@Test
	void aTintedColourOfAFileStaysInTheRangeOfAColour()
	{
		// Yellow lightened by 40%, as a file gives it with rgb="FFFFFF00" tint="0.4".
		assertEquals(new java.awt.Color(255, 255, 103), new XlsxNames(null, null).ConvertColorByTint(java.awt.Color.YELLOW, 0.4));
	}

	@Test
	void notesReadBackWithTheirTextsAndAuthors() throws Exception
	{
		View view = new View(Locale.US);
		// The three notes are added out of row order, and two of them share an author, so the
		// author table and the note lookup are both exercised.
		view.addComment(4, 1, "Check", "Ann");
		// The leading space and the angle brackets in this text must survive XML escaping and
		// reading back unchanged.
		view.addComment(0, 2, " per <kilo>", "Bob");
		view.addComment(2, 0, "Again", "Ann");

		View back = roundTrip(view);
		Map<String, String> parts = parts(view);
		assertAll(
				() -> assertEquals("Check", back.getComment(4, 1).getText()),
				() -> assertEquals("Ann", back.getComment(4, 1).getAuthor()),
				() -> assertEquals(" per <kilo>", back.getComment(0, 2).getText()),
				() -> assertEquals("Bob", back.getComment(0, 2).getAuthor()),
				() -> assertEquals("Ann", back.getComment(2, 0).getAuthor()),
				// An author met again takes the index of the first.
				() -> assertTrue(parts.get("xl/comments1.xml").contains("<authors><author>Ann</author><author>Bob</author></authors>")));
	}

	@Test
	void anAutoFilterReadsBackAndHidesItsRows() throws Exception
	{
		View view = new View(Locale.US);
		view.setText(0, 0, "Name");
		view.setText(0, 1, "Count");
		view.setText(0, 2, "Score");
		for (int row = 1; row <= 4; row++)
		{
			view.setText(row, 0, "x" + row);
			view.setNumber(row, 1, row);
			view.setNumber(row, 2, 50 - 10 * row);
		}
		// The filter range covers the header row 0 and the data rows 1 to 4 in columns 0 to 2.
		view.setSelection(0, 0, 4, 2);
		view.autoFilter();
		app.filter.DataFilter filters = view.getSelSheet().getDataFilter();
		// Each column hides one row: a list of the items shown, of those it has listed; a comparison; the best of the rows left.
		view.getLock();
		// Names x1 to x4 are listed as items 0 to 3; leaving out item 2 hides row 3.
		filters.getAutoFilter(0).getAPI().setShowItems(new int[] { 0, 1, 3 });
		// Counts are 1 to 4, so greater than 1 hides row 1.
		filters.getAutoFilter(1).getAPI().setFilter(AutoFilter.Operator.GreaterThan, 1, AutoFilter.Operator.None, 0, true);
		// Scores are 40, 30, 20 and 10; of rows 2 and 4, the only ones still shown, keeping the
		// top one keeps row 2 with 30 and hides row 4, which gives vHvHH.
		filters.getAutoFilter(2).getAPI().setTopTen(true, 1, false);
		view.releaseLock();

		View back = roundTrip(view);
		app.filter.DataFilter read = back.getSelSheet().getDataFilter();
		StringBuilder shown = new StringBuilder();
		// Row 0 is the header and is never hidden by a filter, so the string starts with v.
		for (int row = 0; row <= 4; row++)
			shown.append(back.isRowHidden(row) ? 'H' : 'v');
		assertAll(
				() -> assertEquals(3, read.getAutoFilterCount()),
				() -> assertEquals(">1", read.getAutoFilter(1).getAPI().getCriteria1()),
				() -> assertEquals(1, read.getAutoFilter(2).getTopValue()),
				() -> assertTrue(back.getSelSheet().isFiltering()),
				() -> assertEquals("vHvHH", shown.toString()));
		// A blank first comparison goes out as none.
		view.getLock();
		// The comparison moves to the second slot with the first left as None, and the writer is
		// expected to emit only the one customFilter.
		filters.getAutoFilter(1).getAPI().setFilter(AutoFilter.Operator.None, 0, AutoFilter.Operator.GreaterThan, 1, true);
		view.releaseLock();
		assertTrue(parts(view).get("xl/worksheets/sheet1.xml").contains("<customFilters and=\"1\"><customFilter operator=\"greaterThan\" val=\"1\"/></customFilters>"));
	}

	@Test
	void frozenPanesGridLinesZoomAndSelectionReadBack() throws Exception
	{
		View view = new View(Locale.US);
		// Two fixed rows and one fixed column give ySplit 2, xSplit 1 and a top left cell of B3
		// for the scrolling pane.
		view.setFixedRows(2);
		view.setFixedCols(1);
		view.setShowGridLines(false);
		view.setViewScale(150);
		// The zero-based selection from row 4, column 3 to row 6, column 5 is D5:F7 in A1
		// notation, with its active cell at D5.
		view.setSelection(4, 3, 6, 5);
		// The tab colour is read back from the sheet properties and compared with the colour the
		// view reports, not with Color.RED itself.
		view.setSheetTabColor(java.awt.Color.RED);

		View back = roundTrip(view);
		assertAll(
				() -> assertEquals(view.getSheetTabColor(), back.getSheetTabColor()),
				() -> assertEquals(2, back.getFixedRows()),
				() -> assertEquals(1, back.getFixedCols()),
				() -> assertEquals(false, back.isShowGridLines()),
				() -> assertEquals(true, back.isShowRowHeading()),
				() -> assertEquals(150, back.getViewScale()),
				() -> assertEquals(4, back.getRow()),
				() -> assertEquals(3, back.getCol()),
				// The selection belongs to the bottom right pane, which scrolls.
				() -> assertTrue(parts(view).get("xl/worksheets/sheet1.xml").contains("<pane xSplit=\"1\" ySplit=\"2\" topLeftCell=\"B3\" "
						+ "activePane=\"bottomRight\" state=\"frozen\"/><selection pane=\"bottomRight\" activeCell=\"D5\" sqref=\"D5:F7\"/>")));
	}

	@Test
	void textsAndFormatsGoIntoTheirTablesOnce() throws Exception
	{
		View view = new View(Locale.US);
		view.setText(0, 0, "Apples");
		view.setText(1, 0, "Pears");
		// Apples appears twice, so the table counts three uses but only two unique strings, and A3
		// points at index 0.
		view.setText(2, 0, "Apples");
		// The percent texts become numbers with a percent format, so B1 and B2 share xf 1, which
		// uses the built-in percent id 9.
		view.setTextAsValue(0, 1, "12%");
		view.setTextAsValue(1, 1, "15%");
		view.setNumber(2, 1, 3);
		Worksheet sheet = view.getSelSheet();
		// The formats below are built straight on the workbook and set on the cells, without going
		// through View.
		Workbook book = sheet.m_book;
		// Cloning the default format and changing only the font gives a style that differs from
		// the default in its font alone, so its xf carries only fontId and applyFont.
		CellFormat bold = book.getDefaultFormat().clone(null);
		bold.setFont(new Font("Arial", 200, true, false));
		sheet.getCell(2, 1).m_format = book.newFormat(bold);
		core.ValueFormat code = new core.ValueFormat();
		// The code 0.000 is not built in, so it is given the first custom id, 164.
		code.parse(book.getGroup(), new core.TextRun("0.000"), null, book.getGroup().getBasicLocaleInfo());
		CellFormat threeDecimals = book.getDefaultFormat().clone(null);
		threeDecimals.setValueFormat(book.newValueFormat(code));
		// The expected xf numbers fit numbering in order of first use, row by row: B1 gets 1, A3
		// gets 2 and B3 gets 3, while A1 with the default format carries no s attribute.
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
		// The sheet inserted at index 1 is named with a space, so a reference to it needs quotes,
		// which are escaped as &apos; in the XML.
		view.insertSheets(1, 1);
		view.setSheetName(1, "My Data");
		// ROUND(1.5,0) is 2, and the empty cell A1 of My Data adds 0, so the cached value is 2.
		view.setFormulaLocal(0, 0, "=ROUND(1,5;0)+'My Data'!A1");
		// A1 holds 2, which is greater than 1, so the cached result is the text big and the cell
		// is written with t="str".
		view.setFormulaLocal(1, 0, "=IF(A1>1;\"big\";\"small\")");
		// An error result is written with t="e" and its error text as the value.
		view.setFormulaLocal(2, 0, "=1/0");
		View us = new View(Locale.US);
		// With US order this is 5 January 2020, serial 43835; 13:30 adds 13.5 / 24 = 0.5625,
		// giving 43835.5625 on the next line.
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

	@Test
	void hyperlinksLeadOutThroughRelationshipsAndIntoTheBookByLocation() throws Exception
	{
		View view = new View(Locale.US);
		// The link covers a range of cells from row 5, column 0 to row 6, column 1, and is read
		// back at row 6, column 1, inside that range; the ampersands in the query must come back
		// unescaped.
		view.addHyperlink(5, 0, 6, 1, "http://example.com/a?b=1&c=2", 1, null);
		// The path has a space, which the relationship target carries as %20 in a file URL, while
		// reading back restores the plain path.
		view.addHyperlink(2, 2, 2, 2, "/tmp/my book.xls", 3, null);
		// A link inside the book has no address, only the location Sheet1!B2.
		view.addHyperlink(7, 0, 7, 0, null, 0, "Sheet1!B2");

		View back = roundTrip(view);
		Worksheet sheet = back.getSelSheet();
		assertAll(
				() -> assertEquals("http://example.com/a?b=1&c=2", sheet.getHyperlinkText(6, 1)),
				() -> assertEquals(1, sheet.getHyperlinkType(6, 1)),
				// An absolute file goes as a file URL with its spaces escaped.
				() -> assertTrue(parts(view).get("xl/worksheets/_rels/sheet1.xml.rels").contains("Target=\"file:////tmp/my%20book.xls\" TargetMode=\"External\"")),
				() -> assertEquals("/tmp/my book.xls", sheet.getHyperlinkText(2, 2)),
				() -> assertEquals(3, sheet.getHyperlinkType(2, 2)),
				() -> assertEquals("Sheet1!B2", sheet.getHyperlinkText(7, 0)),
				() -> assertEquals(0, sheet.getHyperlinkType(7, 0)));
	}

	@Test
	void sheetAndBookProtectionReadBackWithTheirPasswords() throws Exception
	{
		View view = new View(Locale.US);
		// Sort is allowed along with the defaults, while formatting cells is expected to stay
		// forbidden after reading back.
		view.setSheetProtected(0, View.sheetProtectionAllowSort | View.sheetProtectionAllowDefault, "plum");
		// The flags set the two top bits of the int, so the check covers bits at the sign end as
		// well.
		view.setBookProtection(true, Integer.MIN_VALUE | 1 << 30, "pear");

		// The assertions below run before the protection is removed, so they see the protected
		// book.
		View back = roundTrip(view);
		Worksheet sheet = back.getSelSheet();
		assertAll(
				() -> assertTrue(back.isSheetProtected(0)),
				() -> assertTrue(sheet.isAllowed(View.sheetProtectionAllowSort)),
				() -> assertFalse(sheet.isAllowed(View.sheetProtectionAllowFormatCells)),
				() -> assertThrows(CellException.class, () -> back.setSheetProtected(0, false, "pear")),
				() -> assertTrue(sheet.m_book.isProhibited(Integer.MIN_VALUE)),
				() -> assertTrue(sheet.m_book.isProhibited(1 << 30)),
				() -> assertThrows(CellException.class, () -> back.setBookProtection(false, 0, "plum")),
				// The file keeps the hash of the book's password.
				() -> assertTrue(parts(view).get("xl/workbook.xml").contains("<workbookProtection workbookPassword=\""
						+ String.format("%04X", Worksheet.hashPassword("pear") & 0xFFFF) + "\" lockStructure=\"1\" lockWindows=\"1\"/><bookViews>")));
		// The correct passwords remove both protections, after the wrong ones above were refused
		// with CellException.
		back.setSheetProtected(0, false, "plum");
		back.setBookProtection(false, 0, "pear");
		assertFalse(back.isSheetProtected(0));
	}

	@Test
	void aColourScaleAndAnIconSetGoOutWithTheirPointsAndReadBack() throws Exception
	{
		View view = new View(Locale.US);
		Worksheet sheet = view.getSelSheet();
		// The conditional formats are built and added directly on the sheet, so the lock is held
		// until they are in place.
		view.getLock();
		ConditionalFormat scale = new ConditionalFormat(sheet);
		// Each format type is set before the colour scale or icon set data is filled in.
		scale.setType((short) 4);
		for (java.awt.Color color : new java.awt.Color[] { java.awt.Color.RED, java.awt.Color.GREEN })
		{
			ColorCriterion point = new ColorCriterion();
			// The first point takes type 1 and every later one type 2; these are written as the
			// cfvo types min and max.
			point.setType(scale.getColorScale().getCriteria().isEmpty() ? 1 : 2);
			point.setFormatColorRGB(color);
			scale.getColorScale().getCriteria().add(point);
		}
		ConditionalFormat icons = new ConditionalFormat(sheet);
		icons.setType((short) 11);
		// Icon set 4 is expected in the file as 3TrafficLights2, and showing the icon alone is
		// written as showValue="0".
		icons.getIconSet().setIconSet(4);
		icons.getIconSet().setShowIconOnly(true);
		for (int i = 0; i < 3; i++)
			icons.getIconSet().getIconCriteria()[i] = new CfvoCriterion(3, String.valueOf(i * 40));
		// Both formats cover the same range, rows 0 to 4 of column 0.
		sheet.addConditionalFormatsWithoutShrink(new ConditionalFormat[] { scale, icons }, new ConstCellRange[] { new CellRange(0, 0, 4, 0) });
		view.releaseLock();

		String written = parts(view).get("xl/worksheets/sheet1.xml");
		assertAll(
				() -> assertTrue(written.contains("<colorScale><cfvo type=\"min\"/><cfvo type=\"max\"/><color rgb=\"FFFF0000\"/><color rgb=\"FF00FF00\"/></colorScale>")),
				() -> assertTrue(written.contains("<iconSet iconSet=\"3TrafficLights2\" showValue=\"0\"><cfvo type=\"percent\" val=\"0\"/>"
						+ "<cfvo type=\"percent\" val=\"40\"/><cfvo type=\"percent\" val=\"80\"/></iconSet>")),
				() -> assertEquals(written, parts(roundTrip(view)).get("xl/worksheets/sheet1.xml")));
	}

	@Test
	void picturesReadBackAtTheirCellsWithOneImageFileForTheSameBytes() throws Exception
	{
		View view = new View(Locale.US);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		// Both pictures use the same PNG bytes, so the book is expected to store one image part,
		// image1.png, and no image2.png.
		view.addPicture(4, 1, 6, 3, png.toByteArray());
		view.addPicture(0, 5, 2, 7, png.toByteArray());
		// The note adds a VML drawing next to the picture drawing, so both relationships must
		// coexist on the sheet.
		view.addComment(0, 0, "Look", "Ann");

		View back = roundTrip(view);
		Map<String, String> parts = parts(view);
		drawing.escher.ShapeContainer shapes = back.getSelSheet().getDrawingImpl();
		java.util.List<int[]> cells = new java.util.ArrayList<>();
		// Only picture shapes are collected, in drawing order, so the note's shape is skipped.
		for (int i = 0; i < shapes.getShapeCount(); i++)
			if (shapes.getShapeImpl(i) instanceof drawing.escher.PictureShape)
			{
				AnchoredObject at = (AnchoredObject) shapes.getShapeImpl(i).getClientAnchorReadOnly();
				// Each picture read back must carry exactly the bytes that were put in.
				assertArrayEquals(png.toByteArray(), ((drawing.escher.PictureShape) shapes.getShapeImpl(i)).getBlip().getData());
				cells.add(new int[] { at.getRow1(), at.getCol1(), at.getRow2(), at.getCol2() });
			}
		assertAll(
				() -> assertEquals(2, cells.size()),
				() -> assertArrayEquals(new int[] { 4, 1, 6, 3 }, cells.get(0)),
				() -> assertArrayEquals(new int[] { 0, 5, 2, 7 }, cells.get(1)),
				// The drawing is rId1 of the sheet, so the notes' VML part follows it.
				() -> assertEquals("Look", back.getComment(0, 0).getText()),
				() -> assertTrue(parts.containsKey("xl/media/image1.png")),
				() -> assertFalse(parts.containsKey("xl/media/image2.png")),
				() -> assertTrue(parts.get("[Content_Types].xml").contains("<Default Extension=\"png\" ContentType=\"image/png\"/>")));
	}

	@Test
	void autoShapesReadBackWithTheirTypeAnchorFillAndText() throws Exception
	{
		View view = new View(Locale.US);
		// Shapes are made with types 2, 3 and 6 and are expected to read back with the values 1, 3
		// and 202 in m_eShape.
		drawing.escher.ShapeImpl rectangle = view.addObject((short) 2, 1, 1, 3, 3).getShapeImpl();
		drawing.escher.ShapeImpl oval = view.addObject((short) 3, 4, 0, 6, 2).getShapeImpl();
		view.getLock();
		// The property calls change the shapes directly, so they run under the lock, with the
		// release in finally so a failure does not leave it held.
		try
		{
			// Red is 0x0000FF as an OfficeArt colour.
			rectangle.putInt((short) 385, 0x0000FF);
			// Property 443 is left at its default on the rectangle, which reads back true, and set
			// to false on the oval.
			oval.putBool((short) 443, false);
			// The text holds a line break and an ampersand, which must both survive writing as XML
			// and reading back.
			view.addObject((short) 6, 8, 0, 10, 2).getShapeImpl().setText("Hello\nbox & co");
		}
		finally
		{
			view.releaseLock();
		}
		// A picture in front of the shapes stays in front.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		// The picture is added last, so it must read back as shape 3, at the end of the order.
		view.addPicture(0, 0, 4, 4, png.toByteArray());

		View back = roundTrip(view);
		back.getLock();
		try
		{
			drawing.escher.ShapeContainer shapes = back.getSelSheet().getDrawingImpl();
			// Shape 1 is the oval, anchored from row 4, column 0 to row 6, column 2.
			AnchoredObject at = (AnchoredObject) shapes.getShapeImpl(1).getClientAnchorReadOnly();
			assertAll(
					() -> assertEquals(4, shapes.getShapeCount()),
					() -> assertTrue(shapes.getShapeImpl(3) instanceof drawing.escher.PictureShape),
					() -> assertArrayEquals(new int[] { 1, 3, 202 },
							new int[] { shapes.getShapeImpl(0).m_eShape, shapes.getShapeImpl(1).m_eShape, shapes.getShapeImpl(2).m_eShape }),
					() -> assertArrayEquals(new int[] { 4, 0, 6, 2 }, new int[] { at.getRow1(), at.getCol1(), at.getRow2(), at.getCol2() }),
					() -> assertEquals(0x0000FF, shapes.getShapeImpl(0).getInt((short) 385)),
					() -> assertTrue(shapes.getShapeImpl(0).getBool((short) 443)),
					() -> assertFalse(shapes.getShapeImpl(1).getBool((short) 443)),
					() -> assertEquals("Hello\nbox & co", shapes.getShapeImpl(2).getText()));
		}
		finally
		{
			back.releaseLock();
		}
	}

	@Test
	void chartsReadBackWithTheirTypeRangesAndAnchor() throws Exception
	{
		View view = new View(Locale.US);
		view.setText(0, 1, "North");
		view.setText(1, 0, "Q1");
		view.setText(2, 0, "Q2");
		view.setText(3, 0, "Q3");
		view.setNumber(1, 1, 10);
		view.setNumber(2, 1, 7);
		view.setNumber(3, 1, 12);
		// The selection gives the chart its data: the header North becomes the series name, B2:B4
		// the values and A2:A4 the categories.
		view.setSelection(0, 0, 3, 1);
		com.mirafen.ChartShape column = view.addChart(5, 1, 15, 6);
		// A copy on its side: a bar chart is a c:barChart whose c:barDir is bar.
		view.copyChartTo(column, 20, 1, 30, 6);
		view.getLock();
		try
		{
			// The chart model is changed directly, so this call runs under the lock.
			chart(view, 1).getChartModel().setChartType((short) 4);
		}
		finally
		{
			view.releaseLock();
		}

		View back = roundTrip(view);
		back.getLock();
		try
		{
			// The first chart read back is the original column chart, anchored from row 5, column
			// 1 to row 15, column 6.
			ChartImpl chart = chart(back, 0);
			WorkbookDataSource data = (WorkbookDataSource) chart.getDataSource();
			AnchoredObject anchor = (AnchoredObject) chart.getClientAnchorReadOnly();
			assertAll(
					() -> assertEquals(2, back.getChartCount()),
					() -> assertEquals(0, chart.getChartModel().getChartType()),
					() -> assertEquals(4, chart(back, 1).getChartModel().getChartType()),
					() -> assertEquals(1, data.getSeriesCount()),
					() -> assertEquals("North", data.getSeriesSource(0).getName()),
					() -> assertEquals("Sheet1!$B$2:$B$4", data.getSeriesSource(0).getDimension(1).getFormula(true)),
					() -> assertEquals("Sheet1!$A$2:$A$4", data.getSeriesSource(0).getDimension(2).getFormula(true)),
					() -> assertEquals(12, data.getSeries(0).getValue(2)),
					() -> assertArrayEquals(new int[] { 5, 1, 15, 6 }, new int[] { anchor.getRow1(), anchor.getCol1(), anchor.getRow2(), anchor.getCol2() }));
		}
		finally
		{
			back.releaseLock();
		}
	}

	@Test
	void aChartSheetReadsBackAsAChartSheetAtItsIndex() throws Exception
	{
		View view = new View(Locale.US);
		view.setNumber(0, 0, 10);
		view.setNumber(1, 0, 7);
		view.setSelection(0, 0, 1, 0);
		// The chart made from the selection is moved onto a new chart sheet named Chart1, at index
		// 1 just after Sheet1.
		view.chartSheet(view.addChart(4, 1, 14, 6), "Chart1");
		// A worksheet is then inserted at index 2, after the chart sheet, giving three sheets in
		// all.
		view.insertSheets(2, 1);

		View back = roundTrip(view);
		// The chartsheet part is expected as sheet2, which fits its place as the second sheet, and
		// its drawing is the first one in the book.
		Map<String, String> parts = parts(view);
		assertAll(
				() -> assertEquals(3, back.getNumSheets()),
				() -> assertEquals("Chart1", back.getSheetName(1)),
				() -> assertTrue(back.getSelSheet().m_book.getSheet(1).isChartSheet()),
				() -> assertFalse(back.getSelSheet().m_book.getSheet(2).isChartSheet()),
				() -> assertEquals("Sheet1!$A$1:$A$2", ((WorkbookDataSource) back.getSelSheet().m_book.getSheet(1).getChartSheetFcChartImpl().getDataSource())
						.getSeriesSource(0).getDimension(1).getFormula(true)),
				// The chart stays on the drawing of the chartsheet part.
				() -> assertTrue(parts.get("xl/chartsheets/sheet2.xml").contains("<drawing r:id=\"rId1\"/>")),
				() -> assertTrue(parts.get("xl/chartsheets/_rels/sheet2.xml.rels").contains("../drawings/drawing1.xml")),
				() -> assertTrue(parts.containsKey("xl/charts/chart1.xml")));
	}
}
