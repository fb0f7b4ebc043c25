/*
 * Tests the calls of View that need no window: values, entries and their types, blocks of numbers,
 * and copying a whole book. It also covers formulas with automatic and manual recalculation,
 * defined names, worksheet functions, array formulas and precision as displayed. Each test builds
 * its own View, and every expected number can be traced from the setters above it.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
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
		// With Locale.US the percent, currency and date entries below are read as numbers, and the
		// first two keep a matching display.
		view.setTextAsValue(0, 1, "12%");
		view.setTextAsValue(0, 2, "$1,000.50");
		view.setTextAsValue(0, 3, "12ab");
		view.setTextAsValue(0, 4, "'12");
		// Read month first, this is 5 January 1900, serial 5.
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
		// The block fills rows 2 and 3, columns 1 and 2. Reading columns 0 to 2 of the same rows
		// adds the empty column 0 at the front of each row.
		double[][] back = new double[2][3];
		view.copyDataToArray(0, 2, 0, 3, 2, back);
		assertArrayEquals(new double[][] { { 0, 1, 2 }, { 0, 3, 4 } }, back);
	}

	@Test
	void copyAllToAnotherBookAndDestroy() throws CellException
	{
		View view = new View(Locale.US);
		view.insertSheets(1, 1);
		view.setNumber(0, 0, 0, 7);
		view.setFormula(1, 0, 0, "Sheet1!A1*2");
		View copy = new View(Locale.US);
		// The copy starts with three sheets, yet after copyAllToBook it has the two of the book
		// copied.
		copy.insertSheets(1, 2);
		view.copyAllToBook(copy.getModelBook());
		// The formulas of the copy refer to its own sheets, not to those of the book copied.
		view.setNumber(0, 0, 0, 8);
		assertAll(
				() -> assertEquals(2, copy.getNumSheets()),
				() -> assertEquals(14, copy.getNumber(1, 0, 0)),
				() -> assertEquals("Sheet1!A1*2", copy.getFormula(1, 0, 0)));
		copy.destroy();
		assertTrue(copy.isDestroyed());
	}

	@Test
	void formulasFollowTheirInputsAndNamesStandForRanges() throws CellException
	{
		View view = new View(Locale.US);
		view.setNumber(1, 0, 12);
		view.setNumber(2, 0, 30);
		view.setNumber(3, 0, 0.5);
		// A2 to A4 hold 12, 30 and 0.5, so the sum starts at 42.5 and becomes 50.5 when A2 turns
		// 20.
		view.setFormula(4, 0, "SUM(A2:A4)");
		double first = view.getNumber(4, 0);
		view.setNumber(1, 0, 20);
		double changed = view.getNumber(4, 0);
		// In manual calculation a change waits for recalc.
		view.setAutoRecalc(false);
		view.setNumber(2, 0, 40);
		// A3 is 40 now, but without automatic recalculation the sum stays 50.5 until recalc gives
		// 20 + 40 + 0.5 = 60.5.
		double stale = view.getNumber(4, 0);
		view.recalc();
		// A malformed formula is refused and the cell keeps the one it had.
		assertThrows(CellException.class, () -> view.setFormula(4, 0, "SUM(A2:"));
		assertThrows(CellException.class, () -> view.setDefinedName("A1", "1"));
		view.setDefinedName("Inputs", "Sheet1!$A$2:$A$3");
		view.setFormula(5, 0, "SUM(Inputs)*2");
		double named = view.getNumber(5, 0);
		// Looking up inputs in lower case finds the name defined as Inputs, and its range comes
		// back zero-based as rows 1 to 2 of column 0.
		String definition = view.getDefinedName(0) + "=" + view.getDefinedName("inputs");
		RangeRef range = view.formulaToRangeRef("Inputs");
		assertThrows(CellException.class, () -> view.formulaToRangeRef("1+1"));
		// After deletion and recalc, the formula using the name shows #NAME? and no names are
		// left.
		view.deleteDefinedName("Inputs");
		view.recalc();
		assertAll(
				() -> assertEquals(42.5, first),
				() -> assertEquals(50.5, changed),
				() -> assertEquals(50.5, stale),
				() -> assertEquals(60.5, view.getNumber(4, 0)),
				() -> assertEquals("SUM(A2:A4)", view.getFormula(4, 0)),
				() -> assertEquals(120, named),
				() -> assertEquals("Inputs=Sheet1!$A$2:$A$3", definition),
				() -> assertEquals("1:0-2:0", range.getRow1() + ":" + range.getCol1() + "-" + range.getRow2() + ":" + range.getCol2()),
				() -> assertEquals("#NAME?", view.getText(5, 0)),
				() -> assertEquals(0, view.getDefinedNameCount()));
	}

	@Test
	void functionsOfTextsDatesSumsAndPositions() throws CellException
	{
		View view = new View(Locale.US);
		for (int row = 0; row < 4; row++)
		{
			view.setNumber(row, 0, row + 1);
			view.setNumber(row, 1, 10 * (row + 1));
		}
		// Columns A and B hold 1 to 4 and 10 to 40, so SUMIF adds 30 and 40 for 70, and SUMPRODUCT
		// gives 10 + 40 + 90 + 160 = 300. The formulas sit in row 4 (ROW() is 5), where COLUMN of
		// C1:D2 is 3.
		String[][] cases = { { "TEXT(1234.5,\"#,##0.00\")", "1,234.50" }, { "SUBSTITUTE(\"a-b-c\",\"-\",\"+\")", "a+b+c" },
				{ "FIND(\"c\",\"abcc\",4)", "4" }, { "SEARCH(\"B?\",\"xabc\")", "3" }, { "REPLACE(\"abcdef\",2,3,\"XY\")", "aXYef" },
				{ "VALUE(\"$1,000\")+1", "1001" }, { "IFERROR(1/0,NA())", "#N/A" }, { "SUMIF(A1:A4,\">2\",B1:B4)", "70" },
				{ "SUMPRODUCT(A1:A4,B1:B4)", "300" }, { "YEAR(DATE(2026,3,14))*100+MONTH(DATE(2026,3,14))", "202603" },
				{ "DAY(DATE(2026,3,14))", "14" }, { "TODAY()<=NOW()", "TRUE" }, { "ROUNDUP(3.21,1)&ROUNDDOWN(-3.29,1)", "3.3-3.2" },
				{ "CHOOSE(2,\"a\",\"b\")", "b" }, { "ROW()*10+COLUMN(C1:D2)", "53" } };
		for (int i = 0; i < cases.length; i++)
			view.setFormula(4, 2 + i, cases[i][0]);
		for (int i = 0; i < cases.length; i++)
			assertEquals(cases[i][1], view.getText(4, 2 + i), cases[i][0]);
	}

	@Test
	void arrayFormulasTakeAreasElementByElement() throws CellException
	{
		View view = new View(Locale.US);
		for (int row = 0; row < 3; row++)
		{
			view.setNumber(row, 0, row + 1);
			view.setNumber(row, 1, 10 * (row + 1));
		}
		// A1:A3 times B1:B3 gives 10, 40 and 90, summing to 140. The constant array gives 2 + 4 +
		// 6 = 12, and IF keeps 20 + 30 = 50.
		view.setArrayFormula(4, 0, 4, 0, "=SUM(A1:A3*B1:B3)");
		view.setArrayFormula(5, 0, 5, 0, "=SUM({1,2,3}*2)");
		// The = may be left out, as in setFormula.
		view.setArrayFormula(6, 0, 6, 0, "SUM(IF(A1:A3>1,B1:B3))");
		// Spread over rows 4 to 6 of column 2, each cell takes one product, so rows 5 and 6 read
		// 40 and 90.
		view.setArrayFormula(4, 2, 6, 2, "=A1:A3*B1:B3");
		// Part of an array is not changed alone.
		assertThrows(CellException.class, () -> view.setNumber(5, 2, 1));
		assertAll(
				() -> assertEquals(140, view.getNumber(4, 0)),
				() -> assertEquals(12, view.getNumber(5, 0)),
				() -> assertEquals(50, view.getNumber(6, 0)),
				() -> assertEquals("{=SUM(IF(A1:A3>1,B1:B3))}", view.getEntry(6, 0)),
				() -> assertEquals(40, view.getNumber(5, 2)),
				() -> assertEquals(90, view.getNumber(6, 2)));
	}

	@Test
	void sumproductTakesItsArgumentsElementByElementInAPlainFormula() throws CellException
	{
		View view = new View(Locale.US);
		for (int row = 0; row < 4; row++)
		{
			view.setNumber(row, 0, 10 * (row + 1));
			view.setNumber(row, 2, row + 1.5);
		}
		// A1:A4 hold 10 to 40 and C1:C4 1.5 to 4.5, so the products add to 15 + 50 + 105 + 180 =
		// 350. The comparison keeps A2 to A4, whose C values 2.5, 3.5 and 4.5 add to 10.5.
		view.setFormula(5, 0, "SUMPRODUCT(A1:A4*C1:C4)");
		view.setFormula(6, 0, "SUMPRODUCT((A1:A4>15)*C1:C4)");
		assertAll(
				() -> assertEquals(350, view.getNumber(5, 0)),
				() -> assertEquals(10.5, view.getNumber(6, 0)));
	}

	@Test
	void precisionAsDisplayedCutsTheNumbersToWhatTheyShow() throws CellException
	{
		View view = new View(Locale.US);
		// The entry shows two decimals while the cell holds 1.234, so B1 first computes 1234.
		view.setTextAsValue(0, 0, "$1.234");
		view.setFormula(0, 1, "A1*1000");
		double before = view.getNumber(0, 1);
		// Once set, recalcAll rounds A1 to its shown 1.23 and B1 to 1230, compared with a
		// tolerance since 1.23 times 1000 need not be exact in floating point.
		view.setPrecisionAsDisplayed(true);
		view.recalcAll();
		assertAll(
				() -> assertEquals(1234, before),
				() -> assertEquals(1.23, view.getNumber(0, 0)),
				() -> assertEquals(1230, view.getNumber(0, 1), 1e-9));
	}
}
