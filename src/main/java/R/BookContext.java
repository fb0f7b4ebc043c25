package R;

import com.mirafen.CellException;
import com.mirafen.FindReplaceInfo;
import com.mirafen.GRObject;
import com.mirafen.NumberFormatEntry;
import com.mirafen.RangeRef;

import app.filter.DataFilterApi;
import app.gfx.Rect;

import base.InvalidArgumentException;

import core.DataValidationImpl;
import core.JustifiedRun;
import core.LocaleInfo;
import core.TextRun;

import drawing.escher.DrawingApi;

import model.FileInfo;
import model.HyperlinkImpl;
import model.SaveOptions;

import packaging.ReaderContext;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * The book model behind one view: every call of the view's public interface goes through here to
 * the view, its controller, the sheet controller, the book and the sheets.
 */
public class BookContext
{
	private final SheetView2 m_view;
	private final CellEditController m_controller;

	public BookContext(SheetView2 view, CellEditController controller)
	{
		// The fields are set before the view is told of this model, so calls back from
		// setBookModel find them.
		m_view = view;
		m_controller = controller;
		view.setBookModel(this);
		// The edits made through the controller are kept by the book of the view, for its undo action.
		controller.setUndoAdapter(view.getBook());
		// The sheet places its objects with the width of '0' that the view lays its columns out with from the start
		// (and again when another sheet is shown or the default font changes).
		measureCharWidth();
	}

	public void getLock()
	{
		// Every getLock is paired with a releaseLock in a finally block, so an exception cannot
		// leave the book locked.
		m_view.getLock();
	}

	public void releaseLock()
	{
		m_view.releaseLock();
	}

	/**
	 * The book being worked on.
	 */
	public Workbook bookImpl()
	{
		// The same as getBook() and book(): the book that the view shows now.
		return m_view.getBook();
	}

	public Workbook getBook()
	{
		return m_view.getBook();
	}

	public Workbook book()
	{
		return m_view.getBook();
	}

	/** The book model itself, which holds the page layout and the public objects. */
	public BookContext getBookModelImpl()
	{
		return this;
	}

	/**
	 * The active sheet.
	 */
	public Worksheet sheetImpl()
	{
		return m_view.getSheet();
	}

	public Worksheet sheet()
	{
		return m_view.getSheet();
	}

	/** The sheet with this index; a bad index is refused. */
	public Worksheet checkSheet(int index) throws CellException
	{
		// Valid indexes run from 0 to getSheetCount() - 1. For example, with 3 sheets, index 3 is
		// refused.
		if (index < 0 || index >= bookImpl().getSheetCount())
			throw new InvalidArgumentException();
		return bookImpl().getSheet(index);
	}

	public SheetView2 getSSView()
	{
		return m_view;
	}

	public BookViewInfo getBookViewInfo()
	{
		return m_view.getBookViewInfo();
	}

	/**
	 * The view state of the active sheet.
	 */
	public SheetViewInfo getSheetViewInfo()
	{
		return m_view.getSheetViewInfo();
	}

