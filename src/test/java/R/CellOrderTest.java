/*
 * Checks how single cells order against each other: by kind of value, by the collation of the US
 * locale, with empty cells put first or last, and in separate passes for letters, accents and
 * case. The last test sorts three rows of a view on two keys. Cells are built detached, and each
 * comparison is reduced to its sign, so only -1, 0 and 1 are checked.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import core.LocaleSettings;

class CellOrderTest
{
	private static final LocaleSettings GROUP = new LocaleSettings(Locale.US, Locale.US);

	private static Cell cell(Object value)
	{
		// The Java type picks the kind of value: Double gives a number, Boolean a logical, Integer
		// an error code and String text, while null leaves the cell empty.
		Cell cell = new Cell(null, null);
		if (value instanceof Double)
			cell.setValue((Double) value);
		else if (value instanceof Boolean)
			cell.setValue((Boolean) value);
		else if (value instanceof Integer)
			cell.setExcelError((Integer) value);
		else if (value != null)
			cell.setText((String) value);
		return cell;
	}

	private static int compare(Object a, Object b, boolean caseSensitive, boolean emptyLast)
	{
		return Integer.signum(cell(a).compare(GROUP, cell(b), caseSensitive, emptyLast));
	}

	private static int pass(int pass, Object a, Object b, boolean caseSensitive)
	{
		return Integer.signum(cell(a).multiPassCompare(pass, GROUP, cell(b), caseSensitive, true));
	}

	@Test
	void ordersNumbersTextsLogicalsErrorsThenEmpty()
	{
		// compare(2, 7) gives 0, so two errors tie whatever their codes. With emptyLast true an
		// empty cell sorts after an error, and with it false an empty cell sorts before a number.
		assertAll(
				() -> assertEquals(-1, compare(100.0, "1", true, true)),
				() -> assertEquals(-1, compare("zz", false, true, true)),
				() -> assertEquals(-1, compare(false, true, true, true)),
				() -> assertEquals(-1, compare(true, 7, true, true)),
				() -> assertEquals(0, compare(2, 7, true, true)),
				() -> assertEquals(1, compare(null, 7, true, true)),
				() -> assertEquals(-1, compare(null, -5.0, true, false)),
				() -> assertEquals(-1, compare(-5.0, 2.5, true, true)),
				// Texts by the collation of the locale, not by character codes; case only breaks a tie.
				() -> assertEquals(-1, compare("apple", "Banana", true, true)),
				() -> assertEquals(-1, compare("a", "A", true, true)),
				() -> assertEquals(0, compare("a", "A", false, true)));
	}

	@Test
	void multiPassComparesLettersThenAccentsThenCase()
	{
		// Pass 0 ignores accents and case and puts a number before text. Pass 1 tells accents
		// apart but not case. Pass 2 tells case apart only when caseSensitive is true.
		assertAll(
				() -> assertEquals(0, pass(0, "resume", "Résumé", true)),
				() -> assertEquals(-1, pass(0, "rest", "resume", true)),
				() -> assertEquals(-1, pass(0, 3.0, "3", true)),
				() -> assertEquals(-1, pass(1, "resume", "résumé", true)),
				() -> assertEquals(0, pass(1, "resume", "RESUME", true)),
				() -> assertEquals(-1, pass(2, "resume", "RESUME", true)),
				() -> assertEquals(0, pass(2, "resume", "RESUME", false)));
	}

	@Test
	void sortByTwoKeysLetsTheSecondKeyDecideBeforeTheCaseOfTheFirst() throws Exception
	{
		com.mirafen.View view = new com.mirafen.View();
		view.setText(0, 0, "a");
		view.setNumber(0, 1, 2);
		view.setText(1, 0, "A");
		view.setNumber(1, 1, 1);
		view.setText(2, 0, "b");
		view.setNumber(2, 1, 0);
		view.sort(0, 0, 2, 1, true, new int[] { 1, 2 });
		// a and A tie on the letters of the first key, so their numbers 1 and 2 in column B
		// decide, putting A first. b then follows on its letter.
		assertTrue(view.getText(0, 0).equals("A") && view.getText(1, 0).equals("a") && view.getText(2, 0).equals("b"));
	}
}
