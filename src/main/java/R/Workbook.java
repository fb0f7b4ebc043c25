package R;

import com.mirafen.CellException;

import core.LocaleSettings;

public class Workbook implements mvc.ModelInterface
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

	/** The font (name, size in twentieths of a point) and background colour of drop-down lists; null and -1 leave the defaults. */
	public String dropdownFontName;
	public int dropdownFontSize = -1;
	public int dropdownBKColor = -1;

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

	public Worksheet getSheet(int index)
	{
		throw new UnsupportedOperationException("#12");
	}

	/**
	 * Protects the structure (Integer.MIN_VALUE in flags) and the windows (1 << 30) of the book.
	 */
	public void setProtection(boolean protect, String password, int flags) throws CellException
	{
		throw new UnsupportedOperationException("#12");
	}

	/**
	 * The VBA project part of a macro-enabled file, kept so that it can be written back.
	 */
	private StyleReader.ZipArchiveItem m_macroZipItem;

	public void setMacroZipItem(StyleReader.ZipArchiveItem item)
	{
		m_macroZipItem = item;
	}

	/**
	 * The theme part of the file as XML text, kept so that it can be written back.
	 */
	private String m_themeContent;

	public void setThemeContent(String themeContent)
	{
		m_themeContent = themeContent;
	}

	/** The name under which macros refer to the book. */
	private String m_codeName;

	public void setCodeName(String codeName)
	{
		m_codeName = codeName;
	}

	/**
	 * Completes the book after a file has been read into it.
	 */
	public void finish() throws CellException
	{
		throw new UnsupportedOperationException("#15");
	}

	/** The number format with this index, or null. */
	public core.ValueFormat getValueFormat(int index)
	{
		throw new UnsupportedOperationException("#8");
	}

	/**
	 * Makes the number format with this index from the built-in format builtIn.
	 */
	public void makeValueFormat(int index, int builtIn, boolean custom)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The book's own copy of the number format, added to its table when new. */
	public core.ValueFormat newValueFormat(core.ValueFormat format)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The book's own copy of the cell format, added to its table when new. */
	public CellFormat newFormat(CellFormat format)
	{
		throw new UnsupportedOperationException("#13");
	}

	public app.gfx.Font getFont(int index)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** The book's own copy of the font, added to its table when new. */
	public app.gfx.Font newFont(app.gfx.Font font)
	{
		throw new UnsupportedOperationException("#13");
	}

	public app.gfx.Font getDefaultFont()
	{
		throw new UnsupportedOperationException("#13");
	}

	/** Adds the font of a rich-text run to the book's font table. */
	public void registerFont(app.gfx.Font font)
	{
		throw new UnsupportedOperationException("#13");
	}

	/** The validation rule formula with this index. */
	public Formula getValidationRule(int index)
	{
		throw new UnsupportedOperationException("#17");
	}

	public int getDefinedNameCount()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** A new defined name at this index, to be filled by the caller. */
	public DefinedName makeDefinedName(int index) throws CellException
	{
		throw new UnsupportedOperationException("#9");
	}

	public pivot.PivotCache makePivotCache()
	{
		throw new UnsupportedOperationException("#15");
	}

	public pivot.PivotCache getPivotCache(int index)
	{
		throw new UnsupportedOperationException("#15");
	}

	public void removePivotCache(pivot.PivotCache cache)
	{
		throw new UnsupportedOperationException("#15");
	}

	/** The table of the book's cell formats. */
	public final FormatTable m_formats = new FormatTable();

	/** The defined names of the book. */
	public final NameTable names = new NameTable();

	/** The view that a new sheet view belongs to when no other is given. */
	public BookViewInfo defaultBookView;

	/** While set, storing a formula does not recalculate the book. */
	public boolean deferRecalc;

	/** The cell formats of the book, shared by the cells that look alike. */
	public static class FormatTable
	{
		/** The index of a new entry in the table that holds format. */
		public int makeNewIndex(CellFormat format)
		{
			throw new UnsupportedOperationException("#13");
		}

		/** The format of the table that equals format, added when there is none. */
		public CellFormat findOrAdd(CellFormat format, boolean register)
		{
			throw new UnsupportedOperationException("#13");
		}

		/** A new format of the table, made from format. */
		public CellFormat derive(CellFormat format)
		{
			throw new UnsupportedOperationException("#13");
		}

		/** The format of the table that equals format with its locked flag set to locked. */
		public CellFormat withLocked(CellFormat format, boolean locked)
		{
			throw new UnsupportedOperationException("#13");
		}

		/** The format of the table that equals format without its sheet-only settings. */
		public CellFormat normalize(CellFormat format)
		{
			throw new UnsupportedOperationException("#13");
		}
	}

	/** The defined names of a book. */
	public static class NameTable
	{
		/** Copies the names local to sheet src to sheet dst. */
		public void copySheetNames(Worksheet src, Worksheet dst, CellRange range)
		{
			throw new UnsupportedOperationException("#12");
		}
	}

	public CellFormat getFormat(int index)
	{
		throw new UnsupportedOperationException("#13");
	}

	public CellFormat getDefaultFormat()
	{
		throw new UnsupportedOperationException("#13");
	}

	public core.ValueFormat getDefaultValueFormat()
	{
		throw new UnsupportedOperationException("#8");
	}

	public Formula getDefaultValidationRule()
	{
		throw new UnsupportedOperationException("#17");
	}

	/** The common format of the cells of a range, for reading and changing it. */
	public RangeFormat getCellFormat(int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws CellException
	{
		throw new UnsupportedOperationException("#13");
	}

	/** A copy context that maps nothing: a clone made with it stays in this book. */
	public core.CloneContext getNullCopyInfo()
	{
		throw new UnsupportedOperationException("#12");
	}

	public Workbook getDstCopy(core.CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	public int getSheetCount()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Completes the book after a sheet was copied into it. */
	public void afterSheetCopy()
	{
		throw new UnsupportedOperationException("#12");
	}

	public boolean isPrecisionAsDisplayed()
	{
		return m_bPrecisionAsDisplayed;
	}

	/** Whether any sheet of the book holds an array formula. */
	public boolean hasArrayFormulas()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** The region that a formula text, evaluated at the given cell of a sheet, refers to. */
	public DatabaseRegion getRegion(String formula, int sheet, int row, int col, core.LocaleInfo locale) throws CellException
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Recalculates now if the book has formulas that wait for it. */
	public void checkRecalc(boolean force)
	{
		throw new UnsupportedOperationException("#9");
	}

	public void invalidateRecalc()
	{
		throw new UnsupportedOperationException("#9");
	}

	public void invalidateFormulas()
	{
		throw new UnsupportedOperationException("#9");
	}

	public void invalidateSupBooks()
	{
		throw new UnsupportedOperationException("#9");
	}

	public void recalcFormulas()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** A formula of the book was replaced by another value. */
	public void formulaReplaced()
	{
		throw new UnsupportedOperationException("#9");
	}

	/** Marks the parts of the layout given by flags for another layout pass. */
	public void invalidate(int flags)
	{
		throw new UnsupportedOperationException("#10");
	}

	public app.gfx.TextLayout getTextLayout()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getBookViewCount()
	{
		throw new UnsupportedOperationException("#10");
	}

	public BookViewInfo getBookView(int index)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Marks the book modified. */
	public void modified(boolean force)
	{
		throw new UnsupportedOperationException("#20");
	}

	public void markChanged()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Tells the listeners of the book that it has changed. */
	public void fireChanged()
	{
		throw new UnsupportedOperationException("#20");
	}

	public void notifyCellsChanged()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Tells the views that a range of sheets, rows and columns has changed. */
	public void notifyModified(int event, int type, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Holds the notifications of changes until the matching endUpdate. */
	public void beginUpdate()
	{
		throw new UnsupportedOperationException("#20");
	}

	public void endUpdate()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Undoes the edit that is under way. */
	public void rollbackEdit()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Asks the user what to do with an entry that the validation of the cell refuses. */
	public short promptInvalidData(Worksheet sheet, int row, int col, short style, core.TextRun title, core.TextRun message)
	{
		throw new UnsupportedOperationException("#17");
	}

	/** Takes the lock of the book for the calling thread. */
	public void getLock()
	{
		throw new UnsupportedOperationException("#12");
	}

	public void releaseLock()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Gives back the memory of the book's caches after an allocation failed. */
	public void handleOutOfMemory()
	{
		throw new UnsupportedOperationException("#12");
	}

	public drawing.escher.DrawingGroup getDrawingGroupImpl()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The drawing group of the header and footer pictures. */
	public drawing.escher.DrawingGroup getHFGroupImpl()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Defines name, local to sheet, as formula. */
	public void setDefinedName(Worksheet sheet, Formula formula, String name, boolean hidden, boolean builtIn) throws CellException
	{
		throw new UnsupportedOperationException("#9");
	}

	/** The definition of name that applies on sheet: the sheet's own, else the book's; or null. */
	public DefinedName findBestDefinedName(String name, Worksheet sheet)
	{
		throw new UnsupportedOperationException("#9");
	}
}
