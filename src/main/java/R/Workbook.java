package R;

import com.mirafen.CellException;

import core.LocaleSettings;

/**
 * A book: its sheets, formats, fonts, names, views and listeners. Changes reach the views through
 * modified and notifyModified.
 */
public class Workbook implements mvc.ModelInterface, M.UndoAdapter
{
	/** The caches of the book: its calc engine and its clipboard. */
	public final BookCache m_cache = new BookCache();

	{
		// The engine of the cache calculates the formulas of this book.
		m_cache.getCalcEngine().m_books.add(this);
	}

	/** The locale settings that the book shares with the books related to it. */
	private LocaleSettings group;

	/** The calculation state shared with the books this one refers to. */
	public db.filter.RelatedBooks m_relatedBooks = new db.filter.RelatedBooks();

	/** Calculation options: round results to their displayed precision; iterate circular references. */
	public boolean m_bPrecisionAsDisplayed;
	public boolean m_bIteration;
	public double m_nMaxChange = 0.001;
	public int m_nMaxIterations = 100;

	/** A book that is never recalculated, so formula walks pass over it. */
	public boolean m_bNeverRecalc;

	/** The font (name, size in twentieths of a point) and background colour of drop-down lists; null and -1 leave the defaults. */
	public String dropdownFontName;
	public int dropdownFontSize = -1;
	public int dropdownBKColor = -1;
	/** Whether drop-down lists show their items sorted. */
	public boolean dropdownSorted;

	public Workbook()
	{
		this(new LocaleSettings());
	}

	/** A new book whose group has these locale settings; null for those of the default locale. */
	public Workbook(LocaleSettings locale)
	{
		// The book joins its group's list of books. findBook and setGroup rely on that list.
		group = locale != null ? locale : core.FontUtils.createDefaultLocaleSettings();
		group.m_books.add(this);
		// The calc engine takes the group chosen above, so formulas use the book's locale
		// settings.
		getCalcEngine().m_group = group;
	}

	/** The sheets of the book, in the order of their tabs. */
	private final Worksheet.Array m_sheets = new Worksheet.Array();

	/** The book views: the headless one first, then one for each view that shows the book. */
	private final java.util.ArrayList<BookViewInfo> m_bookViews = new java.util.ArrayList<>();

	private boolean m_bInited;

	/** Whether init has set the book up. */
	public boolean isInited()
	{
		return m_bInited;
	}

	/** Sets the book up with its sheets, formats and names. */
	public void init()
	{
		// The default font must exist before the default format refers to it. Height 200 is 10
		// points in twentieths.
		m_defaultFont = new app.gfx.Font("Arial", 200, false, false);
		m_fonts.add(m_defaultFont);
		// Validation rule 0 must exist before getDefaultValidationRule reads it.
		m_validationRules.add(null);
		m_defaultFormat = new CellFormat();
		m_defaultFormat.setFont(m_defaultFont);
		m_defaultFormat.setValueFormat(getDefaultValueFormat());
		m_defaultFormat.setValidationRule(getDefaultValidationRule());
		m_defaultFormat.m_eVAlignment = 2;
		m_defaultFormat.m_bLocked = true;
		// The default format takes index 0 of the format table and becomes the shared format of
		// its look.
		m_formats.makeNewIndex(m_defaultFormat);
		defaultBookView = new BookViewInfo(this);
		// The headless view is always at index 0. createBookViewInfo puts the views of later
		// windows after it.
		defaultBookView.index = 0;
		m_bookViews.add(defaultBookView);
		m_bInited = true;
	}

	/** Makes a just set up book the new empty book that a program starts with. */
	public void onNewBook()
	{
		initBook();
	}

	/** Recalculates every formula of the book, changed or not. */
	public void recalcAllNow() throws CellException
	{
		// Calling recalc directly calculates even in manual mode and while recalculation is
		// deferred.
		forceRecalc();
		recalc();
	}

	/** The defined names of the book and of its sheets. */
	private final java.util.ArrayList<DefinedName> m_definedNames = new java.util.ArrayList<>();

	public DefinedName getDefinedName(int index) throws CellException
	{
		return m_definedNames.get(index);
	}

	/**
	 * Height in twentieths of a point. The default font changes in place, so that every format that
	 * shows it, the default format first, shows the new one.
	 */
	public void setDefaultFont(String name, int height)
	{
		// The font object is changed itself, not swapped through newFont, so every format holding
		// it sees the new name and size. Every sheet is then invalidated so that its cells are
		// laid out again.
		m_defaultFont.m_name = name;
		m_defaultFont.m_nHeight = height;
		for (int i = 0; i < getSheetCount(); i++)
			getSheet(i).invalidateAll(true, true);
	}

	/** Drops the formats, fonts and strings that no cell uses any more. */
	public void gc(boolean formats, boolean strings)
	{
		// The cells keep their texts themselves, so the book has no strings to gather, and the
		// fonts stay for the rich text that names them.
		if (!formats)
			return;
		// The gather marks first and sweeps after: all formats are cleared, the used ones are
		// marked again, and the rest are dropped.
		for (CellFormat format : m_formats.formats)
			format.m_bUsed = false;
		// The default format always stays, even when no cell uses it.
		m_defaultFormat.setUsed();
		for (int i = 0; i < getSheetCount(); i++)
			getSheet(i).setUsed();
		// A dropped format loses m_bRegistered. findOrAdd then knows that its entry in looks no
		// longer holds, and newFormat registers an equal format anew.
		m_formats.formats.removeIf(format -> {
			if (format.m_bUsed)
				return false;
			format.m_bRegistered = false;
			return true;
		});
	}

	/** The print area of the sheet as formula text, or null. */
	public String getPrintArea(Worksheet sheet, core.LocaleInfo locale) throws CellException
	{
		// The print area is the built-in name Print_Area of the sheet.
		for (DefinedName name : m_definedNames)
			if (name.m_sheet == sheet && DefinedName.getBuiltInName(6).equalsIgnoreCase(name.getName()))
				return getCalcEngine().unparse(name.getFormula(), this, sheet, 0, 0, locale).toString();
		return null;
	}

	/** An empty or null area clears the print area of the sheet. */
	public void setPrintArea(Worksheet sheet, String area, core.LocaleInfo locale) throws CellException
	{
		// The name found may be the book's own. Only one local to the sheet is deleted below; a
		// book-level name stays.
		DefinedName name = findBestDefinedName(DefinedName.getBuiltInName(6), sheet);
		if (area != null && !area.isEmpty())
			setDefinedName(sheet, getCalcEngine().parse(area, this, sheet, 0, 0, 0, null, locale), DefinedName.getBuiltInName(6), false, true);
		else if (name != null && name.m_sheet == sheet)
			deleteDefinedName(name);
	}

