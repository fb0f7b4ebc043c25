/*
 * Tests sheet handling on View without a window: inserting, naming and copying sheets within a
 * book and into another book, and which sheet a copy leaves selected. It also covers password
 * protection of locked cells, both in memory and after a round trip through writeXLSX and through
 * write.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import R.ProtectionException;

class ViewSheetsTest
{
	@Test
	void sheetsAreInsertedRenamedCopiedAndProtected() throws Exception
	{
		View view = new View(Locale.US);
		view.setNumber(0, 0, 7);
		view.setFormula(1, 0, "A1*2");
		// One sheet plus two inserted gives three, and the copy at index 3 makes the four
		// asserted.
		view.insertSheets(1, 2);
		view.setSheetName(0, "Sums");
		// The selected sheet, the first, is copied before the sheet given; the copy keeps its values.
		view.copySheet(3);
		// A1 of the first sheet changes to 8 only after the copy, so the copy keeps 7 and 14,
		// while the sheet copied into other carries 8 and computes 16.
		view.setNumber(0, 0, 8);
		View other = new View(Locale.US);
		other.insertSheets(1, 1);
		other.CopySheetFromBook(view, 0, 1);
		assertAll(
				() -> assertEquals(4, view.getNumSheets()),
				() -> assertEquals("Sums (2)", view.getSheetName(3)),
				() -> assertEquals(7, view.getNumber(3, 0, 0)),
				() -> assertEquals(14, view.getNumber(3, 1, 0)),
				() -> assertEquals("Sums", other.getSheetName(1)),
				() -> assertEquals(16, other.getNumber(1, 1, 0)));

		// Into a selected sheet: the view keeps only its active sheet selected, also for the views that come.
		other.setSheet(1);
		other.setSheetSelected(1, true);
		other.CopySheetFromBook(view, 3, 1);
		assertAll(
				() -> assertEquals("Sums (2)", other.getSheetName(1)),
				() -> assertFalse(other.isSheetSelected(0)),
				() -> assertEquals(1, new View(other).getSheet()));

		// A wrong password leaves the sheet protected; the password it was protected with lifts
		// protection, and A2 then follows the new 9 to 18.
		view.setSheetProtected(0, true, "secret");
		CellException refused = assertThrows(CellException.class, () -> view.setNumber(0, 0, 9));
		assertThrows(CellException.class, () -> view.setSheetProtected(0, false, "wrong"));
		view.setSheetProtected(0, false, "secret");
		view.setNumber(0, 0, 9);
		assertAll(
				() -> assertEquals(ProtectionException.eLockedCells, refused.getType()),
				() -> assertEquals(18, view.getNumber(1, 0)));
	}

	@Test
	void unlockedCellsChangeUnderTheDefaultProtectionAndThatOfAFileLockedOnesDoNot() throws Exception
	{
		View view = new View(Locale.US);
		CellFormat unlocked = new CellFormat();
		unlocked.setLocked(false);
		// Only B1 is unlocked, so under protection B1 takes entries while A1 refuses them, also
		// when reached through the name Total.
		view.setCellFormat(unlocked, 0, 1, 0, 1);
		view.setDefinedName("Total", "Sheet1!$A$1");
		view.setSheetProtected(0, true, "pw");
		for (boolean xlsx : new boolean[] { true, false })
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (xlsx)
				view.writeXLSX(bytes);
			else
				view.write(bytes);
			View read = new View(Locale.US);
			// The same read call takes both written formats.
			read.read(new ByteArrayInputStream(bytes.toByteArray()));
			for (View protectedView : new View[] { view, read })
			{
				protectedView.setNumber(0, 1, 5);
				assertAll(
						() -> assertEquals(5, protectedView.getNumber(0, 1)),
						() -> assertThrows(ProtectionException.class, () -> protectedView.setNumber(0, 0, 5)),
						// also where the entry names the cell
						() -> assertThrows(ProtectionException.class, () -> protectedView.setTextAsValue("Total", "5")));
			}
		}
	}
}
