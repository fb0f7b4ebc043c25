/*
 * Checks that a book keeps one ValueFormat per code. A parsed code equal to built-in format 2
 * gives back that built-in instance. A new code is kept as the very object passed, at index 50.
 * makeValueFormat creates a hidden entry at a chosen index.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import core.LocaleSettings;
import core.TextRun;
import core.ValueFormat;

class WorkbookValueFormatsTest
{
	@Test
	void aBookKeepsOneFormatPerCode()
	{
		Workbook book = new Workbook();
		LocaleSettings group = new LocaleSettings(java.util.Locale.US, java.util.Locale.US);
		ValueFormat twoDecimals = new ValueFormat();
		twoDecimals.parse(group, new TextRun("0.00"), null, group.getBasicLocaleInfo());
		ValueFormat custom = new ValueFormat(0, false);
		custom.parse(group, new TextRun("0.000"), null, group.getBasicLocaleInfo());
		ValueFormat added = book.newValueFormat(custom);
		// Index 164 is made directly, so the count becomes 165 while slots such as 100 stay null.
		book.makeValueFormat(164, 164, false);
		assertAll(
				() -> assertSame(book.getValueFormat(2), book.newValueFormat(twoDecimals)),
				() -> assertSame(custom, added),
				() -> assertSame(added, book.getValueFormat(50)),
				() -> assertEquals(165, book.getValueFormatCount()),
				() -> assertNull(book.getValueFormat(100)),
				() -> assertTrue(book.getValueFormat(164).isHidden()),
				() -> assertSame(book.getValueFormat(0), book.getDefaultValueFormat()));
	}
}
