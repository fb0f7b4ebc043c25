/*
 * Tests how DataValidationImpl turns a rule's type, operator and limits into a formula, and checks
 * that formula against entries placed in B3. Each test holds the view's lock from setup to
 * teardown. The rule helper builds a rule on the selected sheet, and accepts writes an entry and
 * then evaluates the rule's first validation formula at that cell with the book's calculation
 * engine.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mirafen.DataValidation;
import com.mirafen.View;

import R.Worksheet;

/** The condition that a rule's type, operator and limits make, as the sheet checks it for an entry. */
class DataValidationImplTest
{
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own View and sheet.
	 */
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

	private DataValidationImpl rule(int type, int operator, String formula1, String formula2) throws Exception
	{
		DataValidationImpl rule = new DataValidationImpl(sheet);
		rule.setType(type);
		rule.setOperator(operator);
		rule.setFormula1(formula1);
		rule.setFormula2(formula2);
		return rule;
	}

	// Whether the rule lets the entry stand in B3.
	private boolean accepts(DataValidationImpl rule, String entry) throws Exception
	{
		// The entry is first stored as text. When it starts with a digit it is stored again as a
		// number, so "2.5" becomes a number while "x" or "abc" stay text. The isEmpty check keeps
		// charAt off an empty entry.
		sheet.setText(2, 1, new TextRun(entry));
		if (!entry.isEmpty() && Character.isDigit(entry.charAt(0)))
			sheet.setNumber(2, 1, Double.parseDouble(entry));
		// The formula is taken and evaluated at row 2, column 1, so relative references resolve
		// from B3, and a true result means the entry stands.
		return sheet.m_book.getCalcEngine().evaluate(rule.getValidationFormula1(2, 1), sheet, 2, 1, true,
				sheet.m_book.getGroup().getBasicLocaleInfo(0x20000000)).isTrue();
	}

	@Test
	void operatorsCompareWithTheLimits() throws Exception
	{
		// Between takes both limits inclusively, so 1 and 10 pass while 0.5 and 10.5 fail.
		// Not-between accepts 0.5 and rejects 5.
		DataValidationImpl between = rule(DataValidation.eDecimal, DataValidation.eBetween, "1", "10");
		DataValidationImpl notBetween = rule(DataValidation.eDecimal, DataValidation.eNotBetween, "1", "10");
		assertAll(
				() -> assertTrue(accepts(between, "1") && accepts(between, "10")),
				() -> assertFalse(accepts(between, "0.5") || accepts(between, "10.5")),
				() -> assertTrue(accepts(notBetween, "0.5") && !accepts(notBetween, "5")),
				() -> assertTrue(accepts(rule(DataValidation.eDecimal, DataValidation.eEqual, "3", null), "3")),
				() -> assertFalse(accepts(rule(DataValidation.eDecimal, DataValidation.eNotEqual, "3", null), "3")),
				() -> assertFalse(accepts(rule(DataValidation.eDecimal, DataValidation.eGreater, "3", null), "3")),
				() -> assertTrue(accepts(rule(DataValidation.eDecimal, DataValidation.eGreaterOrEqual, "3", null), "3")),
				() -> assertFalse(accepts(rule(DataValidation.eDecimal, DataValidation.eLess, "3", null), "3")),
				() -> assertTrue(accepts(rule(DataValidation.eDecimal, DataValidation.eLessOrEqual, "3", null), "3")));
	}

	@Test
	void typesCheckTheKindOfEntry() throws Exception
	{
		// The whole-number rule with limit 0 accepts 2 but rejects the fraction 2.5 and the text
		// x. The length rule counts characters, so abc passes and abcd fails.
		DataValidationImpl whole = rule(DataValidation.eInteger, DataValidation.eGreater, "0", null);
		DataValidationImpl shortText = rule(DataValidation.eTextLength, DataValidation.eLessOrEqual, "3", null);
		// A custom rule's references move with the cell, as from the first cell of the areas (A1 here).
		DataValidationImpl custom = rule(DataValidation.eFormula, 0, "A1<>\"no\"", null);
		// The list rule is built without an operator. Its comma text comes back as one quoted
		// string token, and a rule of type eAny gives no formula at all.
		DataValidationImpl list = new DataValidationImpl(sheet);
		list.setType(DataValidation.eUser);
		list.setFormula1("red,green");
		// At B3, the custom formula compares B3's own text, so "yes" passes and "no" fails.
		assertAll(
				() -> assertTrue(accepts(whole, "2")),
				() -> assertFalse(accepts(whole, "2.5") || accepts(whole, "x")),
				() -> assertTrue(accepts(shortText, "abc") && !accepts(shortText, "abcd")),
				() -> assertTrue(accepts(custom, "yes") && !accepts(custom, "no")),
				() -> assertNull(rule(DataValidation.eAny, 0, "1", null).getValidationFormula1(2, 1)),
				() -> assertTrue(list.isStringToken()),
				() -> assertEquals("\"red,green\"", list.getFormula1()));
	}
}
