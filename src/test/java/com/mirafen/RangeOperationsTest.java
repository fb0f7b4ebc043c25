/*
 * Drives cell ranges through the public View: copy and paste, insert, delete, move and clear, with
 * blocks given as first row, first column, last row, last column. Formulas follow the cells they
 * read, shifts stop at row 1048575 and column 16383, refused input changes nothing, and protection
 * and merged cells limit what may happen. JUnit makes a new instance for each test method, so each
 * test gets its own View.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import R.CellRange;
import R.ProtectionException;
import R.SheetController;
import R.ShiftException;
import R.Worksheet;

class RangeOperationsTest
{
	private final View view = new View();

	@Test
	void copyPasteInsertAndClear() throws CellException
	{
		view.setNumber(0, 0, 1);
		view.setText(1, 0, "two");
		view.setSelection(0, 0, 1, 0);
		view.editCopy();
		view.setSelection(0, 2, 0, 2);
		view.editPaste();
		// Inserting at A1 with ShiftRows moves column C down as well. The pasted 1 and two sit in
		// C2 and C3, and C1 is left empty.
		view.insertRange(0, 0, 0, 0, View.ShiftRows);
		view.clearRange(1, 0, 2, 0, View.ClearAll);
		assertAll(
				() -> assertEquals("two", view.getText(2, 2)),
				() -> assertEquals(1, view.getNumber(1, 2)),
				() -> assertEquals(View.TypeEmpty, view.getType(1, 0)),
				() -> assertEquals(View.TypeEmpty, view.getType(0, 2)));
	}

	@Test
	void pasteRepeatsTheCopyAndReachesAnotherView() throws CellException
	{
		View other = new View();
		view.setNumber(0, 0, 1);
		view.setNumber(1, 0, 2);
		view.setSelection(0, 0, 1, 0);
		view.editCopy();
		// A target of five rows takes the two copied rows twice.
		other.setSelection(0, 0, 4, 0);
		// Five rows is not a multiple of the two copied, so only two whole copies fit and row 4
		// stays empty. The copy taken in one View pastes in another.
		other.editPaste();
		assertAll(
				() -> assertEquals(2, other.getNumber(3, 0)),
				() -> assertEquals(View.TypeEmpty, other.getType(4, 0)));
	}

	@Test
	void referencesFollowTheCellsTheyReadWhenCellsMove() throws CellException
	{
		view.setNumber(5, 0, 4);
		view.setFormula(0, 1, "A6*2");
		view.setFormula(1, 1, "A1*10");
		// Deleting A3:A4 pulls A6 up to A4, so B1's formula becomes A4*2. Moving A4 to C8 then
		// makes it C8*2.
		view.deleteRange(2, 0, 3, 0, View.ShiftRows);
		String afterDelete = view.getFormula(0, 1);
		view.moveRange(3, 0, 3, 0, 7, 2);
		String afterMove = view.getFormula(0, 1);
		// A copy keeps a relative reference the same distance away.
		view.copyRange(1, 1, 1, 1, view, 2, 1, 2, 1);
		view.setNumSheets(2);
		view.setSelection(7, 2, 7, 2);
		// Cutting C8 and pasting it on Sheet2 sends B1's reference there, and the value 4 still
		// gives 8.
		view.editCut();
		view.setSheet(1);
		view.setSelection(0, 0, 0, 0);
		view.editPaste();
		view.setSheet(0);
		assertAll(
				() -> assertEquals("A4*2", afterDelete),
				() -> assertEquals("C8*2", afterMove),
				() -> assertEquals("A2*10", view.getFormula(2, 1)),
				() -> assertEquals("Sheet2!A1*2", view.getFormula(0, 1)),
				() -> assertEquals(8, view.getNumber(0, 1)));
	}

	@Test
	void shiftsStopAtTheEdgesOfTheSheet() throws CellException
	{
		view.setNumber(1048575, 0, 1);
		// Row 1048575 is the last row and holds a value, so inserting a row at A1 would push it
		// off the sheet and is refused.
		ShiftException offSheet = assertThrows(ShiftException.class, () -> view.insertRange(0, 0, 0, 0, View.ShiftRows));
		view.setNumber(1048574, 0, 2);
		// Deleting the row above the last moves the last row's 1 up into it and leaves row 1048575
		// empty.
		view.deleteRange(1048574, 0, 1048574, 0, View.ShiftRows);
		view.setNumber(0, 16382, 3);
		view.insertRange(0, 16382, 0, 16382, View.ShiftColumns);
		assertAll(
				() -> assertEquals(ShiftException.eInsertShiftOffWorkbook.getMessage(), offSheet.getMessage()),
				() -> assertEquals(1, view.getNumber(1048574, 0)),
				() -> assertEquals(View.TypeEmpty, view.getType(1048575, 0)),
				() -> assertEquals(3, view.getNumber(0, 16383)));
	}

	@Test
	void badCoordinatesTargetsOffTheSheetAndUnknownShiftsAreRefusedAndChangeNothing() throws CellException
	{
		view.setNumber(10, 0, 1);
		view.setNumber(12, 1, 2);
		assertAll(
				() -> assertThrows(CellException.class, () -> view.setNumber(-1, 0, 5)),
				() -> assertThrows(CellException.class, () -> view.getText(0, -3)),
				() -> assertThrows(CellException.class, () -> view.setNumber(0, 20000, 5)),
				() -> assertThrows(CellException.class, () -> view.copyRange(-1, 0, 0, 0, view, 5, 5, 5, 5)),
				() -> assertThrows(CellException.class, () -> view.clearRange(-1, 0, 12, 1, View.ClearAll)),
				() -> assertThrows(CellException.class, () -> view.deleteRange(-1, 0, 0, 0, View.ShiftRows)),
				() -> assertThrows(CellException.class, () -> view.insertRange(-1, 0, 0, 0, View.ShiftRows)),
				() -> assertThrows(CellException.class, () -> view.insertRange(10, 0, 10, 0, (short) 9)),
				() -> assertThrows(CellException.class, () -> view.deleteRange(10, 0, 10, 0, (short) 9)),
				() -> assertThrows(ShiftException.class, () -> view.moveRange(10, 0, 12, 1, 1048575, 0)),
				() -> assertThrows(ShiftException.class, () -> view.copyRange(10, 0, 12, 1, view, 1048575, 0, 1048575, 0)),
				() -> assertThrows(ShiftException.class, () -> view.copyRange(10, 0, 12, 1, view, 0, 16383, 0, 16383)));
		// The used area still ends at row 12, column 1, so none of the refused calls created,
		// moved or cleared a cell.
		assertAll(
				() -> assertEquals(12, view.getLastRow()),
				() -> assertEquals(1, view.getLastCol()),
				() -> assertEquals(1, view.getNumber(10, 0)),
				() -> assertEquals(View.TypeEmpty, view.getType(11, 0)),
				() -> assertEquals(2, view.getNumber(12, 1)));
	}

	@Test
	void aProtectedSheetRefusesWhatItDoesNotAllow() throws Exception
	{
		view.setNumber(0, 0, 1);
		// Only row insertion is allowed. The insert below moves A1's 1 to A2, while clearing,
		// deleting columns, moving and cutting are refused.
		view.setSheetProtected(0, View.sheetProtectionAllowInsertRows, null);
		view.insertRange(0, 0, 0, 0, View.ShiftRows);
		view.setSelection(1, 0, 1, 0);
		assertAll(
				() -> assertEquals(1, view.getNumber(1, 0)),
				() -> assertThrows(ProtectionException.class, () -> view.clearRange(1, 0, 1, 0, View.ClearAll)),
				() -> assertThrows(ProtectionException.class, () -> view.deleteRange(0, 0, 0, 0, View.ShiftColumns)),
				() -> assertThrows(ProtectionException.class, () -> view.moveRange(1, 0, 1, 0, 5, 5)),
				() -> assertThrows(ProtectionException.class, view::editCut));
	}

	@Test
	void mergedCellsMoveGrowShrinkAndStayWhole() throws CellException
	{
		Worksheet sheet = view.getSelSheet();
		// The merge starts as C3:D4. The insert at row 0 moves it to C4:D5, and inserting at row
		// 4, inside it, grows it to C4:D6.
		sheet.mergeCellsDirect(2, 2, 3, 3, false);
		view.insertRange(0, 0, 0, 0, View.ShiftRows);
		view.insertRange(4, 0, 4, 0, View.ShiftRows);
		String grown = String.valueOf(sheet.getMergedCell(3, 2));
		// Deleting row 3, the merge's top row, shrinks it back to two rows at C4:D5.
		view.deleteRange(3, 0, 3, 0, View.ShiftRows);
		String shrunk = String.valueOf(sheet.getMergedCell(3, 2));
		view.copyRange(3, 2, 4, 3, view, 10, 10, 11, 11);
		assertAll(
				() -> assertEquals("C4:D6", grown),
				() -> assertEquals("C4:D5", shrunk),
				() -> assertEquals("K11:L12", String.valueOf(sheet.getMergedCell(11, 11))),
				() -> assertThrows(ShiftException.class, () -> view.clearRange(3, 2, 3, 2, View.ClearAll)),
				() -> {
					// Clearing C4 alone, part of the merge, is refused. Clearing a block that
					// covers the merge whole removes it.
					view.clearRange(0, 0, 5, 5, View.ClearAll);
					assertNull(sheet.getMergedCell(3, 2));
				});
	}

	@Test
	void autoFillContinuesListsNumbersAndCountedTexts() throws CellException
	{
		SheetController action = view.getSSController().getAction();
		view.setAutoFillItems(0, "red, green, blue");
		view.setText(0, 0, "green");
		view.setText(1, 0, "Monday");
		view.setNumber(2, 0, 1);
		view.setNumber(2, 1, 3);
		view.setText(3, 0, "Item 9");
		// The fill handle copies the source first; autoFill then turns the copies into the series.
		action.copyRange(new CellRange(1, 1, 1, 2), new CellRange(1, 0, 1, 0), (short) 15, false, (short) 7);
		action.autoFill(0, 0, 0, 2, 0, 0, 1);
		action.autoFill(1, 0, 0, 2, 0, 0, 1);
		action.autoFill(2, 1, 0, 2, 0, 1, 2);
		action.autoFill(3, 0, 0, 1, 0, 0, 1);
		// green wraps past the end of the list to red, and 1 and 3 step by 2 to reach 7 in the
		// fourth column. The stored list loses the spaces after its commas.
		assertAll(
				() -> assertEquals("blue", view.getText(0, 1)),
				() -> assertEquals("red", view.getText(0, 2)),
				() -> assertEquals("Wednesday", view.getText(1, 2)),
				() -> assertEquals(7, view.getNumber(2, 3)),
				() -> assertEquals("Item 10", view.getText(3, 1)),
				() -> assertEquals("red,green,blue", view.getAutoFillItems(0)));
	}
}
