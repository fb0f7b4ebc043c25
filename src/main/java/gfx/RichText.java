package gfx;

import app.gfx.Justification;

import core.TextRun;

/**
 * Text with formatting runs, as a shared string or an inline string holds it.
 */
public class RichText extends TextRun
{
	/**
	 * Public and never set here, so it is null until a caller assigns it.
	 */
	public Justification m_textRuns;

	public Justification getTextRuns()
	{
		return m_textRuns;
	}
}
