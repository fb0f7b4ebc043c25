/*
 * Checks how a View prints and draws a sheet. Most tests fill a sheet with text that names each
 * cell's row and column, set print options, export the active sheet to PDF and compare the words
 * read back from each page. The last test draws the sheet into an image and finds a picture by its
 * red pixels. The helpers keep no state, so each test builds its own view.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class ViewPrintTest
{
	/** Exports the active sheet of view and reads back the words on each page of the PDF. */
	private static List<List<String>> export(View view) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.exportPDF(out, false);
		PdfReader reader = new PdfReader(out.toByteArray());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		List<List<String>> pages = new ArrayList<>();
		// PDF pages are numbered from 1, so the loop runs up to and including the page count. Each
		// page's text is trimmed before the split so that no empty first word appears.
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			pages.add(Arrays.asList(extractor.getTextFromPage(page).trim().split("\\s+")));
		reader.close();
		return pages;
	}

	/** A view with the text rRcC in each cell of rows 0 to rows - 1 and columns 0 to cols - 1. */
	private static View sheet(int rows, int cols) throws CellException
	{
		View view = new View(Locale.US);
		for (int row = 0; row < rows; row++)
			for (int col = 0; col < cols; col++)
				view.setText(row, col, "r" + row + "c" + col);
		return view;
	}

	@Test
	void exportsTheValuesOfASheetOverAsManyPagesAsTheyTake() throws Exception
	{
		// With 150 rows in one column, the values take more than one page.
		List<List<String>> pages = export(sheet(150, 1));
		List<String> words = new ArrayList<>();
		// Joining every page's words and comparing them with all 150 values in row order shows
		// that no value is lost or repeated at a page boundary.
		pages.forEach(words::addAll);
		List<String> values = new ArrayList<>();
		for (int row = 0; row < 150; row++)
			values.add("r" + row + "c0");
		assertAll(
				() -> assertTrue(pages.size() > 1),
				() -> assertEquals(values, words),
				() -> assertEquals("r0c0", pages.get(0).get(0)));
	}

	@Test
	void manualBreaksEndPagesInThePageOrder() throws Exception
	{
		View view = sheet(20, 6);
		// The two breaks split rows 0 to 4 from rows 5 to 19, and columns 0 to 1 from columns 2 to
		// 5. The test expects four pages, and the first holds 5 × 2 = 10 words, from r0c0 to r4c1.
		view.addRowPageBreak(5);
		view.addColPageBreak(2);
		List<List<String>> downThenOver = export(view);
		// Printing left to right swaps the second and third pages. Going down first, the page
		// after the first starts at r5c0; going over first, it starts at r0c2.
		view.setPrintLeftToRight(true);
		List<List<String>> overThenDown = export(view);
		assertAll(
				() -> assertEquals(4, downThenOver.size()),
				() -> assertEquals(List.of("r0c0", "r0c1"), downThenOver.get(0).subList(0, 2)),
				() -> assertEquals("r4c1", downThenOver.get(0).get(9)),
				() -> assertEquals(10, downThenOver.get(0).size()),
				() -> assertEquals("r5c0", downThenOver.get(1).get(0)),
				() -> assertEquals("r0c2", downThenOver.get(2).get(0)),
				() -> assertEquals("r0c2", overThenDown.get(1).get(0)),
				() -> assertEquals("r5c0", overThenDown.get(2).get(0)));
	}

	@Test
	void titlesAndHeadersRepeatOnThePagesAfterTheFirst() throws Exception
	{
		View view = sheet(150, 1);
		// Row 1 now reads Title. As the print title, it is expected before r1c0 on the first page
		// and again on the last page.
		view.setText(0, 0, "Title");
		view.setPrintTitles("$1:$1");
		// With numbers from 3, the last page number stands for the pages.
		view.setPrintHeader("&LPage &P of &N");
		view.setPrintFooter("&C&A");
		// Automatic numbering is turned off so that the first page number of 3 is used.
		view.setPrintAutoPageNumbering(false);
		view.setPrintFirstPageNumber(3);
		List<List<String>> pages = export(view);
		int last = pages.size() - 1;
		// For example, five pages give last = 4 and lastNumber = "7".
		String lastNumber = String.valueOf(last + 3);
		assertAll(
				() -> assertTrue(last > 0),
				() -> assertEquals(List.of("Page", "3", "of", lastNumber, "Sheet1", "Title", "r1c0"), pages.get(0).subList(0, 7)),
				() -> assertEquals(List.of("Page", lastNumber, "of", lastNumber, "Sheet1", "Title"), pages.get(last).subList(0, 6)),
				() -> assertFalse(pages.get(last).get(6).equals("r1c0")));
		// An empty string clears the print titles, and the getter then returns null.
		view.setPrintTitles("");
		assertNull(view.getPrintTitles());
	}

	@Test
	void aDifferentFirstPageAndEvenPagesPrintTheirOwnHeaders() throws Exception
	{
		View view = sheet(150, 1);
		view.setPrintHeader("&LOdd");
		R.SheetLayout.OOHeaderFooter headerFooter = view.getSelSheet().getPrintInfo().getHeaderFooter();
		// With a different first page, page 1 prints First. With odd and even pages, page 2 (index
		// 1) prints Even and page 3 (index 2) prints Odd.
		headerFooter.differentFirst = true;
		headerFooter.firstHeader = "&LFirst";
		headerFooter.differentOddEven = true;
		headerFooter.evenHeader = "&LEven";
		List<List<String>> pages = export(view);
		assertAll(
				() -> assertTrue(pages.size() > 2),
				() -> assertEquals(List.of("First", "r0c0"), pages.get(0).subList(0, 2)),
				() -> assertEquals("Even", pages.get(1).get(0)),
				() -> assertEquals("Odd", pages.get(2).get(0)));
	}

	@Test
	void fittingToPagesScalesThePrintDown() throws Exception
	{
		// Three columns of four inches each take a page apiece.
		View view = sheet(100, 3);
		// 4 × 1440 = 5760 twips, which is four inches, set for columns 0 to 2.
		view.setColWidthTwips(0, 2, 4 * 1440, false);
		// Without fitting, each band of rows takes one page per column, so the page count is a
		// multiple of 3.
		int pages = export(view).size();
		// Fitting to one page across and one down puts all 100 × 3 = 300 values on a single page.
		view.setPrintScale(100, true, 1, 1);
		List<List<String>> fitted = export(view);
		// Any number of pages down, one across.
		view.setPrintScale(100, true, 1, 0);
		List<List<String>> across = export(view);
		assertAll(
				() -> assertEquals(0, pages % 3),
				() -> assertEquals(1, fitted.size()),
				() -> assertEquals(300, fitted.get(0).size()),
				() -> assertTrue(across.size() > 1 && across.size() < pages),
				() -> assertEquals(List.of("r0c0", "r0c1", "r0c2"), across.get(0).subList(0, 3)));
	}

	/** The sheet of view drawn as a page from A1 on, with all its rows and columns. */
	private static BufferedImage draw(View view) throws Exception
	{
		BufferedImage page = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = page.createGraphics();
		view.draw(graphics, 0, 0, 600, 400, 0, 0, new int[] { 0 }, new int[] { 0 }, 0, 0, 0, 0);
		graphics.dispose();
		return page;
	}

	@Test
	void aPictureIsDrawnAtItsCellsWhereverTheViewIsScrolled() throws Exception
	{
		View view = new View();
		// The picture is an 8 × 8 image filled with pure red, stored as PNG bytes.
		BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 8, 8);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		// Over B2:D5, up to the top left corner of E6.
		view.addPicture(1, 1, 5, 4, png.toByteArray());
		BufferedImage page = draw(view);
		int left = page.getWidth(), top = page.getHeight(), right = 0, bottom = 0, count = 0;
		// The scan finds the box around every pure red pixel, with right and bottom one past the
		// last red pixel, and counts those pixels.
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				if ((page.getRGB(x, y) & 0xFFFFFF) == 0xFF0000)
				{
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x + 1);
					bottom = Math.max(bottom, y + 1);
					count++;
				}
		// A view shown in a window draws the same page, scrolled and with the picture selected.
		SwingUtilities.invokeAndWait(() -> {
			view.setSize(400, 300);
			view.doLayout();
			view.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
		});
		// The page is drawn again after a window paint. Scrolling and selecting the picture must
		// then leave it the same.
		BufferedImage shown = draw(view);
		view.setTopRow(3);
		view.setLeftCol(2);
		view.addSelection(view.getFirstObject());
		BufferedImage scrolled = draw(view);
		// If the count equals width × height, the picture filled a solid rectangle. Its left edge
		// gives column A's width and its top edge gives row 1's height. With equal cells, three
		// columns and four rows should span about 3 × colA and 4 × row1, within 4 pixels.
		int width = right - left, height = bottom - top, area = count, colA = left, row1 = top;
		assertAll(
				() -> assertEquals(width * height, area),
				// Column A and row 1 lie before it, columns B to D and rows 2 to 5 under it.
				() -> assertEquals(3 * colA, width, 4),
				() -> assertEquals(4 * row1, height, 4),
				() -> assertTrue(Arrays.equals(shown.getRGB(0, 0, 600, 400, null, 0, 600), scrolled.getRGB(0, 0, 600, 400, null, 0, 600))));
	}
}
