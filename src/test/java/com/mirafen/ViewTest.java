package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ViewTest
{
	@Test
	void readsBackWhatItSet() throws CellException
	{
		View view = new View();
		view.setText(0, 0, "Numbers");
		view.setNumber(1, 0, 12.5);
		assertAll(
				() -> assertEquals("Numbers", view.getText(0, 0)),
				() -> assertEquals(12.5, view.getNumber(1, 0)),
				// A text that is no number reads as 0, and a cell never set is empty.
				() -> assertEquals(0, view.getNumber(0, 0)),
				() -> assertEquals("", view.getText(2, 0)));
	}

	@Test
	void entriesAndBlocksReadBack() throws CellException
	{
		View view = new View(Locale.US);
		view.setLogical(0, 0, true);
		view.setTextAsValue(0, 1, "12%");
		view.setTextAsValue(0, 2, "$1,000.50");
		view.setTextAsValue(0, 3, "12ab");
		view.setTextAsValue(0, 4, "'12");
		view.setTextAsValue(0, 5, "1/5/1900");
		assertAll(
				() -> assertTrue(view.isLogical(0, 0)),
				() -> assertEquals(View.TypeLogical, view.getType(0, 0)),
				() -> assertEquals(0.12, view.getNumber(0, 1), 1e-12),
				() -> assertEquals("12%", view.getFormattedText(0, 1)),
				() -> assertEquals("$1,000.50", view.getFormattedText(0, 2)),
				// An entry that is no number stays text, and so does one after an apostrophe.
				() -> assertEquals(View.TypeText, view.getType(0, 3)),
				() -> assertEquals(View.TypeText, view.getType(0, 4)),
				() -> assertEquals("'12", view.getEntry(0, 4)),
				// The serial numbers of dates count 1 January 1900 as day 1.
				() -> assertEquals(5, view.getNumber(0, 5)),
				() -> assertEquals(View.TypeEmpty, view.getType(9, 9)));

		// A block of numbers goes in and comes back; the cells around it read as 0.
		view.copyDataFromArray(0, 2, 1, 3, 2, new double[][] { { 1, 2 }, { 3, 4 } });
		double[][] back = new double[2][3];
		view.copyDataToArray(0, 2, 0, 3, 2, back);
		assertArrayEquals(new double[][] { { 0, 1, 2 }, { 0, 3, 4 } }, back);
	}
}
