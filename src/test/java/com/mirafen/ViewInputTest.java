/*
 * Checks keyboard and mouse handling in View by calling the view's own key and mouse listeners
 * directly, with no window shown. focusedView gives a view laid out at 400 by 300 pixels that has
 * had a focus-gained event. key, afterKeys, pages, clickAt and dragFillHandle build the events,
 * and afterKeys, pages and clickAt record the active cell or top row after each step. Most tests
 * run on the event thread inside invokeAndWait, copy results into arrays, and assert after it
 * returns. Inside the task they rethrow CellException as an unchecked exception, since the
 * Runnable cannot throw it.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class ViewInputTest
{
	/** A view laid out in a panel of 400 by 300 pixels that has the keyboard focus. */
	private static View focusedView()
	{
		View view = new View();
		view.setSize(400, 300);
		view.doLayout();
		// The focus event goes through processEvent, so the view's own focus handling runs as if a
		// window had given it the focus.
		view.processEvent(new FocusEvent(view, FocusEvent.FOCUS_GAINED));
		return view;
	}

	/** Feeds the panel a key going down, or typing ch where ch is not KeyEvent.CHAR_UNDEFINED. */
	private static void key(View view, int keyCode, char ch)
	{
		// The pressed event carries ch as its key char.
		KeyEvent pressed = new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, keyCode, ch);
		// Each listener gets its pressed event, then its typed one, before the next listener gets
		// either.
		for (KeyListener listener : view.getKeyListeners())
		{
			listener.keyPressed(pressed);
			// A typed event is made only for a defined char, because AWT rejects a KEY_TYPED event
			// with CHAR_UNDEFINED; for the same reason its key code must be VK_UNDEFINED.
			if (ch != KeyEvent.CHAR_UNDEFINED)
				listener.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		}
	}

	@Test
	void typingAValueAndEnterStoresItAndMovesDown() throws Exception
	{
		String[] text = new String[1];
		int[] active = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = focusedView();
				// Typing 4 and 2 into B3 and pressing Enter must store "42" there and move the
				// active cell down one row, to B4.
				view.setActiveCell(2, 1);
				key(view, KeyEvent.VK_4, '4');
				key(view, KeyEvent.VK_2, '2');
				key(view, KeyEvent.VK_ENTER, '\n');
				// Read while still on the event thread into arrays, which the test thread reads
				// after invokeAndWait returns.
				text[0] = view.getText(2, 1);
				active[0] = view.getActiveRow();
				active[1] = view.getActiveCol();
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertAll(
				() -> assertEquals("42", text[0]),
				() -> assertEquals(3, active[0]),
				() -> assertEquals(1, active[1]));
	}

	/** The active cell after each key, as row and column. */
	private static int[][] afterKeys(View view, int... keyCodes)
	{
		int[][] cells = new int[keyCodes.length][];
		for (int i = 0; i < keyCodes.length; i++)
		{
			// Tab and Enter also get their typed chars, as a keyboard would send them; the other
			// keys here are only pressed.
			char ch = keyCodes[i] == KeyEvent.VK_TAB ? '\t' : keyCodes[i] == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED;
			key(view, keyCodes[i], ch);
			cells[i] = new int[] { view.getActiveRow(), view.getActiveCol() };
		}
		return cells;
	}

	@Test
	void theArrowTabAndEnterKeysStopAtTheEdgesOfTheSheet() throws Exception
	{
		int[][][] cells = new int[2][][];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = focusedView();
				// From the view's first active cell, Up and Left end at A1 and Down moves to A2.
				cells[0] = afterKeys(view, KeyEvent.VK_UP, KeyEvent.VK_LEFT, KeyEvent.VK_DOWN);
				// The view may be limited to fewer rows and columns than the sheet has.
				view.setMaxRow(5);
				view.setMaxCol(3);
				// From the last allowed cell, row 5 and column 3, Down, Right, Tab and Enter all
				// stay put; only Left moves, to column 2.
				view.setActiveCell(5, 3);
				cells[1] = afterKeys(view, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_TAB, KeyEvent.VK_ENTER, KeyEvent.VK_LEFT);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertAll(
				() -> assertArrayEquals(new int[][] { { 0, 0 }, { 0, 0 }, { 1, 0 } }, cells[0]),
				() -> assertArrayEquals(new int[][] { { 5, 3 }, { 5, 3 }, { 5, 3 }, { 5, 3 }, { 5, 2 } }, cells[1]));
	}

	@Test
	void pageDownAndPageUpMoveByTheRowsShownAndBackAlsoUnderFrozenRows() throws Exception
	{
		int[][][] cells = new int[2][][];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = focusedView();
				view.setActiveCell(2, 0);
				// Starting at row 2, PageDown goes to row 14 and then 28, and PageUp goes back to
				// 14 and 0, with the active row and the top row landing together each time.
				cells[0] = pages(view);
				view.setFixedRows(0, 3);
				// From row 5 with frozen rows, paging runs 14, 25, 14, 3: the frozen rows stay in
				// view, so the last PageUp stops at row 3, the first row under them.
				view.setActiveCell(5, 0);
				cells[1] = pages(view);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		// 300 pixels less the headings and the strip of tabs and scroll bar show 14 rows wholly and
		// a part of the 15th: a page goes on with that one. Three frozen rows leave 11 to page by.
		assertAll(
				() -> assertArrayEquals(new int[][] { { 14, 14 }, { 28, 28 }, { 14, 14 }, { 0, 0 } }, cells[0]),
				() -> assertArrayEquals(new int[][] { { 14, 14 }, { 25, 25 }, { 14, 14 }, { 3, 3 } }, cells[1]));
	}

	/** The active row and the top row after PageDown, PageDown, PageUp and PageUp. */
	private static int[][] pages(View view) throws CellException
	{
		int[] keys = { KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_UP };
		int[][] rows = new int[keys.length][];
		for (int i = 0; i < keys.length; i++)
		{
			key(view, keys[i], KeyEvent.CHAR_UNDEFINED);
			// The active row and the top row after each key.
			rows[i] = new int[] { view.getActiveRow(), view.getTopRow() };
		}
		return rows;
	}

	@Test
	void aClickAfterScrollingSelectsTheCellUnderTheMouseAlsoInAFrozenColumn() throws Exception
	{
		int[][] cells = new int[3][];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = focusedView();
				view.setActiveCell(4, 3);
				// Scrolled to row 50 and column 4 before clicking, so a cell's pixel point depends
				// on the scroll and the click has to be mapped back through it.
				view.setTopRow(50);
				view.setLeftCol(4);
				cells[0] = clickAt(view, 52, 5);
				// Two columns are frozen and the rest scrolled to column 6. A click in a frozen
				// column (1) and one in the scrolled part (7) must both select their cells, and no
				// click moves the top row from 50.
				view.setFixedCols(0, 2);
				view.setLeftCol(6);
				view.setActiveCell(4, 3);
				cells[1] = clickAt(view, 54, 1);
				cells[2] = clickAt(view, 55, 7);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertArrayEquals(new int[][] { { 52, 5, 50 }, { 54, 1, 50 }, { 55, 7, 50 } }, cells);
	}

	/** Clicks the middle of the cell at row, col and gives the active cell and the top row after it. */
	private static int[] clickAt(View view, int row, int col) throws CellException
	{
		Rectangle cell = new Rectangle();
		// The rectangle is in pixels under the current scroll and frozen columns, so its middle
		// lies inside the cell asked for.
		view.rangeToPixels(row, col, row, col, cell);
		int x = cell.x + cell.width / 2, y = cell.y + cell.height / 2;
		for (MouseListener listener : view.getMouseListeners())
		{
			// Pressed and released at the same point with no modifiers, one listener at a time.
			listener.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			listener.mouseReleased(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		}
		return new int[] { view.getActiveRow(), view.getActiveCol(), view.getTopRow() };
	}

	/** The field of the edit bar among the components on c. */
	private static JTextComponent editBarField(Container c)
	{
		for (Component child : c.getComponents())
		{
			// The search goes depth first in component order and returns the first edit bar field
			// found, or null when there is none.
			if (child instanceof swing.EditBarTextArea)
				return (JTextComponent) child;
			// A container where the field was found is searched again to return that field.
			if (child instanceof Container && editBarField((Container) child) != null)
				return editBarField((Container) child);
		}
		return null;
	}

	@Test
	void theEditBarShowsTheActiveEntryAndStoresWhatIsTypedThere() throws Exception
	{
		View view = new View();
		String[] text = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				view.setText(1, 1, "old");
				// The edit bar is switched on before layout, so it gets its place in the 400 by
				// 300 panel.
				view.setShowEditBar(true);
				view.setSize(400, 300);
				view.doLayout();
				view.setActiveCell(1, 1);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		// The bar takes the active cell's entry once the view has updated after the event.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				JTextComponent field = editBarField(view);
				text[0] = field.getText();
				// A press on the field, as a click would give, comes before its text is replaced
				// with "42". Enter then goes to the field's own key listeners, which store the
				// text in B2 and move the active cell to B3.
				MouseEvent click = new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
				for (MouseListener listener : field.getMouseListeners())
					listener.mousePressed(click);
				field.selectAll();
				field.replaceSelection("42");
				KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
				for (KeyListener listener : field.getKeyListeners())
					listener.keyPressed(enter);
				text[1] = view.getText(1, 1);
				text[2] = view.getActiveRow() + "," + view.getActiveCol();
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertArrayEquals(new String[] { "old", "42", "2,1" }, text);
	}

	/** Presses the left button, with the keys of modifiers held, on the fill handle of the cell at row, col and drags it down to row + 3. */
	private static void dragFillHandle(View view, int modifiers, int row, int col) throws CellException
	{
		Rectangle from = new Rectangle(), to = new Rectangle();
		view.setSelection(row, col, row, col);
		view.rangeToPixels(row, col, row, col, from);
		view.rangeToPixels(row + 3, col, row + 3, col, to);
		// The press point is the cell's bottom-right corner, where the fill handle sits; the
		// modifiers are held together with the left button through the press and the drag.
		int x = from.x + from.width, y = from.y + from.height, down = modifiers | InputEvent.BUTTON1_DOWN_MASK;
		for (MouseListener listener : view.getMouseListeners())
			listener.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, down, x, y, 1, false, MouseEvent.BUTTON1));
		for (MouseMotionListener listener : view.getMouseMotionListeners())
			listener.mouseDragged(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, down, x, to.y + to.height / 2, 1, false, MouseEvent.BUTTON1));
		for (MouseListener listener : view.getMouseListeners())
			listener.mouseReleased(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, modifiers, x, to.y + to.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void theFillHandleDraggedDownContinuesAListAndWithControlCopies() throws Exception
	{
		String[][] texts = new String[2][4];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = focusedView();
				// List 0 has four items, so from Gamma a fill continues with Delta, then wraps to
				// Alpha and Beta.
				view.setAutoFillItems(0, "Alpha, Beta, Gamma, Delta");
				view.setText(1, 1, "Gamma");
				view.setText(1, 3, "Gamma");
				dragFillHandle(view, 0, 1, 1);
				// The same drag with Ctrl held copies Gamma into the three cells instead.
				dragFillHandle(view, InputEvent.CTRL_DOWN_MASK, 1, 3);
				for (int i = 0; i < 4; i++)
				{
					texts[0][i] = view.getText(1 + i, 1);
					texts[1][i] = view.getText(1 + i, 3);
				}
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertArrayEquals(new String[][] { { "Gamma", "Delta", "Alpha", "Beta" }, { "Gamma", "Gamma", "Gamma", "Gamma" } }, texts);
	}

	@Test
	void textGoesIntoTheSheetThatSetSheetMadeActive() throws Exception
	{
		View view = new View();
		// Two-argument setText writes into the sheet that setSheet made active. getText with three
		// arguments takes the sheet index first, and the empty A1 of sheet 0 reads as the empty
		// string.
		view.setNumSheets(2);
		view.setSheet(1);
		view.setText(0, 0, "b");
		assertAll(
				() -> assertEquals("b", view.getText(1, 0, 0)),
				() -> assertEquals("", view.getText(0, 0, 0)));
	}
}
