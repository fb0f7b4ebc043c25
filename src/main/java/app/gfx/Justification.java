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
		// Keeps this array itself, so later changes to it show here.
		m_runs = runs;
	}

	public boolean isEmpty()
	{
		return m_runs.length == 0;
	}

	/** The number of runs, each with its font. */
	public int getNumFonts()
	{
		return m_runs.length;
	}

	/** Where run index starts in the text. */
	public int getPos(int index)
	{
		return m_runs[index].m_iPos;
	}

	/** The font of run index. */
	public Font getFont(int index)
	{
		return m_runs[index].m_font;
	}

	/** Takes over the runs of src. */
	public void copy(Justification src)
	{
		// The array is new, but the run objects are shared with src.
		m_runs = src.m_runs.clone();
	}
}
