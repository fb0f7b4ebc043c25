package R;

/** The sizes of text in the fonts of a sheet as a view shows it. */
public class TextMetrics
{
	/** The width of a digit in the default font, in pixels. */
	public int m_nCharWidth;

	/** Measures the text of kind (3: the default font of the sheet) for the view. */
	public TextMetrics(int kind, Worksheet sheet, SheetViewInfo view, SheetViewInfo zoomView, boolean printing, app.gfx.TextLayout layout)
	{
		throw new UnsupportedOperationException("#10");
	}
}
