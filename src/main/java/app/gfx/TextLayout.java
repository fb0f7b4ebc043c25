package app.gfx;

import core.LocaleSettings;
import core.TextRun;

/** How text runs on a device: its base reading order and the reading order of its parts. */
public class TextLayout
{
	/** The layout for the user interface language of group: the reading order comes from the text itself. */
	public static TextLayout getTextLayoutInfo(LocaleSettings group)
	{
		// A new layout on each call; group is not read.
		return new TextLayout();
	}

	/**
	 * The reading order that the first strongly directed character of the len characters from
	 * offset gives: 1 left to right, 2 right to left, 0 when there is none.
	 */
	public int resolveContextReadingOrder(char[] chars, int offset, int len)
	{
		// Weak and neutral characters, such as digits, spaces and punctuation, are passed over.
		for (int i = offset; i < offset + len; i++)
		{
			switch (Character.getDirectionality(chars[i]))
			{
			case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
				return 1;
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
				return 2;
			default:
				break;
			}
		}
		return 0;
	}

	public int resolveContextReadingOrder(TextRun text)
	{
		// Only the first m_nLength characters are read, not the whole array.
		return resolveContextReadingOrder(text.m_chars, 0, text.m_nLength);
	}
}
