package app.core;

import engine.WeightTable;

/**
 * Compares texts with the pattern of a criterion, in any case, by the collation of a locale; the
 * pattern may hold the wildcards * and ?, and ~ before * ? or ~ makes it stand for itself.
 */
public class FilterComparator
{
	private final WeightTable m_weights;
	// The pattern as given, the text that it stands for with its escapes taken out, and whether
	// it holds a wildcard.
	private String m_pattern = "";
	private String m_literal = "";
	private boolean m_bWildcards;

	public FilterComparator(WeightTable weights)
	{
		m_weights = weights;
	}

	/**
	 * Prepares the pattern (its first length characters) that later compares run against, with
	 * the wildcards * ? and ~ when wildcards is set; tells whether the pattern holds a wildcard.
	 */
	public boolean preparse(char[] pattern, int length, boolean wildcards)
	{
		StringBuilder literal = new StringBuilder(length);
		// Reset first, so a pattern without wildcards, or with wildcards off, never keeps the
		// previous flag.
		m_bWildcards = false;
		for (int i = 0; i < length; i++)
		{
			char c = pattern[i];
			// ~ escapes only * ? or ~; a ~ before anything else, or at the very end, stays as it
			// is.
			if (wildcards && c == '~' && i + 1 < length && "*?~".indexOf(pattern[i + 1]) >= 0)
				c = pattern[++i];
			else if (wildcards && (c == '*' || c == '?'))
				m_bWildcards = true;
			literal.append(c);
		}
		m_pattern = new String(pattern, 0, length);
		m_literal = literal.toString();
		return m_bWildcards;
	}

	/**
	 * The sign of the pattern against text, in any case: 0 when text matches the pattern, or with
	 * prefix when text begins with a match; otherwise as the pattern (its escapes taken out) sorts
	 * before or after text.
	 */
	public int compare(String text, boolean prefix)
	{
		if (m_bWildcards)
		{
			java.util.regex.Matcher matcher = m_weights.matcher(m_pattern, 0, text, true, false);
			if (prefix ? matcher.lookingAt() : matcher.matches())
				return 0;
			// No match, so never 0.
			int result = m_weights.compare(m_literal, text, java.text.Collator.SECONDARY);
			// A collation tie counts as the pattern sorting after text.
			return result != 0 ? result : 1;
		}
		// Cuts text to the literal's length so a longer text starting with it compares 0, e.g.
		// literal ab against text abc.
		if (prefix && text.length() > m_literal.length())
			text = text.substring(0, m_literal.length());
		return m_weights.compare(m_literal, text, java.text.Collator.SECONDARY);
	}
}
