package R;

import core.CellCopyable;
import core.CellState;
import core.CloneContext;

/**
 * Walks the formula cells of all books of a book source,
 * skipping books that are never recalculated.
 * The current book and sheet can be overridden.
 * @see FormulaCursor
 */
public class FormulaRefIterator extends CellRange
{
	private BookSource bookSource;
	private boolean allowHidden;
	/**
	 * Stays -1 until first() runs. A next() before that returns false at once.
	 */
	private int bookCount = -1;
	private int bookIndex;
	private Workbook currentBook; // null until next () reaches a book
	private Worksheet sheetOverride;
	private Workbook bookOverride;
	private FormulaCursor cursor = new FormulaCursor ();

	public FormulaRefIterator (BookSource bookSource)
	{
		this.bookSource = bookSource;
	}
	
	/**
	 * The iterator carries walk state and cannot be copied like a plain CellRange. Both copy hooks
	 * always throw.
	 */
	@Override
	public final CellCopyable newInstance(CloneContext cc) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void copy(CellState cs, CloneContext cc) {
		throw new UnsupportedOperationException();
	}

	public Workbook getBook ()
	{
		// currentBook is null until next() reaches a book, so with no override this may return
		// null.
		return bookOverride != null ? bookOverride : currentBook;
	}

	public void setBookOverride (Workbook bookOverride)
	{
		this.bookOverride = bookOverride;
	}

	public void clearBookOverride ()
	{
		this.bookOverride = null;
	}

	public Worksheet getSheet ()
	{
		return sheetOverride != null ? sheetOverride : cursor.getSheet ();
	}

	public int getSheetNumber ()
	{
		Worksheet sheet = getSheet ();
		// -1 when no sheet is available.
		return sheet != null ? sheet.getSheetNumber () : -1;
	}

	public void setSheetOverride (Worksheet sheetOverride)
	{
		this.sheetOverride = sheetOverride;
	}

	public void clearSheetOverride ()
	{
		this.sheetOverride = null;
	}

	public FormulaCell getCell ()
	{
		return cursor.getCell ();
	}

	public int getRow ()
	{
		return cursor.getRow ();
	}

	public int getCol ()
	{
		return cursor.getCol ();
	}

	public FormulaContainer getFormulaContainer ()
	{
		return cursor.getFormulaContainer ();
	}

	public boolean first ()
	{
		return first (true);
	}

	//	restarts the iteration
	public boolean first (boolean allowHidden)
	{
		this.allowHidden = allowHidden;
		// The book count is read once here. Books added later are not visited until first() runs
		// again.
		bookCount = bookSource.getBookCount ();
		bookIndex = -1;	// call next to increment
		return next ();
	}

	public boolean next ()
	{
		// Once every book has been passed, next() returns false until first() restarts the walk.
		if (bookIndex < bookCount)
		{
			if (cursor.next ())
			{
				return true;
			}
			else
			{
				do
				{
					if (++bookIndex >= bookCount)
					{
						return false;
					}
					currentBook = bookSource.getBook (bookIndex);
				}
				while (currentBook.m_bNeverRecalc || !cursor.first (currentBook, allowHidden));
				return true;
			}
		}
		return false;
	}
}
