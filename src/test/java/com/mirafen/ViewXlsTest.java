/*
 * Round-trips workbooks through the .xls writer and reader of View, and for some features through
 * .xlsx as well, using the roundTrip helper at the end. Most tests build a book in a View, write
 * it to a byte array, read it into a fresh View and compare cells, formats, names, shapes,
 * filters, page setup or conditional formats. Others build the file with Apache POI's HSSF classes
 * or read bundled resource files, to check that View reads what another writer made. One test
 * opens the written bytes with HSSFWorkbook to inspect the file itself. The password tests set
 * POI's Biff8EncryptionKey user password, which POI keeps per thread, and clear it in finally so
 * that later reads are not affected.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.apache.poi.hssf.record.FilePassRecord;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.ss.util.CellAddress;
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
		// B1 holds 2.5, so SUM(B1,3)*2 gives 11, which is checked after reading back along with
		// the formula text.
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
		// The note at row 4, column 1 must keep both its text and its author through the file.
		view.addComment(4, 1, "Check", "Ann");
		view.setPrintArea("A1:B3");
		view.setPrintTitles("$1:$1");
		// Structure protection with the password "key" is written into the file. After reading,
		// inserting or hiding a sheet and unprotecting with a different password must each throw.
		view.setBookProtection(true, View.bookProtectStructure, "key");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.write(bytes);

		View back = new View(Locale.US);
		// read returns the kind of file it detected, here the .xls constant.
		assertEquals(View.FileExcel97, back.read(new ByteArrayInputStream(bytes.toByteArray())));
		R.CellFormat read = back.getCellFormat(0, 0, 0, 0).getFormat();
		RangeRef merged = back.getMergedCells()[0];
		// Merged areas and comments are fetched before assertAll, so a failed fetch stops the test
		// before any check runs.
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
				() -> assertArrayEquals(new int[] { 3, 0, 3, 2 }, new int[] { merged.getRow1(), merged.getCol1(), merged.getRow2(), merged.getCol2() }),
				() -> assertThrows(CellException.class, () -> back.insertSheets(1, 1)),
				() -> assertThrows(CellException.class, () -> back.setSheetHidden(1)),
				() -> assertThrows(CellException.class, () -> back.setBookProtection(false, 0, "lock")));

		ByteArrayOutputStream locked = new ByteArrayOutputStream();
		// The second argument encrypts the stream with this password, so a plain read throws
		// CellException until POI's current user password matches.
		view.write(locked, "secret");
		assertThrows(CellException.class, () -> new View(Locale.US).read(new ByteArrayInputStream(locked.toByteArray())));
		// View.read picks up the password that POI holds for this thread. The finally block resets
		// it to null so that other tests read their unencrypted files normally.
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
	void validationsAndHyperlinksReadBackAndActInBothFormats() throws Exception
	{
		View view = new View(Locale.US);
		DataValidation rule = view.CreateDataValidation();
		rule.setType(DataValidation.eInteger);
		rule.setOperator(DataValidation.eBetween);
		rule.setFormula1("1");
		rule.setFormula2("10");
		rule.setErrorBoxTitle("Range");
		rule.setPromtBoxText("1 to 10 <whole>");
		// The integer rule covers rows 0 to 1 of column 0, and the check below enters 11 at row 1.
		// The list rule that follows covers only row 0, column 3.
		view.setSelection(0, 0, 1, 0);
		view.setDataValidation(rule);
		DataValidation list = view.CreateDataValidation();
		list.setType(DataValidation.eUser);
		list.setErrorStyle(DataValidation.eWarning);
		// Given as bare comma text, the list reads back wrapped in quotes as one string.
		list.setFormula1("red,green");
		view.setSelection(0, 3, 0, 3);
		view.setDataValidation(list);
		// The first link spans rows 5 to 6 and columns 0 to 1, and its text is looked up at the
		// far corner (6,1) to show that it covers the whole range. The second has no address but a
		// place inside the book, and it reads back with type 0.
		view.addHyperlink(5, 0, 6, 1, "http://example.com", 1, null);
		view.addHyperlink(7, 0, 7, 0, null, 0, "Sheet1!B2");
		// The same checks run once after an .xls round trip and once after an .xlsx one.
		for (boolean xlsx : new boolean[] { false, true })
		{
			View back = roundTrip(view, xlsx);
			// The program refuses the entries, so that the warning asks no one.
			back.addValidationFailedListener(event -> event.setAction((short) 0));
			// The validation is looked up at row 1, which lies inside the two-row area, not at its
			// first cell.
			DataValidation read = back.getValidation(1, 0);
			R.Worksheet sheet = back.getSelSheet();
			assertAll(
					() -> assertEquals(DataValidation.eInteger, read.getType()),
					() -> assertEquals(DataValidation.eBetween, read.getOperator()),
					() -> assertEquals("10", read.getFormula2()),
					() -> assertEquals("Range", read.getErrorBoxTitle()),
					() -> assertEquals("1 to 10 <whole>", read.getPromtBoxText()),
					() -> assertThrows(CellException.class, () -> back.setTextAsValue(1, 0, "11")),
					() -> assertEquals("\"red,green\"", back.getValidation(0, 3).getFormula1()),
					() -> assertEquals(DataValidation.eWarning, back.getValidation(0, 3).getErrorStyle()),
					() -> assertThrows(CellException.class, () -> back.setTextAsValue(0, 3, "blue")),
					() -> assertEquals("http://example.com", sheet.getHyperlinkText(6, 1)),
					() -> assertEquals("Sheet1!B2", sheet.getHyperlinkText(7, 0)),
					() -> assertEquals(0, sheet.getHyperlinkType(7, 0)));
		}
	}

	@Test
	void anXorObfuscatedXlsOpensOnlyWithItsPassword() throws Exception
	{
		// The book is made with POI alone, with two sheets, so that View reads a file written by
		// another writer.
		HSSFWorkbook made = new HSSFWorkbook();
		HSSFRow row = made.createSheet("Fruit").createRow(2);
		row.createCell(0).setCellValue("Pears");
		row.createCell(1).setCellValue(4.25);
		made.createSheet("Totals").createRow(0).createCell(1).setCellFormula("Fruit!B3*2");
		made.getInternalWorkbook().getWorkbookRecordList().add(1, new FilePassRecord(EncryptionMode.xor));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Biff8EncryptionKey.setCurrentUserPassword("plum");
		try
		{
			made.write(bytes);
			View view = new View(Locale.US);
			view.read(new ByteArrayInputStream(bytes.toByteArray()));
			// Fruit!B3 holds 4.25, so the formula on Totals reads back as 8.5. Here getText and
			// getNumber take the sheet, row and column.
			assertAll(
					() -> assertEquals("Totals", view.getSheetName(1)),
					() -> assertEquals("Pears", view.getText(0, 2, 0)),
					() -> assertEquals(4.25, view.getNumber(0, 2, 1)),
					() -> assertEquals(8.5, view.getNumber(1, 0, 1)));
			// With a different password, the same bytes fail to open with CellException.
			Biff8EncryptionKey.setCurrentUserPassword("pear");
			assertThrows(CellException.class, () -> new View(Locale.US).read(new ByteArrayInputStream(bytes.toByteArray())));
		}
		finally
		{
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
	}

	@Test
	void anAutoFilterOfAnXlsSheetReadsBackAndHidesItsRows() throws Exception
	{
		View view = new View(Locale.US);
		// The non-ASCII text given to the table helper is the one that the NotEqual filter on
		// column 0 excludes, so the criterion must carry that text through the .xls file.
		app.filter.DataFilter filters = SortFindFilterTest.filteredTable(view, "\u03a93");
		// The filters are changed under the view's lock, and the lock is released before writing.
		view.getLock();
		filters.getAutoFilter(1).getAPI().setFilter(AutoFilter.Operator.GreaterThan, 1, AutoFilter.Operator.None, 0, true);
		filters.getAutoFilter(0).getAPI().setFilter(AutoFilter.Operator.NotEqual, "\u03a93", AutoFilter.Operator.None, null, true);
		view.releaseLock();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.write(bytes);

		View back = new View(Locale.US);
		back.read(new ByteArrayInputStream(bytes.toByteArray()));
		// The filter is read from the sheet of the book that was read back, not from the original.
		app.filter.DataFilter read = back.getSelSheet().getDataFilter();
		StringBuilder shown = new StringBuilder();
		// One letter per row from 0 to 4, H for hidden and v for shown, so the expected vHvHv
		// means that rows 1 and 3 are hidden after reading.
		for (int row = 0; row <= 4; row++)
			shown.append(back.isRowHidden(row) ? 'H' : 'v');
		assertAll(
				() -> assertEquals(2, read.getAutoFilterCount()),
				() -> assertEquals("<>\u03a93", read.getAutoFilter(0).getAPI().getCriteria1()),
				() -> assertEquals(">1", read.getAutoFilter(1).getAPI().getCriteria1()),
				() -> assertTrue(back.getSelSheet().isFiltering()),
				() -> assertEquals("vHvHv", shown.toString()));
	}

	@Test
	void anXlsMadeByLibreOfficeReadsAndWritesBack() throws Exception
	{
		View view = new View(Locale.US);
		// The book read keeps nothing of the one before: neither its names nor its protection.
		view.setDefinedName("Old", "Sheet1!$A$1");
		view.setBookProtection(true, View.bookProtectStructure, "key");
		// Reading the resource returns the .xls constant even though the book was protected
		// before.
		assertEquals(View.FileExcel97, view.read(getClass().getResourceAsStream("libreoffice.xls")));
		// The old name is gone, so asking for it throws. The insertSheets call below succeeds,
		// which shows that the old structure protection is gone as well.
		assertThrows(CellException.class, () -> view.getDefinedName("Old"));
		view.insertSheets(1, 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.write(bytes);
		View back = new View(Locale.US);
		back.read(new ByteArrayInputStream(bytes.toByteArray()));
		// The book as read, and the same book written again with an extra sheet and read back,
		// must both show the same cells, formats and palette colour.
		for (View read : new View[] { view, back })
			assertAll(
					() -> assertEquals("Prices", read.getSheetName(0)),
					() -> assertEquals("Pears", read.getText(1, 0)),
					() -> assertEquals("1,234.50", read.getFormattedText(1, 1)),
					() -> assertEquals("25%", read.getFormattedText(1, 2)),
					() -> assertEquals("SUM(B2:B3)", read.getFormula(3, 1)),
					() -> assertEquals(2000, read.getNumber(3, 1)),
					() -> assertEquals("big", read.getText(3, 2)),
					() -> assertTrue(read.getCellFormat(0, 0, 0, 0).getFormat().getFont().m_bBold),
					// LibreOffice puts the colours it uses into the palette of the file.
					() -> assertEquals(0xDDEEFF, read.palette().getRGB(read.getCellFormat(0, 0, 0, 0).getFormat().m_nFGColor.getIndex())));
	}

	@Test
	void aColumnChartOfAnXlsMadeByLibreOfficeReadsOverItsRanges() throws Exception
	{
		// Made through View as a column chart over A1:B4 at rows 5 to 15, columns 1 to 6, written to .xlsx and converted by LibreOffice.
		View view = new View(Locale.US);
		// The chart is checked as read from .xls, and writeToBlob then shows that it is written
		// out as a chart part too.
		view.read(getClass().getResourceAsStream("libreoffice-chart.xls"));
		// ISO-8859-1 maps each byte to exactly one char, so the entry names of the written package
		// can be searched as plain text.
		String written = new String(view.writeToBlob(), java.nio.charset.StandardCharsets.ISO_8859_1);
		// A chart read sends its events to the view, as one that the view adds does.
		int[] events = new int[1];
		// The listener list is replaced so the test can count viewChanged events. Changing the
		// chart type below must raise exactly one.
		view.children = new java.util.Vector<shared.ChartViewListener>();
		view.children.add(new shared.ChartViewListener()
		{
			public void selectionChanged(shared.ChartViewEvent event)
			{
			}

			public void viewChanged(shared.ChartViewEvent event)
			{
				events[0]++;
			}
		});
		// The chart internals are read and changed under the view's lock, which finally releases
		// even when an assert fails.
		view.getLock();
		try
		{
			// The chart's shape, its data source and its anchor are cast to the implementation
			// types so that their series formulas and cell corners can be checked.
			R.ChartImpl chart = (R.ChartImpl) view.getChart(0).getGrObject().getShapeImpl();
			R.WorkbookDataSource data = (R.WorkbookDataSource) chart.getDataSource();
			R.AnchoredObject anchor = (R.AnchoredObject) chart.getClientAnchorReadOnly();
			assertAll(
					() -> assertEquals(1, view.getChartCount()),
					() -> assertEquals(0, chart.getChartModel().getChartType()),
					() -> assertEquals(1, data.getSeriesCount()),
					() -> assertEquals("Sheet1!$B$2:$B$4", data.getSeriesSource(0).getDimension(1).getFormula(true)),
					() -> assertEquals("Sheet1!$A$2:$A$4", data.getSeriesSource(0).getDimension(2).getFormula(true)),
					() -> assertEquals(12, data.getSeries(0).getValue(2)),
					() -> assertArrayEquals(new int[] { 5, 1, 15, 6 }, new int[] { anchor.getRow1(), anchor.getCol1(), anchor.getRow2(), anchor.getCol2() }),
					() -> assertTrue(written.contains("xl/charts/chart1.xml")));
			// A single type change on the model of the chart that was read must reach the view's
			// listener once, as it would for a chart the view had added.
			chart.getChartModel().setChartType((short) 1);
			assertEquals(1, events[0]);
		}
		finally
		{
			view.releaseLock();
		}
	}

	@Test
	void theShapesOfAnXlsSheetReadBackWithTheirAnchorsTextAndPicture() throws Exception
	{
		// The file is built with POI, with shapes in a fixed order: rectangle, text box, picture,
		// group and comment. The reader is expected to keep that order, so indexes 0 to 4 name
		// them.
		org.apache.poi.hssf.usermodel.HSSFWorkbook file = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFPatriarch patriarch = file.createSheet("Shapes").createDrawingPatriarch();
		// HSSFClientAnchor takes dx1, dy1, dx2, dy2, then col1, row1, col2, row2. A dx of 512 is
		// half of a column's 1024 units and a dy of 128 is half of a row's 256, so the rectangle
		// starts half way into column 1 and ends half way down row 4.
		patriarch.createSimpleShape(new org.apache.poi.hssf.usermodel.HSSFClientAnchor(512, 0, 0, 128, (short) 1, 1, (short) 3, 4))
				.setShapeType(org.apache.poi.hssf.usermodel.HSSFSimpleShape.OBJECT_TYPE_RECTANGLE);
		patriarch.createTextbox(new org.apache.poi.hssf.usermodel.HSSFClientAnchor(0, 0, 0, 0, (short) 4, 1, (short) 6, 3))
				.setString(new org.apache.poi.hssf.usermodel.HSSFRichTextString("Hello box"));
		// A 2 by 2 PNG is made in memory so that the picture's bytes can be compared exactly after
		// reading.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		patriarch.createPicture(new org.apache.poi.hssf.usermodel.HSSFClientAnchor(0, 0, 0, 0, (short) 0, 6, (short) 1, 8),
				file.addPicture(png.toByteArray(), org.apache.poi.hssf.usermodel.HSSFWorkbook.PICTURE_TYPE_PNG));
		// A group whose child takes the top left quarter of its coordinate space, and a comment, which the comment reader reads.
		org.apache.poi.hssf.usermodel.HSSFShapeGroup group = patriarch.createGroup(new org.apache.poi.hssf.usermodel.HSSFClientAnchor(0, 0, 0, 0, (short) 5, 6, (short) 7, 9));
		group.setCoordinates(0, 0, 1000, 1000);
		group.createShape(new org.apache.poi.hssf.usermodel.HSSFChildAnchor(0, 0, 500, 500));
		patriarch.createCellComment(new org.apache.poi.hssf.usermodel.HSSFClientAnchor(0, 0, 0, 0, (short) 2, 2, (short) 4, 5))
				.setString(new org.apache.poi.hssf.usermodel.HSSFRichTextString("note"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		file.write(bytes);

		View view = new View(Locale.US);
		view.read(new ByteArrayInputStream(bytes.toByteArray()));
		R.Worksheet sheet = view.getSelSheet();
		// The drawing of the sheet holds all shapes read, including the comment's box, which is
		// why five are counted.
		drawing.escher.ShapeContainer shapes = sheet.getDrawingImpl();
		R.AnchoredObject rectangle = (R.AnchoredObject) shapes.getShapeImpl(0).getClientAnchorReadOnly();
		drawing.escher.ShapeImpl picture = shapes.getShapeImpl(2);
		// getRectTwips fills these rectangles with the group's and its child's bounds in twips, so
		// the child's width can be compared with half of the group's.
		app.gfx.RectD outer = new app.gfx.RectD(), inner = new app.gfx.RectD();
		drawing.escher.GroupShape read = (drawing.escher.GroupShape) shapes.getShapeImpl(3);
		drawing.escher.GroupShape.getRectTwips(read, outer);
		drawing.escher.GroupShape.getRectTwips(read.getShapeImpl(0), inner);
		// The expected offsets are half the width of column 1 and half the height of row 4 in
		// twips, matching the 512 and 128 anchor units. The asserts allow 1 twip for rounding.
		long halfColumn = (sheet.m_colInfo.getLPosTwips(2, 0) - sheet.m_colInfo.getLPosTwips(1, 0)) / 2;
		long halfRow = (sheet.m_rowInfo.getLPosTwips(5, 0) - sheet.m_rowInfo.getLPosTwips(4, 0)) / 2;
		assertAll(
				() -> assertEquals(5, shapes.getShapeCount()),
				() -> assertTrue(shapes.getShapeImpl(4) instanceof drawing.escher.TextShape),
				() -> assertEquals(outer.getWidth() / 2, inner.getWidth(), 1),
				() -> assertArrayEquals(new int[] { 1, 1, 4, 3 }, new int[] { rectangle.getRow1(), rectangle.getCol1(), rectangle.getRow2(), rectangle.getCol2() }),
				() -> assertEquals(halfColumn, rectangle.m_nC1, 1),
				() -> assertEquals(halfRow, rectangle.m_nR2, 1),
				() -> assertEquals(1, ((drawing.escher.AutoShape) shapes.getShapeImpl(0)).m_eShape),
				() -> assertEquals("Hello box", shapes.getShapeImpl(1).getText()),
				() -> assertArrayEquals(png.toByteArray(), ((drawing.escher.PictureShape) picture).getBlip().getData()));
	}

	@Test
	void picturesAndAutoShapesOfASheetWriteToXlsAndReadBack() throws Exception
	{
		View view = new View(Locale.US);
		// The same 2 by 2 PNG trick gives picture bytes that must come back unchanged from the
		// .xls file.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		// addPicture takes the anchor as row1, col1, row2, col2, as the assert on the picture's
		// corners shows.
		view.addPicture(4, 1, 6, 3, png.toByteArray());
		// The rectangle's anchor of rows 1 to 3 and columns 1 to 3 reads back through box at index
		// 1, since the picture was added first.
		drawing.escher.ShapeImpl rectangle = view.addObject((short) 2, 1, 1, 3, 3).getShapeImpl();
		// A property number and its value are put on the rectangle, and getInt must return the
		// same value after the round trip.
		rectangle.putInt((short) 385, 0x0000FF);
		// The third object carries text, and it reads back at index 2 with its text and an
		// m_eShape of 202.
		view.addObject((short) 6, 8, 0, 10, 2).getShapeImpl().setText("Hello box");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.write(bytes);

		View back = new View(Locale.US);
		back.read(new ByteArrayInputStream(bytes.toByteArray()));
		drawing.escher.ShapeContainer shapes = back.getSelSheet().getDrawingImpl();
		R.AnchoredObject picture = (R.AnchoredObject) shapes.getShapeImpl(0).getClientAnchorReadOnly();
		R.AnchoredObject box = (R.AnchoredObject) shapes.getShapeImpl(1).getClientAnchorReadOnly();
		assertAll(
				() -> assertEquals(3, shapes.getShapeCount()),
				() -> assertArrayEquals(png.toByteArray(), ((drawing.escher.PictureShape) shapes.getShapeImpl(0)).getBlip().getData()),
				() -> assertArrayEquals(new int[] { 4, 1, 6, 3 }, new int[] { picture.getRow1(), picture.getCol1(), picture.getRow2(), picture.getCol2() }),
				() -> assertEquals(1, ((drawing.escher.AutoShape) shapes.getShapeImpl(1)).m_eShape),
				() -> assertArrayEquals(new int[] { 1, 1, 3, 3 }, new int[] { box.getRow1(), box.getCol1(), box.getRow2(), box.getCol2() }),
				() -> assertEquals(0x0000FF, shapes.getShapeImpl(1).getInt((short) 385)),
				() -> assertEquals(202, shapes.getShapeImpl(2).m_eShape),
				() -> assertEquals("Hello box", shapes.getShapeImpl(2).getText()));
	}

	@Test
	void whatGoesPastTheLastRowOrColumnOfTheFileIsCutAtItAndOnlyTheActiveSheetIsSelected() throws Exception
	{
		View view = new View(Locale.US);
		// A second sheet is added and made active, so the file can be checked to mark only that
		// sheet as selected.
		view.insertSheets(1, 1);
		view.setSheet(1);
		// A merge over the last row of the file, and a note on the last column but one, whose box goes past it.
		view.getSelSheet().mergeCellsDirect(65534, 0, 65540, 1, false);
		view.addComment(0, 254, "Edge", "Ann");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		view.write(bytes);

		// The bytes are opened with POI rather than View, to check what the file itself holds.
		HSSFWorkbook file = new HSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
		// An .xls sheet ends at row index 65535 and column index 255. So the merge from row 65534
		// to 65540 is cut to A65535:B65536, and the note at column 254 stays on its cell although
		// its box would pass the edge.
		assertAll(
				() -> assertFalse(file.getSheetAt(0).isSelected()),
				() -> assertTrue(file.getSheetAt(1).isSelected()),
				() -> assertEquals("A65535:B65536", file.getSheetAt(1).getMergedRegion(0).formatAsString()),
				() -> assertEquals("Edge", file.getSheetAt(1).getCellComment(new CellAddress(0, 254)).getString().getString()));
	}

	@Test
	void aNameOfTheBookAndANameOfASheetWithTheSameTextWriteBack() throws Exception
	{
		// Two names with the same text are made: one for the whole book and one kept to sheet 0,
		// each pointing at a different cell.
		HSSFWorkbook file = new HSSFWorkbook();
		file.createSheet("Sheet1");
		HSSFName global = file.createName();
		global.setNameName("Rate");
		global.setRefersToFormula("Sheet1!$A$1");
		HSSFName local = file.createName();
		local.setSheetIndex(0);
		local.setNameName("Rate");
		local.setRefersToFormula("Sheet1!$B$1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		file.write(bytes);
		// The POI file is read first, and the book that View holds is then written again as .xls.
		View view = new View(Locale.US);
		view.read(new ByteArrayInputStream(bytes.toByteArray()));

		// Both names must survive the second write. A lookup by the plain name gives the
		// book-level one, Sheet1!$A$1.
		View back = roundTrip(view, false);
		assertAll(
				() -> assertEquals(2, back.getDefinedNameCount()),
				() -> assertEquals("Sheet1!$A$1", back.getDefinedName("Rate")));
	}

	/** The book of view written as .xls, or as .xlsx, and read back. */
	private static View roundTrip(View view, boolean xlsx) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (xlsx)
			view.writeXLSX(bytes);
		else
			view.write(bytes);
		// A fresh View reads the bytes, so only what the file holds can reach the checks.
		View back = new View(Locale.US);
		back.read(new ByteArrayInputStream(bytes.toByteArray()));
		return back;
	}

	@Test
	void frozenPanesZoomAndDisplayOptionsOfAnXlsSheetReadBack() throws Exception
	{
		View view = new View(Locale.US);
		// Two frozen rows and one frozen column are set. Row headings are left as they are and are
		// checked to stay shown after reading.
		view.setFixedRows(2);
		view.setFixedCols(1);
		view.setShowGridLines(false);
		view.setShowZeroValues(false);
		view.setShowFormulas(true);
		view.setViewScale(150);

		View back = roundTrip(view, false);
		assertAll(
				() -> assertEquals(2, back.getFixedRows()),
				() -> assertEquals(1, back.getFixedCols()),
				() -> assertFalse(back.isShowGridLines()),
				() -> assertTrue(back.isShowRowHeading()),
				() -> assertFalse(back.isShowZeroValues()),
				() -> assertTrue(back.isShowFormulas()),
				() -> assertEquals(150, back.getViewScale()));
	}

	@Test
	void theActiveSheetReadsBackInBothFormats() throws Exception
	{
		View view = new View(Locale.US);
		// Two sheets are inserted so that sheet index 2 exists and can be made the active one.
		view.insertSheets(1, 2);
		view.setSheet(2);
		// The active sheet is checked after an .xls and after an .xlsx round trip.
		for (boolean xlsx : new boolean[] { false, true })
			assertEquals(2, roundTrip(view, xlsx).getSheet());
	}

	@Test
	void pageSetupMarginsAndHeaderReadBackInBothFormats() throws Exception
	{
		View view = new View(Locale.US);
		view.setPrintLandscape(true);
		// Scale 70 is set with fit-to-page on, 1 page across and 0 down, and each of these values
		// is checked separately after reading.
		view.setPrintScale(70, true, 1, 0);
		view.setPrintPaperSize(9);
		view.setPrintFirstPageNumber(3);
		view.setPrintAutoPageNumbering(false);
		view.setPrintLeftMargin(1.25);
		view.setPrintGridLines(true);
		view.setPrintHCenter(true);
		view.setPrintNoColor(true);
		// The header keeps its sections in their order, and an ampersand (&&) before R is no section.
		view.setPrintHeader("&RPage &P&LLeft &&Right <x>");
		// The angle brackets in the header also pass through the .xlsx XML, and each format must
		// give back the exact header string.
		for (boolean xlsx : new boolean[] { false, true })
		{
			View back = roundTrip(view, xlsx);
			assertAll(
					() -> assertTrue(back.isPrintLandscape()),
					() -> assertEquals(70, back.getPrintScale()),
					() -> assertTrue(back.isPrintScaleFitToPage()),
					() -> assertEquals(1, back.getPrintScaleFitHPages()),
					() -> assertEquals(0, back.getPrintScaleFitVPages()),
					() -> assertEquals(9, back.getPrintPaperSize()),
					() -> assertEquals(3, back.getPrintFirstPageNumber()),
					() -> assertFalse(back.isPrintAutoPageNumbering()),
					() -> assertEquals(1.25, back.getPrintLeftMargin()),
					() -> assertTrue(back.isPrintGridLines()),
					() -> assertTrue(back.isPrintHCenter()),
					() -> assertTrue(back.isPrintNoColor()),
					() -> assertEquals("&RPage &P&LLeft &&Right <x>", back.getPrintHeader()));
		}
	}

	@Test
	void conditionalFormatsReadBackWithTheirFormatsAndApplyToTheirCellsInBothFormats() throws Exception
	{
		// A1 holds 3, A2 holds 8 and C3 holds 4, so each condition has one cell that meets it and
		// one that does not.
		View view = new View(Locale.US);
		view.setNumber(0, 0, 3);
		view.setNumber(1, 0, 8);
		view.setNumber(2, 2, 4);
		R.Worksheet sheet = view.getSelSheet();
		view.getLock();
		try
		{
			// The first rule covers A1:A3 with the limit 5 based at (0,0). Only A2, holding 8,
			// must get its bold font, colour, fill and border, and A1, holding 3, must not.
			R.ConditionalFormat greater = new R.ConditionalFormat(sheet);
			greater.setType((short) 1);
			greater.setOperator((short) 5);
			greater.setFormula1("5", 0, 0);
			// Each part the rule sets (font, pattern and border) has its m_bUse flag raised next
			// to it.
			R.CellFormat format = new R.CellFormat();
			format.setFont(new Font("Arial", 200, true, false));
			format.m_font.setColor(new FontIndex(10));
			format.m_bUseFont = true;
			format.setPattern(1, new FontIndex(13), null);
			format.m_bUsePattern = true;
			format.m_border.m_nBottomStyle = 2;
			format.m_bUseBorder = true;
			greater.setCellFormat(format);
			sheet.addConditionalFormatsWithoutShrink(new R.ConditionalFormat[] { greater }, new R.ConstCellRange[] { new R.CellRange(0, 0, 2, 0) });
			// Over two areas, the formula is written for the top left cell of both.
			R.ConditionalFormat four = new R.ConditionalFormat(sheet);
			four.setType((short) 2);
			// The formula is based at row 1, column 2 (C2), the top left of the two areas C3 and
			// D2. At C3 its reference moves to C3, which holds 4, so C3 turns bold.
			four.setFormula1("C2=4", 1, 2);
			four.setCellFormat(format);
			sheet.addConditionalFormatsWithoutShrink(new R.ConditionalFormat[] { four },
					new R.ConstCellRange[] { new R.CellRange(2, 2, 2, 2), new R.CellRange(1, 3, 1, 3) });
		}
		finally
		{
			view.releaseLock();
		}

		// Written again, the rules read from the file keep the formats that they read.
		for (boolean xlsx : new boolean[] { false, true })
		{
			View back = roundTrip(roundTrip(view, xlsx), xlsx);
			// The first rule added, the one over A1:A3, is read back first with its type, operator
			// and limit.
			ConditionFormat read = back.getConditionalFormats()[0];
			R.Worksheet backSheet = back.getSelSheet();
			back.getLock();
			try
			{
				// resolveFormat gives the format in force at a cell, conditions included, so A2's
				// result carries the parts that the first rule sets.
				R.CellFormat eight = backSheet.resolveFormat(backSheet.getCell(1, 0), 1, 0, null);
				assertAll(
						() -> assertEquals(1, read.getType()),
						() -> assertEquals(5, read.getOperator()),
						() -> assertEquals("5", read.getFormula1(0, 0)),
						() -> assertTrue(eight.m_font.m_bBold),
						() -> assertEquals(10, eight.m_font.getColor().getIndex()),
						() -> assertEquals(1, eight.m_nFillPattern),
						() -> assertEquals(13, eight.m_nFGColor.getIndex()),
						() -> assertEquals(2, eight.m_border.m_nBottomStyle),
						() -> assertFalse(backSheet.resolveFormat(backSheet.getCell(0, 0), 0, 0, null).m_font.m_bBold),
						() -> assertTrue(backSheet.resolveFormat(backSheet.getCell(2, 2), 2, 2, null).m_font.m_bBold));
			}
			finally
			{
				back.releaseLock();
			}
		}
	}
}
