/*
 * Checks findWildcard on a JustifiedRun: ? takes exactly one character, * takes as much as it can,
 * ~ escapes, and case or width are ignored only when asked. find packs the match position and
 * length into one int so each case is a single comparison.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import engine.WeightTable;

class WildcardTest
{
	/** Where pattern matches in text from start, as position * 100 + length, or -1. */
	private static int find(String text, String pattern, int start, boolean ignoreCase, boolean ignoreWidth)
	{
		JustifiedRun run = new JustifiedRun();
		run.init(text);
		int[] length = new int[1];
		int at = run.findWildcard(WeightTable.forLocale(Locale.US), start, new TextRun(pattern), 0, ignoreCase, ignoreWidth, length);
		// With position * 100 + length, 102 is a match at 1 of length 2; the packing holds only
		// while the length stays under 100.
		return at < 0 ? -1 : at * 100 + length[0];
	}

	@Test
	void questionMarkAndStar()
	{
		assertAll(
				() -> assertEquals(102, find("abc", "b?", 0, true, true)),
				() -> assertEquals(-1, find("ab", "b?", 0, true, true)),
				// A star takes as much as it can, and a match of nothing does not count.
				() -> assertEquals(5, find("a-b-b", "a*b", 0, true, true)),
				() -> assertEquals(2, find("ab", "*", 0, true, true)),
				() -> assertEquals(-1, find("ab", "*", 2, true, true)),
				() -> assertEquals(202, find("abab", "ab", 1, true, true)));
	}

	@Test
	void tildeEscapesOnlyWildcardsAndItself()
	{
		// A tilde before a character that is neither a wildcard nor a tilde stays literal, so the
		// pattern a~b matches the text a~b.
		assertAll(
				() -> assertEquals(3, find("a*b", "a~*b", 0, true, true)),
				() -> assertEquals(-1, find("axb", "a~*b", 0, true, true)),
				() -> assertEquals(3, find("a?b", "a~?b", 0, true, true)),
				() -> assertEquals(3, find("a~b", "a~~b", 0, true, true)),
				() -> assertEquals(3, find("a~b", "a~b", 0, true, true)));
	}

	@Test
	void caseAndWidthAreIgnoredOnlyWhenAsked()
	{
		assertAll(
				() -> assertEquals(101, find("ABC", "b", 0, true, true)),
				() -> assertEquals(-1, find("ABC", "b", 0, false, true)),
				() -> assertEquals(3, find("\uff21\uff22\uff23", "abc", 0, true, true)),
				() -> assertEquals(-1, find("\uff21\uff22\uff23", "abc", 0, true, false)));
	}
}
