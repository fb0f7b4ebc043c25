package R;

import core.LocaleSettings;

public class Workbook
{
	/** The caches of the book: its calc engine and its clipboard. */
	public final BookCache m_cache = new BookCache();

	/** The locale settings that the book shares with the books related to it. */
	private LocaleSettings group;

	/** The calculation state shared with the books this one refers to. */
	public db.filter.RelatedBooks m_relatedBooks;

	/** Calculation options: round results to their displayed precision; iterate circular references. */
	public boolean m_bPrecisionAsDisplayed;
	public boolean m_bIteration;
	public double m_nMaxChange;
	public int m_nMaxIterations;

	/** A book that is never recalculated, so formula walks pass over it. */
	public boolean m_bNeverRecalc;

	private final app.gfx.Palette m_palette = new app.gfx.Palette();

	public app.gfx.Palette getPalette()
	{
		return m_palette;
	}

	/** Tells the listeners that cells of sheet1 (and, for a move, of sheet2) have changed. */
	public void notifyEndRichModified(com.mirafen.CellModifyEvent.ModifyAction action, int sheet1, int row1, int col1, int row2, int col2,
			int sheet2, int row3, int col3, int row4, int col4)
	{
		throw new UnsupportedOperationException("#20");
	}

	public LocaleSettings getGroup()
	{
		return group;
	}

	public CalcEngine getCalcEngine()
	{
		return m_cache.getCalcEngine();
	}

	public Worksheet getSheetImpl(int index)
	{
		throw new UnsupportedOperationException("#12");
	}
}
