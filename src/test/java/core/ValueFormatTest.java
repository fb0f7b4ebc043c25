/*
 * Checks how ValueFormat turns format codes into displayed text. parse compiles a code under US
 * settings, format writes a NumericValue into a JustifiedRun that carries text, color, fill and
 * space marks, and unparse writes a code back. The helpers chain parse, format and toString so
 * most cases fit one line. Built-in formats are also made by index and checked for type, General
 * shrinking, locale use, parse faults and display rounding.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ValueFormatTest
{
	private static final LocaleSettings US = new LocaleSettings(Locale.US, Locale.US);

	private static ValueFormat parse(String code)
	{
		ValueFormat format = new ValueFormat();
		format.parse(US, new TextRun(code), null, US.getBasicLocaleInfo(0x40000000));
		return format;
	}

	private static JustifiedRun run(ValueFormat format, double number)
	{
		NumericValue value = new NumericValue();
		value.setValue(number);
		JustifiedRun run = new JustifiedRun();
		format.format(US, value, run);
		return run;
	}

	private static String text(String code, double number)
	{
		return run(parse(code), number).toString();
	}

	@Test
	void numbersRoundGroupAndScale()
	{
		// 2.675 is expected to show as 2.68 even though its double lies just below 2.675, and -2.5
		// shows as -3. Each trailing comma divides by 1000, so 123456789 shows as 123M, and
		// ##0.0E+0 keeps the exponent a multiple of three, giving 12.3E+3.
		assertAll(
				() -> assertEquals("2.68", text("0.00", 2.675)),
				() -> assertEquals("-3", text("0", -2.5)),
				() -> assertEquals("-1,234.57", text("#,##0.00", -1234.567)),
				() -> assertEquals("123M", text("#,##0,,\"M\"", 123456789)),
				() -> assertEquals("25.00%", text("0.00%", 0.25)),
				() -> assertEquals("5.", text("#.##", 5)),
				() -> assertEquals(".50", text(".00", 0.5)),
				() -> assertEquals("123-45-6789", text("000-00-0000", 123456789)),
				() -> assertEquals("1.23E+04", text("0.00E+00", 12345)),
				() -> assertEquals("1.20E-04", text("0.00E+00", 0.00012)),
				() -> assertEquals("12.3E+3", text("##0.0E+0", 12345)));
	}

	@Test
	void fractionsTakeTheClosestDenominator()
	{
		// The nearest fraction wins: 0.14159 * 99 is about 14.02, giving 14/99. A fixed /8 takes
		// 0.3 * 8 = 2.4 to 2/8, and a whole number blanks the fraction with spaces of its width.
		assertAll(
				() -> assertEquals("1 1/2", text("# ?/?", 1.5)),
				() -> assertEquals("3 14/99", text("# ??/??", 3.14159)),
				() -> assertEquals("2/8", text("?/8", 0.3)),
				() -> assertEquals("5    ", text("# ?/?", 5)));
	}

	@Test
	void sectionsChooseBySignOrCondition()
	{
		// The second section shows negatives without a sign, so -5 becomes (5) in color index 10.
		// Under a condition, -3 fails >=100 and falls to the next section, which keeps the minus
		// sign.
		JustifiedRun red = run(parse("0;[Red](0)"), -5);
		JustifiedRun conditional = run(parse("[>=100][Blue]0;[Red]0.0"), -3);
		assertAll(
				() -> assertEquals("(5)", red.toString()),
				() -> assertTrue(red.m_bIsColorIndex),
				() -> assertEquals(10, red.m_iColor),
				() -> assertEquals("zero", text("0;-0;\"zero\"", 0)),
				() -> assertEquals("", text("#,##0;;", 0)),
				() -> assertEquals("-2.0", text("0.0;@", -2)),
				() -> assertEquals("150", text("[>=100][Blue]0;[Red]0.0", 150)),
				() -> assertEquals("-3.0", conditional.toString()),
				() -> assertEquals(10, conditional.m_iColor));
	}

	@Test
	void generalShowsElevenCharactersAndShrinks()
	{
		// General allows up to eleven characters, as 0.333333333 and 1.23457E+11 show.
		// shrinkGeneralFormattedString shortens the run and returns true, but returns false for 1.
		JustifiedRun general = run(new ValueFormat(0, false), 1234.56789);
		assertTrue(general.shrinkGeneralFormattedString());
		assertEquals("1234.5679", general.toString());
		JustifiedRun large = run(new ValueFormat(0, false), -123456789);
		assertTrue(large.shrinkGeneralFormattedString());
		assertEquals("-1.23E+08", large.toString());
		JustifiedRun one = run(new ValueFormat(0, false), 1);
		assertAll(
				() -> assertEquals("0.333333333", text("General", 1 / 3.0)),
				() -> assertEquals("1.23457E+11", text("General", 123456789012.0)),
				() -> assertEquals("1.234E-05", text("General", 0.00001234)),
				() -> assertFalse(one.shrinkGeneralFormattedString()));
	}

	@Test
	void datesAndTimes()
	{
		// setAllYearsYYYY, set before formatting, makes built-in 15 write a four-digit year.
		JustifiedRun yyyy = new JustifiedRun();
		yyyy.setAllYearsYYYY();
		NumericValue date = new NumericValue();
		date.setValue(45000);
		new ValueFormat(15, false).format(US, date, yyyy);
		JustifiedRun negative = run(parse("d-mmm"), -1);
		// Times round to whole seconds: 0.5000115 * 86400 is 43200.99, which gives 12:00:01. [h]
		// counts elapsed hours, so 1.5 days is 36, and .00 keeps hundredths of 0.00001234 * 86400
		// = 1.066 s. A negative date fills with #.
		assertAll(
				() -> assertEquals("3/15/2023", run(new ValueFormat(14, false), 45000).toString()),
				() -> assertEquals("15-Mar-2023", yyyy.toString()),
				() -> assertEquals("Wednesday, March 15, 2023", text("dddd, mmmm d, yyyy", 45000.75)),
				() -> assertEquals("6:00 PM", text("h:mm AM/PM", 0.75)),
				() -> assertEquals("12:00:01", text("h:mm:ss", 0.5000115)),
				() -> assertEquals("36:00:00", text("[h]:mm:ss", 1.5)),
				() -> assertEquals("00:01.07", text("mm:ss.00", 0.00001234)),
				() -> assertEquals('#', negative.m_cFillChar));
	}

	@Test
	void literalsSpacesFillAndText()
	{
		// _( and _) leave spaces as wide as their characters, and * marks where insertFillChar
		// puts three spaces. The result is "$   5" with two recorded spaces, the second at
		// position 5.
		JustifiedRun accounting = run(parse("_(\"$\"* #,##0_)"), 5);
		accounting.insertFillChar(3);
		NumericValue text = new NumericValue();
		text.setText("hi");
		JustifiedRun withText = new JustifiedRun();
		// A fourth section formats text through @, while a code with only a numeric section shows
		// the text as is.
		parse("0;-0;0;\"<\"@\">\"").format(US, text, withText);
		JustifiedRun asIs = new JustifiedRun();
		parse("0.00").format(US, text, asIs);
		assertAll(
				() -> assertEquals("$   5", accounting.toString()),
				() -> assertEquals(2, accounting.m_nSpaceChars),
				() -> assertEquals(5, accounting.m_spaceChars[1].m_nPos),
				() -> assertEquals("<hi>", withText.toString()),
				() -> assertEquals("hi", asIs.toString()),
				() -> assertEquals("$7", text("\\$0", 7)),
				() -> assertEquals("3.00 kg", text("0.00 \"kg\"", 3)),
				() -> assertEquals("€12.50", text("[$€-407]#,##0.00", 12.5)));
	}

	@Test
	void typesOfTheBuiltInFormats()
	{
		// The checks pick one built-in index for each expected type, and isHidden for index 30
		// follows the constructor's second argument.
		int[] types = new int[50];
		for (int i = 0; i < 50; i++)
			types[i] = new ValueFormat(i, false).getType();
		assertAll(
				() -> assertEquals(0, types[0]),
				() -> assertEquals(1, types[4]),
				() -> assertEquals(2, types[7]),
				() -> assertEquals(3, types[14]),
				() -> assertEquals(4, types[21]),
				() -> assertEquals(5, types[10]),
				() -> assertEquals(6, types[12]),
				() -> assertEquals(7, types[11]),
				() -> assertEquals(8, types[49]),
				() -> assertTrue(new ValueFormat(22, false).isDateOrTime()),
				() -> assertFalse(new ValueFormat(22, false).isTime()),
				() -> assertTrue(new ValueFormat(46, false).isTime()),
				() -> assertTrue(new ValueFormat(30, false).isHidden()),
				() -> assertFalse(new ValueFormat(30, true).isHidden()));
	}

	@Test
	void codesFollowTheLocaleAndFaultsKeepTheFormat()
	{
		LocaleSettings german = new LocaleSettings(Locale.GERMANY, Locale.GERMANY);
		ValueFormat format = new ValueFormat();
		// The code is parsed with German separators and unparsed with the 0x40000000 info, whose
		// expected output uses a period for decimals and commas for grouping.
		format.parse(german, new TextRun("#.##0,00"), null, german.getBasicLocaleInfo());
		NumericValue value = new NumericValue();
		value.setValue(-1234.5);
		JustifiedRun shown = new JustifiedRun();
		format.format(german, value, shown);
		TextRun file = new TextRun();
		format.unparse(german, german.getBasicLocaleInfo(0x40000000), file);
		NumericValue day = new NumericValue();
		day.setValue(45000);
		JustifiedRun date = new JustifiedRun();
		new ValueFormat(14, false).format(german, day, date);
		ValueFormat kept = new ValueFormat(2, false);
		int[] errorPos = { -1 };
		// The unclosed quote fails at position 3, and the format keeps the code it was built with,
		// 0.00.
		kept.parse(US, new TextRun("0.0\"abc"), errorPos, US.getBasicLocaleInfo());
		TextRun keptCode = new TextRun();
		kept.unparse(US, US.getBasicLocaleInfo(), keptCode);
		assertAll(
				() -> assertEquals("-1.234,50", shown.toString()),
				() -> assertEquals("#,##0.00", file.toString()),
				() -> assertEquals("15.03.2023", date.toString()),
				() -> assertEquals(3, errorPos[0]),
				() -> assertEquals("0.00", keptCode.toString()));
	}

	@Test
	void precisionAsDisplayedRoundsTheNumber()
	{
		// Precision as displayed stores what the format shows: 0.123456 becomes 0.1235, -1234.5678
		// becomes -1234.57, and 2.3 becomes 2 2/7, since 2/7 is off by 0.014 and 1/3 by 0.033.
		NumericValue percent = new NumericValue();
		percent.setValue(0.123456);
		new ValueFormat(10, false).setPrecisionAsDisplayed(US, percent);
		NumericValue negative = new NumericValue();
		negative.setValue(-1234.5678);
		new ValueFormat(4, false).setPrecisionAsDisplayed(US, negative);
		NumericValue fraction = new NumericValue();
		fraction.setValue(2.3);
		new ValueFormat(12, false).setPrecisionAsDisplayed(US, fraction);
		assertAll(
				() -> assertEquals(0.1235, percent.m_nNumber, 1e-12),
				() -> assertEquals(-1234.57, negative.m_nNumber, 1e-9),
				() -> assertEquals(2 + 2 / 7.0, fraction.m_nNumber, 1e-12));
	}
}