	/** The rows and columns that print on every page of the sheet, the built-in name Print_Titles, as formula text, or null. */
	public String getPrintTitles(Worksheet sheet, core.LocaleInfo locale) throws CellException
	{
		for (DefinedName name : m_definedNames)
			if (name.m_sheet == sheet && DefinedName.getBuiltInName(7).equalsIgnoreCase(name.getName()))
				return getCalcEngine().unparse(name.getFormula(), this, sheet, 0, 0, locale).toString();
		return null;
	}

	/** Empty or null titles clear the print titles of the sheet. */
	public void setPrintTitles(Worksheet sheet, String titles, core.LocaleInfo locale) throws CellException
	{
		DefinedName name = findBestDefinedName(DefinedName.getBuiltInName(7), sheet);
		if (titles != null && !titles.isEmpty())
			setDefinedName(sheet, getCalcEngine().parse(titles, this, sheet, 0, 0, 0, null, locale), DefinedName.getBuiltInName(7), false, true);
		else if (name != null && name.m_sheet == sheet)
			deleteDefinedName(name);
	}

	public int getValueFormatCount()
	{
		return m_valueFormats.size();
	}

	private final app.gfx.Palette m_palette = new app.gfx.Palette();

	public app.gfx.Palette getPalette()
	{
		return m_palette;
	}

	/** Tells the listeners that cells of sheet1 (and, for a move, of sheet2) have changed. */
	public void notifyEndRichModified(com.mirafen.CellModifyEvent.ModifyAction action, int sheet1, int row1, int col1, int row2, int col2,
			int sheet2, int row3, int col3, int row4, int col4)
	{
		for (int i = 0; i < bookListeners.size(); i++)
			bookListeners.get(i).richEndModified(action, sheet1, row1, col1, row2, col2, sheet2, row3, col3, row4, col4);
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
		return m_sheets.get(index);
	}

	public Worksheet getSheet(int index)
	{
		return m_sheets.get(index);
	}

	/**
	 * Protects the structure (Integer.MIN_VALUE in flags) and the windows (1 << 30) of the book.
	 * Once a password protects the book, only the same password changes its protection.
	 */
	public void setProtection(boolean protect, String password, int flags) throws CellException
	{
		// A hash of 0 counts as no password, so a book protected without a password takes any
		// password.
		if (m_nProtection != 0 && m_nPasswordHash != 0 && m_nPasswordHash != Worksheet.hashPassword(password))
			throw new ProtectionException(ProtectionException.eBookIsProtected);
		// The flags are kept as given; isProhibited tests their bits.
		m_nProtection = protect ? flags : 0;
		// Unprotecting resets the hash to 0, so the next call takes any password.
		m_nPasswordHash = protect ? Worksheet.hashPassword(password) : 0;
		modified(false);
	}

	/** What the protection of the book forbids, as the flags of setProtection, and the hash of its password. */
	int m_nProtection;
	short m_nPasswordHash;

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
	 * Completes the book after a file has been read into it: the edits from before are no longer
	 * undone, and the formulas read are calculated as the book recalculates.
	 */
	public void finish() throws CellException
	{
		// Edits are discarded first, so that loading the file cannot be undone. The formulas read
		// are marked and calculated next. The listeners hear last, so they see calculated values.
		discardAllEdits();
		invalidateFormulas();
		checkRecalc();
		fireChanged();
	}

	/** The number formats of the book by index: the built-in ones, 0 to 49, then those the book defines. */
	private final java.util.ArrayList<core.ValueFormat> m_valueFormats = new java.util.ArrayList<>();
	{
		// The built-in formats exist from construction, so init can give format 0 to the default
		// format.
		for (int i = 0; i < 50; i++)
			m_valueFormats.add(new core.ValueFormat(i, false));
	}

	/** The number format with this index, or null. */
	public core.ValueFormat getValueFormat(int index)
	{
		// Null also comes back for the gaps that makeValueFormat leaves.
		return index >= 0 && index < m_valueFormats.size() ? m_valueFormats.get(index) : null;
	}

	/**
	 * Makes the number format with this index from the built-in format builtIn.
	 */
	public void makeValueFormat(int index, int builtIn, boolean custom)
	{
		// The table is padded with null up to index. For example, with 50 formats, index 55 adds
		// entries 50 to 55; 50 to 54 stay null.
		while (m_valueFormats.size() <= index)
			m_valueFormats.add(null);
		m_valueFormats.set(index, new core.ValueFormat(builtIn, custom));
	}

	/** The book's own copy of the number format, added to its table when new. */
	public core.ValueFormat newValueFormat(core.ValueFormat format)
	{
		// indexOf compares by equals. An equal format returns the book's entry, and the argument
		// is not added. A new format is added as it is.
		int index = m_valueFormats.indexOf(format);
		if (index >= 0)
			return m_valueFormats.get(index);
		m_valueFormats.add(format);
		return format;
	}

	/** The book's own copy of the cell format, added to its table when new. */
	public CellFormat newFormat(CellFormat format)
	{
		if (format.m_bRegistered)
			return format;
		// The font is swapped for the book's entry before the lookup, so no registered format
		// holds a font outside the table.
		if (format.m_font != null)
			format.m_font = newFont(format.m_font);
		return m_formats.findOrAdd(format, true);
	}

	/** The fonts of the book by index, the default font first. */
	private final java.util.ArrayList<app.gfx.Font> m_fonts = new java.util.ArrayList<>();

	public app.gfx.Font getFont(int index)
	{
		return m_fonts.get(index);
	}

	/** The book's own copy of the font, added to its table when new. */
	public app.gfx.Font newFont(app.gfx.Font font)
	{
		int index = m_fonts.indexOf(font);
		if (index >= 0)
			return m_fonts.get(index);
		// A new font is added as a clone, and the clone is returned, not the argument.
		app.gfx.Font copy = font.clone(null);
		m_fonts.add(copy);
		return copy;
	}

	/** The font and the format of cells that have none of their own: Arial 10 point, General, locked. */
	private app.gfx.Font m_defaultFont;
	private CellFormat m_defaultFormat;

