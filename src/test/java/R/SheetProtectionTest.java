/*
 * Checks sheet and book protection through Worksheet and Workbook. The allow mask given to
 * setProtection decides what isAllowed and checkAllowed permit and whether locked or unlocked
 * cells may change. A password must match to lift protection. Sheet renames, moves and deletes
 * rewrite the formulas that name those sheets. Refusals are told apart by the type their
 * exception's getType returns.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.mirafen.CellException;

class SheetProtectionTest
{
	/**
	 * Single bits of the allow mask passed to setProtection, combined with |.
	 */
	private static final int SORT = 1 << 11, FORMAT_CELLS = 1 << 2, CHANGE_LOCKED = 1 << 28, CHANGE_UNLOCKED = 1 << 29;

	private final Workbook book = CalcEngineTest.newBook();
	private final Worksheet sheet = book.getSheetImpl(0);

	// The type of the protection error that changing the cell row, col raises, or null.
	private CellException.EType lockError(int row, int col)
	{
		try
		{
			sheet.checkLocked(row, col, row, col, (short) 1);
			return null;
		}
		catch (CellException e)
		{
			return e.getType();
		}
	}

	@Test
	void theFlagsSayWhatAProtectedSheetAllows() throws Exception
	{
		// Only B1 gets an unlocked clone of the default format; the book's default format itself
		// stays locked.
		CellFormat unlocked = book.getDefaultFormat().clone(book.getNullCopyInfo());
		unlocked.m_bLocked = false;
		sheet.newCell(0, 1, false, true, true).setFormat(unlocked);
		boolean allowedBefore = sheet.isAllowed(FORMAT_CELLS);

		sheet.setProtection(true, null, SORT | CHANGE_UNLOCKED);
		assertAll(
				() -> assertTrue(allowedBefore),
				() -> assertTrue(sheet.isAllowed(SORT)),
				() -> assertFalse(sheet.isAllowed(FORMAT_CELLS)),
				() -> assertEquals(ProtectionException.eSheetIsProtected,
						assertThrows(ProtectionException.class, () -> sheet.checkAllowed(FORMAT_CELLS)).getType()),
				// Unlocked cells may change, locked ones (empty cells take the default format) may not.
				() -> assertEquals(ProtectionException.eLockedCells, lockError(0, 0)),
				() -> assertNull(lockError(0, 1)));

		// Without the flag to change unlocked cells no cell may change; with the one for locked cells all may.
		sheet.setProtection(true, null, SORT);
		CellException.EType noChange = lockError(0, 1);
		sheet.setProtection(true, null, CHANGE_LOCKED);
		CellException.EType lockedChange = lockError(0, 0);
		// With the top bit alone set, the asserts expect formatting to be allowed as well.
		sheet.setProtection(true, null, 0x80000000);
		boolean everything = sheet.isAllowed(FORMAT_CELLS);
		sheet.setProtection(true, null, 0);
		// With protection disabled the sheet allows formatting and isProtected is false, even
		// though the mask of 0 set just before allows nothing.
		sheet.setEnableProtection(false);
		boolean disabled = sheet.isAllowed(FORMAT_CELLS) && !sheet.isProtected();
		sheet.setEnableProtection(true);
		// resumeProtection must get the value suspendProtection returned. Between the two calls
		// isProtected is false, and afterwards it is true again.
		int suspended = sheet.suspendProtection();
		boolean whileSuspended = sheet.isProtected();
		sheet.resumeProtection(suspended);
		assertAll(
				() -> assertEquals(ProtectionException.eLockedCells, noChange),
				() -> assertNull(lockedChange),
				() -> assertTrue(everything),
				() -> assertTrue(disabled),
				() -> assertFalse(whileSuspended),
				() -> assertTrue(sheet.isProtected()));
	}

	@Test
	void aCutOrPasteRefusedOnALockedCellLeavesTheBookReportingItsChanges() throws Exception
	{
		// A one-element array lets the anonymous listener count, since a captured local must be
		// effectively final.
		int[] reports = { 0 };
		book.addBookListener(new EventAdapter()
		{
			@Override
			public void modified(int bookDelta, int paneDelta, int firstSheet, int firstRow, int firstCol, int lastSheet, int lastRow,
					int lastCol)
			{
				if (bookDelta == 4)
					reports[0]++;
			}
		});
		sheet.editCopy(1, 1, 1, 1);
		sheet.setProtection(true, null, 0);
		assertThrows(ProtectionException.class, () -> sheet.editCut(0, 0, 0, 0));
		assertThrows(ProtectionException.class, () -> sheet.editPaste(0, 0, 0, 0, false));
		// Only reports whose book delta is 4 are counted. After the two refused edits, fireChanged
		// must still deliver exactly one.
		book.fireChanged();
		assertEquals(1, reports[0]);
	}

	@Test
	void onlyTheRightPasswordLiftsProtection() throws Exception
	{
		sheet.setProtection(true, "secret", 0);
		// The check is case-sensitive: Secret does not match secret, and the refused call leaves
		// the sheet protected.
		assertThrows(ProtectionException.class, () -> sheet.setProtection(false, "Secret", 0));
		boolean stillProtected = sheet.isProtected();
		sheet.setProtection(false, "secret", 0);

		// The book has its own mask. With bit 31 set, that bit is prohibited and bit 30 is not,
		// and lifting protection without the password is refused.
		book.setProtection(true, "test", Integer.MIN_VALUE);
		assertThrows(ProtectionException.class, () -> book.setProtection(false, null, 0));
		boolean structure = book.isProhibited(Integer.MIN_VALUE) && !book.isProhibited(1 << 30);
		book.setProtection(false, "test", 0);
		assertAll(
				// The hash that the files keep, as Excel makes it.
				() -> assertEquals((short) 0xDAA7, Worksheet.hashPassword("secret")),
				() -> assertEquals((short) 0xCBEB, Worksheet.hashPassword("test")),
				() -> assertEquals(0, Worksheet.hashPassword("")),
				() -> assertTrue(stillProtected),
				() -> assertFalse(sheet.isProtected()),
				() -> assertTrue(structure),
				() -> assertFalse(book.isProhibited(Integer.MIN_VALUE)));
	}

	@Test
	void sheetNamesAndPlacesFollowTheRulesOfTheBook() throws Exception
	{
		book.insertSheets(1, 2);
		Worksheet data = book.getSheet(1);
		data.setName("Data");
		data.setNumber(0, 0, 5);
		sheet.setFormula(0, 0, "Data!A1+1", book.getGroup().getBasicLocaleInfo());
		// The new name has a space, so Sheet1's formula that reads this sheet prints it in quotes.
		data.setName("In put");
		// Formulas across the sheet that goes: a range of sheets loses the end that goes.
		book.getSheet(2).setNumber(0, 0, 4);
		data.setFormula(0, 1, "Sheet1!A1*2", book.getGroup().getBasicLocaleInfo());
		data.setFormula(0, 2, "SUM(Sheet1:Sheet3!A1)", book.getGroup().getBasicLocaleInfo());
		BookViewInfo view = book.getHeadlessBookViewInfo();
		view.setActiveSheet(2);
		view.setOneSheetSelected(2);
		String formula = sheet.getFormula(0, 0, book.getGroup().getBasicLocaleInfo());
		// The active sheet moves before the first one, then the sheet before it goes.
		book.moveSheet(0, view.getAPI());
		// After the move the order is Sheet3, Sheet1, In put, so index 1 is Sheet1, whose own
		// object then reports sheet number -1.
		book.deleteSheets(1, 1);
		// Sheet1 was one end of Sheet1:Sheet3, so the range shrinks to Sheet3 alone and sums its
		// 4. B1 read Sheet1 directly and becomes #REF! with error 4.
		double sum = data.getNumber(0, 2, true);
		String refs = data.getFormula(0, 1, book.getGroup().getBasicLocaleInfo()) + " "
				+ data.getFormula(0, 2, book.getGroup().getBasicLocaleInfo());
		assertAll(
				() -> assertThrows(DuplicateNameError.class, () -> book.getSheet(0).setName("in PUT")),
				() -> assertThrows(CellException.class, () -> data.setName("a/b")),
				() -> assertThrows(CellException.class, () -> data.setName("x".repeat(32))),
				() -> assertDoesNotThrow(() -> data.setName("x".repeat(31))),
				() -> assertEquals("'In put'!A1+1", formula),
				() -> assertEquals(6, sheet.getNumber(0, 0, true)),
				() -> assertEquals(2, book.getSheetCount()),
				() -> assertEquals("Sheet3", book.getSheet(0).getName()),
				() -> assertEquals(-1, sheet.getSheetNumber()),
				() -> assertEquals(4, sum),
				() -> assertEquals("#REF!*2 SUM(Sheet3:Sheet3!A1)", refs),
				() -> assertEquals(4, data.getCell(0, 1).getError()),
				() -> assertEquals(0, view.getActiveSheetIndex()));
	}
}
