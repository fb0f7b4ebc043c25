/*
 * Checks how View lays out frozen panes, scrolls, zooms and keeps each sheet's scroll position,
 * measured through pixel rectangles and rendered images. Each test hands its steps to onView,
 * which builds a 400 by 300 view and runs them on the event dispatch thread. Rectangles and images
 * filled there are read by the assertions afterwards. paint draws the view into an off-screen
 * image so that ViewPaintTest.darkPixels can count what landed inside a cell's rectangle.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ViewPanesTest
{
	/** What the view on the event dispatch thread does, where it paints. */
	private interface ViewWork
	{
		void run(View view) throws CellException;
	}

	/**
	 * Runnable cannot throw checked exceptions, so a CellException is rewrapped, and invokeAndWait
	 * rethrows it inside an InvocationTargetException that fails the test. The one-element array
	 * carries the view out of the lambda, which can only read effectively final locals.
	 */
	private static View onView(ViewWork work) throws Exception
	{
		View[] view = new View[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				view[0] = new View();
				view[0].setSize(400, 300);
				view[0].doLayout();
				work.run(view[0]);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		return view[0];
	}

	private static void paint(View view, BufferedImage image)
	{
		Graphics2D g = image.createGraphics();
		view.paint(g);
		g.dispose();
	}

	@Test
	void frozenRowsStayWhileDraggingTheScrollbarMovesTheOthers() throws Exception
	{
		BufferedImage before = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		BufferedImage after = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Rectangle frozen = new Rectangle();
		Rectangle firstScrolling = new Rectangle();
		Rectangle row20 = new Rectangle();
		View view = onView(v -> {
			v.setTextAsValue(0, 1, "8888");
			v.setTextAsValue(20, 1, "8888");
			// The first paint fits the heights of the rows with values.
			paint(v, before);
			// Rows 0 and 1 become the frozen pane, so row 2 is the first that scrolls; it holds no
			// value and must show no dark pixels.
			v.setFixedRows(2);
			paint(v, before);
			v.rangeToPixels(0, 1, 0, 1, frozen);
			v.rangeToPixels(2, 1, 2, 1, firstScrolling);
			for (Component c : v.getComponents())
			{
				// Only the vertical bar is moved, and its value of 20 must make row 20 the top row
				// of the lower pane.
				if (c instanceof JScrollBar && ((JScrollBar) c).getOrientation() == JScrollBar.VERTICAL)
					((JScrollBar) c).setValue(20);
			}
			paint(v, after);
			v.rangeToPixels(20, 1, 20, 1, row20);
		});
		// Row 20 must land exactly in the rectangle row 2 had, while row 0 shows its digits in
		// both images.
		assertAll(
				() -> assertEquals(20, view.getTopRow()),
				() -> assertTrue(ViewPaintTest.darkPixels(before, frozen) > 10),
				() -> assertEquals(0, ViewPaintTest.darkPixels(before, firstScrolling)),
				() -> assertTrue(ViewPaintTest.darkPixels(after, frozen) > 10),
				() -> assertEquals(firstScrolling, row20),
				() -> assertTrue(ViewPaintTest.darkPixels(after, row20) > 10));
	}

	@Test
	void frozenPanesEndAfterTheirLastShownRowAndKeepItOutOfTheScroll() throws Exception
	{
		Rectangle row2 = new Rectangle();
		Rectangle firstScrolling = new Rectangle();
		View view = onView(v -> {
			v.setRowHidden(1, 1, true);
			v.rangeToPixels(2, 0, 2, 0, row2);
			// Rows 0 to 2 are frozen with row 1 hidden, and one column is frozen, so cell 3,1 must
			// start at the bottom and right edges of cell 2,0.
			v.setFixedRows(0, 3);
			v.setFixedCols(1);
			v.rangeToPixels(3, 1, 3, 1, firstScrolling);
			// The scrolling rows cannot go back into the frozen ones.
			v.setTopRow(1);
		});
		// setTopRow(1) must end at 3, the first row below the frozen ones.
		assertAll(
				() -> assertEquals(row2.y + row2.height, firstScrolling.y),
				() -> assertEquals(row2.x + row2.width, firstScrolling.x),
				() -> assertEquals(3, view.getTopRow()),
				() -> assertEquals(3, view.getFixedRows()),
				() -> assertEquals(1, view.getFixedCols()));
	}

	@Test
	void aFilterButtonInAFrozenHeaderOpensItsListWithTheLowerPaneScrolled() throws Exception
	{
		View view = onView(v -> {
			v.setText(0, 0, "Name");
			for (int row = 1; row <= 40; row++)
				v.setText(row, 0, "x" + row % 3);
			v.setSelection(0, 0, 40, 0);
			v.autoFilter();
			v.setFixedRows(1);
			v.setTopRow(20);
			Rectangle header = new Rectangle();
			v.rangeToPixels(0, 0, 0, 0, header);
			int x = header.x + header.width - 3, y = header.y + header.height - 3;
			// Each listener is called directly, already on the event dispatch thread, so the press
			// and release take effect before onView returns.
			for (java.awt.event.MouseListener listener : v.getMouseListeners())
			{
				listener.mousePressed(new java.awt.event.MouseEvent(v, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
				listener.mouseReleased(new java.awt.event.MouseEvent(v, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
		});
		javax.swing.JList<?> items = ViewValidationTest.findList(view);
		assertAll(
				() -> assertEquals(20, view.getTopRow()),
				() -> assertTrue(items != null && items.getModel().getSize() == 4));
	}

	@Test
	void zoomScalesTheCellsWithinItsBounds() throws Exception
	{
		Rectangle normal = new Rectangle();
		Rectangle zoomed = new Rectangle();
		View view = onView(v -> {
			v.rangeToPixels(3, 3, 3, 3, normal);
			v.setViewScale(200);
			v.rangeToPixels(3, 3, 3, 3, zoomed);
		});
		// At 200 percent each side must come out between 1.8 and 2.2 times its normal size, which
		// leaves room for rounding; a 20-pixel height, for example, must become 37 to 43 pixels.
		// Scales of 9 and 401 must be refused.
		assertAll(
				() -> assertEquals(200, view.getViewScale()),
				() -> assertTrue(zoomed.width > normal.width * 18 / 10 && zoomed.width < normal.width * 22 / 10),
				() -> assertTrue(zoomed.height > normal.height * 18 / 10 && zoomed.height < normal.height * 22 / 10),
				() -> assertThrows(CellException.class, () -> view.setViewScale(9)),
				() -> assertThrows(CellException.class, () -> view.setViewScale(401)));
	}

	@Test
	void showingACellAboveTheTopRowScrollsTheSheetBackForGood() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		View view = onView(v -> {
			v.setNumSheets(2);
			// Sheet 0 is scrolled to row 200, column 30, then back to 0,0, with a paint after each
			// move.
			v.setActiveCell(200, 30);
			v.showActiveCell();
			paint(v, image);
			v.setActiveCell(0, 0);
			v.showActiveCell();
			paint(v, image);
			// The sheet comes back where it was left.
			v.setSheet(1);
			v.setSheet(0);
		});
		assertAll(
				() -> assertEquals(0, view.getTopRow()),
				() -> assertEquals(0, view.getLeftCol()));
	}
}
