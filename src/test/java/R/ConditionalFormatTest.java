/*
 * Builds conditions on the selected sheet of a new View and checks which cells they hold for, and
 * how a differential format is laid over a copy of a cell format. The condition helper sets the
 * type, the operator and both formulas before the tests ask isSatisfied, passing a cell with its
 * row and column. The view's lock is taken before each test and released after it, on the same
 * thread.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mirafen.View;

import app.gfx.FontIndex;
import core.TextRun;

/** Which cells a condition holds for, and what its format lays over theirs. */
class ConditionalFormatTest
{
	private final View view = new View();
	private final Worksheet sheet = view.getSelSheet();

	// The sheet is worked on directly, so the test holds the lock that the window waits for.
	@BeforeEach
	void lock()
	{
		view.getLock();
	}

	@AfterEach
	void unlock()
	{
		view.releaseLock();
	}

	private ConditionalFormat condition(int type, int operator, String formula1, String formula2) throws Exception
	{
		ConditionalFormat condition = new ConditionalFormat(sheet);
		condition.setType((short) type);
		condition.setOperatorDrectly((short) operator);
		// Both formulas are given as written for row 0, column 0, so relative references in them
		// are counted from A1. formula2 is null where the condition uses one value.
		condition.setFormula1(formula1, 0, 0);
		condition.setFormula2(formula2, 0, 0);
		return condition;
	}

	@Test
	void cellValueConditionsCompareTheValue() throws Exception
	{
		sheet.setNumber(0, 0, 5);
		sheet.setText(1, 0, new TextRun("Apple"));
		Cell five = sheet.getCell(0, 0), apple = sheet.getCell(1, 0);
		ConditionalFormat between = condition(1, 1, "10", "1");
		ConditionalFormat notBetween = condition(1, 2, "1", "10");
		assertAll(
				// The limits may come either way round.
				() -> assertTrue(between.isSatisfied(five, 0, 0)),
				() -> assertFalse(notBetween.isSatisfied(five, 0, 0)),
				() -> assertTrue(condition(1, 3, "\"APPLE\"", null).isSatisfied(apple, 1, 0)),
				() -> assertTrue(condition(1, 5, "4", null).isSatisfied(five, 0, 0)),
				() -> assertFalse(condition(1, 6, "4", null).isSatisfied(five, 0, 0)),
				// An empty cell compares as zero.
				() -> assertTrue(condition(1, 8, "0", null).isSatisfied(null, 5, 5)),
				// A text is greater than any number, as in formulas.
				() -> assertTrue(condition(1, 5, "1000", null).isSatisfied(apple, 1, 0)));
	}

	@Test
	void formulaConditionsAreReadFromEachCell() throws Exception
	{
		sheet.setNumber(0, 0, 1);
		sheet.setNumber(1, 0, 3);
		// Written for A1, the formula reads A2 for the cell below.
		ConditionalFormat formula = condition(2, 0, "A1>2", null);
		// With type 0 the formula TRUE is not used: the condition fails even at A1.
		ConditionalFormat none = condition(0, 0, "TRUE", null);
		// A1 holds 1 and A2 holds 3, so A1>2 fails at A1 but holds when read from A2.
		// getFormula1(1, 0) shows the reference moved one row down.
		assertAll(
				() -> assertFalse(formula.isSatisfied(sheet.getCell(0, 0), 0, 0)),
				() -> assertTrue(formula.isSatisfied(sheet.getCell(1, 0), 1, 0)),
				() -> assertEquals("A2>2", formula.getFormula1(1, 0)),
				() -> assertFalse(none.isSatisfied(null, 0, 0)));
	}

	@Test
	void differentialFormatLaysOnlyItsPartsOverTheCellsFormat() throws Exception
	{
		CellFormat base = sheet.getTmpFormat(null, 0, 0, 0);
		DxfFormat dxf = new DxfFormat(sheet);
		dxf.setIsFontDefined(true);
		dxf.setIsFontBoldDefined(true);
		dxf.setIsFontBold(true);
		dxf.setIsPatternFGDefined(true);
		dxf.setFGColor(new FontIndex(10));
		// The clone gets its own font, so addToFormat can set bold on the copy while base stays
		// plain.
		CellFormat format = base.clone(sheet.m_book.getNullCopyInfo());
		dxf.addToFormat(format);
		// Only bold and the foreground pattern colour are defined in the dxf: the fill pattern
		// becomes 1. The font name and the value format stay the very objects of the base.
		assertAll(
				() -> assertTrue(format.getFont().m_bBold),
				() -> assertFalse(base.getFont().m_bBold),
				() -> assertEquals(1, format.m_nFillPattern),
				() -> assertSame(base.m_font.m_name, format.m_font.m_name),
				() -> assertSame(base.m_valueFormat, format.m_valueFormat));
	}
}
