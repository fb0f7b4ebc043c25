package spreadsheet;

import app.gfx.JustifiedText;

/** The text of a shape, kept by the sheet. */
public class ClientTextbox
{
	public String getText()
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setText(String text)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The formatted text, with its fonts and alignment. */
	public JustifiedText getMFText()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Marks the fonts of the text as used by the book. */
	public void setFontsAsUsed()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The text is locked when the sheet is protected. */
	public boolean locked;

	private R.Workbook m_book;

	/** The book whose fonts the text uses. */
	public void setWorkbook(R.Workbook book)
	{
		m_book = book;
	}
}
