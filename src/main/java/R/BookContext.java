package R;

import com.mirafen.CellException;

public class BookContext
{
	/**
	 * The book being worked on.
	 */
	public Workbook bookImpl()
	{
		throw new UnsupportedOperationException("#7");
	}

	public Workbook getBook()
	{
		throw new UnsupportedOperationException("#7");
	}

	/**
	 * The active sheet.
	 */
	public Worksheet sheetImpl()
	{
		throw new UnsupportedOperationException("#7");
	}

	public Worksheet sheet()
	{
		throw new UnsupportedOperationException("#7");
	}

	/**
	 * Makes the sheet with this index the active one.
	 */
	public void setSheet(int sheet) throws CellException
	{
		throw new UnsupportedOperationException("#7");
	}

	public void setNumSheets(int count) throws CellException
	{
		throw new UnsupportedOperationException("#7");
	}

	public BookViewInfo getBookViewInfo()
	{
		throw new UnsupportedOperationException("#7");
	}

	/**
	 * The view state of the active sheet.
	 */
	public SheetView getSheetViewInfo()
	{
		throw new UnsupportedOperationException("#7");
	}

	/**
	 * Keeps the state of the window in the book's view information.
	 */
	public void saveViewInfo()
	{
		throw new UnsupportedOperationException("#7");
	}

	/**
	 * Height in twentieths of a point.
	 */
	public void setDefaultFont(String name, int height)
	{
		throw new UnsupportedOperationException("#7");
	}
}
