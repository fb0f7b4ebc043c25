package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
