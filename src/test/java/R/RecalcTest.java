/*
 * Sets cells through Worksheet, switches book flags such as m_bAutoRecalc or m_bIteration where a
 * case needs them, and reads results back with getNumber. Formulas are parsed and printed with the
 * book's basic locale. JUnit makes a new instance for each test method, so each test starts from
 * its own book and flags set in one never reach another.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import core.LocaleInfo;

class RecalcTest
{
	private final Workbook book = CalcEngineTest.newBook();
	private final Worksheet sheet = book.getSheetImpl(0);
	private final LocaleInfo us = book.getGroup().getBasicLocaleInfo();

	@Test
	void formulasFollowTheCellsTheyReadInAnyOrder() throws Exception
	{
		// A1 reads B1, which is set after it and reads C1.
		sheet.setNumber(0, 2, 2.0);
		sheet.setFormula(0, 0, "B1+1", us);
		sheet.setFormula(0, 1, "C1*2", us);
		sheet.setFormula(1, 0, "SUM(A1:C1)", us);
		// C1 is 2, so B1 is 4, A1 is 5 and A2 sums 5+4+2 to 11. Once C1 is 3 they become 6, 7 and
		// 7+6+3 = 16, with no call to recalc.
		double first = sheet.getNumber(1, 0, true);
		sheet.setNumber(0, 2, 3.0);
		assertAll(
				() -> assertEquals(11.0, first),
				() -> assertEquals(7.0, sheet.getNumber(0, 0, true)),
				() -> assertEquals(16.0, sheet.getNumber(1, 0, true)));
	}

	@Test
	void manualCalculationWaitsForRecalc() throws Exception
	{
		book.m_bAutoRecalc = false;
		sheet.setNumber(0, 1, 1.0);
		sheet.setFormula(0, 0, "B1*10", us);
		double stored = sheet.getNumber(0, 0, true);
		sheet.setNumber(0, 1, 2.0);
		double stale = sheet.getNumber(0, 0, true);
		book.recalc();
		assertAll(
				() -> assertEquals(10.0, stored),
				() -> assertEquals(10.0, stale),
				() -> assertEquals(20.0, sheet.getNumber(0, 0, true)));
	}

	@Test
	void aRangeOverSheetsIsCalculatedFirstOnEverySheet() throws Exception
	{
		// Manual calculation keeps the formulas in the order they were entered, the sum first.
		book.setNumSheets(3);
		book.m_bAutoRecalc = false;
		sheet.setFormula(0, 0, "SUM(Sheet2:Sheet3!A1:A3)", us);
		// Sheet2 has two rows, Sheet3 three: each sheet is scanned from A1 to A3.
		for (int row = 0; row < 3; row++)
		{
			if (row < 2)
				book.getSheetImpl(1).setFormula(row, 0, "Sheet1!B1", us);
			book.getSheetImpl(2).setFormula(row, 0, "Sheet1!B1", us);
		}
		// Each of the five formula cells reads B1 = 2, so the sum is 10 only if recalc works out
		// every one of them before the sum that was entered earlier.
		sheet.setNumber(0, 1, 2.0);
		book.recalc();
		assertEquals(10.0, sheet.getNumber(0, 0, true));
	}

	@Test
	void iterationSettlesACircularReference() throws Exception
	{
		book.m_bIteration = true;
		// The cell reads its own value; the fixed point of x = x/2 + 1 is 2, which the 0.01
		// tolerance accepts.
		sheet.setFormula(0, 0, "A1/2+1", us);
		assertEquals(2.0, sheet.getNumber(0, 0, true), 0.01);
	}

	@Test
	void definedNamesAreFoundWhenCalculated() throws Exception
	{
		sheet.setNumber(0, 2, 4.0);
		sheet.setFormula(0, 0, "rate*10", us);
		// While no name exists the cell holds error 5. The name is then defined as Rate and is
		// still found from the formula's lower-case rate.
		boolean nameError = sheet.getCell(0, 0).isError() && sheet.getCell(0, 0).getError() == 5;
		book.setDefinedName(null, book.getCalcEngine().parse("Sheet1!$C$1", book, null, 0, 0, 0x3000, null, us), "Rate", false, false);
		book.recalc();
		assertAll(
				() -> assertTrue(nameError),
				() -> assertEquals(40.0, sheet.getNumber(0, 0, true)));
	}

	@Test
	void referencesFollowDeletedAndInsertedRows() throws Exception
	{
		for (int row = 0; row < 5; row++)
			sheet.setNumber(row, 0, row + 1);
		sheet.setFormula(6, 1, "SUM(A1:A5)+A4+$A$5", us);
		sheet.setFormula(0, 2, "A2", us);
		book.setDefinedName(null, book.getCalcEngine().parse("Sheet1!$A$5", book, null, 0, 0, 0x3000, null, us), "Last", false, false);
		// Rows 2 and 3 go: the rows below move up over them.
		sheet.move(3, 0, 1048575, 16383, -2, 0, false, true, true, false, 0);
		// After the delete, A1:A3 hold 1, 4 and 5, so the moved formula gives 10+4+5 = 19. C1 read
		// A2, whose row is gone, so it prints #REF!.
		String deleted = sheet.getFormula(4, 1, us) + " " + sheet.getFormula(0, 2, us) + " " + sheet.getNumber(4, 1, true);
		// A row comes in at the top: everything moves down.
		sheet.move(0, 0, 1048574, 16383, 1, 0, true, false, true, false, 0);
		assertAll(
				() -> assertEquals("SUM(A1:A3)+A2+$A$3 #REF! 19.0", deleted),
				() -> assertEquals("SUM(A2:A4)+A3+$A$4", sheet.getFormula(5, 1, us)),
				() -> assertEquals(19.0, sheet.getNumber(5, 1, true)),
				() -> assertEquals("Sheet1!$A$4", book.getCalcEngine().unparse(book.findBestDefinedName("last", null).getFormula(), book,
						null, 0, 0, us).toString()));
	}

	@Test
	void theCellsOfAnArrayFormulaCountFromItsFirstCell() throws Exception
	{
		for (int row = 0; row < 3; row++)
			sheet.setNumber(row, 0, row + 1);
		// The block is rows 0 to 2 of column 3. Each cell takes its own element, 1×10, 2×20 and
		// 3×30, yet its last cell still prints the whole formula.
		sheet.enterArrayFormula(null, 0, 3, 2, 3, new core.TextRun("=A1:A3*{10;20;30}"));
		assertAll(
				() -> assertEquals(10.0, sheet.getNumber(0, 3, true)),
				() -> assertEquals(40.0, sheet.getNumber(1, 3, true)),
				() -> assertEquals(90.0, sheet.getNumber(2, 3, true)),
				() -> assertEquals("A1:A3*{10;20;30}", sheet.getFormula(2, 3, us)),
				() -> assertTrue(book.hasArrayFormulas()));
	}

	@Test
	void aMalformedFormulaLeavesTheCellAsItWas() throws Exception
	{
		sheet.setFormula(0, 0, "1+1", us);
		assertThrows(FormulaParseException.class, () -> sheet.setFormula(0, 0, "1+*2", us));
		assertAll(
				() -> assertEquals("1+1", sheet.getFormula(0, 0, us)),
				() -> assertEquals(2.0, sheet.getNumber(0, 0, true)));
	}
}
