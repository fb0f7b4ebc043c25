package app.gfx;

import core.LocaleSettings;
import core.TextRun;

/** Lays out and draws text with justification, rotation and mixed reading orders. */
public class TextRenderer
{
	private final TextLayout bidiInfo;
	private final LocaleSettings localeSettings;

	/** bidiInfo may be null: the layout of the locale settings' language is used then. */
	public TextRenderer(TextLayout bidiInfo, LocaleSettings localeSettings)
	{
		this.bidiInfo = bidiInfo;
		this.localeSettings = localeSettings;
	}

	public TextLayout getBidiInfo()
	{
		// Without a given layout, a new one is built on each call.
		return bidiInfo != null ? bidiInfo : TextLayout.getTextLayoutInfo(localeSettings);
	}

	/**
	 * Draws the len characters from start of text at x, y (top left) with justification and the
	 * reading order flags. Java lays out the parts of mixed reading orders itself, so the flags
	 * change nothing here; the formatting runs of justification each draw in their font.
	 */
	public void textOut(DeviceContext dc, int x, int y, TextRun text, int start, int len, Justification justification, long flags)
	{
		// Copied before the runs set their fonts, so the font put back at the end is the one in
		// use at the start.
		Font base = copyOf(dc.getCurrentFont());
		// The baseline lies the ascent plus half the leading, rounded, below y. Ascent 12 with
		// leading 3 gives y + 12 + 2.
		int baseline = y + dc.getTextAscent() + (int) (dc.getLeading() / 2.0 + 0.5);
		drawLine(dc, text, start, start + len, x, baseline, justification, base);
		dc.setFont(base, dc.getFontScale(), dc.getFontRes());
	}

	/** Draws text into rect as format says; flags as for DeviceContext.drawText. */
	public void drawText(DeviceContext dc, TextRun text, Rect rect, TextFormat format, long flags)
	{
		// The text of a format fills its box line by line, wrapped at its width.
		drawText(dc, text, rect, flags | 0x100L, null);
	}

	/** Draws text wrapped into rect, each character in its font, the lines placed as its vertical alignment says. */
	public void drawText(DeviceContext dc, JustifiedText text, Rect rect, long flags)
	{
		int alignment = text.getVerticalAlignment();
		// Alignments 1 and 2 become flags 0x20 and 0x40, which the layout reads as centre and
		// bottom.
		flags |= alignment == 1 ? 0x20L : alignment == 2 ? 0x40L : 0;
		TextRun chars = text.getCharBuffer();
		Font base = dc.getCurrentFont();
		java.util.ArrayList<gfx.TextRun> runs = new java.util.ArrayList<>();
		Font last = null;
		// A new run starts wherever the font changes. Characters with no font set take the
		// device's current font.
		for (int i = 0; i < chars.getLength(); i++)
		{
			Font font = text.getFont(i) != null ? text.getFont(i) : base;
			// Fonts are compared by identity, so two equal but distinct font objects still start a
			// new run.
			if (font != last)
			{
				gfx.TextRun run = new gfx.TextRun();
				run.m_font = font;
				run.m_iPos = i;
				runs.add(run);
				last = font;
			}
		}
		drawText(dc, chars, rect, flags | 0x100L, new Justification(runs.toArray(new gfx.TextRun[0])));
	}

	/**
	 * Draws text into rect with the formatting runs of justification; flags as for
	 * DeviceContext.drawText, with the rotation of DeviceContext.getRotationValue in bits 32 to 39.
	 * Flag 0x200 only measures: rect.bottom, and with 0x800 rect.right, are set to fit the text.
	 * Text without runs and rotation is laid out by DeviceContext.drawText itself.
	 */
	public void drawText(DeviceContext dc, TextRun text, Rect rect, long flags, Justification justification)
	{
		// Fitting rows and columns to their content measures with 0x4000 (the height) and with
		// 0x8000, or 0x1000 for turned text, (the width as well).
		if ((flags & 0x4000L) != 0)
			flags |= 0x200L;
		if ((flags & 0x9000L) != 0)
			flags |= 0x200L | 0x800L;
		int rotation = (int) ((flags >> 32) & 0xFF);
		// Values 0 and 91 draw flat. Value 182 stacks the letters as angle 91. Any other value r
		// turns by r - 91 degrees, so 136 gives 45 and 1 gives -90.
		if (rotation != 0 && rotation != 91)
			drawRotated(dc, text, rect, flags, rotation == 182 ? 91 : rotation - 91);
		else if (justification == null || justification.isEmpty())
			dc.drawText(text, rect, flags & 0xFFFFFFFFL);
		else
			drawRuns(dc, text, rect, flags, justification);
	}

