/*
 * Checks cell formatting through View in several ways. A CellFormat is read from a range, changed
 * and set back. A CellFormat with only some parts set must change just those parts and keep them
 * through writeXLSX and read. The format painter is driven by mouse events sent straight to the
 * view's listeners. Column widths, auto-fit, hidden rows and row outline levels are set and read
 * back. Results are read through the same View calls that set them, and the layout checks compare
 * rectangles from rangeToPixels or rangeToTwips.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import app.gfx.Font;
import app.gfx.FontIndex;

class ViewFormatTest
{
	@Test
	void aFormatSetOnARangeReadsBackFromEachCell() throws CellException
	{
		View view = new View();
		view.setText(0, 0, "text");
		// The format is read from A1:B2 and set back onto the same range, so each of its four
		// cells must read the changed parts.
		CellFormat format = view.getCellFormat(0, 0, 1, 1);
		R.CellFormat parts = format.getFormat();
		parts.setFont(new Font("Courier New", 240, true, false));
		parts.m_bWrap = true;
		// Pattern 1 with foreground colour index 13 and background index 9; only the foreground
		// index is checked below.
		parts.setPattern(1, new FontIndex(13), new FontIndex(9));
		view.setCellFormat(format, 0, 0, 1, 1);
		for (int row = 0; row <= 1; row++)
			for (int col = 0; col <= 1; col++)
			{
				R.CellFormat cell = view.getCellFormat(row, col, row, col).getFormat();
				assertAll(
						() -> assertEquals("Courier New", cell.getFont().m_name),
						() -> assertTrue(cell.getFont().m_bBold),
						() -> assertTrue(cell.m_bWrap),
						() -> assertEquals(13, cell.m_nFGColor.getIndex()));
			}
		// B3, just below the range, keeps wrap off.
		assertFalse(view.getCellFormat(2, 1, 2, 1).getFormat().m_bWrap);
	}

	@Test
	void aBoldRedFillMadeThroughCellFormatChangesOnlyItsPartsAndKeepsThroughXlsx() throws Exception
	{
		View view = new View();
		// A fresh CellFormat with only wrap set goes onto A1 alone, before the bold red fill
		// covers A1:B2.
		CellFormat wrap = new CellFormat();
		wrap.setWrapText(true);
		view.setCellFormat(wrap, 0, 0, 0, 0);
		CellFormat boldRed = new CellFormat();
		boldRed.setFontBold(true);
		boldRed.setFillPattern((short) 1);
		boldRed.setFillForeColorIndex(10);
		view.setCellFormat(boldRed, 0, 0, 1, 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Written to bytes and read into a second view, so each check below runs on both the view
		// and its read-back copy.
		view.writeXLSX(bytes);
		View back = new View();
		back.read(new ByteArrayInputStream(bytes.toByteArray()));
		for (View read : new View[] { view, back })
			for (int row = 0; row <= 1; row++)
				for (int col = 0; col <= 1; col++)
				{
					CellFormat cell = read.getCellFormat(row, col, row, col);
					// Only A1 had the wrap.
					boolean wrapped = row == 0 && col == 0;
					assertAll(
							() -> assertTrue(cell.isFontBold()),
							() -> assertEquals(1, cell.getFillPattern()),
							() -> assertEquals(10, cell.getFillForeColorIndex()),
							// The wrap set before stays where it was: the fill and the font are all that changed.
							() -> assertEquals(wrapped, cell.isWrapText()));
				}
	}

	@Test
	void theFormatPainterPaintsTheSelectedCellsFormatOntoTheCellsDraggedOver() throws Exception
	{
		View view = new View();
		// The view is laid out and painted first, as a window shows it.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			view.setSize(640, 400);
			view.doLayout();
			view.paint(new java.awt.image.BufferedImage(640, 400, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics());
		});
		// A1 holds a percentage, the format to be painted. C3 and D5 hold plain numbers that must
		// show in that format afterwards: 1 as 100.00% and 1.75 as 175.00%.
		view.setTextAsValue(0, 0, "12.5%");
		view.setNumber(2, 2, 1);
		view.setNumber(4, 3, 1.75);
		view.setSelection(0, 0, 0, 0);
		// The selected A1 is the source whose format the next mouse selection takes.
		view.setFormatPaintMode(true);
		// The drag from C3 to D5 is the first selection that the mouse makes on the sheet; what the
		// press queued for the view runs before the drag, as in a window.
		java.awt.Rectangle from = new java.awt.Rectangle(), to = new java.awt.Rectangle();
		// Pixel rectangles of C3 and D5 in the laid-out view; the events aim 5 pixels in from each
		// cell's top-left corner.
		view.rangeToPixels(2, 2, 2, 2, from);
		view.rangeToPixels(4, 3, 4, 3, to);
		int down = java.awt.event.InputEvent.BUTTON1_DOWN_MASK, button = java.awt.event.MouseEvent.BUTTON1;
		// The press goes in its own event-thread task, so whatever it queues runs before the task
		// that holds the drag and the release.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			for (java.awt.event.MouseListener listener : view.getMouseListeners())
				listener.mousePressed(new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, down, from.x + 5, from.y + 5, 1, false, button));
		});
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			for (java.awt.event.MouseMotionListener listener : view.getMouseMotionListeners())
				listener.mouseDragged(new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_DRAGGED, 0, down, to.x + 5, to.y + 5, 1, false, button));
			// The release carries no button mask and ends the drag over C3:D5; afterwards the
			// paint mode is off, as the last assertion checks.
			for (java.awt.event.MouseListener listener : view.getMouseListeners())
				listener.mouseReleased(new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, to.x + 5, to.y + 5, 1, false, button));
		});
		assertAll(
				() -> assertEquals("100.00%", view.getFormattedText(2, 2)),
				() -> assertEquals("175.00%", view.getFormattedText(4, 3)),
				() -> assertFalse(view.isFormatPaintMode()));
	}

	@Test
	void autoFittingAColumnMovesTheColumnsAfterItInTheView() throws Exception
	{
		View view = new View();
		view.setSize(400, 300);
		view.doLayout();
		view.setText(0, 2, "a text much wider than a column");
		java.awt.Rectangle before = new java.awt.Rectangle();
		// Column D's place before column C is fitted to its long text.
		view.rangeToPixels(0, 3, 0, 3, before);
		view.setColWidthAuto(0, 2, 0, 2, false);
		// The view lays the columns out again once it has handled the change.
		javax.swing.SwingUtilities.invokeAndWait(() -> {});
		java.awt.Rectangle after = new java.awt.Rectangle();
		view.rangeToPixels(0, 3, 0, 3, after);
		// D must now start past where it used to end, so it has moved right by more than its own
		// width.
		assertTrue(after.x > before.x + before.width, before + " " + after);
	}

	@Test
	void columnWidthsAndAHiddenRow() throws CellException
	{
		View view = new View();
		// Column E is set in twips before any paint, and it reads back as about 2000 twips both
		// from the layout and from getColWidthTwips, within 15.
		view.setColWidthTwips(4, 2000);
		java.awt.Rectangle twips = new java.awt.Rectangle();
		view.rangeToTwips(0, 4, 0, 4, twips);
		// Column B is set in the units of setColWidth; the twips width read from the layout below
		// must match getColWidthTwips.
		view.setColWidth(1, 4096);
		view.setRowHidden(3, true);
		view.setText(0, 2, "a text much wider than a column");
		// Fitting C to its long text must make it more than twice the default width.
		view.setColWidthAuto(0, 2, 0, 2, false);
		java.awt.Rectangle laidOut = new java.awt.Rectangle();
		view.rangeToTwips(0, 1, 0, 1, laidOut);
		assertAll(
				() -> assertEquals(4096, view.getColWidth(1)),
				() -> assertTrue(view.getColWidth(2) > 2 * view.getDefaultColWidth()),
				// 16 characters of the width of '0' that the sheet is laid out with
				() -> assertEquals(laidOut.width, view.getColWidthTwips(1)),
				// a width in twips set before the first paint is laid out as wide
				() -> assertEquals(2000, twips.width, 15),
				() -> assertEquals(2000, view.getColWidthTwips(4), 15),
				() -> assertTrue(view.isRowHidden(3)),
				() -> assertFalse(view.isRowHidden(2)));
	}

	@Test
	void rowOutlineLevelsGroupAndUngroup() throws Exception
	{
		View view = new View();
		// Row indexes 2 to 5 are grouped at level 1 and 3 to 4 at level 2. The call with true then
		// takes the level 1 group off 2 to 5, leaving rows 3 and 4 at level 1 and the rest at 0.
		view.setRowOutlineLevel(2, 5, 1, false);
		view.setRowOutlineLevel(3, 4, 2, false);
		view.setRowOutlineLevel(2, 5, 1, true);
		assertAll(
				() -> assertEquals(0, view.getRowOutlineLevel(1)),
				() -> assertEquals(0, view.getRowOutlineLevel(2)),
				() -> assertEquals(1, view.getRowOutlineLevel(3)),
				() -> assertEquals(1, view.getRowOutlineLevel(4)),
				() -> assertEquals(0, view.getRowOutlineLevel(5)));
	}
}
