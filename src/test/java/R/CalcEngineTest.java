/*
 * Checks formula parsing and evaluation in a fresh US-locale workbook: most tests parse text with
 * the book's engine, evaluate it at cell A1 of the first sheet, and compare the value written as
 * text. The cases cover operator precedence, error values, function arguments, sheet lookups and
 * database functions, references rewritten by unparse, and refusal of malformed text. JUnit
 * Jupiter makes a new test instance for each test method, so each test gets its own book. Values
 * written to the sheet in one test therefore never reach another.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import core.LocaleInfo;
import core.LocaleSettings;
import core.TextRun;

class CalcEngineTest
{
	private final Workbook book = newBook();
	private final Worksheet sheet = book.getSheetImpl(0);
	private final CalcEngine engine = book.getCalcEngine();
	private final LocaleInfo us = book.getGroup().getBasicLocaleInfo();

	static Workbook newBook()
	{
		// Both locales are US, so the expected texts below use a dot for decimals and a comma
		// between arguments.
		Workbook book = new Workbook(new LocaleSettings(Locale.US, Locale.US));
		// init and then initBook run before the field initializers call getSheetImpl(0) and
		// getCalcEngine on the book.
		book.init();
		book.initBook();
		return book;
	}

	// The value of the formula in cell A1, as text.
	private String value(String formula) throws FormulaParseException
	{
		TextRun text = new TextRun();
		// Parsing and evaluating at row 0, column 0 places the formula in A1. The result's value
		// is then appended with the book group's settings and the US locale info.
		engine.evaluate(engine.parse(formula, book, sheet, 0, 0, 0x3000, null, us), sheet, 0, 0, true).appendValue(text,
				book.getGroup(), us);
		return text.toString();
	}

	@Test
	void operatorsBindByTheirPrecedence()
	{
		// -2^2 gives 4, so negation binds tighter than ^. 2^3^2 gives 64, so ^ runs left to right:
		// (2^3)^2 = 8^2. In "a"&1+1 the + runs first, giving "a"&2. 9<"a" holds because text
		// orders above numbers.
		assertAll(
				() -> assertEquals("7", value("1+2*3")),
				() -> assertEquals("9", value("(1+2)*3")),
				() -> assertEquals("4", value("-2^2")),
				() -> assertEquals("64", value("2^3^2")),
				() -> assertEquals("1", value("2*50%")),
				() -> assertEquals("a2", value("\"a\"&1+1")),
				() -> assertEquals("TRUE", value("1+1=2")),
				() -> assertEquals("TRUE", value("9<\"a\"")),
				() -> assertEquals("TRUE", value("\"b\">\"A\"")));
	}

	@Test
	void errorsPassThroughAndUnknownNamesGiveNameError()
	{
		// Errors pass through arithmetic, as #N/A+1 shows. The space between two ranges takes
		// their intersection, and A1:A2 and C1:C2 share no cell, which gives #NULL!.
		assertAll(
				() -> assertEquals("#DIV/0!", value("1/0")),
				() -> assertEquals("#N/A", value("#N/A+1")),
				() -> assertEquals("#VALUE!", value("\"x\"*2")),
				() -> assertEquals("#NUM!", value("SQRT(-1)")),
				() -> assertEquals("#NUM!", value("(-2)^1.5")),
				() -> assertEquals("#NAME?", value("NOSUCHFUNCTION(1)")),
				() -> assertEquals("#NAME?", value("nosuchname+1")),
				() -> assertEquals("#NULL!", value("A1:A2 C1:C2")));
	}

	@Test
	void functionsTakeScalarsArraysAndMissingArguments()
	{
		// Arguments given directly are converted: SUM(1,"2",TRUE) is 1+2+1 = 4, while COUNT counts
		// 1 and TRUE but not "x". On the empty sheet AVERAGE(A1:B2) finds no numbers and gives
		// #DIV/0!. In IF(1,,2) the missing argument is taken, and adding 0 turns it into 0.
		assertAll(
				() -> assertEquals("4", value("SUM(1,\"2\",TRUE)")),
				() -> assertEquals("2", value("COUNT(1,\"x\",TRUE)")),
				() -> assertEquals("3", value("COUNTA(1,\"x\",#N/A)")),
				() -> assertEquals("3", value("AVERAGE({1,2;3,6})")),
				() -> assertEquals("#DIV/0!", value("AVERAGE(A1:B2)")),
				() -> assertEquals("-1", value("MIN(3,-1,2)")),
				() -> assertEquals("0", value("MAX(A1:B2)")),
				() -> assertEquals("n", value("IF(1>2,\"y\",\"n\")")),
				() -> assertEquals("FALSE", value("IF(0,1)")),
				() -> assertEquals("0", value("IF(1,,2)+0")),
				() -> assertEquals("1024", value("POWER(2,ABS(-10))")));
	}

	@Test
	void logicalMathAndTextFunctions()
	{
		// ROUND(2.675,2) gives 2.68 and ROUND(-2.5,0) gives -3, so halves round away from zero.
		// INT(-1.5) rounds down to -2, and MOD(-3,2) takes the sign of the divisor, giving 1.
		assertAll(
				() -> assertEquals("FALSE", value("AND(1,TRUE,0)")),
				() -> assertEquals("TRUE", value("OR(0,\"TRUE\")")),
				() -> assertEquals("#VALUE!", value("OR(\"x\")")),
				() -> assertEquals("TRUE", value("NOT(ISNUMBER(\"1\"))")),
				() -> assertEquals("TRUE", value("AND(ISERROR(1/0),ISBLANK(Z9))")),
				() -> assertEquals("2.68", value("ROUND(2.675,2)")),
				() -> assertEquals("-3", value("ROUND(-2.5,0)")),
				() -> assertEquals("-2", value("INT(-1.5)")),
				() -> assertEquals("1", value("MOD(-3,2)")),
				() -> assertEquals("#DIV/0!", value("MOD(1,0)")),
				() -> assertEquals("bcd|ab|c|3", value("MID(\"abcdef\",2,3)&\"|\"&LEFT(\"abc\",2)&\"|\"&RIGHT(\"abc\")&\"|\"&LEN(\"abc\")")),
				() -> assertEquals("#VALUE!", value("MID(\"abc\",0,1)")),
				() -> assertEquals("A B|ab", value("UPPER(TRIM(\"  a   b \"))&\"|\"&LOWER(\"AB\")")),
				// Months past December run into the next year, hours past a day wrap around.
				() -> assertEquals("45689", value("DATE(2024,14,1)")),
				() -> assertEquals("0.5", value("TIME(36,0,0)")));
	}

	@Test
	void statisticalFunctions()
	{
		// VAR(1,2,3,4) has mean 2.5, and its squared deviations sum to 5. Dividing by n-1 = 3
		// gives 1.666…, shown to 15 significant digits. STDEV of one value divides by zero. MODE
		// picks 2 from the tie between 2 and 3, and gives #N/A when no value repeats.
		assertAll(
				() -> assertEquals("1.66666666666667", value("VAR(1,2,3,4)")),
				() -> assertEquals("#DIV/0!", value("STDEV(5)")),
				() -> assertEquals("24", value("PRODUCT({1,2;3,4})")),
				() -> assertEquals("14", value("SUMSQ(1,2,3)")),
				() -> assertEquals("2.5", value("MEDIAN(4,1,3,2)")),
				() -> assertEquals("2", value("MODE(1,2,2,3,3)")),
				() -> assertEquals("#N/A", value("MODE(1,2)")),
				() -> assertEquals("a1TRUE", value("CONCATENATE(\"a\",1,TRUE)")));
	}

	@Test
	void lookupsCountsAndDatabaseFunctionsReadTheSheet() throws Exception
	{
		// Records under the headers Name and Age in B1:C5; the criterion Age = 30 in E1:E2.
		String[] names = { "Name", "ann", "bob", "cid", "dan" };
		// ages[0] is never written: row 0 of column C gets the header text "Age" set below the
		// loop instead.
		double[] ages = { 0, 30, 25, 30, 40 };
		for (int row = 0; row < names.length; row++)
		{
			sheet.setText(row, 1, new TextRun(names[row]));
			if (row > 0)
				sheet.setNumber(row, 2, ages[row]);
		}
		sheet.setText(0, 2, new TextRun("Age"));
		sheet.setText(0, 4, new TextRun("Age"));
		sheet.setNumber(1, 4, 30);
		// Worked from the table: VLOOKUP matches "BOB" to bob regardless of case. Column 3 lies
		// outside the two-column range and gives #REF!. Approximate VLOOKUP of 33 stops at the row
		// for 30. MATCH("c*") finds cid at position 4. INDEX with row 0 takes all of column C,
		// 30+25+30+40 = 125. ann and cid match Age 30, so DSUM is 60 and DCOUNTA is 2. DGET gives
		// #NUM! for more than one match.
		assertAll(
				() -> assertEquals("25", value("VLOOKUP(\"BOB\",B2:C5,2,FALSE)")),
				() -> assertEquals("#N/A", value("VLOOKUP(\"c?x\",B2:C5,2,FALSE)")),
				() -> assertEquals("#REF!", value("VLOOKUP(\"ann\",B2:C5,3,FALSE)")),
				() -> assertEquals("b", value("VLOOKUP(33,{10,\"a\";30,\"b\";40,\"c\"},2)")),
				() -> assertEquals("dan", value("HLOOKUP(\"Name\",B1:C5,5,FALSE)")),
				() -> assertEquals("4", value("MATCH(\"c*\",B1:B5,0)")),
				() -> assertEquals("125", value("SUM(INDEX(B1:C5,0,2))")),
				() -> assertEquals("3", value("COUNTIF(C2:C5,\">=30\")")),
				() -> assertEquals("4", value("COUNTIF(D1:D4,\"\")")),
				() -> assertEquals("60", value("DSUM(B1:C5,\"Age\",E1:E2)")),
				() -> assertEquals("2", value("DCOUNTA(B1:C5,1,E1:E2)")),
				() -> assertEquals("#NUM!", value("DGET(B1:C5,\"Name\",E1:E2)")));
	}

	@Test
	void referencesAreKeptRelativeToTheFormulaCell() throws FormulaParseException
	{
		// Parsed at row 1, column 1 (B2). Unparsed at row 2, column 3 (D3), every relative part
		// moves down 1 row and right 2 columns: A1 becomes C2, C$3 becomes E$3, $D4 becomes $D5,
		// A:B becomes C:D and 1:2 becomes 2:3.
		Formula formula = engine.parse("A1+$B$2+C$3+$D4+SUM(A:B,1:2,Sheet1!E5:F6)", book, sheet, 1, 1, 0x3000, null, us);
		assertAll(
				() -> assertEquals("A1+$B$2+C$3+$D4+SUM(A:B,1:2,Sheet1!E5:F6)", engine.unparse(formula, book, sheet, 1, 1, us).toString()),
				() -> assertEquals("C2+$B$2+E$3+$D5+SUM(C:D,2:3,Sheet1!G6:H7)", engine.unparse(formula, book, sheet, 2, 3, us).toString()),
				() -> assertEquals("(A1,B2) C3:D4&{1,-2;\"a\"\"\",TRUE}",
						engine.unparse(engine.parse("=( A1 , B2 ) C3:D4 & {1,-2;\"a\"\"\",TRUE}", book, sheet, 0, 0, 0x3000, null, us),
								book, sheet, 0, 0, us).toString()));
	}

	@Test
	void malformedFormulasAreRefused()
	{
		// Each text is passed as the assertion message, so a failure names the formula that was
		// accepted.
		for (String text : new String[] { "1+", "SUM(1", "\"abc", "(1", "IF(1)", "#FOO", "Nosheet!A1", "1 ,2", "{1,2;3}" })
			assertThrows(FormulaParseException.class, () -> engine.parse(text, book, sheet, 0, 0, 0x3000, null, us), text);
	}
}
