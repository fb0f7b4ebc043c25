package app.gfx;

import gfx.TextRun;

/**
 * The formatting runs of a text, in order of their start position.
 */
public class Justification
{
	private TextRun[] m_runs;

	public Justification()
	{
		m_runs = new TextRun[0];
	}

	public Justification(TextRun[] runs)
	{
		m_runs = runs;
	}

	public boolean isEmpty()
	{
		return m_runs.length == 0;
	}
}
