package formula;

import java.util.ArrayList;

import core.LocaleSettings;

/**
 * A book that formulas refer to from outside, with the sheet names and defined names they may
 * use.
 */
public class ExternalBookTypes
{
	/** The view of this book that a reader fills. */
	public RWExternalBook getRWExternalBook()
	{
		throw new UnsupportedOperationException("#9");
	}

	public static class RWExternalBook
	{
		/** The path or URL of the book. */
		public void setName(String name)
		{
			throw new UnsupportedOperationException("#9");
		}

		public void addSheets(ArrayList sheetNames)
		{
			throw new UnsupportedOperationException("#9");
		}

		public void addNames(LocaleSettings group, ArrayList definedNames)
		{
			throw new UnsupportedOperationException("#9");
		}

		/** The external book this view fills. */
		public ExternalBookTypes getSupBook()
		{
			throw new UnsupportedOperationException("#9");
		}
	}
}