	/**
	 * Draws text on one line turned by angle degrees counter-clockwise, or with its letters one
	 * below the other for 91, aligned in rect as the flags say.
	 */
	private void drawRotated(DeviceContext dc, TextRun text, Rect rect, long flags, int angle)
	{
		int length = text.getLength();
		int width;
		int height;
		double radians = Math.toRadians(angle);
		int textWidth = dc.getTextExtentX(text);
		int ascent = dc.getTextAscent();
		int descent = dc.getTextDescent();
		// For stacked letters, the width is the widest letter and the height is one line per
		// letter.
		if (angle == 91)
		{
			width = 0;
			for (int i = 0; i < length; i++)
				width = Math.max(width, dc.getTextExtentX(text.m_chars[i]));
			height = length * dc.getTextHeight();
		}
		else
		{
			double cos = Math.cos(radians);
			double sin = Math.sin(radians);
			// The box around the turned text. At 30 degrees, text 100 wide and 20 high gives
			// ceil(86.6 + 10) = 97 by ceil(50 + 17.3) = 68.
			width = (int) Math.ceil(Math.abs(textWidth * cos) + Math.abs((ascent + descent) * sin));
			height = (int) Math.ceil(Math.abs(textWidth * sin) + Math.abs((ascent + descent) * cos));
		}
		// Measuring returns before the clip is saved, so nothing is drawn and no restore is owed.
		if ((flags & 0x200L) != 0)
		{
			rect.bottom = rect.top + height;
			if ((flags & 0x800L) != 0)
				rect.right = rect.left + width;
			return;
		}
		// Flags 2 and 4 centre or right-align the turned box; flags 0x20 and 0x40 centre it
		// vertically or put it at the bottom.
		int left = (flags & 2L) != 0 ? (rect.left + rect.right - width) / 2 : (flags & 4L) != 0 ? rect.right - width : rect.left;
		int top = (flags & 0x20L) != 0 ? (rect.top + rect.bottom - height) / 2 : (flags & 0x40L) != 0 ? rect.bottom - height : rect.top;
		// Paired with restoreClip below; a return between the two would leave the clip narrowed.
		dc.saveClip(rect);
		if (angle == 91)
		{
			int lineHeight = dc.getTextHeight();
			for (int i = 0; i < length; i++)
				dc.drawChars(text, i, 1, left + (width - dc.getTextExtentX(text.m_chars[i])) / 2, top + i * lineHeight + ascent);
		}
		else
		{
			// The baseline starts at the corner of the turned text that the box leaves above or left of it.
			double cos = Math.cos(radians);
			double sin = Math.sin(radians);
			// The text's corners with the baseline start at the origin: the start and end, then
			// the ascent above and the descent below each. y grows downward, hence the minus
			// signs.
			double[] xs = { 0, textWidth * cos, -ascent * sin, textWidth * cos - ascent * sin, descent * sin, textWidth * cos + descent * sin };
			double[] ys = { 0, -textWidth * sin, -ascent * cos, -textWidth * sin - ascent * cos, descent * cos, -textWidth * sin + descent * cos };
			double minX = 0;
			double minY = 0;
			for (int i = 0; i < xs.length; i++)
			{
				minX = Math.min(minX, xs[i]);
				minY = Math.min(minY, ys[i]);
			}
			// Shifting by the smallest corner puts the top left of the turned box at left, top.
			dc.drawChars(text, 0, length, (int) Math.round(left - minX), (int) Math.round(top - minY), -radians);
		}
		dc.restoreClip();
	}

