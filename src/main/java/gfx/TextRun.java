package gfx;

import app.gfx.Font;

/**
 * A formatting run of rich text: the font that applies from character m_iPos on.
 */
public class TextRun
{
	public Font m_font;
	/**
	 * The character index from which m_font applies; both fields are public and unchecked.
	 */
	public int m_iPos;
}