	public app.gfx.Font getDefaultFont()
	{
		return m_defaultFont;
	}

	/** Adds the font of a rich-text run to the book's font table. */
	public void registerFont(app.gfx.Font font)
	{
		// Unlike newFont, this adds the font object itself.
		if (!m_fonts.contains(font))
			m_fonts.add(font);
	}

	/** The validation rules of the book by index; rule 0, which the default format has, is none (null). */
	private final java.util.ArrayList<Formula> m_validationRules = new java.util.ArrayList<>();

	/** The validation rule formula with this index. */
	public Formula getValidationRule(int index)
	{
		return m_validationRules.get(index);
	}

	public int getDefinedNameCount()
	{
		return m_definedNames.size();
	}

	/** A new defined name at this index, to be filled by the caller. */
	public DefinedName makeDefinedName(int index) throws CellException
	{
		DefinedName name = new DefinedName();
		// Inserting shifts the names after index. Names are found by object or by name, never by a
		// kept index.
		m_definedNames.add(index, name);
		return name;
	}

	/** The pivot caches of the book, each at the index it keeps. */
	private final java.util.ArrayList<pivot.PivotCache> m_pivotCaches = new java.util.ArrayList<>();

	public pivot.PivotCache makePivotCache()
	{
		pivot.PivotCache cache = new pivot.PivotCache();
		// Each cache's index equals its place in the list.
		cache.setIndex(m_pivotCaches.size());
		m_pivotCaches.add(cache);
		return cache;
	}

	public pivot.PivotCache getPivotCache(int index)
	{
		return m_pivotCaches.get(index);
	}

	public void removePivotCache(pivot.PivotCache cache)
	{
		// The caches after the removed one are renumbered, so each index still equals its place.
		m_pivotCaches.remove(cache);
		for (int i = 0; i < m_pivotCaches.size(); i++)
			m_pivotCaches.get(i).setIndex(i);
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
		/** The formats by index, the book's default format first. */
		private final java.util.ArrayList<CellFormat> formats = new java.util.ArrayList<>();

		/** Each look of the table once, the first format that has it: the one that cells share. */
		private final java.util.HashMap<CellFormat, CellFormat> looks = new java.util.HashMap<>();

		/** The index of a new entry in the table that holds format. */
		public int makeNewIndex(CellFormat format)
		{
			// A new index is always appended, even when the look is already in the table.
			format.m_bRegistered = true;
			format.m_bShared = true;
			// putIfAbsent keeps the first format of a look as the shared one. So derive's copy
			// gets its own index, but findOrAdd still returns the original.
			looks.putIfAbsent(format, format);
			formats.add(format);
			return formats.size() - 1;
		}

		/** The format of the table that equals format, added when there is none and register is set. */
		public CellFormat findOrAdd(CellFormat format, boolean register)
		{
			// When the entry found was dropped by gc, it is removed, and format registers below as
			// the shared format of its look.
			CellFormat found = looks.get(format);
			// A format that gc dropped as unused is the table's no longer.
			if (found != null && !found.m_bRegistered)
				looks.remove(found);
			else if (found != null)
				return found;
			// Without register, a format not in the table is returned unchanged and outside the
			// table.
			if (register)
				makeNewIndex(format);
			return format;
		}

		/** A new format of the table, made from format: it looks the same, but is not the format that cells share. */
		public CellFormat derive(CellFormat format)
		{
			CellFormat copy = format.clone(null);
			makeNewIndex(copy);
			return copy;
		}

		/** The format of the table that equals format with its locked flag set to locked. */
		public CellFormat withLocked(CellFormat format, boolean locked)
		{
			// What comes back is the table's equal format, which need not be the argument.
			if (format.m_bLocked == locked)
				return findOrAdd(format, true);
			CellFormat copy = format.clone(null);
			copy.m_bLocked = locked;
			return findOrAdd(copy, true);
		}

		/**
		 * The format of the table that equals format without its sheet-only settings: the merged
		 * cells and the pivot table buttons that the sheet keeps.
		 */
		public CellFormat normalize(CellFormat format)
		{
			if (!format.m_bMergeCells && !format.m_isPivotRangeButton)
				return findOrAdd(format, true);
			CellFormat copy = format.clone(null);
			copy.m_bMergeCells = false;
			copy.m_isPivotRangeButton = false;
			return findOrAdd(copy, true);
		}
	}

	/** The defined names of a book. */
	public static class NameTable
	{
		/** Copies the names local to sheet src to sheet dst. */
		public void copySheetNames(Worksheet src, Worksheet dst, CellRange range)
		{
			// Every caller copies all the names of the sheet, so range is null here. A name of dst
			// that src has too takes the definition of src.
			core.CloneContext context = new ViewContext(dst, src);
			// src and dst may belong to different books. The names are read from src's book and
			// added to dst's.
			java.util.ArrayList<DefinedName> names = dst.m_book.m_definedNames;
			// The loop runs over a copy of the list. When both sheets are in one book, names is
			// that same list, and adding to it while iterating it would throw
			// ConcurrentModificationException.
			for (DefinedName name : new java.util.ArrayList<>(src.m_book.m_definedNames))
			{
				if (name.m_sheet != src)
					continue;
				// A sheet keeps one local name per name, compared ignoring case, so the name of
				// src replaces that of dst.
				names.removeIf(other -> other.m_sheet == dst && name.getName().equalsIgnoreCase(other.getName()));
				DefinedName copy = new DefinedName();
				copy.setName(name.getName());
				copy.m_sheet = dst;
				// The context maps references to src onto dst.
				copy.setFormula(name.getFormula() != null ? name.getFormula().clone(context) : null);
				copy.setHidden(name.isHidden());
				names.add(copy);
			}
			// Formulas of dst's book that use the names are calculated again with the new
			// definitions.
			dst.m_book.forceRecalc();
		}
	}

	public CellFormat getFormat(int index)
	{
		return m_formats.formats.get(index);
	}

	public CellFormat getDefaultFormat()
	{
		return m_defaultFormat;
	}

	public core.ValueFormat getDefaultValueFormat()
	{
		return m_valueFormats.get(0);
	}

	public Formula getDefaultValidationRule()
	{
		return getValidationRule(0);
	}