	/**
	 * Keeps the state of the window in the book's view information.
	 */
	public void saveViewInfo()
	{
		getLock();
		// The lock keeps the view state from changing while it is copied into the book.
		try
		{
			m_view.saveViewInfo();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The page layout of the active sheet. */
	public SheetLayout printInfo()
	{
		return sheetImpl().getPrintInfo();
	}

	public Object getAPIObject(Object object)
	{
		// A shape is shown to programs as the drawing object that wraps it.
		return object instanceof drawing.escher.ShapeImpl ? GRObject.of((drawing.escher.ShapeImpl) object) : object;
	}

	public void attach(Workbook book)
	{
		// The lock is given back to the book it was taken from, not to the book now shown.
		Workbook old = bookImpl();
		old.getLock();
		try
		{
			// The old book's lock is released even when attach throws.
			m_view.attach(book);
		}
		finally
		{
			old.releaseLock();
		}
	}

	/** Shows the book of another view in this one. */
	public void attach(BookContext other)
	{
		// Only the book is taken over; the other view keeps its own selection and sheet.
		attach(other.getBook());
	}

	/** Shows the open book with this file name. */
	public void attach(String fileName) throws CellException
	{
		Workbook old = bookImpl();
		old.getLock();
		try
		{
			// The same lock rule as attach(Workbook); a name that matches no open book fails in
			// the view.
			m_view.attach(fileName);
		}
		finally
		{
			old.releaseLock();
		}
	}

	/** Copies this book into copyBook. */
	public void copyAllToBook(Workbook copyBook) throws CellException
	{
		getLock();
		try
		{
			// Only this book's lock is taken; copyBook's is not.
			copyBook.copyAll(bookImpl());
		}
		finally
		{
			releaseLock();
		}
	}

	/** Makes the book a new empty book again. */
	public void initWorkbook() throws CellException
	{
		getLock();
		try
		{
			// Under the lock, so no other call sees the book half emptied.
			bookImpl().initBook();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The name of the book, by which other books and attach find it. */
	public String getWorkbookName()
	{
		return bookImpl().getName();
	}

	public void setWorkbookName(String name)
	{
		getLock();
		try
		{
			bookImpl().setName(name);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFileName()
	{
		// This is the name of the book: after setFileName, the full path of the file.
		return bookImpl().getName();
	}

	/** Names the book after the file, by its full path. */
	public void setFileName(String fileName) throws IOException
	{
		// getCanonicalPath resolves a relative name against the working directory and may throw
		// IOException. Unlike setWorkbookName, no lock is taken here.
		bookImpl().setName(new File(fileName).getCanonicalPath());
	}

	/** The name of the group of books that the book is in, or null. */
	public String getGroup()
	{
		return bookImpl().getGroup().getGroupName();
	}

	public void setGroup(String group) throws CellException
	{
		// The lock is given back to the group it was taken from, not to the group the book joins.
		Workbook book = bookImpl();
		core.LocaleSettings old = book.getGroup();
		old.getLock();
		try
		{
			book.setGroup(group);
		}
		finally
		{
			old.releaseLock();
		}
	}

	/** Whether XLSX files are read by the streaming reader rather than the DOM one. */
	private boolean m_staxMode = true;

	public void setXMLStaxMode(boolean staxMode)
	{
		m_staxMode = staxMode;
	}

	/** Puts the number into the cell of every selected sheet. */
	public void setNumber(int row, int col, double value) throws CellException
	{
		// The coordinates are checked before the lock is taken, so a bad cell is refused without
		// waiting.
		checkRange(row, col, row, col);
		getLock();
		try
		{
			// The lock check comes before the set, so a refused cell is left unchanged.
			m_controller.getAction().checkLocked(row, col, row, col, (short) 3);
			m_controller.getAction().setNumber(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setNumber(int sheet, int row, int col, double value) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			// checkSheet runs on each line, so the index is checked again for the set.
			checkSheet(sheet).checkLocked(row, col, row, col, (short) 3);
			checkSheet(sheet).setNumber(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The number in the active cell. */
	public double getNumber() throws CellException
	{
		getLock();
		try
		{
			// getNumber(row, col) takes the lock again while it is held here, so the lock has to
			// be reentrant.
			return getNumber(m_view.getActiveRow(), m_view.getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public double getNumber(int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			return sheetImpl().getNumber(row, col, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getNumber(int sheet, int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			return checkSheet(sheet).getNumber(row, col, true);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts the text into the cell of every selected sheet. */
	public void setText(int row, int col, String text) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			m_controller.getAction().checkLocked(row, col, row, col, (short) 3);
			m_controller.getAction().setText(row, col, text);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setText(int sheet, int row, int col, String text) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			checkSheet(sheet).checkLocked(row, col, row, col, (short) 3);
			// The per-sheet form wraps the text in a TextRun itself; the selected-sheets form
			// passes the plain string to the controller.
			checkSheet(sheet).setText(row, col, new TextRun(text));
		}
		finally
		{
			releaseLock();
		}
	}

	public String getText(int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			return sheetImpl().getText(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getText(int sheet, int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			return checkSheet(sheet).getText(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts the logical value into the cell of every selected sheet. */
	public void setLogical(int row, int col, boolean value) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			m_controller.getAction().checkLocked(row, col, row, col, (short) 3);
			m_controller.getAction().setLogical(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setLogical(int sheet, int row, int col, boolean value) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			checkSheet(sheet).checkLocked(row, col, row, col, (short) 3);
			checkSheet(sheet).setLogical(row, col, value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isLogical(int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			return sheetImpl().getLogical(row, col, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isLogical(int sheet, int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			return checkSheet(sheet).getLogical(row, col, true);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The value of the cell as its number format shows it. */
	public String getFormattedText(int row, int col) throws CellException
	{
		// The active sheet is given by its index, so this goes through the same sheet check as the
		// other form.
		return getFormattedText(getSheet(), row, col);
	}

	public String getFormattedText(int sheet, int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			// The sheet fills the run, which is then turned into a plain string.
			JustifiedRun text = new JustifiedRun();
			checkSheet(sheet).getFormattedText(row, col, true, text);
			return text.toString();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLastRow()
	{
		getLock();
		try
		{
			return sheetImpl().getLastRow();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLastCol()
	{
		getLock();
		try
		{
			return sheetImpl().getLastCol();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLastColForRow(int row) throws CellException
	{
		// Only the row is checked; column 0 always passes.
		checkRange(row, 0, row, 0);
		getLock();
		try
		{
			return sheetImpl().getLastColForRow(row);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The type of the value of the active cell. */
	public short getType() throws CellException
	{
		getLock();
		try
		{
			// The active cell is read under the lock, which getType(sheet, row, col) takes again.
			return getType(m_view.getActiveRow(), m_view.getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	public short getType(int row, int col) throws CellException
	{
		return getType(getSheet(), row, col);
	}

	/** 0 empty, 1 number, 2 text, 3 logical, 4 error; a formula gives the type of its result. */
	public short getType(int sheet, int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			Cell cell = checkSheet(sheet).getCell(row, col);
			// A cell with nothing in it has no Cell object and reads as 0.
			if (cell == null)
				return 0;
			// The book recalculates first, so a formula reports the type of its current result.
			if (cell.isFormula())
				bookImpl().checkRecalc(true);
			return (short) cell.getType();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts values[r][c] as a number into the cell row1 + r, col1 + c of the range. */
	public void copyDataFromArray(int sheet, int row1, int col1, int row2, int col2, double[][] values) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			Worksheet target = checkSheet(sheet);
			// values needs at least row2 - row1 + 1 rows of col2 - col1 + 1 numbers. A short array
			// throws ArrayIndexOutOfBoundsException midway, leaving the cells before it already
			// set.
			for (int row = row1; row <= row2; row++)
				for (int col = col1; col <= col2; col++)
					target.setNumber(row, col, values[row - row1][col - col1]);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts the number of the cell row1 + r, col1 + c into values[r][c]; a cell that holds no number or logical gives 0. */
	public void copyDataToArray(int sheet, int row1, int col1, int row2, int col2, double[][] values) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			Worksheet source = checkSheet(sheet);
			// The recalc comes first, so formulas are copied with current values.
			bookImpl().checkRecalc(true);
			core.ValueArray array = new core.ValueArray();
			source.copyToArray(row1, col1, row2, col2, array);
			for (int r = 0; r < array.getRowCount(); r++)
			{
				core.NumericValue[] cells = array.getRow(r);
				// The bounds come from what copyToArray filled. For A1:B2, values[0][0] to
				// values[1][1] are set, so values must be at least that size.
				for (int c = 0; c < cells.length; c++)
					values[r][c] = cells[c].isNumber() || cells[c].isLogical() ? cells[c].getNumber() : 0;
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/** The first number format that the lists of formats show, or null. */
	public NumberFormatEntry getFirstNumberFormat() throws CellException
	{
		return findNumberFormat(0);
	}

	public NumberFormatEntry getNextNumberFormat(NumberFormatEntry format) throws CellException
	{
		// The search starts after the given format, so hidden formats between the two are skipped.
		return findNumberFormat(format.index + 1);
	}

	// The first number format from index on that the lists of formats show, or null.
	private NumberFormatEntry findNumberFormat(int index)
	{
		getLock();
		try
		{
			Workbook book = bookImpl();
			// The count is read again on each pass. Null and hidden formats are skipped, and the
			// end of the list gives null.
			for (; index < book.getValueFormatCount(); index++)
			{
				core.ValueFormat format = book.getValueFormat(index);
				if (format != null && !format.isHidden())
					return new NumberFormatEntry(index);
			}
			return null;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Enters the text into the cell as if it were typed there. */
	public void setEntry(int row, int col, String entry) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			sheetImpl().checkLocked(row, col, row, col, (short) 3);
			// Unlike setNumber, this goes to the active sheet only. The entry is read in the
			// user's locale, as a typed entry would be.
			sheetImpl().enter(null, bookImpl().getGroup().getBasicLocaleInfo(), row, col, new TextRun(entry));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setEntry(int sheet, int row, int col, String entry) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			checkSheet(sheet).checkLocked(row, col, row, col, (short) 3);
			checkSheet(sheet).enter(null, bookImpl().getGroup().getBasicLocaleInfo(), row, col, new TextRun(entry));
		}
		finally
		{
			releaseLock();
		}
	}

	/** Enters the text into the first cell that the defined name refers to. */
	public void setEntry(String definedName, String entry) throws CellException
	{
		getLock();
		try
		{
			LocaleInfo locale = bookImpl().getGroup().getBasicLocaleInfo();
			// The name can refer to another sheet; the entry goes into the first cell of its first
			// area, on the sheet it refers to.
			CellRect region = m_view.getRegion(definedName, locale);
			CellRange area = region.getArea(0);
			region.m_sheet.enter(null, locale, area.getRow1(), area.getCol1(), new TextRun(entry));
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts the formula, in the file notation, into the cell of every selected sheet. */
	public void setFormula(int row, int col, String formula) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			m_controller.getAction().checkLocked(row, col, row, col, (short) 3);
			// The Local forms differ from these only in the locale info they pass, which decides
			// how the formula text is read.
			m_controller.getAction().setFormula(row, col, false, formula, bookImpl().getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormula(int sheet, int row, int col, String formula) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			checkSheet(sheet).checkLocked(row, col, row, col, (short) 3);
			checkSheet(sheet).setFormula(row, col, formula, bookImpl().getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts the formula into the active cell. */
	public void setFormula(String formula) throws CellException
	{
		getLock();
		try
		{
			// The lock is taken again by setFormula(row, col, formula), so it nests here.
			setFormula(m_view.getActiveRow(), m_view.getActiveCol(), formula);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts the formula, in the notation of the user's locale, into the cell of every selected sheet. */
	public void setFormulaLocal(int row, int col, String formula) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			m_controller.getAction().checkLocked(row, col, row, col, (short) 3);
			m_controller.getAction().setFormula(row, col, false, formula, bookImpl().getGroup().getBasicLocaleInfo());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormulaLocal(int sheet, int row, int col, String formula) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			checkSheet(sheet).checkLocked(row, col, row, col, (short) 3);
			checkSheet(sheet).setFormula(row, col, formula, bookImpl().getGroup().getBasicLocaleInfo());
		}
		finally
		{
			releaseLock();
		}
	}

	public void setFormulaLocal(String formula) throws CellException
	{
		getLock();
		try
		{
			setFormulaLocal(m_view.getActiveRow(), m_view.getActiveCol(), formula);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The formula of the cell in the file notation, or an empty text. */
	public String getFormula(int row, int col) throws CellException
	{
		return getFormula(getSheet(), row, col);
	}

	public String getFormula(int sheet, int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			// A cell without a formula gives an empty text, read in the same notation as
			// setFormula.
			return checkSheet(sheet).getFormula(row, col, bookImpl().getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			releaseLock();
		}
	}

	public String getFormulaLocal(int row, int col) throws CellException
	{
		return getFormulaLocal(getSheet(), row, col);
	}

	public String getFormulaLocal(int sheet, int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			return checkSheet(sheet).getFormula(row, col, bookImpl().getGroup().getBasicLocaleInfo());
		}
		finally
		{
			releaseLock();
		}
	}

	/** Enters the formula as an array formula over the range on every selected sheet. */
	public void enterArrayFormula(int row1, int col1, int row2, int col2, String formula) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			// The text is entered as typed text through the controller, with no check for locked
			// cells first.
			m_controller.getAction().enterArrayFormula(null, row1, col1, row2, col2, new TextRun(formula));
		}
		finally
		{
			releaseLock();
		}
	}

	/** Brings the values of the formulas up to date. */
	public void checkRecalc()
	{
		getLock();
		try
		{
			bookImpl().checkRecalc(true);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAutoRecalc()
	{
		// Plain getters like this read the book without the lock.
		return bookImpl().isAutoRecalc();
	}

	public boolean isIterationEnabled()
	{
		return bookImpl().m_bIteration;
	}

	public void setIterationEnabled(boolean enable)
	{
		// Stored as given; nothing is checked or recalculated until the next recalc.
		bookImpl().m_bIteration = enable;
	}

	public int getIterationMax()
	{
		return bookImpl().m_nMaxIterations;
	}

	public void setIterationMax(int max)
	{
		// A zero or negative maximum is stored as it is.
		bookImpl().m_nMaxIterations = max;
	}

	public double getIterationMaxChange()
	{
		return bookImpl().m_nMaxChange;
	}

	public void setIterationMaxChange(double change)
	{
		bookImpl().m_nMaxChange = change;
	}

	public boolean isPrecisionAsDisplayed()
	{
		return bookImpl().isPrecisionAsDisplayed();
	}

	/** Switched on, the numbers in cells keep for good only what their formats show, and the formulas recalculate. */
	public void setPrecisionAsDisplayed(boolean precisionAsDisplayed)
	{
		getLock();
		try
		{
			Workbook book = bookImpl();
			// Rounding happens only when the setting is switched on; switching it off gives back
			// no digits. Formula cells are skipped, since their results come from the recalc that
			// follows.
			if (precisionAsDisplayed && !book.m_bPrecisionAsDisplayed)
			{
				for (int i = 0; i < book.getSheetCount(); i++)
				{
					// The scan covers the whole sheet, rows 0 to 1048575 and columns 0 to 16383,
					// visiting only cells that hold something.
					NonEmptyScanner cells = new NonEmptyScanner(book.getSheetImpl(i), 0, 0, 1048575, 16383);
					for (boolean more = cells.getFirst(); more; more = cells.getNext())
						if (cells.m_cell.isNumber() && !cells.m_cell.isFormula())
							cells.m_cell.getValueFormat().setPrecisionAsDisplayed(book.getGroup(), cells.m_cell);
				}
				// forceRecalc makes every formula recalculate against the rounded numbers, not
				// only those marked as changed.
				book.forceRecalc();
			}
			// The flag is set after the rounding, so a later call that switches the setting on
			// again does not round a second time.
			book.m_bPrecisionAsDisplayed = precisionAsDisplayed;
			book.checkRecalc(true);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getDefinedNameCount()
	{
		return bookImpl().getDefinedNameCount();
	}

	public void setAutoRecalc(boolean autoRecalc)
	{
		getLock();
		try
		{
			bookImpl().m_bAutoRecalc = autoRecalc;
			// Turned on, the book calculates what waited for recalc.
			bookImpl().checkRecalc(true);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The message of the error number: the text that setErrorText gave it, else the engine's own. */
	public String errorNumberToText(int error) throws CellException
	{
		// customMsgs is keyed by the error number. The fallback builds a CellException only for
		// its message.
		String text = bookImpl().customMsgs.get(error);
		return text != null ? text : new CellException((short) error).getMessage();
	}

	/** Replaces the message of the error number with text; null gives back the engine's own. */
	public void setErrorText(int error, String text) throws CellException
	{
		// Removing the entry makes errorNumberToText fall back to the engine's message.
		if (text == null)
			bookImpl().customMsgs.remove(error);
		else
			bookImpl().customMsgs.put(error, text);
	}

	/** Defines name, for the whole book, as the formula in the file notation. */
	public void setDefinedName(String name, String formula) throws CellException
	{
		defineName(name, formula, bookImpl().getGroup().getBasicLocaleInfo(536870912));
	}

	public void setDefinedNameLocal(String name, String formula) throws CellException
	{
		defineName(name, formula, bookImpl().getGroup().getBasicLocaleInfo());
	}

	/**
	 * For example, "Tax" and "Sales_2" pass; "A1", "xfd5", "RC" and "r2c3" are refused as
	 * references; "1st" is refused for its first character.
	 */
	private void defineName(String name, String formula, LocaleInfo locale) throws CellException
	{
		// A name begins with a letter, _ or \ and reads as no cell reference.
		if (name == null || !name.matches("[\\p{L}_\\\\][\\p{L}\\d_.\\\\?]*") || name.matches("(?i)[A-Z]{1,3}\\d+|R\\d*C\\d*"))
			core.Errors.throwBadArgument();
		getLock();
		try
		{
			Workbook book = bookImpl();
			// The formula is parsed before the name is set, so a formula that fails to parse
			// defines nothing. The null first argument gives the name book scope.
			book.setDefinedName(null, book.getCalcEngine().parse(formula, book, null, 0, 0, 0x3000, null, locale), name, false, false);
			book.checkRecalc();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The name of the defined name with the index, from 0. */
	public String getDefinedName(int index) throws CellException
	{
		// Valid indexes run from 0 to getDefinedNameCount() - 1.
		if (index < 0 || index >= getDefinedNameCount())
			core.Errors.throwBadArgument();
		return bookImpl().getDefinedName(index).getName();
	}

	/** The formula of the name of the book, in the file notation. */
	public String getDefinedName(String name) throws CellException
	{
		return definedNameText(name, bookImpl().getGroup().getBasicLocaleInfo(536870912));
	}

	public String getDefinedNameLocal(String name) throws CellException
	{
		return definedNameText(name, bookImpl().getGroup().getBasicLocaleInfo());
	}

	private String definedNameText(String name, LocaleInfo locale) throws CellException
	{
		getLock();
		try
		{
			Workbook book = bookImpl();
			// With a null sheet, the name is looked up at book level.
			DefinedName definedName = book.findBestDefinedName(name, null);
			// A name without a formula is refused, the same as a name that does not exist.
			if (definedName == null || definedName.getFormula() == null)
				core.Errors.throwBadArgument();
			return book.getCalcEngine().unparse(definedName.getFormula(), book, null, 0, 0, locale).toString();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Deletes the name of the book; the formulas that use it give #NAME?. */
	public void deleteDefinedName(String name) throws CellException
	{
		getLock();
		try
		{
			Workbook book = bookImpl();
			DefinedName definedName = book.findBestDefinedName(name, null);
			if (definedName == null)
				core.Errors.throwBadArgument();
			book.deleteDefinedName(definedName);
			book.checkRecalc();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The entry of the cell as it would be typed: a formula with its '=', or the value as text. */
	public String getEntry(int row, int col) throws CellException
	{
		return getEntry(getSheet(), row, col);
	}

	public String getEntry(int sheet, int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			TextRun text = new TextRun();
			// The true flag is passed as in the other cell reads; the text is collected in a
			// TextRun.
			checkSheet(sheet).getCellText(row, col, true, text);
			return text.toString();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The entry of the first cell that the defined name refers to. */
	public String getEntry(String definedName) throws CellException
	{
		getLock();
		try
		{
			CellRect region = m_view.getRegion(definedName, bookImpl().getGroup().getBasicLocaleInfo());
			CellRange area = region.getArea(0);
			TextRun text = new TextRun();
			// Only the top left cell of the first area is read, on the sheet the name refers to.
			region.m_sheet.getCellText(area.getRow1(), area.getCol1(), true, text);
			return text.toString();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The A1 text of the cell; absolute makes both the row and the column absolute. */
	public String formatRCNr(int row, int col, boolean absolute) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			// The one flag is used for both the row and the column. For example, row 0, column 0
			// gives A1, or $A$1 when absolute.
			return bookImpl().formatRCNr(row, col, absolute, absolute);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The range that the formula, in the file notation, refers to. */
	public RangeRef formulaToRangeRef(String formula) throws CellException
	{
		return toRangeRef(formula, bookImpl().getGroup().getBasicLocaleInfo(536870912));
	}

	public RangeRef formulaToRangeRefLocal(String formula) throws CellException
	{
		return toRangeRef(formula, bookImpl().getGroup().getBasicLocaleInfo());
	}

	private RangeRef toRangeRef(String formula, LocaleInfo locale) throws CellException
	{
		getLock();
		try
		{
			CellRect region = m_view.getRegion(formula, locale);
			// A formula that gives no reference names no range.
			if (region.getAreaCount() == 0)
				throw new CellException((short) 7);
			// Only the first area counts; a reference to several areas gives the range of its
			// first one.
			CellRange area = region.getArea(0);
			return new RangeRef(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), region.m_sheet);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The cell at the point given in twips; -1 for a point in the headers. */
	public CellRef twipsToRC(int x, int y)
	{
		getLock();
		try
		{
			CellRef ref = new CellRef();
			m_view.twipsToRC(x, y, ref);
			return ref;
		}
		finally
		{
			releaseLock();
		}
	}

	public short rangeToPixels(int row1, int col1, int row2, int col2, Rectangle result) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			Rect rect = new Rect();
			// A frozen row or column is painted by a pane of its own.
			int ret = m_view.rangeToPixels(getSheetViewInfo().getPaneAt(row1, col1), row1, col1, row2, col2, rect);
			// Rect holds edges and Rectangle holds a size. For example, left 10 and right 50 give
			// a width of 40.
			result.setBounds(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
			return (short) ret;
		}
		finally
		{
			releaseLock();
		}
	}

	public short rangeToTwips(int row1, int col1, int row2, int col2, Rectangle result) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			Rect rect = new Rect();
			int ret = m_view.rangeToTwips(row1, col1, row2, col2, rect);
			result.setBounds(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
			return (short) ret;
		}
		finally
		{
			releaseLock();
		}
	}

	public short objectPosToPixels(double row1, double col1, double row2, double col2, Rectangle result) throws CellException
	{
		getLock();
		try
		{
			Rect rect = new Rect();
			int ret = m_view.objectPosToPixels(row1, col1, row2, col2, rect);
			result.setBounds(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
			return (short) ret;
		}
		finally
		{
			releaseLock();
		}
	}

	public short objectPosToTwips(double row1, double col1, double row2, double col2, Rectangle result) throws CellException
	{
		getLock();
		try
		{
			Rect rect = new Rect();
			int ret = m_view.objectPosToTwips(row1, col1, row2, col2, rect);
			result.setBounds(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
			return (short) ret;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Copies the selection to the clipboard of the book. */
	public void editCopy() throws CellException
	{
		getLock();
		try
		{
			// Whatever the reason canEditCopy refuses, the caller sees OnlyOneAreaException.
			if (!m_controller.getAction().canEditCopy())
				throw new OnlyOneAreaException();
			ConstCellRange area = m_view.getSelection().getAreaConst(0);
			// Only the first area of the selection is copied, on the active sheet.
			sheetImpl().editCopy(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	/** Cuts the selection to the clipboard of the book. */
	public void editCut() throws CellException
	{
		getLock();
		try
		{
			if (!m_controller.getAction().canEditCut())
				throw new OnlyOneAreaException();
			ConstCellRange area = m_view.getSelection().getAreaConst(0);
			sheetImpl().editCut(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		}
		finally
		{
			releaseLock();
		}
	}

	public void editPaste() throws CellException
	{
		getLock();
		try
		{
			SheetController action = m_controller.getAction();
			// start() resets the controller's walk over the selected sheets before the paste uses
			// it.
			action.start();
			action.editPaste(false);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Pastes only what the copy option bits in flags name. */
	public void editPaste(short flags) throws CellException
	{
		getLock();
		try
		{
			SheetController action = m_controller.getAction();
			action.start();
			action.editPasteSpecial(flags);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean canEditPaste()
	{
		getLock();
		try
		{
			return m_controller.getAction().canEditPaste();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean canEditPasteSpecial()
	{
		getLock();
		try
		{
			return m_controller.getAction().canEditPasteSpecial();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The selection as tab-separated text of the values as they are kept. */
	public String getClip() throws CellException
	{
		return getClipText(true);
	}

	/** The selection as tab-separated text of the values as they are shown, in their number formats. */
	public String getClipValues() throws CellException
	{
		return getClipText(false);
	}

	private String getClipText(boolean formulas) throws CellException
	{
		getLock();
		try
		{
			// Several areas have no single rectangle of text, so they are refused.
			if (m_view.getSelection().getAreaCount() != 1)
				throw new OnlyOneAreaException();
			ConstCellRange area = m_view.getSelection().getAreaConst(0);
			return sheetImpl().getClipText(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), formulas);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts tab- or comma-separated text into the sheet from the active cell on. */
	public void setClip(String text) throws CellException
	{
		getLock();
		try
		{
			// setClip and setClipValues differ only in the first flag, which here is false.
			sheetImpl().setClipText(text, new RangeRef(m_view.getActiveRow(), m_view.getActiveCol(), sheetImpl()), false, false);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Moves the range so that its top left corner is at row, col. */
	public void moveRange(int row1, int col1, int row2, int col2, int row, int col) throws CellException
	{
		checkTarget(row1, col1, row2, col2, row, col);
		getLock();
		try
		{
			SheetController action = m_controller.getAction();
			// Both the cells that go and those they cover must be free to change, as when the range is dragged.
			action.checkLocked(row1, col1, row2, col2, (short) 47);
			// The target has the size of the source. For example, moving rows 0 to 2, columns 0 to
			// 1 to row 5, column 4 checks rows 5 to 7, columns 4 to 5.
			action.checkLocked(row, col, row + row2 - row1, col + col2 - col1, (short) 47);
			// The controller takes the move as an offset (rows down, columns right) rather than as
			// a target cell.
			action.moveRange(row1, col1, row2, col2, row - row1, col - col1, false, false, 0);
		}
		finally
		{
			releaseLock();
		}
	}

	public void editCopyDown() throws CellException
	{
		getLock();
		try
		{
			m_controller.getAction().copyDown();
		}
		finally
		{
			releaseLock();
		}
	}

	public void editCopyRight() throws CellException
	{
		getLock();
		try
		{
			m_controller.getAction().copyRight();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Clears what the clear option bits in flags name, on every selected sheet. */
	public void clearRange(int row1, int col1, int row2, int col2, short flags) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			SheetController action = m_controller.getAction();
			// The whole range is checked before anything is cleared, so a locked cell stops the
			// whole clear.
			action.checkLocked(row1, col1, row2, col2, (short) 15);
			action.clearRange(row1, col1, row2, col2, false, (short) 6, flags, true);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Inserts cells, shifting the others as shift says, on every selected sheet. */
	public void insertRange(int row1, int col1, int row2, int col2, short shift) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			SheetController action = m_controller.getAction();
			checkShift(action, row1, col1, row2, col2, shift, com.mirafen.View.sheetProtectionAllowInsertRows,
					com.mirafen.View.sheetProtectionAllowInsertColumns);
			action.insertRange(row1, col1, row2, col2, shift);
		}
		finally
		{
			releaseLock();
		}
	}

	public void deleteRange(int row1, int col1, int row2, int col2, short shift) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			SheetController action = m_controller.getAction();
			checkShift(action, row1, col1, row2, col2, shift, com.mirafen.View.sheetProtectionAllowDeleteRows,
					com.mirafen.View.sheetProtectionAllowDeleteColumns);
			action.deleteRange(row1, col1, row2, col2, shift);
		}
		finally
		{
			releaseLock();
		}
	}

	// A protected sheet refuses to insert or delete the rows or columns that it does not allow, and cells that are locked.
	private static void checkShift(SheetController action, int row1, int col1, int row2, int col2, short shift, int allowRows, int allowCols)
			throws CellException
	{
		// With the bits 0x70 masked off, kind 3 needs the rows permission, kind 4 the columns
		// permission, and any other kind needs the cells unlocked. For example, 0x13 is checked as
		// kind 3.
		switch (shift & ~0x70)
		{
		case 3:
			action.checkAllowedSheetAction(allowRows);
			break;
		case 4:
			action.checkAllowedSheetAction(allowCols);
			break;
		default:
			action.checkLocked(row1, col1, row2, col2, (short) 1);
		}
	}

	/** Inserts cells at the selection. */
	public void editInsert(short shift) throws CellException
	{
		getLock();
		try
		{
			if (m_view.getSelection().getAreaCount() != 1)
				throw new OnlyOneAreaException();
			ConstCellRange area = m_view.getSelection().getAreaConst(0);
			// insertRange checks the range and takes the lock again, nested in this one.
			insertRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), shift);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Deletes the cells of the selection. */
	public void editDelete(short shift) throws CellException
	{
		getLock();
		try
		{
			if (m_view.getSelection().getAreaCount() != 1)
				throw new OnlyOneAreaException();
			ConstCellRange area = m_view.getSelection().getAreaConst(0);
			deleteRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), shift);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Sorts the range; each key is a 1-based offset of a row or column in it, negated to sort down. */
	public void sort(int row1, int col1, int row2, int col2, boolean byRows, int[] keys) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			sheetImpl().sort(row1, col1, row2, col2, byRows, keys);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Sorts the range by up to three keys; a key of 0 ends the list. */
	public void sort3(int row1, int col1, int row2, int col2, boolean byRows, int key1, int key2, int key3) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		// The keys after the first 0 are dropped. For example, 2, 0, 5 gives a count of 1 and
		// sorts by key 2 only.
		int[] keys = { key1, key2, key3 };
		int count = 0;
		while (count < keys.length && keys[count] != 0)
			count++;
		getLock();
		try
		{
			// The whole array is passed, with count saying how many keys to use.
			sheetImpl().sort(row1, col1, row2, col2, byRows, keys, count);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The auto filters of the active sheet, or null. */
	public DataFilterApi getAutoFilter() throws CellException
	{
		Worksheet sheet = sheetImpl();
		// Read without the lock; null when the sheet has no auto filter.
		return sheet.hasAutoFilter() ? sheet.getDataFilter().getAPI() : null;
	}

	/** Finds the text in the selection, or in the whole sheet when one cell is selected. */
	public FindReplaceInfo findFirst(String text, int flags) throws CellException
	{
		getLock();
		try
		{
			return activateFound(new FindReplaceInfo(m_view.getSelection()).find(text, flags, true, false));
		}
		finally
		{
			releaseLock();
		}
	}

	public FindReplaceInfo findFirst(int row1, int col1, int row2, int col2, String text, int flags) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			int sheet = getSheet();
			// Unlike findFirst(text, flags), this searches only the active sheet and does not move
			// the active cell.
			return new FindReplaceInfo(bookImpl(), sheet, row1, col1, sheet, row2, col2).find(text, flags, true, false);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Finds the text after the active cell. */
	public FindReplaceInfo findNext(String text, int flags) throws CellException
	{
		getLock();
		try
		{
			return activateFound(new FindReplaceInfo(m_view.getSelection()).find(text, flags, false, true));
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Makes the cell that info stands on the active cell, within the range selected, or alone
	 * when one cell was selected, so that the next find goes on after it; gives info back.
	 */
	private FindReplaceInfo activateFound(FindReplaceInfo info)
	{
		if (info != null)
		{
			Selection selection = m_view.getSelection();
			int row = info.getRow(), col = info.getCol();
			// One selected cell means the whole sheet was searched, so the found cell becomes the
			// selection. One area stays selected with the active cell moved inside it. With
			// several areas, only the active cell moves.
			if (selection.isSingleCell())
				selection.setSelection(row, col, row, col, row, col, row, col);
			else if (selection.getAreaCount() == 1)
			{
				ConstCellRange area = selection.getAreaConst(0);
				selection.setSelection(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), row, col, area.getRow1(), area.getCol1());
			}
			else
				selection.setActive(row, col);
			// The view is told after the selection has changed, in whichever of the three ways.
			m_view.selectionModified();
		}
		return info;
	}

	/** Finds the text after the cell that info stands on. */
	public FindReplaceInfo findNext(String text, int flags, FindReplaceInfo info)
	{
		getLock();
		try
		{
			// Unlike findNext(text, flags), the selection stays as it is. A null info throws
			// NullPointerException.
			return info.find(text, flags, false, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean replace(String text, String replacement, int flags, FindReplaceInfo info) throws CellException
	{
		getLock();
		try
		{
			return info.replace(text, replacement, flags);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts tab- or comma-separated values into the sheet from the active cell on, leaving the number formats as they are. */
	public void setClipValues(String text) throws CellException
	{
		getLock();
		try
		{
			// The same as setClip, except that the first flag is true, which keeps the number
			// formats.
			sheetImpl().setClipText(text, new RangeRef(m_view.getActiveRow(), m_view.getActiveCol(), sheetImpl()), true, false);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The range as tab-separated text: the values as they are shown, or as they are kept. */
	public String getTabbedText(int row1, int col1, int row2, int col2, boolean formattedText) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			TextRun text = new TextRun(256);
			sheetImpl().writeTabbedText(row1, col1, row2, col2, !formattedText, null, text, (short) 1200);
			return text.toString();
		}
		catch (Exception e)
		{
			// Any other exception is wrapped, so callers see only CellException; a CellException
			// passes through as it is.
			throw e instanceof CellException ? (CellException) e : new CellException(e);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Puts tab-separated text into the sheet from row, col on; formatted text sets number formats too. Returns the range filled. */
	public RangeRef setTabbedText(int row, int col, boolean formattedText, String text) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			RangeRef range = new RangeRef(row, col, sheetImpl());
			sheetImpl().setClipText(text, range, !formattedText, false, '\t');
			return range;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Copies what options names (View.CopyFormulas, CopyValues, CopyFormats) from a range of this book to a range of target. */
	public void copyRange(int srcSheet, int srcRow1, int srcCol1, int srcRow2, int srcCol2, BookContext target, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2, short options) throws CellException
	{
		checkRange(dstRow1, dstCol1, dstRow2, dstCol2);
		// The source range is checked too, and so is the fit of its size at the target's top left.
		checkTarget(srcRow1, srcCol1, srcRow2, srcCol2, dstRow1, dstCol1);
		// This book's lock is taken first and released last, the reverse order of the target's.
		// When the target is this same context, the lock nests.
		getLock();
		target.getLock();
		try
		{
			target.checkSheet(dstSheet).copyRange(dstRow1, dstCol1, dstRow2, dstCol2, checkSheet(srcSheet), srcRow1, srcCol1, srcRow2, srcCol2,
					true, options, false, true);
		}
		finally
		{
			target.releaseLock();
			releaseLock();
		}
	}

	/** Copies from the active sheet to the active sheet of target. */
	public void copyRange(int srcRow1, int srcCol1, int srcRow2, int srcCol2, BookContext target, int dstRow1, int dstCol1, int dstRow2, int dstCol2, short options) throws CellException
	{
		// The target's active sheet is the one written to.
		copyRange(getSheet(), srcRow1, srcCol1, srcRow2, srcCol2, target, target.getSheet(), dstRow1, dstCol1, dstRow2, dstCol2, options);
	}

	/** Clears the cell of every selected sheet; an error comes as an UndeclaredThrowableException. */
	public void clearCell(int row, int col)
	{
		try
		{
			clearRange(row, col, row, col, (short) 7);
		}
		catch (CellException e)
		{
			// The method declares no checked exception; getCause() gives back the CellException.
			throw new java.lang.reflect.UndeclaredThrowableException(e);
		}
	}

	/** The items of custom auto-fill list index, separated by commas. */
	public String getAutoFillItems(int index) throws CellException
	{
		getLock();
		try
		{
			return bookImpl().getAutoFiller().getList(index).getItems();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getAutoFillItemsCount()
	{
		getLock();
		try
		{
			return bookImpl().getAutoFiller().getListCount();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Sets custom auto-fill list index (the next free index adds one) to the items, separated by commas. */
	public void setAutoFillItems(int index, String items) throws CellException
	{
		getLock();
		try
		{
			bookImpl().getAutoFiller().setList(index, items);
		}
		finally
		{
			releaseLock();
		}
	}

	public void deleteAutoFillItems(int index) throws CellException
	{
		getLock();
		try
		{
			bookImpl().getAutoFiller().deleteList(index);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Finds the text in the range of the sheet, row by row (direction FindReplaceInfo.kByRows) or else column by column. */
	public FindReplaceInfo findFirst(int sheet, int row1, int col1, int row2, int col2, int direction, String text, int flags) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			// Only the index is checked here; FindReplaceInfo takes the sheet by its number.
			checkSheet(sheet);
			// Any direction other than kByRows searches by columns, whatever the flags said.
			flags = direction == FindReplaceInfo.kByRows ? flags & ~FindReplaceInfo.kByColumns : flags | FindReplaceInfo.kByColumns;
			return new FindReplaceInfo(bookImpl(), sheet, row1, col1, sheet, row2, col2).find(text, flags, true, false);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The selection of the active sheet as a range. */
	public SelectionRange getSelectedRangeImpl() throws CellException
	{
		return new SelectedRange(this, m_view.getSelection());
	}

	/** Starts painting the format of the active cell onto the next selection, or stops it. */
	public void setFormatPaintMode(boolean formatPaintMode) throws CellException
	{
		getLock();
		try
		{
			if (formatPaintMode)
				m_controller.startFormatPaint();
			else
				m_controller.cancelFormatPaint();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isFormatPaintMode()
	{
		return m_controller.isFormatPaintMode();
	}

	/**
	 * Height in twentieths of a point.
	 */
	public void setDefaultFont(String name, int height)
	{
		getLock();
		try
		{
			bookImpl().setDefaultFont(name, height);
			// Widths kept in characters depend on the width of '0' in the default font, so it is
			// measured again.
			measureCharWidth();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultFontName(String name)
	{
		// The height stays as it is; only the name changes.
		setDefaultFont(name, getDefaultFontSize());
	}

	/** Height in twentieths of a point. */
	public void setDefaultFontSize(int height)
	{
		setDefaultFont(getDefaultFontName(), height);
	}

	public String getDefaultFontName()
	{
		return bookImpl().getDefaultFont().m_name;
	}

	/** Height in twentieths of a point. */
	public int getDefaultFontSize()
	{
		return bookImpl().getDefaultFont().m_nHeight;
	}

	/** Sets the width of the column in the units of the sheet, on every selected sheet. */
	public void setColWidth(int col, int width) throws CellException
	{
		setColWidth(col, col, width, false);
	}

	public void setColWidth(int col1, int col2, int width, boolean compact) throws CellException
	{
		// Row 0 always passes, so only the columns are checked.
		checkRange(0, col1, 0, col2);
		getLock();
		try
		{
			m_controller.getAction().checkAllowedSheetAction(8);
			m_controller.getAction().setColWidth(col1, col2, width, compact);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Sizes the columns of the range to fit their contents. */
	public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean all) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			m_view.setColWidthAuto(row1, col1, row2, col2, all);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Sizes the rows of the range to fit their contents. */
	public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean confirmed) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			// A pass fits only the rows whose size follows their content (true) or those that do not (false): both kinds are fitted.
			m_view.setRowHeightAuto(row1, col1, row2, col2, confirmed, false);
			m_view.setRowHeightAuto(row1, col1, row2, col2, confirmed, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultColWidth(int width) throws CellException
	{
		getLock();
		try
		{
			m_controller.getAction().setDefaultColWidth(width);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Height in twips, on every selected sheet. */
	public void setDefaultRowHeight(int height) throws CellException
	{
		getLock();
		try
		{
			m_controller.getAction().setDefaultRowHeight(height, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setDefaultRowHeightAutomatic(boolean automatic) throws CellException
	{
		getLock();
		try
		{
			// Unlike setRowHeight, this changes only the active sheet, not every selected one.
			sheetImpl().setDefRowHeightAuto(automatic);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isDefaultRowHeightAutomatic()
	{
		return sheetImpl().isDefaultRowHeightAutomatic();
	}

	/** Sets the height of the rows, on every selected sheet. */
	public void setRowHeight(int row1, int row2, int height, boolean defaultHeight, boolean automatic) throws CellException
	{
		checkRange(row1, 0, row2, 0);
		getLock();
		try
		{
			m_controller.getAction().checkAllowedSheetAction(16);
			m_controller.getAction().setRowHeight(row1, row2, height, defaultHeight, automatic);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHeight(int row, int height) throws CellException
	{
		setRowHeight(row, row, height, false, false);
	}

	public boolean isRowHeightAutomatic(int row) throws CellException
	{
		checkRange(row, 0, row, 0);
		// Read without the lock, like the other getters of the active sheet.
		return sheetImpl().isRowHeightAutomatic(row);
	}

	/** Hides or shows the columns col1 to col2, on every selected sheet. */
	public void setColHidden(int col1, int col2, boolean hide) throws CellException
	{
		checkRange(0, col1, 0, col2);
		getLock();
		try
		{
			m_controller.getAction().checkAllowedSheetAction(8);
			m_controller.getAction().setColHidden(col1, col2, hide);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setColHidden(int col, boolean hide) throws CellException
	{
		setColHidden(col, col, hide);
	}

	public boolean isColHidden(int col) throws CellException
	{
		checkRange(0, col, 0, col);
		return sheetImpl().isColHidden(col);
	}

	/** Hides or shows the rows row1 to row2, on every selected sheet. */
	public void setRowHidden(int row1, int row2, boolean hide) throws CellException
	{
		checkRange(row1, 0, row2, 0);
		getLock();
		try
		{
			m_controller.getAction().checkAllowedSheetAction(16);
			m_controller.getAction().setRowHidden(row1, row2, hide);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowHidden(int row, boolean hide) throws CellException
	{
		setRowHidden(row, row, hide);
	}

	public boolean isRowHidden(int row) throws CellException
	{
		checkRange(row, 0, row, 0);
		return sheetImpl().isRowHidden(row);
	}

	/** The text shown in the header of the column, on every selected sheet. */
	public void setColText(int col, String text) throws CellException
	{
		checkRange(0, col, 0, col);
		getLock();
		try
		{
			m_controller.getAction().setColText(col, text);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setRowText(int row, String text) throws CellException
	{
		checkRange(row, 0, row, 0);
		getLock();
		try
		{
			m_controller.getAction().setRowText(row, text);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The text in the top left corner of the headers, on every selected sheet. */
	public void setTopLeftText(String text) throws CellException
	{
		getLock();
		try
		{
			m_controller.getAction().setTopLeftText(text);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getTopLeftText()
	{
		return sheetImpl().getTopLeftText();
	}

	public void setHeaderHeight(int height) throws CellException
	{
		getLock();
		try
		{
			m_controller.getAction().setHeaderHeight(height);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getHeaderHeight()
	{
		return sheetImpl().getHeaderHeight();
	}

	public void setHeaderWidth(int width) throws CellException
	{
		getLock();
		try
		{
			m_controller.getAction().setHeaderWidth(width);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getHeaderWidth()
	{
		return sheetImpl().getHeaderWidth();
	}

	/** The format that the cells of the selection have in common: the parts where they differ are not used. */
	public CellFormat getCellFormat()
	{
		getLock();
		try
		{
			// The format starts empty and keeps only the parts on which every area of the
			// selection agrees.
			RangeFormat format = new RangeFormat(bookImpl());
			Selection selection = m_view.getSelection();
			for (int i = 0; i < selection.getAreaCount(); i++)
			{
				ConstCellRange area = selection.getAreaConst(i);
				format.addCellFormats(sheetImpl(), area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			}
			return format;
		}
		finally
		{
			releaseLock();
		}
	}

	public CellFormat getCellFormat(int row1, int col1, int row2, int col2) throws CellException
	{
		int sheet = sheetImpl().getSheetNumber();
		return getCellFormat(sheet, row1, col1, sheet, row2, col2);
	}

	/** The range goes from sheet1, row1, col1 to sheet2, row2, col2, as the book takes it. */
	public CellFormat getCellFormat(int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws CellException
	{
		getLock();
		try
		{
			return bookImpl().getCellFormat(sheet1, row1, col1, sheet2, row2, col2);
		}
		finally
		{
			releaseLock();
		}
	}

	public void getCellFormat(CellFormat format)
	{
		format.copy(getCellFormat(), bookImpl().getNullCopyInfo());
	}

	public void getCellFormat(CellFormat format, int row1, int col1, int row2, int col2) throws CellException
	{
		format.copy(getCellFormat(row1, col1, row2, col2), bookImpl().getNullCopyInfo());
	}

	public void getCellFormat(CellFormat format, int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws CellException
	{
		format.copy(getCellFormat(sheet1, row1, col1, sheet2, row2, col2), bookImpl().getNullCopyInfo());
	}

	/** Lays the parts of format that it uses over the selection, on every selected sheet. */
	public void setCellFormat(CellFormat format) throws CellException
	{
		getLock();
		try
		{
			SheetController action = m_controller.getAction();
			// The permission is checked once, before the walk over the selected sheets starts.
			action.checkAllowedSheetAction(4);
			RangeFormat range = rangeFormat(format);
			Selection selection = m_view.getSelection();
			// start() and getNext() walk the selected sheets, so every area goes to every selected
			// sheet.
			action.start();
			while (action.getNext())
			{
				for (int i = 0; i < selection.getAreaCount(); i++)
				{
					ConstCellRange area = selection.getAreaConst(i);
					range.setCellFormats(action.getSheet(), area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
				}
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/** On every selected sheet. */
	public void setCellFormat(CellFormat format, int row1, int col1, int row2, int col2) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		getLock();
		try
		{
			SheetController action = m_controller.getAction();
			action.checkAllowedSheetAction(4);
			RangeFormat range = rangeFormat(format);
			action.start();
			while (action.getNext())
				range.setCellFormats(action.getSheet(), row1, col1, row2, col2);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The range goes from sheet1, row1, col1 to sheet2, row2, col2. */
	public void setCellFormat(CellFormat format, int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		// The sheets must come in order; sheet2 before sheet1 is refused, not swapped.
		if (sheet1 > sheet2)
			throw new InvalidArgumentException();
		getLock();
		try
		{
			// Every sheet is checked before any is changed, so one protected sheet stops the whole
			// change.
			for (int sheet = sheet1; sheet <= sheet2; sheet++)
				checkSheet(sheet).checkAllowed(4);
			RangeFormat range = rangeFormat(format);
			for (int sheet = sheet1; sheet <= sheet2; sheet++)
				range.setCellFormats(checkSheet(sheet), row1, col1, row2, col2);
		}
		finally
		{
			releaseLock();
		}
	}

	// The format as it is laid over ranges: one read from a range as it is, any other with the parts that it uses.
	private RangeFormat rangeFormat(CellFormat format)
	{
		// A RangeFormat is used as it is, parts it leaves unset included; any other format is
		// copied into a new RangeFormat first.
		if (format instanceof RangeFormat)
			return (RangeFormat) format;
		RangeFormat range = new RangeFormat(bookImpl());
		range.copy(format, bookImpl().getNullCopyInfo());
		return range;
	}

	private static void checkRange(int row1, int col1, int row2, int col2) throws CellException
	{
		// Reversed corners are refused, not swapped. For example, row1 5 with row2 2 fails here.
		// RefFormatter then checks the limits of the sheet.
		if (row1 > row2 || col1 > col2)
			throw new InvalidArgumentException();
		RefFormatter.checkRowsAndCols(row1, col1, row2, col2);
	}

	// The range moved or copied to row, col must fit in the sheet there, as a paste must.
	private static void checkTarget(int row1, int col1, int row2, int col2, int row, int col) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		checkRange(row, col, row, col);
		// For example, rows 0 to 9 moved to row 1048570 would end at row 1048579, past the last
		// row, 1048575.
		if (row + row2 - row1 > 1048575 || col + col2 - col1 > 16383)
			throw new ShiftException(ShiftException.ePasteOverflowsSheet);
	}

	/** The width in the units that getColWidthUnits gives. */
	public int getColWidth(int col) throws CellException
	{
		checkRange(0, col, 0, col);
		// The width comes back in the book's own units, twips or 256ths of a character.
		return sheetImpl().m_colInfo.getInfo(col).getSize();
	}

	public int getColWidthTwips(int col) throws CellException
	{
		int width = getColWidth(col);
		// Widths kept in twips are given as they are; the others are converted with the current
		// width of '0'.
		return bookImpl().twipsWidths ? width : charWidthToTwips(width);
	}

	public void setColWidthTwips(int col, int width) throws CellException
	{
		setColWidthTwips(col, col, width, false);
	}

	public void setColWidthTwips(int col1, int col2, int width, boolean compact) throws CellException
	{
		setColWidth(col1, col2, bookImpl().twipsWidths ? width : twipsToCharWidth(width), compact);
	}

	/** 0 for widths in 256ths of a character, 1 for twips. */
	public short getColWidthUnits()
	{
		return (short) (bookImpl().twipsWidths ? 1 : 0);
	}

	/** The book keeps its widths in the units, so those it has are converted. */
	public void setColWidthUnits(short units) throws CellException
	{
		if (units != 0 && units != 1)
			throw new InvalidArgumentException();
		getLock();
		try
		{
			Workbook book = bookImpl();
			boolean twips = units == 1;
			// A call that asks for the current units changes nothing.
			if (twips == book.twipsWidths)
				return;
			for (int i = 0; i < book.getSheetCount(); i++)
			{
				Worksheet sheet = book.getSheet(i);
				DimensionInfo cols = sheet.m_colInfo;
				// Every column entry and the default width are converted. The int cast truncates,
				// so switching units back and forth can lose a unit.
				for (DimensionEntry entry = cols.getFirstEntry(); entry != null; entry = entry.next)
					entry.size = (int) sheet.convertColWidth(entry.size, twips);
				cols.defaultSize = (int) sheet.convertColWidth(cols.defaultSize, twips);
				sheet.invalidateAll(false, true);
			}
			// The flag changes only after every sheet has been converted.
			book.twipsWidths = twips;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getDefaultColWidth()
	{
		return sheetImpl().getDefaultColWidth();
	}

	/** From 256ths of a character of the default font to twips. */
	public int charWidthToTwips(int charWidth)
	{
		// Measured first, so the conversion uses the width of '0' for the current font and sheet.
		// The result is truncated.
		measureCharWidth();
		return (int) sheetImpl().convertColWidth(charWidth, true);
	}

	public int twipsToCharWidth(int twips)
	{
		measureCharWidth();
		return (int) sheetImpl().convertColWidth(twips, false);
	}

	// A character is as wide as the '0' that the view lays the columns out with, measured before the first paint too.
	private void measureCharWidth()
	{
		getLock();
		try
		{
			int pane = m_view.getSheetViewInfo().getActivePane();
			// endPaint is called only when beginPaint returned true.
			if (m_view.beginPaint(pane, null, 0))
				m_view.endPaint(pane);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The height in twips. */
	public int getRowHeight(int row) throws CellException
	{
		checkRange(row, 0, row, 0);
		return sheetImpl().getRowHeight(row);
	}

	public int getDefaultRowHeight()
	{
		return sheetImpl().getDefaultRowHeight();
	}

	/** The row keeps its height; automatic makes it follow its content. */
	public void setRowHeightAutomatic(int row, boolean automatic) throws CellException
	{
		checkRange(row, 0, row, 0);
		getLock();
		try
		{
			Worksheet sheet = sheetImpl();
			DimensionEntry entry = sheet.m_rowInfo.getInfo(row);
			// The row keeps its current height; only the automatic setting changes, on the active
			// sheet alone.
			sheet.setRowHeight(row, row, entry.getSize(), false, automatic);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getColText(int col) throws CellException
	{
		checkRange(0, col, 0, col);
		return sheetImpl().getColText(col);
	}

	public String getRowText(int row) throws CellException
	{
		checkRange(row, 0, row, 0);
		return sheetImpl().getRowText(row);
	}

	/** Sets the outline level (0 to 7) of the rows; with ungroup it lowers their levels by level instead. */
	public void setRowOutlineLevel(int row1, int row2, int level, boolean ungroup) throws Exception
	{
		checkRange(row1, 0, row2, 0);
		setOutlineLevel(sheetImpl().m_rowInfo, row1, row2, level, ungroup);
	}

	public int getRowOutlineLevel(int row) throws Exception
	{
		checkRange(row, 0, row, 0);
		return sheetImpl().m_rowInfo.getInfo(row).level;
	}

	public void setColOutlineLevel(int col1, int col2, int level, boolean ungroup) throws Exception
	{
		checkRange(0, col1, 0, col2);
		setOutlineLevel(sheetImpl().m_colInfo, col1, col2, level, ungroup);
	}

	public int getColOutlineLevel(int col) throws Exception
	{
		checkRange(0, col, 0, col);
		return sheetImpl().m_colInfo.getInfo(col).level;
	}

	private void setOutlineLevel(DimensionInfo info, int first, int last, int level, boolean ungroup) throws CellException
	{
		// The level is checked before the lock is taken; 8 or -1 is refused.
		if (level < 0 || level > 7)
			throw new InvalidArgumentException();
		getLock();
		try
		{
			info.setLevel(first, last, level, ungroup);
			sheetImpl().invalidateAll(false, true);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether the summary row of a group stands above its rows rather than below. */
	public void setRowSummaryBeforeDetail(boolean summaryBeforeDetail)
	{
		setSummaryBeforeDetail(sheetImpl().m_rowInfo, summaryBeforeDetail);
	}

	public boolean isRowSummaryBeforeDetail()
	{
		return sheetImpl().m_rowInfo.summaryAbove;
	}

	/** Whether the summary column of a group stands left of its columns rather than right. */
	public void setColSummaryBeforeDetail(boolean summaryBeforeDetail)
	{
		setSummaryBeforeDetail(sheetImpl().m_colInfo, summaryBeforeDetail);
	}

	public boolean isColSummaryBeforeDetail()
	{
		return sheetImpl().m_colInfo.summaryAbove;
	}

	private void setSummaryBeforeDetail(DimensionInfo info, boolean summaryBeforeDetail)
	{
		getLock();
		try
		{
			info.summaryAbove = summaryBeforeDetail;
			sheetImpl().invalidateAll(false, true);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getNumSheets()
	{
		return bookImpl().getSheetCount();
	}

	public void setNumSheets(int count) throws CellException
	{
		getLock();
		try
		{
			checkStructure();
			bookImpl().setNumSheets(count);
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Makes the sheet with this index the active one.
	 */
	public void setSheet(int sheet) throws CellException
	{
		getLock();
		try
		{
			// The sheet made active is the one that the entries go into, unless it is among those selected.
			if (!getBookViewInfo().isSheetSelected(checkSheet(sheet).getSheetNumber()))
				getBookViewInfo().setOneSheetSelected(sheet);
			// checkSheet runs again here, after the selected sheets may have changed.
			m_view.setSheet(checkSheet(sheet));
			// Measured again, since the new sheet may lay its columns out with another width of
			// '0'.
			measureCharWidth();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The index of the active sheet. */
	public int getSheet()
	{
		return sheetImpl().getSheetNumber();
	}

	public String getSheetName(int sheet) throws CellException
	{
		getLock();
		try
		{
			return checkSheet(sheet).getName();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSheetName(int sheet, String name) throws CellException
	{
		getLock();
		try
		{
			checkSheet(sheet);
			checkStructure();
			// The name goes through the view, which renames the tab and the sheet together.
			m_view.setTabText(sheet, name);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Inserts a copy of the selected sheets before the sheet with this index. */
	public void copySheet(int insertAt) throws CellException
	{
		getLock();
		try
		{
			checkStructure();
			// What is copied is the selected sheets, not only the active one.
			bookImpl().copySheet(insertAt, getBookViewInfo().getAPI());
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSheetSelected(int sheet) throws CellException
	{
		getLock();
		try
		{
			checkSheet(sheet);
			return getBookViewInfo().isSheetSelected(sheet);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSheetSelected(int sheet, boolean selected) throws CellException
	{
		getLock();
		try
		{
			checkSheet(sheet);
			getBookViewInfo().setSheetSelected(sheet, selected);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Turns the protection of every selected sheet on or off. */
	public void setEnableProtection(boolean enable)
	{
		getLock();
		try
		{
			m_controller.getAction().setEnableProtection(enable);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isSheetProtected(int sheet) throws CellException
	{
		getLock();
		try
		{
			return checkSheet(sheet).isProtected();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Protects the structure and the windows of the book as flags says. */
	public void setBookProtection(boolean protect, String password, int flags) throws CellException
	{
		getLock();
		try
		{
			bookImpl().setProtection(protect, password, flags);
		}
		finally
		{
			releaseLock();
		}
	}

	public void insertSheets(int insertAt, int count) throws CellException
	{
		getLock();
		try
		{
			checkStructure();
			bookImpl().insertSheets(insertAt, count);
		}
		finally
		{
			releaseLock();
		}
	}

	public void deleteSheets(int first, int count) throws CellException
	{
		getLock();
		try
		{
			checkStructure();
			bookImpl().deleteSheets(first, count);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Inserts as many new sheets as are selected, before the first selected sheet. */
	public void editInsertSheets() throws CellException
	{
		getLock();
		try
		{
			checkStructure();
			BookViewInfo view = getBookViewInfo();
			int first = 0;
			// This finds the first selected sheet. For example, with sheets 2 and 4 selected, two
			// new sheets go in at index 2.
			while (!view.isSheetSelected(first))
				first++;
			bookImpl().insertSheets(first, view.getSelectedSheetCount());
		}
		finally
		{
			releaseLock();
		}
	}

	/** Deletes the selected sheets. */
	public void editDeleteSheets() throws CellException
	{
		getLock();
		try
		{
			checkStructure();
			boolean[] selected = getBookViewInfo().getSheetsSelected();
			// A book must keep at least one sheet, so deleting all of them is refused before any
			// is deleted.
			if (getBookViewInfo().getSelectedSheetCount() == selected.length)
				throw new InvalidArgumentException();
			// From the last one on, so that the sheets still to go keep their indexes.
			for (int i = selected.length - 1; i >= 0; i--)
				if (selected[i])
					bookImpl().deleteSheets(i, 1);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Moves the selected sheets to before the sheet with this index. */
	public void moveSheet(int insertAt) throws InvalidArgumentException
	{
		getLock();
		try
		{
			// The view declares no other error, so the protection of the book is the cause of this one.
			if (bookImpl().isProhibited(Integer.MIN_VALUE))
				throw (InvalidArgumentException) new InvalidArgumentException()
						.initCause(new ProtectionException(ProtectionException.eBookIsProtected));
			// The selected sheets are moved together, as the book view lists them.
			bookImpl().moveSheet(insertAt, getBookViewInfo().getAPI());
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether the protection of the active sheet is on when the sheet is protected. */
	public boolean isEnableProtection()
	{
		return sheetImpl().isEnableProtection();
	}

	/** Protects the sheet, allowing the actions in flags, or lifts its protection when the password fits. */
	public void setSheetProtection(int sheet, boolean protect, String password, int flags) throws CellException
	{
		getLock();
		try
		{
			checkSheet(sheet).setProtection(protect, password, flags);
		}
		finally
		{
			releaseLock();
		}
	}

	// Refuses a change of the sheets of the book while its structure is protected.
	private void checkStructure() throws ProtectionException
	{
		if (bookImpl().isProhibited(Integer.MIN_VALUE))
			throw new ProtectionException(ProtectionException.eBookIsProtected);
	}

	/** Breaks the pages above and left of the active cell. */
	public void addPageBreak() throws CellException
	{
		getLock();
		try
		{
			SheetLayout layout = printInfo();
			// No page can break before row 0 or column 0. For example, an active cell in row 0,
			// column 1 adds only a column break at 1.
			if (m_view.getActiveRow() > 0)
				layout.getRowBreaks().add(m_view.getActiveRow());
			if (m_view.getActiveCol() > 0)
				layout.getColBreaks().add(m_view.getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	/** Removes the page breaks above and left of the active cell. */
	public void removePageBreak() throws CellException
	{
		getLock();
		try
		{
			SheetLayout layout = printInfo();
			// Both breaks are removed whether or not they are there.
			layout.getRowBreaks().remove(m_view.getActiveRow());
			layout.getColBreaks().remove(m_view.getActiveCol());
		}
		finally
		{
			releaseLock();
		}
	}

	/** Breaks the page before this row. */
	public void addRowPageBreak(int row) throws CellException
	{
		checkRange(row, 0, row, 0);
		getLock();
		try
		{
			printInfo().getRowBreaks().add(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeRowPageBreak(int row) throws CellException
	{
		checkRange(row, 0, row, 0);
		getLock();
		try
		{
			printInfo().getRowBreaks().remove(row);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The first page break at or after the row, or -1. */
	public int getNextRowPageBreak(int row) throws CellException
	{
		checkRange(row, 0, row, 0);
		getLock();
		try
		{
			return printInfo().getRowBreaks().getNextBreak(row);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Breaks the page before this column. */
	public void addColPageBreak(int col) throws CellException
	{
		checkRange(0, col, 0, col);
		getLock();
		try
		{
			printInfo().getColBreaks().add(col);
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeColPageBreak(int col) throws CellException
	{
		checkRange(0, col, 0, col);
		getLock();
		try
		{
			printInfo().getColBreaks().remove(col);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The first page break at or after the column, or -1. */
	public int getNextColPageBreak(int col) throws CellException
	{
		checkRange(0, col, 0, col);
		getLock();
		try
		{
			return printInfo().getColBreaks().getNextBreak(col);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintTopMargin()
	{
		return printInfo().getTopPageMargin();
	}

	public void setPrintTopMargin(double value)
	{
		getLock();
		try
		{
			printInfo().setTopPageMargin(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintBottomMargin()
	{
		return printInfo().getBottomPageMargin();
	}

	public void setPrintBottomMargin(double value)
	{
		getLock();
		try
		{
			printInfo().setBottomPageMargin(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintLeftMargin()
	{
		return printInfo().getLeftPageMargin();
	}

	public void setPrintLeftMargin(double value)
	{
		getLock();
		try
		{
			printInfo().setLeftPageMargin(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintRightMargin()
	{
		return printInfo().getRightPageMargin();
	}

	public void setPrintRightMargin(double value)
	{
		getLock();
		try
		{
			printInfo().setRightPageMargin(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintHeaderMargin()
	{
		return printInfo().getHeaderPageMargin();
	}

	public void setPrintHeaderMargin(double value)
	{
		getLock();
		try
		{
			printInfo().setHeaderPageMargin(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public double getPrintFooterMargin()
	{
		return printInfo().getFooterPageMargin();
	}

	public void setPrintFooterMargin(double value)
	{
		getLock();
		try
		{
			printInfo().setFooterPageMargin(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getPrintHeader()
	{
		return printInfo().getHeader();
	}

	public void setPrintHeader(String value)
	{
		getLock();
		try
		{
			printInfo().setHeader(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public String getPrintFooter()
	{
		return printInfo().getFooter();
	}

	public void setPrintFooter(String value)
	{
		getLock();
		try
		{
			printInfo().setFooter(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintLandscape()
	{
		return printInfo().isLandscape();
	}

	public void setPrintLandscape(boolean value)
	{
		getLock();
		try
		{
			printInfo().setLandscape(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintGridLines()
	{
		return printInfo().isShowGridLines();
	}

	public void setPrintGridLines(boolean value)
	{
		getLock();
		try
		{
			printInfo().setShowGridLines(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintRowHeading()
	{
		return printInfo().isShowRowHeading();
	}

	public void setPrintRowHeading(boolean value)
	{
		getLock();
		try
		{
			printInfo().setShowRowHeadings(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintColHeading()
	{
		return printInfo().isShowColHeading();
	}

	public void setPrintColHeading(boolean value)
	{
		getLock();
		try
		{
			printInfo().setShowColHeadings(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintHCenter()
	{
		return printInfo().isHCenter();
	}

	public void setPrintHCenter(boolean value)
	{
		getLock();
		try
		{
			printInfo().setHorizontalCentered(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintVCenter()
	{
		return printInfo().isVCenter();
	}

	public void setPrintVCenter(boolean value)
	{
		getLock();
		try
		{
			printInfo().setVerticalCentered(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintNoColor()
	{
		return printInfo().isNoColor();
	}

	public void setPrintNoColor(boolean value)
	{
		getLock();
		try
		{
			printInfo().setNoColor(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintLeftToRight()
	{
		return printInfo().isLeftToRight();
	}

	public void setPrintLeftToRight(boolean value)
	{
		getLock();
		try
		{
			printInfo().setLeftToRight(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintScale()
	{
		return printInfo().getScale();
	}

	public void setPrintScale(int value) throws CellException
	{
		getLock();
		try
		{
			printInfo().setScale(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintScaleFitHPages()
	{
		return printInfo().getFitToWidth();
	}

	public void setPrintScaleFitHPages(int value) throws CellException
	{
		getLock();
		try
		{
			printInfo().setFitToWidth(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintScaleFitVPages()
	{
		return printInfo().getFitToHeight();
	}

	public void setPrintScaleFitVPages(int value) throws CellException
	{
		getLock();
		try
		{
			printInfo().setFitToHeight(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintStartPageNumber()
	{
		return printInfo().getFirstPageNumber();
	}

	public void setPrintStartPageNumber(int value) throws CellException
	{
		getLock();
		try
		{
			printInfo().setFirstPageNumber(value);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getPrintPaperSize()
	{
		return printInfo().getPaperSize();
	}

	/** One of the paper size codes of the files. */
	public void setPrintPaperSize(short size) throws CellException
	{
		getLock();
		try
		{
			printInfo().setPaperSize(size);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Prints at scale percent, or, with fitToPage, at the scale that fits the print on hPages across and vPages down (0 for any number). */
	public void setPrintScale(int scale, boolean fitToPage, int hPages, int vPages) throws CellException
	{
		getLock();
		try
		{
			SheetLayout layout = printInfo();
			// Scale, fit and page counts are all set, so a scale is kept even when fitToPage makes
			// it unused.
			layout.setScale(scale);
			layout.setFitToPage(fitToPage);
			layout.setFitToWidth(hPages);
			layout.setFitToHeight(vPages);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isPrintScaleFitToPage()
	{
		return printInfo().isFitToPage();
	}

	public void setPrintScaleFitToPage(boolean fitToPage)
	{
		getLock();
		try
		{
			printInfo().setFitToPage(fitToPage);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Paper of this width and height in twips. */
	public void setPrintPaperSize(int width, int height) throws CellException
	{
		getLock();
		try
		{
			printInfo().setPaperSize(width, height);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether the pages are numbered from 1 rather than from the start page number. */
	public boolean isPrintAutoPageNumbering()
	{
		return printInfo().isAutoPageNumbering();
	}

	public void setPrintAutoPageNumbering(boolean autoPageNumbering)
	{
		getLock();
		try
		{
			printInfo().setAutoPageNumbering(autoPageNumbering);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The print area of the active sheet in the file notation, or null when the sheet prints its used cells. */
	public String getPrintArea() throws CellException
	{
		return printArea(bookImpl().getGroup().getBasicLocaleInfo(536870912));
	}

	/** Makes the selection the print area. */
	public void setPrintArea() throws CellException
	{
		setPrintArea(selectionText());
	}

	public void setPrintArea(String area) throws CellException
	{
		setPrintArea(area, bookImpl().getGroup().getBasicLocaleInfo(536870912));
	}

	public String getPrintAreaLocal() throws CellException
	{
		return printArea(bookImpl().getGroup().getBasicLocaleInfo());
	}

	public void setPrintAreaLocal(String area) throws CellException
	{
		setPrintArea(area, bookImpl().getGroup().getBasicLocaleInfo());
	}

	private String printArea(LocaleInfo locale) throws CellException
	{
		getLock();
		try
		{
			return bookImpl().getPrintArea(sheetImpl(), locale);
		}
		finally
		{
			releaseLock();
		}
	}

	private void setPrintArea(String area, LocaleInfo locale) throws CellException
	{
		getLock();
		try
		{
			bookImpl().setPrintArea(sheetImpl(), area, locale);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The rows and columns that print on every page after them, in the file notation, or null. */
	public String getPrintTitles() throws CellException
	{
		return printTitles(bookImpl().getGroup().getBasicLocaleInfo(536870912));
	}

	/** Makes the rows or columns of the selection the print titles. */
	public void setPrintTitles() throws CellException
	{
		setPrintTitles(selectionText());
	}

	public void setPrintTitles(String titles) throws CellException
	{
		setPrintTitles(titles, bookImpl().getGroup().getBasicLocaleInfo(536870912));
	}

	public String getPrintTitlesLocal() throws CellException
	{
		return printTitles(bookImpl().getGroup().getBasicLocaleInfo());
	}

	public void setPrintTitlesLocal(String titles) throws CellException
	{
		setPrintTitles(titles, bookImpl().getGroup().getBasicLocaleInfo());
	}

	private String printTitles(LocaleInfo locale) throws CellException
	{
		getLock();
		try
		{
			return bookImpl().getPrintTitles(sheetImpl(), locale);
		}
		finally
		{
			releaseLock();
		}
	}

	private void setPrintTitles(String titles, LocaleInfo locale) throws CellException
	{
		getLock();
		try
		{
			bookImpl().setPrintTitles(sheetImpl(), titles, locale);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The areas of the selection as absolute references in the file notation, as in Sheet1!$A$1:$B$2, several as a union in brackets. */
	private String selectionText()
	{
		getLock();
		try
		{
			Selection selection = m_view.getSelection();
			TextRun text = new TextRun();
			for (int i = 0; i < selection.getAreaCount(); i++)
			{
				ConstCellRange area = selection.getAreaConst(i);
				if (i > 0)
					text.append(',');
				// Each area is written with absolute rows and columns and the sheet name, joined
				// by commas.
				RefFormatter.formatArea(sheetImpl(), area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), true, true, true, true, false, text);
			}
			// For example, two areas give (Sheet1!$A$1:$B$2,Sheet1!$D$4), and one area gives
			// Sheet1!$A$1:$B$2 without brackets.
			return selection.getAreaCount() > 1 ? "(" + text + ")" : text.toString();
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Prints the active sheet on the default printer; unless immediate, the user first picks the
	 * printer in the print dialog, and nothing prints when the dialog is cancelled.
	 */
	public void filePrint(boolean immediate, Object parent) throws CellException
	{
		java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
		// With immediate, the dialog is never shown. The adapter must be a swing.AreaSet, or the
		// cast throws ClassCastException. No lock is held while printing.
		if (immediate || job.printDialog())
			new com.mirafen.PrintWindow((com.mirafen.View) ((swing.AreaSet) m_view.getAdapter()).getContainer(), job, 0).filePrint(parent);
	}

	/** Makes the cell the active cell of the selection. */
	public void setActiveCell(int row, int col) throws CellException
	{
		checkRange(row, col, row, col);
		getLock();
		try
		{
			m_view.getSelection().setActive(row, col);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public CellRef getActiveCell() throws CellException
	{
		getLock();
		try
		{
			CellRef ref = new CellRef();
			ref.setRow(m_view.getActiveRow());
			ref.setCol(m_view.getActiveCol());
			return ref;
		}
		finally
		{
			releaseLock();
		}
	}

	public int getActiveRow()
	{
		return m_view.getActiveRow();
	}

	public int getActiveCol()
	{
		return m_view.getActiveCol();
	}

	/** The row of the active cell. */
	public int getRow() throws CellException
	{
		return m_view.getActiveRow();
	}

	public void setRow(int row) throws CellException
	{
		// The column stays as it is; setActiveCell checks the new row.
		setActiveCell(row, m_view.getActiveCol());
	}

	/** The column of the active cell. */
	public int getCol() throws CellException
	{
		return m_view.getActiveCol();
	}

	public void setCol(int col) throws CellException
	{
		setActiveCell(m_view.getActiveRow(), col);
	}

	/** Selects the one range row1, col1 to row2, col2. */
	public void setSelection(int row1, int col1, int row2, int col2) throws CellException
	{
		getLock();
		try
		{
			// The selection tells the views of a change; one beyond the rows and columns of the view is refused.
			if (!m_view.getSelection().setSelection(row1, col1, row2, col2, row1, col1, row1, col1))
				throw new InvalidArgumentException();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelection(RangeRef range) throws CellException
	{
		setSelection(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	/** Selects the range that the formula, in the file notation, refers to. */
	public void setSelection(String selection) throws CellException
	{
		getLock();
		try
		{
			m_view.setSelection(selection, bookImpl().getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			releaseLock();
		}
	}

	public void setSelectionLocal(String selection) throws CellException
	{
		getLock();
		try
		{
			m_view.setSelection(selection, bookImpl().getGroup().getBasicLocaleInfo());
		}
		finally
		{
			releaseLock();
		}
	}

	/** The area of the selection with this index. */
	public RangeRef getSelection(int index) throws CellException
	{
		getLock();
		try
		{
			Selection selection = m_view.getSelection();
			if (index < 0 || index >= selection.getAreaCount())
				throw new InvalidArgumentException();
			ConstCellRange area = selection.getAreaConst(index);
			return new RangeRef(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), sheetImpl());
		}
		finally
		{
			releaseLock();
		}
	}

	public int getSelectionCount()
	{
		return m_view.getSelection().getAreaCount();
	}

	/** The first row of the first area of the selection. */
	public int getSelStartRow() throws CellException
	{
		return getSelection(0).getRow1();
	}

	public int getSelStartCol() throws CellException
	{
		return getSelection(0).getCol1();
	}

	public int getSelEndRow() throws CellException
	{
		return getSelection(0).getRow2();
	}

	public int getSelEndCol() throws CellException
	{
		return getSelection(0).getCol2();
	}

	/** Scrolls the active cell into view. */
	public void showActiveCell() throws CellException
	{
		getLock();
		try
		{
			m_view.showActiveCell();
		}
		finally
		{
			releaseLock();
		}
	}

	public int getTopRow() throws CellException
	{
		return m_view.getTopRow();
	}

	public void setTopRow(int row) throws CellException
	{
		checkRange(row, 0, row, 0);
		getLock();
		try
		{
			m_view.setTopRow(row);
		}
		finally
		{
			releaseLock();
		}
	}

	public int getLeftCol() throws CellException
	{
		return m_view.getLeftCol();
	}

	public void setLeftCol(int col) throws CellException
	{
		checkRange(0, col, 0, col);
		getLock();
		try
		{
			m_view.setLeftCol(col);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowEditBar()
	{
		return getBookViewInfo().isShowEditBar();
	}

	public void setShowEditBar(boolean show)
	{
		getLock();
		try
		{
			getBookViewInfo().setShowEditBar(show);
			m_view.invalidateLayout();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isBorder()
	{
		return m_view.isBorder();
	}

	public short getShowTabs()
	{
		return getBookViewInfo().getShowTabs();
	}

	/** Zoom in percent. */
	public int getViewScale()
	{
		return m_view.getViewScale();
	}

	/** Whether the view paints; while it does not, changes are only collected. */
	public boolean isRepaint()
	{
		return m_view.isRepaint();
	}

	public void setRepaint(boolean repaint)
	{
		m_view.setRepaint(repaint);
		// What changed while repainting was off shows now.
		if (repaint)
			m_view.invalidateAll();
	}

	public void cancelEdit()
	{
		getLock();
		try
		{
			m_controller.cancelEdit();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Stores the text being edited into the cell. */
	public void endEdit() throws CellException
	{
		getLock();
		try
		{
			m_controller.endEdit(true, false);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Tells the modified listeners of changes not yet reported. */
	public void flushModifiedEvents()
	{
		getLock();
		try
		{
			m_view.flushModifiedEvents();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The areas of the selection as references in the file notation, as in A1:B2,C3. */
	public String getSelection()
	{
		getLock();
		try
		{
			return m_view.getSelection().areasToText(bookImpl().getGroup().getBasicLocaleInfo(536870912), null).toString();
		}
		finally
		{
			releaseLock();
		}
	}

	public String getSelectionLocal()
	{
		getLock();
		try
		{
			return m_view.getSelection().areasToText(bookImpl().getGroup().getBasicLocaleInfo(), null).toString();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Adds the range to the selection, with the active cell at its top left. */
	public void addSelection(int row1, int col1, int row2, int col2) throws CellException
	{
		getLock();
		try
		{
			// The corners are sorted before the check. For example, corners (5, 3) and (2, 1) give
			// rows 2 to 5 and columns 1 to 3.
			checkRange(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
			Selection selection = m_view.getSelection();
			CellRect areas = new CellRect();
			// The selection is rebuilt from its old areas plus the new one, then set as a whole.
			for (int i = 0; i < selection.getAreaCount(); i++)
				areas.add(selection.getAreaConst(i));
			areas.add(new CellRange(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2)));
			selection.setSelection(areas);
			// The active cell goes to the top left of the new area, whichever corner was given
			// first.
			selection.setActive(Math.min(row1, row2), Math.min(col1, col2));
		}
		finally
		{
			releaseLock();
		}
	}

	/** Moves a corner of the first area of the selection, which then is the one area selected. */
	public void setSelStartRow(int row) throws CellException
	{
		RangeRef area = getSelection(0);
		// Because the corners are sorted, a start past the end still works. For example, start row
		// 8 with end row 3 selects rows 3 to 8.
		setSelectionArea(row, area.getCol1(), area.getRow2(), area.getCol2());
	}

	public void setSelStartCol(int col) throws CellException
	{
		RangeRef area = getSelection(0);
		setSelectionArea(area.getRow1(), col, area.getRow2(), area.getCol2());
	}

	public void setSelEndRow(int row) throws CellException
	{
		RangeRef area = getSelection(0);
		setSelectionArea(area.getRow1(), area.getCol1(), row, area.getCol2());
	}

	public void setSelEndCol(int col) throws CellException
	{
		RangeRef area = getSelection(0);
		setSelectionArea(area.getRow1(), area.getCol1(), area.getRow2(), col);
	}

	/** Selects the range between the corners row1, col1 and row2, col2, in any order. */
	private void setSelectionArea(int row1, int col1, int row2, int col2) throws CellException
	{
		// The check comes before setSelection, which also refuses areas beyond the view's bounds.
		checkRange(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
		setSelection(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
	}

	/** Whether the header cells of the selection are selected, for their text and format to be set. */
	public boolean isRowHeaderSelected()
	{
		return m_view.getSelection().isHeaderSelected(Selection.ROW_HEADER);
	}

	public void setRowHeaderSelected(boolean selected)
	{
		getLock();
		try
		{
			m_view.getSelection().setHeaderSelected(Selection.ROW_HEADER, selected);
			m_view.invalidateAll();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isColHeaderSelected()
	{
		return m_view.getSelection().isHeaderSelected(Selection.COL_HEADER);
	}

	public void setColHeaderSelected(boolean selected)
	{
		getLock();
		try
		{
			m_view.getSelection().setHeaderSelected(Selection.COL_HEADER, selected);
			m_view.invalidateAll();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isTopLeftHeaderSelected()
	{
		return m_view.getSelection().isHeaderSelected(Selection.TOP_LEFT_HEADER);
	}

	public void setTopLeftHeaderSelected(boolean selected)
	{
		getLock();
		try
		{
			m_view.getSelection().setHeaderSelected(Selection.TOP_LEFT_HEADER, selected);
			m_view.invalidateAll();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setHeaderSelection(boolean topLeft, boolean row, boolean col)
	{
		getLock();
		try
		{
			Selection selection = m_view.getSelection();
			selection.setHeaderSelected(Selection.TOP_LEFT_HEADER, topLeft);
			selection.setHeaderSelected(Selection.ROW_HEADER, row);
			selection.setHeaderSelected(Selection.COL_HEADER, col);
			m_view.invalidateAll();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether the scrollbars end at the last row and column that the view may show. */
	public boolean isScrollToLastRC()
	{
		return getBookViewInfo().isAllow(BookViewInfo.SCROLL_TO_LAST_RC);
	}

	public void setScrollToLastRC(boolean scrollToLastRC)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.SCROLL_TO_LAST_RC, scrollToLastRC);
			m_view.modified(0xa, 0);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Limits the view to the rows and columns given, and the selection to them. */
	private void setBounds(int minRow, int minCol, int maxRow, int maxCol) throws CellException
	{
		// For example, setMaxRow(5) while the minimum row is 10 is refused.
		if (minRow < 0 || minRow > maxRow || maxRow > 1048575 || minCol < 0 || minCol > maxCol || maxCol > 16383)
			throw new InvalidArgumentException();
		getLock();
		try
		{
			getSheetViewInfo().setBounds(minRow, minCol, maxRow, maxCol);
			// The selection of each of the four panes is brought inside the new bounds.
			for (int pane = 0; pane < 4; pane++)
				m_view.getSelection(pane).update();
			m_view.requestRebuild();
			m_view.selectionModified();
		}
		finally
		{
			releaseLock();
		}
	}

	/** The rows and columns of the sheet that the view shows and the user may reach. */
	public int getMinRow()
	{
		return getSheetViewInfo().getMinRow();
	}

	public void setMinRow(int row) throws CellException
	{
		setBounds(row, getSheetViewInfo().getMinCol(), getSheetViewInfo().getMaxRow(), getSheetViewInfo().getMaxCol());
	}

	public int getMaxRow()
	{
		return getSheetViewInfo().getMaxRow();
	}

	public void setMaxRow(int row) throws CellException
	{
		setBounds(getSheetViewInfo().getMinRow(), getSheetViewInfo().getMinCol(), row, getSheetViewInfo().getMaxCol());
	}

	public int getMinCol()
	{
		return getSheetViewInfo().getMinCol();
	}

	public void setMinCol(int col) throws CellException
	{
		setBounds(getSheetViewInfo().getMinRow(), col, getSheetViewInfo().getMaxRow(), getSheetViewInfo().getMaxCol());
	}

	public int getMaxCol()
	{
		return getSheetViewInfo().getMaxCol();
	}

	public void setMaxCol(int col) throws CellException
	{
		setBounds(getSheetViewInfo().getMinRow(), getSheetViewInfo().getMinCol(), getSheetViewInfo().getMaxRow(), col);
	}

	/** The first of the frozen rows: the first row of the top panes. */
	public int getFixedRow()
	{
		return getSheetViewInfo().getTopRowInUpperPane();
	}

	public void setFixedRow(int row) throws CellException
	{
		setFixedRows(row, getFixedRows());
	}

	/** The number of frozen rows; 0 where no rows are frozen. */
	public int getFixedRows()
	{
		SheetViewInfo info = getSheetViewInfo();
		// For example, frozen row 5 with row 2 at the top of the upper pane gives 3 frozen rows.
		return info.getFrozenRow() > 0 ? info.getFrozenRow() - info.getTopRowInUpperPane() : 0;
	}

	public void setFixedRows(int rows) throws CellException
	{
		setFixedRows(getFixedRow(), rows);
	}

	/** Freezes the rows row to row + rows - 1 above the rows that scroll. */
	public void setFixedRows(int row, int rows) throws CellException
	{
		// The frozen columns stay as they are.
		setFixed(row, rows, getFixedCol(), getFixedCols());
	}

	/** The first of the frozen columns: the first column of the left panes. */
	public int getFixedCol()
	{
		return getSheetViewInfo().getLeftColInLeftPane();
	}

	public void setFixedCol(int col) throws CellException
	{
		setFixedCols(col, getFixedCols());
	}

	/** The number of frozen columns; 0 where no columns are frozen. */
	public int getFixedCols()
	{
		SheetViewInfo info = getSheetViewInfo();
		// For example, frozen column 4 with column 1 at the left of the left pane gives 3 frozen
		// columns.
		return info.getFrozenCol() > 0 ? info.getFrozenCol() - info.getLeftColInLeftPane() : 0;
	}

	public void setFixedCols(int cols) throws CellException
	{
		setFixedCols(getFixedCol(), cols);
	}

	/** Freezes the columns col to col + cols - 1 left of the columns that scroll. */
	public void setFixedCols(int col, int cols) throws CellException
	{
		setFixed(getFixedRow(), getFixedRows(), col, cols);
	}

	/** Freezes rows rows from row and cols columns from col; no panes stay frozen where both are 0. */
	private void setFixed(int row, int rows, int col, int cols) throws CellException
	{
		SheetViewInfo info = getSheetViewInfo();
		// row + rows is the first row that scrolls, and it may not pass the last row of the view.
		// For example, with a maximum row of 100, row 98 with 3 rows is refused.
		if (row < 0 || rows < 0 || col < 0 || cols < 0 || row + rows > info.getMaxRow() || col + cols > info.getMaxCol())
			throw new InvalidArgumentException();
		getLock();
		try
		{
			// A split or earlier freeze is taken away first, so that row and col become the first
			// row and column of the top left pane.
			info.clearSplit();
			// The false flag is passed with the corners of the frozen area.
			m_view.setFrozen(row, col, row + rows, col + cols, false);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowGridLines()
	{
		return getSheetViewInfo().isShowGridLines();
	}

	public void setShowGridLines(boolean show)
	{
		getLock();
		try
		{
			getSheetViewInfo().setShowGridLines(show);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowRowHeading()
	{
		return getSheetViewInfo().isShowRowHeading();
	}

	public void setShowRowHeading(boolean show)
	{
		getLock();
		try
		{
			getSheetViewInfo().setShowRowHeading(show);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowColHeading()
	{
		return getSheetViewInfo().isShowColHeading();
	}

	public void setShowColHeading(boolean show)
	{
		getLock();
		try
		{
			getSheetViewInfo().setShowColHeading(show);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether cells show their formulas rather than the values of them. */
	public boolean isShowFormulas()
	{
		return getSheetViewInfo().isShowFormulas();
	}

	public void setShowFormulas(boolean show)
	{
		getLock();
		try
		{
			getSheetViewInfo().setShowFormulas(show);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowZeroValues()
	{
		return getSheetViewInfo().isShowZeroValues();
	}

	public void setShowZeroValues(boolean show)
	{
		getLock();
		try
		{
			getSheetViewInfo().setShowZeroValues(show);
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isShowTypeMarkers()
	{
		return getBookViewInfo().isShowTypeMarkers();
	}

	public void setShowTypeMarkers(boolean show)
	{
		getLock();
		try
		{
			getBookViewInfo().setShowTypeMarkers(show);
			m_view.invalidateAll();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether the edit bar shows the reference of the active cell. */
	public boolean isShowEditBarCellRef()
	{
		return getBookViewInfo().isShowEditBarCellRef();
	}

	public void setShowEditBarCellRef(boolean show)
	{
		getLock();
		try
		{
			getBookViewInfo().setShowEditBarCellRef(show);
			m_view.invalidateLayout();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether the scrollbars show: 0 never, 1 always, 2 only while the view is active. */
	public short getShowHScrollBar()
	{
		return (short) getSheetViewInfo().getShowHScrollbar();
	}

	public void setShowHScrollBar(short show) throws CellException
	{
		checkShow(show);
		getLock();
		try
		{
			getSheetViewInfo().setShowHScrollbar(show);
		}
		finally
		{
			releaseLock();
		}
	}

	public short getShowVScrollBar()
	{
		return (short) getSheetViewInfo().getShowVScrollbar();
	}

	public void setShowVScrollBar(short show) throws CellException
	{
		checkShow(show);
		getLock();
		try
		{
			getSheetViewInfo().setShowVScrollbar(show);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Refuses a show setting other than 0, 1 and 2. */
	private static void checkShow(short show) throws CellException
	{
		if (show < 0 || show > 2)
			throw new InvalidArgumentException();
	}

	/** Where the sheet tabs show: 0 nowhere, 1 below the sheet, 2 above it. */
	public void setShowTabs(short show) throws CellException
	{
		checkShow(show);
		getLock();
		try
		{
			getBookViewInfo().setShowTabs(show);
			m_view.invalidateTabView();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether the selection shows: 0 never, 1 always, 2 only while the view is active. */
	public short getShowSelections()
	{
		return (short) getSheetViewInfo().getShowSelections();
	}

	public void setShowSelections(short show) throws CellException
	{
		checkShow(show);
		getLock();
		try
		{
			getSheetViewInfo().setShowSelections(show);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Zoom in percent, from 10 to 400. */
	public void setViewScale(int scale) throws CellException
	{
		// For example, 5 or 401 is refused.
		if (scale < 10 || scale > 400)
			throw new InvalidArgumentException();
		getLock();
		try
		{
			getSheetViewInfo().setZoom((short) scale, null);
		}
		finally
		{
			releaseLock();
		}
	}

	public void setBorder(boolean border)
	{
		getLock();
		try
		{
			getBookViewInfo().setBorder(border);
			m_view.invalidateLayout();
			m_view.invalidate();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Starts the edit of the active cell in the cell. */
	public void startEdit(boolean formulaEntry, boolean appendText, boolean immediatelyPropagate)
	{
		getLock();
		try
		{
			// A formula starts with '=' as if typed; an appended edit starts with the entry of the cell, any
			// other with no text. The text goes into the cell when the edit ends, whatever immediatelyPropagate.
			if (formulaEntry)
				m_controller.beginEdit(true, true, true, '=', "=");
			else if (appendText)
				m_controller.beginEdit(false, true, false, 0, null);
			else
				m_controller.beginEdit(true, true, true, 0, "");
		}
		finally
		{
			releaseLock();
		}
	}

	/** Selects the characters start to end of the text being edited. */
	public void setTextSelection(int start, int end) throws Exception
	{
		getLock();
		try
		{
			// Only an edit in progress has a text to select.
			if (m_controller.activeEdit == null)
				throw new InvalidArgumentException();
			m_controller.activeEdit.selectText(start, end);
		}
		finally
		{
			releaseLock();
		}
	}

	/** What a press of the mouse on the cells does: 0 selects them, the others draw a new object of their type. */
	public short getMode()
	{
		return getBookViewInfo().getMode();
	}

	public void setMode(short mode) throws CellException
	{
		getLock();
		try
		{
			getBookViewInfo().setMode(mode);
		}
		finally
		{
			releaseLock();
		}
	}

	/** What the user may do in the view. */
	public boolean isAllowArrows()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_ARROWS);
	}

	public void setAllowArrows(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_ARROWS, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowAutoFill()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_AUTO_FILL);
	}

	public void setAllowAutoFill(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_AUTO_FILL, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowDelete()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_DELETE);
	}

	public void setAllowDelete(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_DELETE, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowEditHeaders()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_EDIT_HEADERS);
	}

	public void setAllowEditHeaders(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_EDIT_HEADERS, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowFillRange()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_FILL_RANGE);
	}

	public void setAllowFillRange(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_FILL_RANGE, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowFormulas()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_FORMULAS);
	}

	public void setAllowFormulas(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_FORMULAS, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowInCellEditing()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_IN_CELL_EDITING);
	}

	public void setAllowInCellEditing(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_IN_CELL_EDITING, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowMoveRange()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_MOVE_RANGE);
	}

	public void setAllowMoveRange(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_MOVE_RANGE, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowObjSelections()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_OBJECT_SELECTIONS);
	}

	public void setAllowObjectSelections(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_OBJECT_SELECTIONS, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowResize()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_RESIZE);
	}

	public void setAllowResize(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_RESIZE, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowSelections()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_SELECTIONS);
	}

	public void setAllowSelections(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_SELECTIONS, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowTabs()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_TABS);
	}

	public void setAllowTabs(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_TABS, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isAllowShortcutMenus()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ALLOW_SHORTCUT_MENUS);
	}

	public void setAllowShortcutMenus(boolean allow)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ALLOW_SHORTCUT_MENUS, allow);
			m_view.invalidateSelection();
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether Enter moves the active cell down after an entry; otherwise it stays. */
	public boolean isEnterMovesDown()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ENTER_MOVES_DOWN);
	}

	public void setEnterMovesDown(boolean enterMovesDown)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ENTER_MOVES_DOWN, enterMovesDown);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Whether a press on a cell selects its whole row. */
	public boolean isRowMode()
	{
		return getBookViewInfo().isAllow(BookViewInfo.ROW_MODE);
	}

	public void setRowMode(boolean rowMode)
	{
		getLock();
		try
		{
			getBookViewInfo().setAllow(BookViewInfo.ROW_MODE, rowMode);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Shows text in place of the message of the error number message; null gives back the engine's own. */
	public void setCustomMessage(int message, String text) throws CellException
	{
		setErrorText(message, text);
	}

	/** The drawing of the active sheet. */
	public DrawingApi getDrawing() throws CellException
	{
		return sheetImpl().getDrawingImpl().getAPI();
	}

	/** The events of the chart go to the view. */
	private void listenTo(ChartImpl chart)
	{
		// Only a SheetViewFactory device has a chart listener; with any other device the chart
		// sends its events nowhere.
		if (m_view.getAdapter() instanceof com.mirafen.SheetViewFactory)
			chart.getChart().addChartListener(((com.mirafen.SheetViewFactory) m_view.getAdapter()).getChartViewListener());
	}

	/** The charts of a book read from a file send their events to the view, as those that it adds do. */
	private void listenToCharts()
	{
		// Sheets without a drawing are skipped, so no drawing is created for them.
		for (int i = 0; i < bookImpl().getSheetCount(); i++)
			if (bookImpl().getSheet(i).hasDrawing())
			{
				drawing.escher.ShapeContainer drawing = bookImpl().getSheet(i).getDrawingImpl();
				for (int j = 0; j < drawing.getShapeCount(); j++)
					if (drawing.getShapeImpl(j) instanceof ChartImpl)
						listenTo((ChartImpl) drawing.getShapeImpl(j));
			}
	}

	/** Adds a drawing object of the type to the active sheet. */
	public GRObject addObject(short type, double row1, double col1, double row2, double col2) throws CellException
	{
		getLock();
		try
		{
			GRObject object = sheetImpl().addGRObject(type, row1, col1, row2, col2);
			// A new chart plots the cells selected, and its events go to the view.
			ConstCellRange data = m_view.getSelection().getAreaConst(0);
			// The selection is read for every object but used only for charts.
			if (object instanceof com.mirafen.GRChart)
			{
				ChartImpl chart = (ChartImpl) object.getShapeImpl();
				chart.setDataRange(data.getRow1(), data.getCol1(), data.getRow2(), data.getCol2());
				listenTo(chart);
			}
			return object;
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeObject(GRObject object) throws CellException
	{
		getLock();
		try
		{
			sheetImpl().removeGRObject(object);
		}
		finally
		{
			releaseLock();
		}
	}

	public void removeHyperlink(HyperlinkImpl link) throws CellException
	{
		getLock();
		try
		{
			sheetImpl().removeHyperlink(link);
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject getFirstObject()
	{
		Worksheet sheet = sheetImpl();
		if (!sheet.hasDrawing())
			return null;
		drawing.escher.ShapeContainer drawing = sheet.getDrawingImpl();
		for (int i = 0; i < drawing.getShapeCount(); i++)
			if (!drawing.getShapeImpl(i).isTransient())
				return GRObject.of(drawing.getShapeImpl(i));
		return null;
	}

	public GRObject getSelectedObject(int index) throws CellException
	{
		drawing.DrawingSelection selection = m_view.getSelection().getDrawingSelection();
		if (selection == null || index < 0 || index >= selection.getCount())
			throw new core.ObjectException();
		return GRObject.of(selection.getShape(index));
	}

	public int getSelectedObjectCount()
	{
		drawing.DrawingSelection selection = m_view.getSelection().getDrawingSelection();
		return selection == null ? 0 : selection.getCount();
	}

	public GRObject getObject(int id)
	{
		drawing.escher.ShapeImpl shape = sheetImpl().hasDrawing() ? sheetImpl().getDrawingImpl().findShape(id) : null;
		return shape == null ? null : GRObject.of(shape);
	}

	public GRObject getObject(String name)
	{
		drawing.escher.ShapeImpl shape = sheetImpl().hasDrawing() ? sheetImpl().getDrawingImpl().findShape(name) : null;
		return shape == null ? null : GRObject.of(shape);
	}

	public void addSelection(GRObject object)
	{
		m_view.selectObject(object.getShapeImpl(), true);
	}

	public void setSelection(GRObject object)
	{
		m_view.selectObject(object.getShapeImpl(), false);
	}

	public void objectBringToFront()
	{
		moveSelectedObjects(true);
	}

	public void objectSendToBack()
	{
		moveSelectedObjects(false);
	}

	public GRObject addPolygon(double row1, double col1, double row2, double col2, Point[] points, boolean fillArea) throws CellException
	{
		getLock();
		try
		{
			// A polygon is the rectangle outline with vertices; its area is filled or not.
			GRObject object = sheetImpl().addGRObject((short) 2, row1, col1, row2, col2);
			// The cast holds for type 2, which addGRObject makes as an AutoShape.
			drawing.escher.AutoShape shape = (drawing.escher.AutoShape) object.getShapeImpl();
			shape.setAutoShapeType((short) 0);
			// The array is copied, but the Point objects are shared with the caller, so changing
			// one of them afterwards changes the vertex.
			shape.setVertices(points.clone());
			shape.putBool((short) 443, fillArea);
			return object;
		}
		finally
		{
			releaseLock();
		}
	}

	public GRObject addPicture(double row1, double col1, double row2, double col2, String path) throws CellException
	{
		try
		{
			// The whole file is read into memory; an IOException comes out wrapped in
			// CellException.
			return addPicture(row1, col1, row2, col2, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)));
		}
		catch (java.io.IOException e)
		{
			throw new CellException(e);
		}
	}

	public GRObject addPicture(double row1, double col1, double row2, double col2, URL url) throws CellException
	{
		// The stream is closed even when addPicture throws.
		try (java.io.InputStream in = url.openStream())
		{
			return addPicture(row1, col1, row2, col2, in.readAllBytes());
		}
		catch (java.io.IOException e)
		{
			throw new CellException(e);
		}
	}

	public GRObject addPicture(double row1, double col1, double row2, double col2, byte[] data) throws CellException
	{
		getLock();
		try
		{
			Worksheet sheet = sheetImpl();
			// fromCells takes the column before the row, the opposite order to this method's
			// arguments.
			AnchoredObject anchor = new AnchoredObject(spreadsheet.SheetShapeAnchor.fromCells(sheet, col1, row1, col2, row2), sheet);
			return new GRObject(sheet.getDrawingImpl().addPicture(data, anchor));
		}
		finally
		{
			releaseLock();
		}
	}

	/** Brings the selected objects to the front, or sends them to the back, in the order they were selected. */
	private void moveSelectedObjects(boolean toFront)
	{
		// The selection is read before the lock is taken.
		drawing.DrawingSelection selection = m_view.getSelection().getDrawingSelection();
		getLock();
		try
		{
			for (int i = 0; selection != null && i < selection.getCount(); i++)
				if (toFront)
					selection.getShape(i).bringToFront();
				else
					selection.getShape(i).sendToBack();
		}
		catch (CellException e)
		{
			// The method declares no checked exception, so a CellException is wrapped in
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The edit mode of polygons: 0 moves and sizes them, 1 moves their vertices. */
	private short polyEditMode;

	public short getPolyEditMode()
	{
		return polyEditMode;
	}

	public void setPolyEditMode(short mode) throws CellException
	{
		// Any value is stored; no range is checked.
		polyEditMode = mode;
	}

	public void clearDrawingModel()
	{
		// A book that was read or made anew starts with no shapes selected.
		Workbook book = bookImpl();
		// Sheets without a drawing are skipped, so no drawing is created for them.
		for (int i = 0; i < book.getSheetCount(); i++)
			if (book.getSheet(i).hasDrawing())
				((FieldHandler) book.getSheet(i).getDrawingImpl()).getDrawingSelection().clear();
	}

	/** Moves the chart to the sheet at index sheet or, with newSheet, to a new chart sheet named sheetName after the last sheet. */
	public void setChartLocation(ChartImpl chart, int sheet, boolean newSheet, String sheetName) throws CellException
	{
		getLock();
		try
		{
			if (newSheet)
			{
				checkStructure();
				// The new chart sheet goes after the last sheet; the structure check comes first,
				// so a protected book gets no new sheet.
				sheet = bookImpl().getSheetCount();
				bookImpl().insertSheets(sheet, 1);
				checkSheet(sheet).setName(sheetName);
				checkSheet(sheet).initChartSheet();
			}
			// The copy keeps the client anchor of the original.
			ChartImpl moved = ChartImpl.add(checkSheet(sheet).getDrawingImpl(), chart.getClientAnchorReadOnly());
			moved.copyChart(chart);
			listenTo(moved);
			// The original is deleted only after the copy is made, so a failure on the way leaves
			// the original chart in place.
			chart.delete();
		}
		finally
		{
			releaseLock();
		}
	}

	/** A new rule of the active sheet, on no cells yet. */
	public DataValidationImpl CreateDataValidation()
	{
		return new DataValidationImpl(sheetImpl());
	}

	/** Makes the rule the validation of the selected cells, in place of the rules they had. */
	public void setDataValidation(DataValidationImpl validation) throws CellException
	{
		getLock();
		try
		{
			Worksheet sheet = sheetImpl();
			Selection selection = m_view.getSelection();
			ConstCellRange[] areas = new ConstCellRange[selection.getAreaCount()];
			for (int i = 0; i < areas.length; i++)
				areas[i] = new CellRange(selection.getAreaConst(i));
			// The areas were copied from the selection, so later changes of the selection do not
			// reach the rule.
			sheet.addValidation(validation, areas);
			// The cells carry the condition that the sheet checks when an entry is made.
			for (ConstCellRange area : areas)
			{
				int row1 = area.getRow1(), col1 = area.getCol1();
				ValidationFormat edit = new ValidationFormat(sheet, row1, col1, area.getRow2(), area.getCol2());
				// The rule is the formula as read for the top left cell of the area. With no rule,
				// the cells still get the error text and title.
				String rule = validation.getValidationFormula1(row1, col1);
				if (rule != null)
					edit.setValidationRule(bookImpl(), rule, row1, col1);
				edit.setValidationText(validation.getErrorBoxText());
				edit.setValidationErrorTitle(validation.getErrorBoxTitle());
				edit.setCellFormats(sheet, row1, col1, area.getRow2(), area.getCol2());
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/** The rule of the cell of the active sheet, or null. */
	public DataValidationImpl getValidation(int row, int col)
	{
		getLock();
		try
		{
			return sheetImpl().getValidation(row, col);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The conditional formats of the active cell, in the order they are tried; none when it has none. */
	public ConditionalFormat[] getConditionalFormats() throws CellException
	{
		getLock();
		try
		{
			Worksheet sheet = sheetImpl();
			int row = m_view.getActiveRow(), col = m_view.getActiveCol();
			// The info added last is tried first, as when the cells are shown.
			for (int i = sheet.getConditionalFormatInfoCount(); i-- > 0;)
			{
				ConditionalFormatInfo info = sheet.getConditionalFormatInfo(i);
				// The first match from the end wins, so a cell in two infos gets only the formats
				// of the one added last.
				if (info.mayContain(row, col))
				{
					ConditionalFormat[] formats = new ConditionalFormat[info.getConditionalFormatCount()];
					for (int j = 0; j < formats.length; j++)
						formats[j] = info.getConditionalFormat(j);
					return formats;
				}
			}
			return new ConditionalFormat[0];
		}
		finally
		{
			releaseLock();
		}
	}

	/** Makes the formats the conditional formats of the selected cells, in place of those they had; none clears them. */
	public void setConditionalFormats(ConditionalFormat[] formats) throws CellException
	{
		getLock();
		try
		{
			Worksheet sheet = sheetImpl();
			Selection selection = m_view.getSelection();
			ConstCellRange[] areas = new ConstCellRange[selection.getAreaCount()];
			for (int i = 0; i < areas.length; i++)
				areas[i] = new CellRange(selection.getAreaConst(i));
			// The loop runs from the end, so removing an info does not shift those still to be
			// visited.
			for (int i = sheet.getConditionalFormatInfoCount(); i-- > 0;)
			{
				ConditionalFormatInfo info = sheet.getConditionalFormatInfo(i);
				CellRect rest = new CellRect();
				boolean selected = false;
				for (int j = 0; j < info.getAreaCount(); j++)
				{
					rest.add(info.getAreaConst(j));
					for (ConstCellRange area : areas)
						selected |= info.getArea(j).intersects(area);
				}
				// Infos that meet no selected area are left as they are.
				if (!selected)
					continue;
				// For example, an info on A1:C3 with A1:A3 selected keeps B1:C3.
				for (ConstCellRange area : areas)
					rest.subtract(new CellRange(area));
				// The rows of the old areas are updated before the areas change, so the formats
				// taken away are painted out.
				sheet.updateRowsOfArea(info, false);
				if (rest.getAreaCount() == 0)
					sheet.m_conditionalFormatInfos.remove(info);
				else
					info.setRanges(rest);
			}
			// The formats are shared with the sheet rather than copied.
			sheet.borrowed(formats, areas);
			// The new areas' rows are updated after the formats are added.
			for (ConstCellRange area : areas)
				sheet.updateRows(area.getRow1(), area.getRow2(), false, false);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Links the range of the sheet to the address, or to the place subAddress in it. */
	public void addHyperlink(int sheet, int row1, int col1, int row2, int col2, String address, int addressType, String subAddress) throws CellException
	{
		getLock();
		try
		{
			// For example, "book.xlsx" with "Sheet2!A1" gives "book.xlsx#Sheet2!A1". A null
			// address with a place gives "#Sheet2!A1".
			String link = subAddress == null || subAddress.length() == 0 ? address
					: (address == null ? "" : address) + '#' + subAddress;
			checkSheet(sheet).addHyperlink(row1, col1, row2, col2, link, addressType, null);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The hyperlinks of the active sheet that meet the range. */
	public HyperlinkImpl[] getHyperlinks(int row1, int col1, int row2, int col2)
	{
		getLock();
		try
		{
			hyperlink.HyperlinkList list = sheetImpl().getHyperlinks(row1, col1, row2, col2);
			// No list gives an empty array, not null.
			HyperlinkImpl[] links = new HyperlinkImpl[list == null ? 0 : list.getHyperlinkCount()];
			for (int i = 0; i < links.length; i++)
				links[i] = list.getHyperlink(i);
			return links;
		}
		finally
		{
			releaseLock();
		}
	}

	public HyperlinkImpl[] getHyperlinks(int sheet) throws CellException
	{
		getLock();
		try
		{
			Worksheet ws = checkSheet(sheet);
			HyperlinkImpl[] links = new HyperlinkImpl[ws.getHyperlinkCount()];
			for (int i = 0; i < links.length; i++)
				links[i] = ws.getHyperlink(i);
			return links;
		}
		finally
		{
			releaseLock();
		}
	}

	public short read(InputStream input) throws IOException, CellException
	{
		return read(input, new FileInfo()).getFileType();
	}

	/** Reads the book from input in the format that its first bytes show; the book takes the name in info. */
	public FileInfo read(InputStream input, FileInfo info) throws IOException, CellException
	{
		// The whole stream is read into memory; it is not closed here.
		readContent(input.readAllBytes(), null, info);
		// The name is taken from info after the read, so a failed read leaves the old name.
		bookImpl().setName(info.getName());
		return info;
	}

	public short read(String fileName) throws IOException, CellException
	{
		return read(fileName, new FileInfo(fileName)).getFileType();
	}

	public FileInfo read(String fileName, FileInfo info) throws IOException, CellException
	{
		// The file name is passed on, so an XLSX file is opened as itself rather than copied to a
		// temporary file.
		readContent(Files.readAllBytes(new File(fileName).toPath()), fileName, info);
		// The name is set only after the read has succeeded.
		setFileName(fileName);
		return info;
	}

	public short readFromBlob(byte[] bytes) throws IOException, CellException
	{
		return read(new ByteArrayInputStream(bytes));
	}

	public short readURL(String spec) throws IOException, CellException
	{
		return readURL(spec, new FileInfo()).getFileType();
	}

	public FileInfo readURL(URL url, FileInfo info) throws IOException, CellException
	{
		try (InputStream input = url.openStream())
		{
			return read(input, info);
		}
	}

	public FileInfo readURL(String spec, FileInfo info) throws IOException, CellException
	{
		// A spec that is not a URL throws MalformedURLException, which is an IOException.
		return readURL(new URL(spec), info);
	}

	/** Reads the book from the URL and shows the sheet, which takes sheetName unless it is null. */
	public short readURL(String spec, int sheet, String sheetName) throws IOException, CellException
	{
		short fileType = readURL(spec);
		// The sheet is checked only after the read, so a bad index fails with the new book already
		// in place.
		setSheet(sheet);
		if (sheetName != null)
			setSheetName(sheet, sheetName);
		return fileType;
	}

	public void readXLSX(String fileName) throws Exception
	{
		readXLSX(new File(fileName));
		setFileName(fileName);
	}

	/** A book read from a stream has no file name. */
	public void readXLSX(InputStream input) throws Exception
	{
		readXLSX(input.readAllBytes());
		bookImpl().setName(null);
	}

	/** Reads bytes as what they start as: an XLSX package (a ZIP file), a legacy binary file, else text; fileName holds them, or is null. */
	private void readContent(byte[] bytes, String fileName, FileInfo info) throws IOException, CellException
	{
		// ZIP files begin with the local file header signature. A ZIP without a workbook part is
		// refused later.
		if (startsWith(bytes, 0x50, 0x4B, 0x03, 0x04))
		{
			if (fileName != null)
				readXLSX(new File(fileName));
			else
				readXLSX(bytes);
			info.setFileType(com.mirafen.View.FileXLSX);
		}
		else if (startsWith(bytes, 0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1))
		{
			// This is the signature of an OLE2 compound file. Anything that matches neither
			// signature is read as text.
			readXLS(bytes);
			info.setFileType(com.mirafen.View.FileExcel97);
		}
		else
		{
			readText(bytes);
			info.setFileType(com.mirafen.View.FileTabbedText);
		}
	}

	private static boolean startsWith(byte[] bytes, int... signature)
	{
		// Input shorter than the signature, empty input included, never matches and is read as
		// text.
		if (bytes.length < signature.length)
			return false;
		for (int i = 0; i < signature.length; i++)
			if ((bytes[i] & 0xFF) != signature[i])
				return false;
		return true;
	}

	/** Reads a file of the legacy binary format (an OLE2 compound file). */
	private void readXLS(byte[] bytes) throws IOException, CellException
	{
		getLock();
		try
		{
			bookImpl().initBook();
			new XlsReader(this, bytes).read();
			listenToCharts();
		}
		catch (IOException | CellException e)
		{
			// These pass through as they are; only the other exceptions are wrapped below.
			throw e;
		}
		catch (Exception e)
		{
			// A file encrypted with another password than Biff8EncryptionKey's, or none, lands here.
			throw new CellException(e);
		}
		finally
		{
			releaseLock();
		}
	}

	/** The package is read as a ZIP file, so bytes go through a temporary one. */
	private void readXLSX(byte[] bytes) throws IOException, CellException
	{
		// The temporary file is in the default temporary directory and is deleted in the finally
		// block, even after a failure.
		File file = File.createTempFile("book", ".xlsx");
		try
		{
			Files.write(file.toPath(), bytes);
			readXLSX(file);
		}
		finally
		{
			file.delete();
		}
	}

	/** Reads the XLSX package into the book, which starts empty; a file without a workbook part is refused. */
	private void readXLSX(File file) throws IOException, CellException
	{
		ZipFile zip;
		try
		{
			zip = new ZipFile(file);
		}
		catch (ZipException e)
		{
			// Bytes that are not a readable ZIP file get the same error as a package without a
			// workbook part.
			throw new CellException((short) 12);
		}
		try
		{
			ReaderContext parts = new ReaderContext(zip);
			// The check comes before initBook, so a refused package leaves the book as it was.
			if (parts.GetZipEntry(StyleReader.WORKBOOK_PATH) == null)
				throw new CellException((short) 12);
			getLock();
			try
			{
				// Emptied under the lock, so no other call sees a book half read.
				bookImpl().initBook();
				StyleReader.getReadDirector(parts, this, m_staxMode ? 2 : 0).Construct();
				listenToCharts();
			}
			finally
			{
				releaseLock();
			}
		}
		finally
		{
			// Closed after the inner finally block has released the lock, even when the read
			// fails.
			zip.close();
		}
	}

	/** Reads tab- or comma-separated UTF-8 text into a new book; control characters other than tabs and line ends mark no workbook. */
	private void readText(byte[] bytes) throws CellException
	{
		String text = new String(bytes, StandardCharsets.UTF_8);
		// A byte order mark is dropped, so it does not end up in the first cell.
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		// The whole text is checked before initBook, so binary input is refused without emptying
		// the book. Bytes that are not valid UTF-8 became U+FFFD, which is not a control
		// character, so they pass.
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c < ' ' && c != '\t' && c != '\r' && c != '\n')
				throw new CellException((short) 12);
		}
		getLock();
		try
		{
			bookImpl().initBook();
			sheetImpl().importDelimitedText(new RangeRef(0, 0, sheetImpl()), new H.ClipText(text), false, false);
		}
		catch (Exception e)
		{
			throw e instanceof CellException ? (CellException) e : new CellException(e);
		}
		finally
		{
			releaseLock();
		}
	}

	/** Writes the book to the file in the file type; the file is only made once the book is written. */
	public void write(String fileName, short fileType) throws IOException, CellException
	{
		// The book is written to memory first, so a failed write leaves any existing file
		// untouched.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		write(bytes, fileType);
		// Files.write replaces an existing file.
		Files.write(new File(fileName).toPath(), bytes.toByteArray());
	}

	/** XLSX is written here, the legacy binary format through its save options without a password. */
	public void write(OutputStream output, short fileType) throws IOException, CellException
	{
		switch (fileType)
		{
		case com.mirafen.View.FileXLSX:
			getLock();
			try
			{
				// The formulas go out with the values of a calculation that is up to date.
				bookImpl().checkRecalc(true);
				new XlsxWriter(bookImpl()).write(output);
			}
			finally
			{
				releaseLock();
			}
			break;
		case com.mirafen.View.FileExcel97:
			// The null password means the file is written unencrypted.
			write(output, new SaveOptions(fileType, 0, null, null, (short) 0));
			break;
		case com.mirafen.View.FileTabbedText:
			writeText(output);
			break;
		default:
			throw new InvalidArgumentException();
		}
	}

	/** Writes the cells of the book as tab-separated text: those of the active sheet, as they are shown. */
	private void writeText(OutputStream output) throws IOException, CellException
	{
		// The range covers the whole active sheet; the other sheets are not written.
		writeText(output, sheetImpl(), 0, 0, 1048575, 16383);
	}

	/** Writes the range of sheet as tab-separated text in UTF-8; whole rows or columns end where the cells do. */
	private void writeText(OutputStream output, Worksheet sheet, int row1, int col1, int row2, int col2) throws IOException, CellException
	{
		getLock();
		try
		{
			// 65001 is the code page of UTF-8.
			sheet.writeTabbedText(row1, col1, row2, col2, false, new io.Workbook(output), null, (short) 65001);
		}
		catch (IOException | CellException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CellException(e);
		}
		finally
		{
			releaseLock();
		}
	}

	public void write(String fileName, SaveOptions options) throws IOException, CellException
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		write(bytes, options);
		Files.write(new File(fileName).toPath(), bytes.toByteArray());
	}

	/** Save options write the legacy binary format, encrypted when they have a password. */
	public void write(OutputStream output, SaveOptions options) throws IOException, CellException
	{
		// Only the legacy binary format takes save options; XLSX and text go through write(output,
		// fileType).
		if (options.getFileType() != com.mirafen.View.FileExcel97)
			throw new InvalidArgumentException();
		getLock();
		try
		{
			bookImpl().checkRecalc(true);
			new XlsWriter(bookImpl()).write(output, options.getPassword());
		}
		catch (IOException | CellException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CellException(e);
		}
		finally
		{
			releaseLock();
		}
	}

	public void write(String fileName, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short fileType) throws IOException, CellException
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		write(bytes, sheet1, row1, col1, sheet2, row2, col2, fileType);
		Files.write(new File(fileName).toPath(), bytes.toByteArray());
	}

	/** A range, on each of the sheets from sheet1 to sheet2 in turn, is only written as tab-separated text. */
	public void write(OutputStream output, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short fileType) throws IOException, CellException
	{
		// The range is checked once, for every sheet.
		checkRange(row1, col1, row2, col2);
		if (fileType != com.mirafen.View.FileTabbedText)
			throw new InvalidArgumentException();
		// Each sheet is checked when its turn comes, so a bad sheet2 fails after the earlier
		// sheets are written. sheet1 > sheet2 writes nothing.
		for (int sheet = sheet1; sheet <= sheet2; sheet++)
			writeText(output, checkSheet(sheet), row1, col1, row2, col2);
	}

	/** The book as the bytes of an XLSX file, which readFromBlob reads back. */
	public byte[] writeToBlob() throws IOException, CellException
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		write(bytes, com.mirafen.View.FileXLSX);
		return bytes.toByteArray();
	}

	public void writeURL(String spec, short fileType) throws IOException, CellException
	{
		writeURL(new URL(spec), fileType);
	}

	/** A file: URL names the file to write; other URLs take the bytes through their connection. */
	public void writeURL(URL url, short fileType) throws IOException, CellException
	{
		// A file: URL is turned into a path, so the file is written only once the book is
		// complete.
		if (url.getProtocol().equals("file"))
		{
			try
			{
				// toURI and File decode escapes such as %20 in the path.
				write(new File(url.toURI()).getPath(), fileType);
			}
			catch (java.net.URISyntaxException e)
			{
				throw new IOException(e);
			}
			return;
		}
		java.net.URLConnection connection = url.openConnection();
		// setDoOutput must be called before getOutputStream, or URLConnection refuses to write.
		connection.setDoOutput(true);
		try (OutputStream output = connection.getOutputStream())
		{
			write(output, fileType);
		}
		// An HTTP request is only sent once its response is read.
		if (connection instanceof java.net.HttpURLConnection)
			connection.getInputStream().close();
	}

	public void writeXLSX(String fileName) throws Exception
	{
		write(fileName, com.mirafen.View.FileXLSX);
	}

	public void writeXLSX(OutputStream output) throws Exception
	{
		write(output, com.mirafen.View.FileXLSX);
	}
}
