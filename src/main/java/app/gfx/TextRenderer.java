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
		return bidiInfo != null ? bidiInfo : TextLayout.getTextLayoutInfo(localeSettings);
	}

	/** Draws the len characters from start of text at x, y (top left) with justification and the reading order flags. */
	public void textOut(DeviceContext dc, int x, int y, TextRun text, int start, int len, Justification justification, long flags)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Draws text into rect as format says; flags as for DeviceContext.drawText. */
	public void drawText(DeviceContext dc, TextRun text, Rect rect, TextFormat format, long flags)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void drawText(DeviceContext dc, JustifiedText text, Rect rect, long flags)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Draws text into rect with the formatting runs of justification. */
	public void drawText(DeviceContext dc, TextRun text, Rect rect, long flags, Justification justification)
	{
		throw new UnsupportedOperationException("#10");
	}
}
