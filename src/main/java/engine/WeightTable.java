package engine;

import core.LocaleSettings;

import java.text.Collator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The weights that order and match the characters of a locale: its collation by strength (the
 * letters alone, then their accents, then their case) and the folding of full-width forms.
 */
public class WeightTable
{
	/**
	 * Each locale gets one table; computeIfAbsent makes it once.
	 */
	private static final ConcurrentHashMap<Locale, WeightTable> s_tables = new ConcurrentHashMap<>();

	// By strength: Collator.PRIMARY, SECONDARY and TERTIARY.
	private final Collator[] m_collators = new Collator[3];

	private WeightTable(Locale locale)
	{
		// The loop index is the strength: PRIMARY, SECONDARY and TERTIARY are 0, 1 and 2.
		for (int strength = 0; strength < m_collators.length; strength++)
		{
			// Each strength has a Collator of its own, since setStrength changes the instance.
			m_collators[strength] = Collator.getInstance(locale);
			m_collators[strength].setStrength(strength);
		}
	}

	/** The weight table of the group's locale; null gives that of the default locale for formats. */
	public static WeightTable getWeightTable(LocaleSettings group)
	{
		return forLocale(group == null ? Locale.getDefault(Locale.Category.FORMAT) : group.getLocale());
	}

	/** The weight table of locale. */
	public static WeightTable forLocale(Locale locale)
	{
		return s_tables.computeIfAbsent(locale, WeightTable::new);
	}

	/** The weight of ch as the parser of entries reads it. */
	public short getParseWeight(char ch)
	{
		// A full-width form weighs as its ASCII character, the ideographic space as a space.
		if (ch >= '\uff01' && ch <= '\uff5e')
			return (short) (ch - 0xfee0);
		if (ch == '\u3000')
			return ' ';
		// Anything else weighs as itself. Above, U+FF21 gives 0xFF21 - 0xFEE0 = 0x41, 'A'.
		return (short) ch;
	}

	public boolean isDigit(short weight)
	{
		return weight >= '0' && weight <= '9';
	}

	public boolean isLetterOrDigit(short weight)
	{
		// The weight is taken as a char, so this is Character's test on the folded character.
		return Character.isLetterOrDigit((char) weight);
	}

	/**
	 * Orders a and b by the collation of the locale at strength (a Collator strength): PRIMARY
	 * weighs the letters alone, SECONDARY also their accents, TERTIARY also their case.
	 */
	public int compare(String a, String b, int strength)
	{
		// Only strengths 0 to 2 index the table. signum leaves -1, 0 or 1.
		return Integer.signum(m_collators[strength].compare(a, b));
	}

	/**
	 * A matcher over text of pattern from patternStart on, where '*' stands for any characters,
	 * '?' for one, and '~' makes a following '*', '?' or '~' stand for itself (before any other
	 * character it is one itself). With ignoreWidth the full-width forms match their ASCII
	 * characters; text keeps its positions.
	 */
	public Matcher matcher(CharSequence pattern, int patternStart, CharSequence text, boolean ignoreCase, boolean ignoreWidth)
	{
		StringBuilder regex = new StringBuilder();
		for (int i = patternStart; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			// "~*" gives a literal '*'. A '~' before any other character, or at the end, falls
			// through as itself.
			if (c == '~' && i + 1 < pattern.length() && "*?~".indexOf(pattern.charAt(i + 1)) >= 0)
				c = pattern.charAt(++i);
			else if (c == '*' || c == '?')
			{
				// DOTALL, set below, lets these match line breaks too.
				regex.append(c == '*' ? ".*" : ".");
				continue;
			}
			// Every literal is quoted, so regex characters stand for themselves. Folded first
			// under ignoreWidth, so it meets the folded text.
			regex.append(Pattern.quote(String.valueOf(ignoreWidth ? (char) getParseWeight(c) : c)));
		}
		int flags = Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		if (ignoreWidth)
		{
			// Each char folds to one char, so positions in the folded text are those of text.
			StringBuilder folded = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++)
				folded.append((char) getParseWeight(text.charAt(i)));
			text = folded;
		}
		// Not anchored: matches() tests the whole text, find() a part.
		return Pattern.compile(regex.toString(), flags).matcher(text);
	}
}
