package app.gfx;

import core.TextRun;

/** A text together with its formatting runs. */
public class RichTextValue extends TextRun
{
	private final Justification m_runs;

	public RichTextValue(TextRun text, Justification runs)
	{
		super(text);
		m_runs = runs;
	}

	/** The formatting runs that text carries, or null for plain text. */
	public static Justification getTextRuns(TextRun text)
	{
		if (text instanceof RichTextValue)
			return ((RichTextValue) text).m_runs;
		if (text instanceof gfx.RichText)
			return ((gfx.RichText) text).getTextRuns();
		return null;
	}

	/** Equal to a text with the same characters and the same runs. */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof TextRun) || !toString().equals(other.toString()))
			return false;
		Justification runs = getTextRuns((TextRun) other);
		// Justification does not override equals, so runs match only when they are the same
		// object.
		return m_runs == null ? runs == null : m_runs.equals(runs);
	}

	@Override
	public int hashCode()
	{
		// Hashes the characters only; equal values share their characters, so they share hashes.
		return toString().hashCode();
	}
}
