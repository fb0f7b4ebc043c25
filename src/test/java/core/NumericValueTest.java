/*
 * Checks how NumericValue reads entered text into a value and the format index that text implies,
 * under US and German settings, and how it writes values back as text. The entry helper packs the
 * results of stringToNumber so each case is one assertEntry call. The rejection test uses the
 * parser form instead, to see that a failed read leaves both the value and the parser position
 * untouched.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class NumericValueTest
{
	private static final LocaleSettings US = new LocaleSettings(Locale.US, Locale.US);
	private static final LocaleSettings GERMANY = new LocaleSettings(Locale.GERMANY, Locale.GERMANY);

	/** Reads text as an entry: the value's number (or logical/error code) and the implied format, or null for text. */
	private static double[] entry(LocaleSettings group, String text)
	{
		NumericValue value = new NumericValue();
		// Pre-filled with 99, so an expected -1 shows that stringToNumber wrote the slot.
		short[] format = { 99 };
		if (!value.stringToNumber(group, text, format))
			return null;
		// Type and format are widened to double so one array carries all three results; null marks
		// text that did not read.
		return new double[] { value.getType(), value.getNumber(), format[0] };
	}

	private static void assertEntry(LocaleSettings group, String text, int type, double number, int format)
	{
		double[] entry = entry(group, text);
		assertTrue(entry != null, text);
		assertEquals(type, entry[0], text);
		assertEquals(number, entry[1], 1e-9, text);
		assertEquals(format, entry[2], text);
	}

	@Test
	void readsNumbersWithTheFormatTheyImply()
	{
		// A percent sign divides by 100, so 12.5% reads as 0.125, and "1 1/4" reads as 1 + 1/4 =
		// 1.25; plain numbers such as " 42 " imply index -1.
		assertAll(
				() -> assertEntry(US, " 42 ", 1, 42, -1),
				() -> assertEntry(US, "(12.5)", 1, -12.5, -1),
				() -> assertEntry(US, "1,234,567", 1, 1234567, 3),
				() -> assertEntry(US, "-1,234.5", 1, -1234.5, 4),
				() -> assertEntry(US, "12.5%", 1, 0.125, 10),
				() -> assertEntry(US, "-$1,000", 1, -1000, 5),
				() -> assertEntry(US, "($3.50)", 1, -3.5, 7),
				() -> assertEntry(US, "1.5E3", 1, 1500, 11),
				() -> assertEntry(US, "1 1/4", 1, 1.25, 12),
				() -> assertEntry(US, "true", 3, 1, -1),
				() -> assertEntry(US, "#div/0!", 4, 2, -1));
	}

	/**
	 * A month with no day reads as day 1, giving 43831. "1:30:15 pm" adds 12 hours to reach 13.5
	 * h, and 25:30 runs past one day with its own index.
	 */
	@Test
	void readsDatesAndTimesWithTheFormatTheyImply()
	{
		// 43832 is 2 January 2020.
		assertAll(
				() -> assertEntry(US, "1/2/2020", 1, 43832, 14),
				() -> assertEntry(US, "2020-01-02", 1, 43832, 14),
				() -> assertEntry(US, "2-Jan-20", 1, 43832, 15),
				() -> assertEntry(US, "January 2020", 1, 43831, 17),
				() -> assertEntry(US, "13:45", 1, 13.75 / 24, 20),
				() -> assertEntry(US, "1:30:15 pm", 1, (13.5 * 3600 + 15) / 86400, 19),
				() -> assertEntry(US, "25:30", 1, 25.5 / 24, 46),
				() -> assertEntry(US, "1/2/2020 6:00", 1, 43832.25, 22));
	}

	@Test
	void readsInTheOrderAndSeparatorsOfTheLocale()
	{
		// Day-first order and swapped separators make German 15.3.2020 equal US 3/15/2020, while
		// day-first or euro text under US rules stays unread.
		assertAll(
				() -> assertEntry(GERMANY, "1.234,5", 1, 1234.5, 4),
				() -> assertEntry(GERMANY, "1.234 €", 1, 1234, 5),
				() -> assertEntry(GERMANY, "15.3.2020", 1, 43905, 14),
				() -> assertEntry(US, "3/15/2020", 1, 43905, 14),
				() -> assertEquals(null, entry(US, "15/3/2020")),
				() -> assertEquals(null, entry(US, "1.234 €")));
	}

	@Test
	void textThatIsNoNumberStaysTextAndUnread()
	{
		for (String text : new String[] { "abc", "1,23", "12-ab", "--5", "(5", "$5%", "2/30/2020", "13:75", "1E", "" })
		{
			NumericValue value = new NumericValue();
			// clipChar takes the apostrophe, so the parser starts at position 1; m_nNext still
			// being 1 afterwards shows that a failed read moved nothing.
			ReferenceBuffer parser = US.getStringParser("'" + text);
			parser.clipChar((short) '\'');
			assertFalse(value.stringToNumber(US, parser, null), text);
			assertEquals(1, parser.m_nNext, text);
			assertTrue(value.isEmpty(), text);
		}
	}

	@Test
	void writesValuesAsTheyAreEntered()
	{
		NumericValue value = new NumericValue();
		TextRun text = new TextRun("old");
		TextRun appended = new TextRun("=");
		// 0.07 * 100 is not exactly 7 in binary floating point, yet getText is expected to replace
		// "old" with "7".
		value.setValue(0.07 * 100);
		value.getText(text, US);
		value.setValue(-1234.5);
		// appendValue adds to the run. The German info writes -1234.5 with a comma and the
		// 0x20000000 info writes it with a period, as the expected string shows.
		value.appendValue(appended, GERMANY, GERMANY.getBasicLocaleInfo());
		value.appendValue(appended, GERMANY, GERMANY.getBasicLocaleInfo(0x20000000));
		value.setValue(1.5e20);
		value.appendValue(appended, US, US.getBasicLocaleInfo());
		value.setValue(false);
		value.appendValue(appended, US, US.getBasicLocaleInfo());
		value.setExcelError(4);
		value.appendValue(appended, US, US.getBasicLocaleInfo());
		TextRun formatted = new TextRun("old");
		value.setValue(1234.5);
		value.getFormattedText(formatted, US);
		assertAll(
				() -> assertEquals("7", text.toString()),
				() -> assertEquals("1234.5", formatted.toString()),
				() -> assertEquals("=-1234,5-1234.51.5E+20FALSE#REF!", appended.toString()));
	}
}
