package R;

/** A numbered list of books, such as the books whose formulas are calculated together. */
public interface BookSource
{
	/**
	 * The number of books, and so the bound for the index given to getBook.
	 */
	int getBookCount();

	Workbook getBook(int index);
}
