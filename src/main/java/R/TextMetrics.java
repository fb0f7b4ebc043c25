package R;

/** The sizes of text in the fonts of a sheet as a view shows it. */
public class TextMetrics
{
	/** The width of a digit in the default font, in pixels. */
	public int m_nCharWidth;

	/** Measures the text of kind (3: the default font of the sheet) for the view. */
	public TextMetrics(int kind, Worksheet sheet, SheetViewInfo view, SheetViewInfo zoomView, boolean printing, app.gfx.TextLayout layout)
	{
		// The font height in twips at the screen's resolution, zoomed as zoomView shows the sheet unless printed.
		app.gfx.Font font = sheet.m_book.getDefaultFont();
		// Scale is a percentage: printing, no zoom view, or a zoom of zero or less all measure at
		// 100.
		int scale = printing || zoomView == null || zoomView.getScale() <= 0 ? 100 : zoomView.getScale();
		// Twips over 1440 give inches, and inches times the screen's dots per inch give pixels:
		// 220 twips at 96 dpi and 100% give about 14.67.
		float pixels = font.m_nHeight * gfx.DisplayPreferences.getPreferences(sheet.getGroup()).getScreenResolutionY() / 1440f * scale / 100;
		int style = (font.m_bBold ? java.awt.Font.BOLD : 0) | (font.m_bItalic ? java.awt.Font.ITALIC : 0);
		// deriveFont takes a fractional size; a font with no name falls back to Dialog.
		java.awt.Font awtFont = new java.awt.Font(font.m_name != null ? font.m_name : java.awt.Font.DIALOG, style, 1).deriveFont(pixels);
		// A 1×1 image gives a Graphics to measure with, without a window; it is disposed once
		// measured.
		java.awt.Graphics2D graphics = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
		m_nCharWidth = graphics.getFontMetrics(awtFont).charWidth('0');
		graphics.dispose();
	}
}
