package formula;

import java.util.ArrayList;

import core.LocaleSettings;

/**
 * A book that formulas refer to from outside, with the sheet names and defined names they may
 * use.
 */
public class ExternalBookTypes
{
	/** The book whose formulas refer to this one. */
	public R.Workbook m_book;
	// The path or URL of the book, the names of its sheets and its defined names.
	private String m_name;
	private final ArrayList<String> m_sheetNames = new ArrayList<>();
	private final ArrayList<String> m_definedNames = new ArrayList<>();
	/**
	 * Made once for this book and bound to it, so whatever a reader sets lands in this book's
	 * fields.
	 */
	private final RWExternalBook m_rwExternalBook = new RWExternalBook(this);

	/** The view of this book that a reader fills. */
	public RWExternalBook getRWExternalBook()
	{
		return m_rwExternalBook;
	}

	public static class RWExternalBook
	{
		private final ExternalBookTypes m_supBook;

		RWExternalBook(ExternalBookTypes supBook)
		{
			m_supBook = supBook;
		}

		/** The path or URL of the book. */
		public void setName(String name)
		{
			m_supBook.m_name = name;
		}

		/**
		 * Names are appended in the given order; repeats are kept, unlike defined names.
		 */
		public void addSheets(ArrayList sheetNames)
		{
			// Every element must be a String, else the cast throws partway and the names before it
			// stay added.
			for (Object name : sheetNames)
				m_supBook.m_sheetNames.add((String) name);
		}

		public void addNames(LocaleSettings group, ArrayList definedNames)
		{
			// A name that the book has already, in any case, is there once.
			for (Object name : definedNames)
				if (m_supBook.m_definedNames.stream().noneMatch(known -> known.equalsIgnoreCase((String) name)))
					m_supBook.m_definedNames.add((String) name);
		}

		/** The external book this view fills. */
		public ExternalBookTypes getSupBook()
		{
			return m_supBook;
		}
	}
}
