/*
 * Exercises sorting, find and replace, autofilters and the advanced filter through a View. Each
 * test builds its own small sheet and reads the results back as strings. column joins a column's
 * entries, and shown turns each row's hidden state into v or H, so one assertEquals checks a whole
 * range. filteredTable builds the Name/Count table that most filter tests start from. Filter
 * objects taken from the model are driven between getLock and releaseLock, while the mouse test
 * clicks the filter button through Swing listeners on the event thread.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SortFindFilterTest
{
	/** The entries of column col, rows 0 to last, joined by '|'. */
	private static String column(View view, int col, int last) throws CellException
	{
		// Row 0 gets no bar in front, so seven rows give six bars; an empty cell shows as nothing,
		// as in the trailing bar of the sorted keys.
		StringBuilder text = new StringBuilder();
		for (int row = 0; row <= last; row++)
			text.append(row == 0 ? "" : "|").append(view.getEntry(row, col));
		return text.toString();
	}

	/** The rows 0 to last as v (shown) and H (hidden). */
	private static String shown(View view, int last) throws CellException
	{
		StringBuilder rows = new StringBuilder();
		for (int row = 0; row <= last; row++)
			rows.append(view.isRowHidden(row) ? 'H' : 'v');
		return rows.toString();
	}

	@Test
	void sortsRowsByKeysWithTheirOtherCells() throws CellException
	{
		View view = new View();
		// setTextAsValue reads each key as a value of its own type, so the sorted order places 2
		// before 10 as numbers and keeps the empty key last; column 1 records each row's starting
		// index so the moved rows can be traced.
		String[] keys = { "b", "2", "TRUE", "", "#N/A", "a", "10" };
		for (int row = 0; row < keys.length; row++)
		{
			view.setTextAsValue(row, 0, keys[row]);
			view.setNumber(row, 1, row);
		}
		// Key 1 sorts the two-column range on its first column upward, and key -1 below sorts the
		// same column downward, as the results show.
		view.sort(0, 0, 6, 1, true, new int[] { 1 });
		String ascending = column(view, 0, 6);
		// moved lists the starting rows in their new order: 1|6|5|0|2|4|3 says "2" from row 1 came
		// first and the empty key from row 3 last, so each row's column-1 cell travelled with its
		// key.
		String moved = column(view, 1, 6);
		view.sort(0, 0, 6, 1, true, new int[] { -1 });
		assertAll(
				// Numbers, texts, logicals, errors; the empty cell last, whatever the direction.
				() -> assertEquals("2|10|a|b|TRUE|#N/A|", ascending),
				() -> assertEquals("1|6|5|0|2|4|3", moved),
				() -> assertEquals("#N/A|TRUE|b|a|10|2|", column(view, 0, 6)));
	}

	@Test
	void findsAndReplacesWithWildcards() throws CellException
	{
		View view = new View();
		view.setText(0, 0, "hello");
		view.setText(1, 1, "Yellow");
		view.setText(2, 0, "low");
		// In the whole sheet when one cell is selected; the next find goes on after the cell found.
		view.setSelection(0, 0, 0, 0);
		// ? stands for one character and * for any run, so ?ello* matches hello in A1 and Yellow
		// in B2 but not low; the asserts encode row and column as row*10+col, giving 0 and 11.
		FindReplaceInfo found = view.findFirst("?ello*", 0);
		int[] first = { found.getRow(), found.getCol() };
		FindReplaceInfo next = view.findNext("?ello*", 0);
		int[] second = { next.getRow(), next.getCol() };
		// findFirst over rows and columns 0 to 5 gives the starting match, and kReplaceAll
		// rewrites every cell matching l*w, changing only the matched part: llow in Yellow becomes
		// LOW, giving YeLOW, while hello, which holds no w, stays.
		view.replace("l*w", "LOW", FindReplaceInfo.kReplaceAll, view.findFirst(0, 0, 5, 5, "l*w", 0));
		assertAll(
				() -> assertEquals(0, first[0] * 10 + first[1]),
				() -> assertEquals(11, second[0] * 10 + second[1]),
				() -> assertEquals("YeLOW", view.getText(1, 1)),
				() -> assertEquals("LOW", view.getText(2, 0)),
				() -> assertEquals("hello", view.getText(0, 0)),
				// By case and the whole cell only.
				() -> assertNull(view.findFirst(0, 0, 5, 5, "yeLOW", FindReplaceInfo.kMatchCase)),
				() -> assertNull(view.findFirst(0, 0, 5, 5, "LO", FindReplaceInfo.kMatchEntireCells)));
	}

	/** A table of Name (x1 to x4, with third in row 3) and Count (1 to 4) under an autofilter. */
	static app.filter.DataFilter filteredTable(View view, String third) throws CellException
	{
		view.setText(0, 0, "Name");
		view.setText(0, 1, "Count");
		for (int row = 1; row <= 4; row++)
		{
			view.setText(row, 0, row == 3 ? third : "x" + row);
			view.setNumber(row, 1, row);
		}
		// Selecting the header with the four data rows before autoFilter makes A1:B5 the list,
		// with autofilter 0 on Name and 1 on Count.
		view.setSelection(0, 0, 4, 1);
		view.autoFilter();
		return view.getSelSheet().getDataFilter();
	}

	@Test
	void autoFilterOfTwoColumnsShowsTheRowsPassingBoth() throws CellException
	{
		View view = new View();
		app.filter.DataFilter filters = filteredTable(view, "x3");
		// The model's own objects are used under the lock of the view, as a program uses them.
		view.getLock();
		// Count > 1 hides only row 1, giving vHvvv.
		filters.getAutoFilter(1).getAPI().setFilter(AutoFilter.Operator.GreaterThan, 1, AutoFilter.Operator.None, 0, true);
		String afterCount = shown(view, 4);
		// Name <> x3 then hides row 3 as well, and row 1 stays hidden, so a row must pass both
		// columns' filters.
		filters.getAutoFilter(0).getAPI().setFilter(AutoFilter.Operator.NotEqual, "x3", AutoFilter.Operator.None, null, true);
		String afterName = shown(view, 4);
		boolean filtering = view.getSelSheet().isFiltering();
		// The drop-down of Name lists the values of the rows that the other filter passes.
		R.ComboBox.Model dropdown = (R.ComboBox.Model) ((R.ComboBox) view.getSelSheet().getDrawingImpl().getShapeImpl(0)).getModel();
		StringBuilder items = new StringBuilder();
		// Items are numbered from 1 with (All) first; x1 is absent because the Count filter hides
		// its row.
		for (int item = 1; item <= dropdown.getNumItems(); item++)
			items.append(dropdown.getItemText(item, true)).append(';');
		view.releaseLock();
		// Called after the lock is released, removeFilter shows every row again and removes the
		// autofilter from the sheet.
		view.removeFilter();
		assertAll(
				() -> assertEquals("vHvvv", afterCount),
				() -> assertEquals("vHvHv", afterName),
				() -> assertTrue(filtering),
				() -> assertEquals("(All);x2;x3;x4;", items.toString()),
				() -> assertEquals(R.Worksheet.getFilterColor(), dropdown.getButtonColor()),
				() -> assertEquals("vvvvv", shown(view, 4)),
				() -> assertFalse(view.getSelSheet().hasAutoFilter()));
	}

	@Test
	void itemsShownOfAColumnNotListedYetAreThoseOfItsList() throws CellException
	{
		View view = new View();
		app.filter.DataFilter filters = filteredTable(view, "x3");
		view.getLock();
		filters.getAutoFilter(1).getAPI().setFilter(AutoFilter.Operator.GreaterThan, 1, AutoFilter.Operator.None, 0, true);
		// The list of Name holds x2, x3 and x4, the values of the rows that Count passes: items 0 and 2 are x2 and x4.
		filters.getAutoFilter(0).getAPI().setShowItems(new int[] { 0, 2 });
		view.releaseLock();
		assertEquals("vHvHv", shown(view, 4));
	}

	@Test
	void itemsShownOfAColumnWithRepeatedValuesAreIndexesOfItsList() throws CellException
	{
		View view = new View();
		view.setText(0, 0, "Name");
		for (int row = 1; row <= 20; row++)
			view.setText(row, 0, "v" + row % 3);
		view.setSelection(0, 0, 20, 0);
		view.autoFilter();
		view.getLock();
		// The assertion runs under the lock, so finally releases it even when the assertion
		// throws.
		try
		{
			// 20 rows, 3 values: the items are the indexes of v0, v1 and v2 in the list.
			assertEquals("[0, 1, 2]", java.util.Arrays.toString(view.getSelSheet().getDataFilter().getAutoFilter(0).getAPI().getShowItems()));
		}
		finally
		{
			view.releaseLock();
		}
	}

	@Test
	void aRowInsertedIntoTheListOfAnAutoFilterIsFilteredWithIt() throws Exception
	{
		View view = new View();
		app.filter.DataFilter filters = filteredTable(view, "x3");
		// Inserting cells at row 2 with ShiftRows pushes rows 2 to 4 down inside the list, so the
		// autofilter range grows from A1:B5 to A1:B6.
		view.insertRange(2, 0, 2, 1, View.ShiftRows);
		view.setText(2, 0, "new");
		view.setNumber(2, 1, 0.5);
		view.getLock();
		// Count < 4 keeps the new 0.5 row and counts 1 to 3, and hides count 4, now in row 5,
		// giving vvvvvH.
		filters.getAutoFilter(1).getAPI().setFilter(AutoFilter.Operator.LessThan, 4, AutoFilter.Operator.None, 0, true);
		view.releaseLock();
		assertAll(
				() -> assertEquals("vvvvvH", shown(view, 5)),
				() -> assertEquals("A1:B6", filters.getAutoFilterRef().toString()));
	}

	@Test
	void recordsCopiedToARangeWithTheFirstHeadersOfTheListFillTheirColumns() throws Exception
	{
		View view = new View();
		view.setText(0, 0, "Name");
		view.setText(0, 1, "Count");
		view.setText(0, 2, "Tag");
		for (int row = 1; row <= 4; row++)
		{
			view.setText(row, 0, "n" + row);
			view.setNumber(row, 1, row);
			view.setText(row, 2, "t" + row);
		}
		view.setText(0, 4, "Count");
		view.setTextAsValue(1, 4, ">2");
		view.setText(0, 6, "name");
		view.setText(0, 7, "Count");
		R.SelectionRange[] ranges = new R.SelectionRange[3];
		// Each area is first row, first column, last row, last column: criteria E1:E2, output
		// headers G1:H1 and the list A1:C5, each captured from the selection.
		int[][] areas = { { 0, 4, 1, 4 }, { 0, 6, 0, 7 }, { 0, 0, 4, 2 } };
		for (int i = 0; i < 3; i++)
		{
			view.setSelection(areas[i][0], areas[i][1], areas[i][2], areas[i][3]);
			ranges[i] = view.getBookModel().getSelectedRangeImpl();
		}
		view.getLock();
		// Criteria Count > 2 keep n3 and n4; the output headers name and Count pick the columns,
		// name matching Name despite its case, so the Tag column is not copied.
		ranges[2].advancedFilter(ranges[0], true, false, ranges[1]);
		view.releaseLock();
		// G2:I3 read back: the third cell of each row stays empty, hence the tab before each
		// newline.
		assertEquals("n3\t3\t\nn4\t4\t\n", view.getTabbedText(1, 6, 2, 8, false));
	}

	@Test
	void aConditionWithoutValueAndTheOneAfterItReadBackFromAnXlsFile() throws Exception
	{
		View view = new View();
		app.filter.DataFilter filters = filteredTable(view, "x3");
		view.getLock();
		// A GreaterThan with an empty value is joined by OR to <> x3.
		filters.getAutoFilter(0).getAPI().setFilter(AutoFilter.Operator.GreaterThan, "", AutoFilter.Operator.NotEqual, "x3", false);
		view.releaseLock();
		java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
		// The book round-trips through XLS bytes into a fresh View, whose second condition and
		// hidden rows must match the source.
		view.write(xls);
		View back = new View();
		back.read(new java.io.ByteArrayInputStream(xls.toByteArray()));
		assertAll(
				() -> assertEquals("<>x3", back.getSelSheet().getDataFilter().getAutoFilter(0).getAPI().getCriteria2()),
				() -> assertEquals(shown(view, 4), shown(back, 4)));
	}

	@Test
	void clickingAFilterButtonThenAnItemShowsOnlyItsRows() throws Exception
	{
		View view = new View();
		view.setText(0, 0, "Name");
		for (int row = 1; row <= 4; row++)
			view.setText(row, 0, row % 2 == 0 ? "even" : "odd");
		view.setSelection(0, 0, 4, 0);
		view.autoFilter();
		view.setSize(400, 300);
		// Size and layout give rangeToPixels real pixel positions for the heading cell.
		view.doLayout();
		java.awt.Rectangle header = new java.awt.Rectangle();
		view.rangeToPixels(0, 0, 0, 0, header);
		// The button stands in the bottom right corner of the heading; the list opens under it.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// Three pixels in from the bottom right corner of A1, where the filter button sits.
			int x = header.x + header.width - 3, y = header.y + header.height - 3;
			for (java.awt.event.MouseListener listener : view.getMouseListeners())
			{
				// Press and release go straight to each listener, not through the event queue.
				listener.mousePressed(new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
				listener.mouseReleased(new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
		});
		javax.swing.JList<?> items = ViewValidationTest.findList(view);
		// Three items, with index 1 being even.
		assertEquals("3 even", items.getModel().getSize() + " " + items.getModel().getElementAt(1));
		// The items are (All), even and odd: a click on odd hides the even rows and closes the list.
		java.awt.Rectangle odd = items.getCellBounds(2, 2);
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// One pixel inside the bounds of item 2, odd; rows 2 and 4 hold even and are hidden,
			// giving vvHvH.
			java.awt.event.MouseEvent click = new java.awt.event.MouseEvent(items, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, odd.x + 1, odd.y + 1, 1, false, java.awt.event.MouseEvent.BUTTON1);
			for (java.awt.event.MouseListener listener : items.getMouseListeners())
				listener.mouseReleased(click);
		});
		assertAll(
				() -> assertNull(ViewValidationTest.findList(view)),
				() -> assertEquals("vvHvH", shown(view, 4)));
	}
}