	/** The common format of the cells of a range, for reading and changing it. */
	public RangeFormat getCellFormat(int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws CellException
	{
		// The sheets must lie within the book and the rectangle must not be inverted. The rows and
		// columns are checked against their limits below.
		if (sheet1 < 0 || sheet1 > sheet2 || sheet2 >= getSheetCount() || row1 > row2 || col1 > col2)
			throw new base.InvalidArgumentException();
		RefFormatter.checkRowsAndCols(row1, col1, row2, col2);
		RangeFormat format = new RangeFormat(this);
		for (int sheet = sheet1; sheet <= sheet2; sheet++)
			format.addCellFormats(getSheet(sheet), row1, col1, row2, col2);
		return format;
	}

	/** A copy context that maps nothing: a clone made with it stays in this book. */
	public CopyInfo getNullCopyInfo()
	{
		return m_nullCopyInfo;
	}

	private final CopyInfo m_nullCopyInfo = new CopyInfo();

	/** The book that the context copies this one to; the book itself when the context copies parts of it. */
	public Workbook getDstCopy(core.CloneContext context)
	{
		Object copy = context.findDstCopy(this);
		// A book the context does not copy is its own destination.
		return copy != null ? (Workbook) copy : this;
	}

	public int getSheetCount()
	{
		return m_sheets.getSize();
	}

	/** Completes the book after a sheet was copied into it. */
	public void afterSheetCopy()
	{
		// The formulas that came with the sheet are calculated in their new place.
		invalidateFormulas();
		modified(false);
	}

	public boolean isPrecisionAsDisplayed()
	{
		return m_bPrecisionAsDisplayed;
	}

	/** Whether any sheet of the book holds an array formula. */
	public boolean hasArrayFormulas()
	{
		FormulaCursor cursor = new FormulaCursor();
		for (boolean more = cursor.first(this, true); more; more = cursor.next())
			if (cursor.getCell().isArrayFormula())
				return true;
		return false;
	}

	/** The region that a formula text, evaluated at the given cell of a sheet, refers to. */
	public CellRect getRegion(String formula, int sheet, int row, int col, core.LocaleInfo locale) throws CellException
	{
		CellRect region = new CellRect();
		// A formula that names no cells, such as the literal list of a validation rule, is refused.
		if (!getCalcEngine().evaluate(formula, getSheetImpl(sheet), row, col, false, locale).getRegion(region))
			throw new CellException((short) 7);
		return region;
	}

	/** Recalculates now if the book has formulas that wait for it. */
	public void checkRecalc(boolean force)
	{
		// force recalculates even while recalculation is deferred; a book in manual mode waits
		// for recalc.
		if ((m_bRecalcNeeded || m_bFormulasChanged) && isAutoRecalc() && (force || !deferRecalc))
			recalc(true);
	}

	public void checkRecalc()
	{
		checkRecalc(false);
	}

	/** Whether the book recalculates after each change. */
	public boolean isAutoRecalc()
	{
		return m_bAutoRecalc;
	}

	/** Recalculates the formulas that need it. */
	public void recalc()
	{
		recalc(false);
	}

	// realTime tells the listeners whether the pass runs at once after a change rather than on request.
	private void recalc(boolean realTime)
	{
		// The flags are cleared before the pass, so changes made during it mark the book again
		// instead of being lost.
		m_bRecalcNeeded = false;
		m_bFormulasChanged = false;
		// The listeners are walked over a copy, so they can add or remove listeners in their
		// callbacks.
		for (BookListener listener : bookListeners.toArray(new BookListener[0]))
			listener.startRecalc();
		try
		{
			// The books related to this one are recalculated in the same pass.
			m_relatedBooks.recalc(getCalcEngine(), this);
			// The controls on the sheets read their cells again.
			for (int i = 0; i < getSheetCount(); i++)
				if (getSheet(i).hasDrawing())
					getSheet(i).visitFormulas(true, false, false, (short) 0);
		}
		catch (InterruptedException e)
		{
			// The pass does not allow interrupts; the request stays for the caller to see.
			Thread.currentThread().interrupt();
		}
		finally
		{
			// endRecalc is always paired with startRecalc, even when the pass fails.
			for (BookListener listener : bookListeners.toArray(new BookListener[0]))
				listener.endRecalc(realTime);
		}
	}

	/** Marks every formula for the next recalculation. */
	public void forceRecalc()
	{
		// The related books' formulas are marked too, not only this book's.
		m_relatedBooks.forceRecalc();
		m_bRecalcNeeded = true;
	}

	/** The A1 text of the cell at row, col; the flags make the row and the column absolute. */
	public String formatRCNr(int row, int col, boolean rowAbsolute, boolean colAbsolute)
	{
		core.TextRun text = new core.TextRun();
		RefFormatter.formatRCNr(row, col, rowAbsolute, colAbsolute, text);
		return text.toString();
	}

	/** Whether the book recalculates after each change; otherwise only recalc calculates. */
	public boolean m_bAutoRecalc = true;

	/** Whether values changed since the book was last recalculated. */
	private boolean m_bRecalcNeeded;

	public void invalidateRecalc()
	{
		m_bRecalcNeeded = true;
	}

	/** Whether formulas were stored, copied, moved or cleared since the book was last recalculated. */
	private boolean m_bFormulasChanged;

	public void invalidateFormulas()
	{
		m_bFormulasChanged = true;
	}

	/** The books that formulas refer to may have changed, as when a sheet was renamed. */
	public void invalidateSupBooks()
	{
		getCalcEngine().m_bSupBooksValid = false;
	}

	public void recalcFormulas()
	{
		formulaReplaced();
		checkRecalc();
	}

	/** A formula of the book was replaced by another value. */
	public void formulaReplaced()
	{
		// The formula may have been a stable one, whose dependents the usual pass does not walk.
		m_relatedBooks.setLookAtStableCells();
	}

	/** Marks the parts of the layout given by flags for another layout pass. */
	public void invalidate(int flags)
	{
		// The views take the flags with the changes that their next update lays out anew.
		notifyModified(flags, 0, 0, 0, 0, getSheetCount() - 1, -2, -2);
	}

	public app.gfx.TextLayout getTextLayout()
	{
		return app.gfx.TextLayout.getTextLayoutInfo(getGroup());
	}

	public int getBookViewCount()
	{
		return m_bookViews.size();
	}

	public BookViewInfo getBookView(int index)
	{
		return m_bookViews.get(index);
	}

	/** How many changes the book has had; views compare it with the count they saw last. */
	private long m_nModifiedCount;

	/** Marks the book modified. */
	public void modified(boolean force)
	{
		modified(null, 0);
	}

	/** Marks the book modified by a change to the cells of row of sheet, or to anything for a null sheet. */
	void modified(Worksheet sheet, int row)
	{
		// The count grows with every change, including those made inside beginUpdate.
		m_nModifiedCount++;
		// A change made with no edit drops the edits whose undo or redo would put back what it changed.
		if (m_editUnderWay == null)
			for (java.lang.ref.WeakReference<SheetEdits> edit : m_liveEdits)
				if (edit.get() != null && edit.get().keeps(sheet, row))
				{
					discardAllEdits();
					break;
				}
		// The views report the change to their listeners in their next update, which this asks for.
		notifyModified(0, 0, 32768, 1048576, 16384, -2, -2, -2);
	}

	/** A cell or a sheet of the book changed, which modifies the book. */
	public void markChanged()
	{
		modified(false);
	}

	/** Tells the listeners of the book that it has changed; between beginUpdate and endUpdate they are told at the end. */
	public void fireChanged()
	{
		modified(false);
		// Inside beginUpdate the views hear once, at the outermost endUpdate, however many changes
		// there were.
		if (updateDepth > 0)
			changedInUpdate = true;
		else
			notifyModified(4, 32, 0, 1048575, 16383, getSheetCount() - 1, -2, -2);
	}

	/** The values of cells changed: formulas that read them are calculated again. */
	public void notifyCellsChanged()
	{
		invalidateRecalc();
		fireChanged();
	}

	/** Tells the views that a range of sheets, rows and columns has changed. */
	public void notifyModified(int event, int type, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
	{
		// While notifications are held, they are queued in their order, and endNotify sends them
		// in that order.
		if (notifyDepth > 0)
		{
			heldNotifications.add(new int[] { event, type, sheet1, row1, col1, sheet2, row2, col2 });
			return;
		}
		for (BookListener listener : bookListeners.toArray(new BookListener[0]))
			listener.modified(event, type, sheet1, row1, col1, sheet2, row2, col2);
	}

	// How deep beginUpdate calls nest, and whether the book changed in them.
	private int updateDepth;
	private boolean changedInUpdate;

	/** Holds the notifications of changes until the matching endUpdate. */
	public void beginUpdate()
	{
		updateDepth++;
	}

	public void endUpdate()
	{
		// Only the outermost endUpdate sends the change, and only when something changed inside.
		if (--updateDepth == 0 && changedInUpdate)
		{
			changedInUpdate = false;
			fireChanged();
		}
	}

	// The last undoable edit made in a view of the book, which the undo action of the book undoes, and
	// the edit that has kept the state from before a change now under way.
	private control.UndoableEdit m_lastEdit;
	control.UndoableEdit m_editUnderWay;
	// The edits made in views of the book, so long as a program holds them.
	private final java.util.ArrayList<java.lang.ref.WeakReference<SheetEdits>> m_liveEdits = new java.util.ArrayList<>();

	/** Takes edit, made in a view of the book, as its last edit. */
	public void undoableEditHappened(control.UndoableEdit edit)
	{
		m_lastEdit = edit;
		// Once its edit is reported, the edit under way is over.
		if (m_editUnderWay == edit)
			m_editUnderWay = null;
		// Cleared references are pruned before each add, so the list does not grow with dead
		// edits. edit must be a SheetEdits, or the cast throws ClassCastException.
		m_liveEdits.removeIf(live -> live.get() == null);
		m_liveEdits.add(new java.lang.ref.WeakReference<>((SheetEdits) edit));
	}

	/** Forgets the edits made so far: they can no longer be undone. */
	public void discardAllEdits()
	{
		// Each edit dies, so that it can no longer undo or redo.
		if (m_lastEdit != null)
			m_lastEdit.die();
		m_lastEdit = null;
		for (java.lang.ref.WeakReference<SheetEdits> edit : m_liveEdits)
			if (edit.get() != null)
				edit.get().die();
		m_liveEdits.clear();
	}

	/** The last undoable edit made in a view of the book, or null. */
	public control.UndoableEdit getLastEdit()
	{
		return m_lastEdit;
	}

	/** Undoes the edit that is under way. */
	public void rollbackEdit()
	{
		if (m_editUnderWay != null && m_editUnderWay.canUndo())
			m_editUnderWay.undo();
	}

	/** Asks the user what to do with an entry that the validation of the cell refuses. */
	public short promptInvalidData(Worksheet sheet, int row, int col, short style, core.TextRun title, core.TextRun message)
	{
		// Each listener (a view, which may ask the user) answers with the action for the entry and hands it on.
		for (BookListener listener : bookListeners.toArray(new BookListener[0]))
			style = listener.validationFailed(sheet, row, col, style, title, message);
		return style;
	}

	/** Takes the lock of the book for the calling thread. */
	public void getLock()
	{
		// The lock is the group's, so it is shared by every book of the group.
		group.getLock();
	}

	public void releaseLock()
	{
		group.releaseLock();
	}

	/** Gives back the memory of the book's caches after an allocation failed. */
	public void handleOutOfMemory()
	{
		// The rows give back their spare room, and the format table the formats no cell uses.
		for (int i = 0; i < getSheetCount(); i++)
			getSheet(i).shrink();
		gc(true, false);
	}

	/** The drawing group of the shapes of the book, made with the first drawing. */
	public drawing.escher.DrawingGroup getDrawingGroupImpl()
	{
		if (m_drawingGroup == null)
		{
			// The group is made the first time it is asked for. Its client gives the drawings the
			// book's palette.
			m_drawingGroup = new drawing.escher.DrawingGroup(getGroup());
			m_drawingGroup.m_client = m_hostClient;
		}
		return m_drawingGroup;
	}

	/** The drawing group of the header and footer pictures. */
	public drawing.escher.DrawingGroup getHFGroupImpl()
	{
		if (m_hfGroup == null)
		{
			m_hfGroup = new drawing.escher.DrawingGroup(getGroup());
			m_hfGroup.m_client = m_hostClient;
			// This flag keeps the header and footer pictures apart from the sheet's drawing group.
			m_hfGroup.bHeaderFooter = true;
		}
		return m_hfGroup;
	}

	private drawing.escher.DrawingGroup m_hfGroup;

	/** What the drawings of the book ask of the application: the colours of the book. */
	private final host.HostClient m_hostClient = new host.HostClient()
	{
		public app.gfx.Palette getPalette()
		{
			return Workbook.this.getPalette();
		}

		public void setFileRecoveryCookie(Object cookie)
		{
			m_fileRecoveryCookie = cookie;
		}
	};

	/** What the reader of the book's file records about the faults it recovered from, or null. */
	private Object m_fileRecoveryCookie;

	public Object getFileRecoveryCookie()
	{
		return m_fileRecoveryCookie;
	}

	/** Defines name, local to sheet, as formula. */
	public void setDefinedName(Worksheet sheet, Formula formula, String name, boolean hidden, boolean builtIn) throws CellException
	{
		DefinedName definedName = null;
		// Names compare ignoring case, and the scope must be exactly sheet; a null sheet means the
		// book.
		for (DefinedName other : m_definedNames)
			if (other.m_sheet == sheet && name.equalsIgnoreCase(other.getName()))
				definedName = other;
		if (definedName == null)
		{
			definedName = makeDefinedName(m_definedNames.size());
			definedName.setName(name);
			definedName.m_sheet = sheet;
		}
		definedName.setFormula(formula);
		// The built-in name of the filter database is one the user does not see, as in the files.
		definedName.setHidden(hidden || builtIn);
		// The formulas that use the name find its new formula when they are calculated again.
		forceRecalc();
	}

	/** The definition of name that applies on sheet: the sheet's own, else the book's; or null. */
	public DefinedName findBestDefinedName(String name, Worksheet sheet)
	{
		DefinedName best = null;
		for (DefinedName definedName : m_definedNames)
			if (name.equalsIgnoreCase(definedName.getName()))
			{
				// A name local to the sheet wins at once, and a book-level name is kept only as a
				// fallback. Names local to other sheets never match, and with a null sheet only
				// book-level names are found.
				if (definedName.m_sheet == sheet && sheet != null)
					return definedName;
				if (definedName.m_sheet == null)
					best = definedName;
			}
		return best;
	}

	/** Takes the defined name out of the book; the formulas that use it are calculated again. */
	public void deleteDefinedName(DefinedName definedName)
	{
		m_definedNames.remove(definedName);
		forceRecalc();
	}

	/** Whether column widths are kept in twips rather than in character units. */
	public boolean twipsWidths;

	/** Texts that replace the messages of errors, by error code. */
	public java.util.Map<Integer, String> customMsgs = new java.util.HashMap<>();

	final java.util.ArrayList<BookListener> bookListeners = new java.util.ArrayList<>();

	/** listener hears of the changes of the book. */
	public void addBookListener(BookListener listener)
	{
		bookListeners.add(listener);
	}

	public void removeBookListener(BookListener listener)
	{
		bookListeners.remove(listener);
	}

	// How deep beginNotify calls nest, and the notifications held back meanwhile, in their order.
	private int notifyDepth;
	private final java.util.ArrayList<int[]> heldNotifications = new java.util.ArrayList<>();

	/** Holds back the notifications of changes until endNotify. */
	public void beginNotify()
	{
		notifyDepth++;
	}

	/** Ends beginNotify and sends the notifications of the changes made meanwhile. */
	public void endNotify()
	{
		if (--notifyDepth > 0)
			return;
		int[][] held = heldNotifications.toArray(new int[0][]);
		heldNotifications.clear();
		for (int[] n : held)
			notifyModified(n[0], n[1], n[2], n[3], n[4], n[5], n[6], n[7]);
	}

	/** A count that grows with every change of the book. */
	public long getModifiedCount()
	{
		return m_nModifiedCount;
	}

	/** What the undo of the book's drawing changes goes through. */
	public drawing.UndoableObject getUndoObject()
	{
		if (m_undoObject == null)
			m_undoObject = new drawing.UndoableObject();
		return m_undoObject;
	}

	private drawing.UndoableObject m_undoObject;

	/** What the copies of the book now being made are for. */
	public void setCopyHint(int hint)
	{
		m_copyHint = hint;
	}

	private int m_copyHint;

	/** Makes this book a copy of book, with its sheets, names and formats. */
	public void copyAll(Workbook book) throws CellException
	{
		// The sheet count comes first, so sheet i of book has sheet i of this book to copy into.
		setNumSheets(book.getSheetCount());
		setDefaultFont(book.m_defaultFont.m_name, book.m_defaultFont.m_nHeight);
		for (int i = 0; i < book.getValueFormatCount(); i++)
			if (book.getValueFormat(i) != null)
				newValueFormat(book.getValueFormat(i));
		ViewContext context = new ViewContext(this, book);
		context.setCopyEntireBook();
		// Each sheet of book is copied to the sheet at its place, which also stands for it where
		// the other sheets refer to it.
		Worksheet[] copies = new Worksheet[getSheetCount()];
		// Every sheet is mapped before any is copied, so a formula that refers to a later sheet
		// finds its copy.
		for (int i = 0; i < copies.length; i++)
		{
			copies[i] = getSheet(i);
			context.mapSheet(copies[i], book.getSheet(i));
		}
		for (int i = 0; i < copies.length; i++)
		{
			// Each sheet is cleared first, so nothing of its own stays next to what is copied into
			// it.
			copies[i].clear();
			copies[i].copy(book.getSheet(i), context);
		}
		// The names are replaced wholesale. A local name goes to the copy at the number of its
		// sheet.
		m_definedNames.clear();
		for (DefinedName name : book.m_definedNames)
		{
			DefinedName copy = makeDefinedName(m_definedNames.size());
			copy.setName(name.getName());
			copy.m_sheet = name.m_sheet != null ? copies[name.m_sheet.getSheetNumber()] : null;
			copy.setFormula(name.getFormula() != null ? name.getFormula().clone(context) : null);
			copy.setHidden(name.isHidden());
		}
		// The formulas and names still refer to the sheets of book: they are pointed at the copies.
		getCalcEngine().fixupCopySheets(book, this, copies);
		afterSheetCopy();
		forceRecalc();
		fireChanged();
	}

	/** Sets up an empty book with its first sheet. */
	public void initBook()
	{
		// Nothing of the book before stays: its names, its protection, its colours and the images of its drawings go too.
		m_definedNames.clear();
		m_nProtection = 0;
		m_nPasswordHash = 0;
		m_drawingGroup = null;
		app.gfx.Palette colours = new app.gfx.Palette();
		// Palette entries 8 to 63 take those of a new palette; entries 0 to 7 are left as they
		// are.
		for (int i = 8; i < 64; i++)
			m_palette.setRGB(i, colours.getRGB(i));
		// All sheets go, and the book restarts with one new sheet at index 0.
		m_sheets.clear();
		Worksheet sheet = new Worksheet(this, 0, false);
		m_sheets.add(sheet);
		sheet.initSheet(true);
		sheet.syncViews(sheet.getHeadlessSheetViewInfo(), new ViewContext());
		// Slots of views that were removed are null and are skipped.
		for (BookViewInfo view : m_bookViews)
		{
			if (view == null)
				continue;
			view.setActiveSheet(0);
			view.setOneSheetSelected(0);
		}
	}

	/** The open book named name that a formula names or that is in the group of this one, or null. */
	public Workbook findBook(String name)
	{
		CalcEngine engine = getCalcEngine();
		// The books named by formulas are gathered again after invalidateSupBooks.
		if (!engine.m_bSupBooksValid)
			engine.checkSupBooks();
		// Books named by formulas come first, then the group's books, which include this one.
		// Names compare ignoring case.
		for (Workbook book : engine.m_supBooks)
			if (name.equalsIgnoreCase(book.getName()))
				return book;
		for (Workbook book : group.m_books)
			if (name.equalsIgnoreCase(book.getName()))
				return book;
		return null;
	}

	/** The drawing group of the shapes of the book, made when the first shape is. */
	private drawing.escher.DrawingGroup m_drawingGroup;

	public boolean hasDrawingGroup()
	{
		return m_drawingGroup != null;
	}

	/** Makes the book view information for view, a view of this book. */
	public BookViewInfo createBookViewInfo(SheetView2 view)
	{
		BookViewInfo info = new BookViewInfo(this);
		// A view takes the first free place after the headless one, and starts where that one stands.
		info.index = m_bookViews.indexOf(null);
		if (info.index < 0)
		{
			info.index = m_bookViews.size();
			m_bookViews.add(info);
		}
		else
			m_bookViews.set(info.index, info);
		// A new view starts with the headless view's active and selected sheets.
		info.setActiveSheet(defaultBookView.getActiveSheetIndex());
		for (int i = 0; i < getSheetCount(); i++)
		{
			getSheet(i).findOrCreateViewInfo(info);
			info.setSheetSelected(i, defaultBookView.isSheetSelected(i));
		}
		return info;
	}

	/** The book view information that is used while no view shows the book. */
	public BookViewInfo getHeadlessBookViewInfo()
	{
		return defaultBookView;
	}

	public void setHeadlessBookViewInfo(BookViewInfo info)
	{
		// The headless view takes the state of info, but stays the same object.
		defaultBookView.copy(info);
	}

	/** Takes the view information of a view that no longer shows the book out of the book, and frees its place. */
	void removeBookView(BookViewInfo info)
	{
		for (int i = 0; i < getSheetCount(); i++)
			getSheet(i).removeViewInfo(info);
		// The slot is set to null, not removed, so the indexes of the other views stay valid.
		m_bookViews.set(info.index, null);
		info.index = -1;
	}

	/**
	 * Tells the listeners that cells of sheet1 (and, for a move, of sheet2) are about to change;
	 * true when a listener takes the change over, so that it is not made.
	 */
	public boolean notifyStartRichModified(com.mirafen.CellModifyEvent.ModifyAction action, int sheet1, int row1, int col1, int row2,
			int col2, int sheet2, int row3, int col3, int row4, int col4)
	{
		boolean takenOver = false;
		for (int i = 0; i < bookListeners.size(); i++)
			takenOver |= bookListeners.get(i).richStartModified(action, sheet1, row1, col1, row2, col2, sheet2, row3, col3, row4, col4);
		return takenOver;
	}

	private engine.AutoFiller autoFiller;

	/** The lists that auto fill continues. */
	public engine.AutoFiller getAutoFiller()
	{
		if (autoFiller == null)
			autoFiller = new engine.AutoFiller(group);
		return autoFiller;
	}

	private String m_name;

	/** The name of the book, as its file is named. */
	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	/**
	 * Puts the book into the group named name, whose books share their locale settings and their
	 * lock; null puts it into a group of its own.
	 */
	public void setGroup(String name)
	{
		// The book leaves its old group before joining the new one, and the engine follows it.
		group.m_books.remove(this);
		group = group.getNamedGroup(name);
		group.m_books.add(this);
		getCalcEngine().m_group = group;
	}

	/** Whether the protection of the book forbids what flag stands for. */
	public boolean isProhibited(int flag)
	{
		return (m_nProtection & flag) != 0;
	}

	/** Adds or removes sheets at the end until the book has count. */
	public void setNumSheets(int count) throws CellException
	{
		// A book always has at least one sheet.
		if (count < 1)
			throw new base.InvalidArgumentException();
		if (count > getSheetCount())
			insertSheets(getSheetCount(), count - getSheetCount());
		else if (count < getSheetCount())
			deleteSheets(count, getSheetCount() - count);
	}

	/** Puts count new empty sheets before sheet insertAt. */
	public void insertSheets(int insertAt, int count) throws CellException
	{
		if (insertAt < 0 || insertAt > getSheetCount() || count < 0)
			throw new base.InvalidArgumentException();
		// The map gives each old index its new one. For example, 3 sheets with 2 inserted at 1
		// give {0, 3, 4}.
		int[] map = new int[getSheetCount()];
		for (int i = 0; i < map.length; i++)
			map[i] = i < insertAt ? i : i + count;
		// Inserting at increasing indexes keeps the new sheets in order.
		for (int i = insertAt; i < insertAt + count; i++)
			m_sheets.insert(new Worksheet(this, i, false), i);
		sheetsMoved(map);
		for (int i = insertAt; i < insertAt + count; i++)
		{
			Worksheet sheet = getSheet(i);
			sheet.initSheet(true);
			// The views of the sheet made with it take the view of a new sheet.
			sheet.syncViews(sheet.getHeadlessSheetViewInfo(), new ViewContext());
		}
	}

	/** Takes count sheets from sheet first on out of the book; the book keeps at least one. */
	public void deleteSheets(int first, int count) throws CellException
	{
		// Deleting every sheet is refused, so at least one stays.
		if (first < 0 || count < 1 || first + count > getSheetCount() || count == getSheetCount())
			throw new base.InvalidArgumentException();
		// For example, 5 sheets with first 1 and count 2 give {0, -1, -1, 1, 2}.
		int[] map = new int[getSheetCount()];
		for (int i = 0; i < map.length; i++)
			map[i] = i < first ? i : i < first + count ? -1 : i - count;
		// A sheet out of the book has no index there.
		for (int i = first; i < first + count; i++)
			getSheet(i).sheetIndex = -1;
		m_sheets.delete(first, count);
		sheetsMoved(map);
		// No cells move; the references to the deleted sheets become #REF!.
		getCalcEngine().fixup(this, first, 0, 0, first - 1, 0, 0, this, first, 0, 0, first - 1, 0, 0, 1);
		invalidateFormulas();
	}

	/** Moves the sheets selected in the view, given by its API object, to before sheet insertAt. */
	public void moveSheet(int insertAt, Object view) throws base.InvalidArgumentException
	{
		if (insertAt < 0 || insertAt > getSheetCount())
			throw new base.InvalidArgumentException();
		BookViewInfo info = findBookView(view);
		// The selected sheets keep their order and go before the first sheet from insertAt on
		// that stays where it is.
		java.util.ArrayList<Worksheet> order = new java.util.ArrayList<>();
		java.util.ArrayList<Worksheet> moved = new java.util.ArrayList<>();
		int at = 0;
		// For example, with sheets A B C D, B and D selected and insertAt 1, order is A C and at
		// is 1, so the result is A B D C.
		for (int i = 0; i < getSheetCount(); i++)
		{
			if (info.isSheetSelected(i))
				moved.add(getSheet(i));
			else
			{
				order.add(getSheet(i));
				if (i < insertAt)
					at = order.size();
			}
		}
		order.addAll(at, moved);
		int[] map = new int[getSheetCount()];
		for (int i = 0; i < map.length; i++)
			map[i] = order.indexOf(getSheet(i));
		for (int i = 0; i < map.length; i++)
			m_sheets.setObject(i, order.get(i));
		sheetsMoved(map);
	}

	/** The book view whose API object view is. */
	private BookViewInfo findBookView(Object view) throws base.InvalidArgumentException
	{
		for (BookViewInfo info : m_bookViews)
			if (info != null && info.getAPI() == view)
				return info;
		throw new base.InvalidArgumentException();
	}

	/** Makes sheets, in their order, the sheets of the book again, as an undo kept them. */
	void setSheets(Worksheet[] sheets)
	{
		// A sheet of the book that is not in sheets gets -1, as if deleted.
		java.util.List<Worksheet> order = java.util.Arrays.asList(sheets);
		int[] map = new int[getSheetCount()];
		for (int i = 0; i < map.length; i++)
			map[i] = order.indexOf(getSheet(i));
		// The list is refilled from sheets. sheetsMoved then renumbers the sheets and moves the
		// views' selections.
		m_sheets.clear();
		for (Worksheet sheet : sheets)
			m_sheets.add(sheet);
		sheetsMoved(map);
	}

	/**
	 * Numbers the sheets by their place again after sheets were inserted, deleted or moved, and
	 * takes the active and the selected sheets of each view along: map gives the new index of each
	 * old one, -1 for a deleted sheet. A view whose active sheet went shows the sheet after it.
	 */
	private void sheetsMoved(int[] map)
	{
		for (int i = 0; i < getSheetCount(); i++)
			getSheet(i).sheetIndex = i;
		for (BookViewInfo view : m_bookViews)
		{
			if (view == null)
				continue;
			int active = view.getActiveSheetIndex();
			// The view moves forward past deleted sheets. When all sheets from there on are gone,
			// it shows the new last sheet. For example, with map {0, -1, -1, 1, 2}, an active 1
			// becomes 1, which was old sheet 3.
			while (active < map.length && map[active] < 0)
				active++;
			active = active < map.length ? map[active] : getSheetCount() - 1;
			// The selection is read by old index before setActiveSheet and setOneSheetSelected
			// reset it.
			boolean[] selected = new boolean[map.length];
			for (int i = 0; i < map.length; i++)
				selected[i] = view.isSheetSelected(i);
			view.setActiveSheet(active);
			// Only the active sheet stays selected until the surviving selections are added back
			// at their new indexes.
			view.setOneSheetSelected(active);
			for (int i = 0; i < map.length; i++)
				if (selected[i] && map[i] >= 0)
					view.setSheetSelected(map[i], true);
		}
		modified(false);
		notifyModified(4, 32, 0, 1048575, 16383, getSheetCount() - 1, -2, -2);
	}

	/** Puts copies of the sheets selected in the view, given by its API object, before sheet insertAt. */
	public void copySheet(int insertAt, Object view) throws CellException
	{
		if (insertAt < 0 || insertAt > getSheetCount())
			throw new base.InvalidArgumentException();
		BookViewInfo info = findBookView(view);
		java.util.ArrayList<Worksheet> sources = new java.util.ArrayList<>();
		for (int i = 0; i < getSheetCount(); i++)
			if (info.isSheetSelected(i))
				sources.add(getSheet(i));
		int[] map = new int[getSheetCount()];
		// The old sheets from insertAt on move back by the number of copies.
		for (int i = 0; i < map.length; i++)
			map[i] = i < insertAt ? i : i + sources.size();
		for (int i = 0; i < sources.size(); i++)
		{
			Worksheet source = sources.get(i);
			// Each copy is made with a fresh context, so its references are not mapped to other
			// sheets.
			Worksheet copy = (Worksheet) CopyUtil.clone(source, new ViewContext());
			copy.setSheetName(copyName(source.getName()), false, false);
			copy.defaultSheetName = copy.getNextAvailableSheetName(false, true);
			// The copies keep the order of their sources from insertAt on.
			m_sheets.insert(copy, insertAt + i);
			// The sheet's local names are copied once the copy is in the book.
			copy.copySheetLevelNames(source);
		}
		sheetsMoved(map);
		afterSheetCopy();
	}

	// The name of a copy of the sheet named name: name (2), or the next number that no sheet has.
	private String copyName(String name)
	{
		for (int n = 2;; n++)
		{
			String suffix = " (" + n + ")";
			// A sheet name has at most 31 characters, so the name is cut to make room for the
			// suffix. For example, "Sheet1" gives "Sheet1 (2)", and a 31-character name keeps its
			// first 27 characters before " (2)".
			String copy = name.substring(0, Math.min(name.length(), 31 - suffix.length())) + suffix;
			boolean used = false;
			// The loop always ends, since n grows until the name is free.
			for (int i = 0; i < getSheetCount() && !used; i++)
				used = getSheet(i).isSheetName(copy);
			if (!used)
				return copy;
		}
	}
}