	/** Lays out text with its formatting runs in lines, wrapped at the width of rect with flag 0x100, and draws or measures them. */
	private void drawRuns(DeviceContext dc, TextRun text, Rect rect, long flags, Justification justification)
	{
		// Copied so the font in use at the start can be restored after the runs have changed it.
		Font base = copyOf(dc.getCurrentFont());
		int length = text.getLength();
		java.util.ArrayList<int[]> lines = new java.util.ArrayList<>();
		int widest = 0;
		int lineHeight = 0;
		// The loop runs at least once, so even an empty text takes one line of height.
		for (int start = 0; start < length || lines.isEmpty();)
		{
			int end = start;
			// A CR or LF ends the line whether or not wrapping is on.
			while (end < length && text.m_chars[end] != '\r' && text.m_chars[end] != '\n')
				end++;
			int breakAt = end;
			if ((flags & 0x100L) != 0)
			{
				// The line ends after the last word that fits, or after its first character.
				int fits = start;
				for (int pos = start; pos < end; pos++)
				{
					if (width(dc, text, start, pos + 1, justification, base) > rect.getWidth())
						break;
					fits = pos + 1;
				}
				if (fits < end)
				{
					// At least one character goes on each line, so a character wider than the box
					// cannot stall the loop.
					breakAt = Math.max(fits, start + 1);
					for (int pos = fits; pos > start; pos--)
					{
						// Breaks at the last whitespace at or before the first character that did
						// not fit.
						if (Character.isWhitespace(text.m_chars[pos]))
						{
							breakAt = pos;
							break;
						}
					}
				}
			}
			int lineWidth = width(dc, text, start, breakAt, justification, base);
			// Read after width() has selected the runs' fonts. Every line uses the greatest height
			// seen.
			lineHeight = Math.max(lineHeight, dc.getTextHeight());
			lines.add(new int[] { start, breakAt, lineWidth });
			widest = Math.max(widest, lineWidth);
			start = breakAt;
			// A hard break is consumed, with CR LF counted as one. After a wrap only spaces are
			// skipped, so a tab where the line broke starts the next line.
			if (start < length && (text.m_chars[start] == '\r' || text.m_chars[start] == '\n'))
				start += start + 1 < length && text.m_chars[start] == '\r' && text.m_chars[start + 1] == '\n' ? 2 : 1;
			else
				while (start < length && text.m_chars[start] == ' ')
					start++;
		}
		// For example, 3 lines of height 15 give 45.
		int height = lines.size() * lineHeight;
		if ((flags & 0x200L) != 0)
		{
			rect.bottom = rect.top + height;
			if ((flags & 0x800L) != 0)
				rect.right = rect.left + widest;
		}
		else
		{
			// The middle and the half height are each rounded down: a rect from 0 to 101 with
			// height 45 gives 50 - 22 = 28.
			int y = (flags & 0x20L) != 0 ? (rect.top + rect.bottom) / 2 - height / 2 : (flags & 0x40L) != 0 ? rect.bottom - height : rect.top;
			dc.saveClip(rect);
			for (int[] line : lines)
			{
				int x = (flags & 2L) != 0 ? (rect.left + rect.right) / 2 - line[2] / 2 : (flags & 4L) != 0 ? rect.right - line[2] : rect.left;
				// The base font is reset before each line, so getTextAscent reads the base font,
				// not the last run's.
				dc.setFont(base, dc.getFontScale(), dc.getFontRes());
				drawLine(dc, text, line[0], line[1], x, y + dc.getTextAscent(), justification, base);
				y += lineHeight;
			}
			dc.restoreClip();
		}
		// Restores the base font whether measuring or drawing.
		dc.setFont(base, dc.getFontScale(), dc.getFontRes());
	}

	/** The width of the characters from start to end, each in the font of its run. */
	private int width(DeviceContext dc, TextRun text, int start, int end, Justification justification, Font base)
	{
		int width = 0;
		for (int pos = start; pos < end;)
		{
			int next = selectRun(dc, justification, pos, end, base);
			width += dc.getTextExtentX(text, pos, next - pos);
			pos = next;
		}
		return width;
	}

	/** Draws the characters from start to end at x on baseline, each in the font of its run. */
	private void drawLine(DeviceContext dc, TextRun text, int start, int end, int x, int baseline, Justification justification, Font base)
	{
		for (int pos = start; pos < end;)
		{
			int next = selectRun(dc, justification, pos, end, base);
			dc.drawChars(text, pos, next - pos, x, baseline);
			// The next piece starts after this one's width, measured in the font that selectRun
			// just set.
			x += dc.getTextExtentX(text, pos, next - pos);
			pos = next;
		}
	}

	/** Selects the font of the run that pos lies in, base before the first run; returns where the run ends, at most end. */
	private int selectRun(DeviceContext dc, Justification justification, int pos, int end, Font base)
	{
		Font font = base;
		int next = end;
		int count = justification == null ? 0 : justification.getNumFonts();
		// Relies on runs ordered by start: the first run starting after pos ends the search and
		// bounds the piece.
		for (int i = 0; i < count; i++)
		{
			int runStart = justification.getPos(i);
			if (runStart <= pos)
				font = justification.getFont(i);
			else
			{
				next = Math.min(next, runStart);
				break;
			}
		}
		dc.setFont(font, dc.getFontScale(), dc.getFontRes());
		return next;
	}

	private static Font copyOf(Font font)
	{
		// A separate Font object, so the caller can hold on to it while the device's font changes.
		Font copy = new Font((common.FontOwner) null);
		copy.copy(font);
		return copy;
	}
}
