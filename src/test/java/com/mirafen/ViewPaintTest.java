/*
 * Paints a View into a BufferedImage of the same 400 by 300 pixels the view is laid out at, so
 * rectangles from rangeToPixels index the image directly. It then counts pixels of one kind inside
 * single cells: near-black for text, exact red for data bars, and neither white nor black for
 * drop-down buttons. Each test builds and paints the view inside invokeAndWait and counts after it
 * returns. darkPixels and buttonPixels inset from the cell's edges so that grid lines are not
 * counted.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ViewPaintTest
{
	@Test
	void paintsATypedValueInsideItsCell() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Rectangle valueCell = new Rectangle();
		Rectangle emptyCell = new Rectangle();
		// The panel paints only on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = new View();
				// B2 gets text, while C2 beside it stays empty and must have no dark pixel at all.
				view.setTextAsValue(1, 1, "8888");
				view.setSize(400, 300);
				view.doLayout();
				Graphics2D g = image.createGraphics();
				view.paint(g);
				g.dispose();
				view.rangeToPixels(1, 1, 1, 1, valueCell);
				view.rangeToPixels(1, 2, 1, 2, emptyCell);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertAll(
				() -> assertTrue(darkPixels(image, valueCell) > 10),
				() -> assertEquals(0, darkPixels(image, emptyCell)));
	}

	@Test
	void paintsDataBarsFromTheMinToTheMaxOfTheRange() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Rectangle[] cells = { new Rectangle(), new Rectangle(), new Rectangle(), new Rectangle() };
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = new View();
				view.setNumber(1, 1, 0);
				view.setNumber(2, 1, 10);
				view.setNumber(3, 1, 5);
				// A number outside the rule's range gets no bar.
				view.setNumber(2, 2, 10);
				// The rule's type is set to 8 and its bar colour to pure red (255, 0, 0), the
				// exact colour redPixels counts.
				ConditionFormat bars = view.CreateConditionFormat();
				bars.getDelegate().setType((short) 8);
				bars.getDelegate().getDatabar().setBarColor(new java.awt.Color(255, 0, 0));
				// The rule takes the selection B2:B4 when it is set; the selection then moves to
				// A1, away from the cells being painted.
				view.setSelection(1, 1, 3, 1);
				view.setConditionalFormats(new ConditionFormat[] { bars });
				view.setSelection(0, 0, 0, 0);
				view.setSize(400, 300);
				view.doLayout();
				Graphics2D g = image.createGraphics();
				view.paint(g);
				g.dispose();
				view.rangeToPixels(1, 1, 1, 1, cells[0]);
				view.rangeToPixels(2, 1, 2, 1, cells[1]);
				view.rangeToPixels(3, 1, 3, 1, cells[2]);
				view.rangeToPixels(2, 2, 2, 2, cells[3]);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		// B2 holds the min 0, B3 the max 10 and B4 the middle 5. With bars from 10% to 90% of the
		// cell, the middle gets 50%, about 5 times the min, and the max gets 90%, 9 times the min,
		// which is above 5 + 2 = 7 times.
		int min = redPixels(image, cells[0]), max = redPixels(image, cells[1]), middle = redPixels(image, cells[2]);
		assertAll(
				// The default lengths run from 10% of the cell at the min point to 90% at the max.
				() -> assertTrue(min > 0),
				() -> assertTrue(middle > 3 * min),
				() -> assertTrue(max > middle + 2 * min),
				() -> assertEquals(0, redPixels(image, cells[3])));
	}

	@Test
	void paintsTheButtonOfAValidationListAndOfAFilterInTheirCells() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Rectangle[] cells = { new Rectangle(), new Rectangle(), new Rectangle() };
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = new View();
				view.setText(0, 3, "Name");
				view.setText(1, 3, "x");
				view.setSelection(0, 3, 1, 3);
				// The filter goes on D1:D2 with "Name" as the heading, so its button shows in D1
				// and none shows in D2.
				view.autoFilter();
				DataValidation list = view.CreateDataValidation();
				// A user list of two items, set on B2.
				list.setType(DataValidation.eUser);
				list.setFormula1("red,green");
				view.setSelection(1, 1, 1, 1);
				view.setDataValidation(list);
				// Down onto the cell, as the window moves, lays the drop-down over it.
				view.setActiveCell(0, 1);
				java.awt.event.KeyEvent down = new java.awt.event.KeyEvent(view, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
						java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED);
				for (java.awt.event.KeyListener listener : view.getKeyListeners())
					listener.keyPressed(down);
				// Laid out after the key handling, just before painting.
				view.setSize(400, 300);
				view.doLayout();
				Graphics2D g = image.createGraphics();
				view.paint(g);
				g.dispose();
				view.rangeToPixels(1, 1, 1, 1, cells[0]);
				view.rangeToPixels(0, 3, 0, 3, cells[1]);
				view.rangeToPixels(1, 3, 1, 3, cells[2]);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertAll(
				() -> assertTrue(buttonPixels(image, cells[0]) > 50),
				() -> assertTrue(buttonPixels(image, cells[1]) > 50),
				() -> assertEquals(0, buttonPixels(image, cells[2])));
	}

	@Test
	void paintsTextTurnedUpWholeInsideItsCell() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Rectangle up = new Rectangle(), down = new Rectangle();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = new View();
				// Row 2 is made taller before B2 and D2 get "HHHH" turned by 90 and by -90.
				view.setRowHeight(1, 1500);
				for (int col = 1; col <= 3; col += 2)
				{
					view.setText(1, col, "HHHH");
					CellFormat format = view.getCellFormat(1, col, 1, col);
					format.getFormat().m_eOrientation = (short) (col == 1 ? 90 : -90);
					format.getFormat().m_bUseAlignmentAndWrap = true;
					view.setCellFormat(format, 1, col, 1, col);
				}
				view.setSize(400, 300);
				view.doLayout();
				Graphics2D g = image.createGraphics();
				view.paint(g);
				g.dispose();
				view.rangeToPixels(1, 1, 1, 1, up);
				view.rangeToPixels(1, 3, 1, 3, down);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		// The same text turned the other way shows as much ink: none of it is cut off at the cell's edge.
		int ink = darkPixels(image, down);
		// up must reach at least 9/10 of down's count, with ink * 9 / 10 rounded down in integer
		// arithmetic.
		assertAll(
				() -> assertTrue(ink > 10),
				() -> assertTrue(darkPixels(image, up) >= ink * 9 / 10));
	}

	/** The pixels of the right half of the cell, within its grid lines, that are neither white nor black: the button's greys. */
	private static int buttonPixels(BufferedImage image, Rectangle cell)
	{
		int count = 0;
		// The count runs from 3 below the top to 1 short of the bottom and right edges, over the
		// right half only, where the button sits.
		for (int y = cell.y + 3; y < cell.y + cell.height - 1; y++)
			for (int x = cell.x + cell.width / 2; x < cell.x + cell.width - 1; x++)
				if (image.getRGB(x, y) != 0xFFFFFFFF && image.getRGB(x, y) != 0xFF000000)
					count++;
		return count;
	}

	private static int redPixels(BufferedImage image, Rectangle cell)
	{
		int count = 0;
		// The whole rectangle, edges included, is scanned, and only exact pure red counts.
		for (int y = cell.y; y < cell.y + cell.height; y++)
			for (int x = cell.x; x < cell.x + cell.width; x++)
				if (image.getRGB(x, y) == 0xFFFF0000)
					count++;
		return count;
	}

	/** The nearly black pixels inside the cell, within its grid lines. */
	static int darkPixels(BufferedImage image, Rectangle cell)
	{
		int count = 0;
		// Insets of 2 at the top and left and 1 at the bottom and right keep the grid lines out of
		// the count.
		for (int y = cell.y + 2; y < cell.y + cell.height - 1; y++)
		{
			for (int x = cell.x + 2; x < cell.x + cell.width - 1; x++)
			{
				int rgb = image.getRGB(x, y);
				// Red, green and blue summed under 200, so a pixel whose channels average under
				// about 67 counts as ink.
				if (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 200)
					count++;
			}
		}
		return count;
	}
}
