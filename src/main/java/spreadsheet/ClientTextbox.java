package spreadsheet;

/** The text of a shape, kept by the sheet. */
public class ClientTextbox extends R.Textbox implements core.CellCopyable
{
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		// An empty box; copy then fills it from the source.
		return new ClientTextbox();
	}

	/** The copy takes the text and uses the fonts of the book it goes to. */
	public void copy(core.CellState state, core.CloneContext context)
	{
		// state must be a ClientTextbox, or the cast throws.
		ClientTextbox src = (ClientTextbox) state;
		setText(src.getText());
		locked = src.locked;
		// The book is mapped through context to its copy in the destination.
		m_book = (R.Workbook) R.CopyUtil.getDstCopy(src.m_book, context);
	}

	public String getText()
	{
		return getMFText().getCharBuffer().toString();
	}

	public void setText(String text)
	{
		// A null text is kept as an empty one.
		getMFText().getCharBuffer().init(text == null ? "" : text);
	}

	/**
	 * Marks the fonts of the text as used by the book. The fonts of a text box are those of the
	 * display, set on its text, and no entries of the font table of the book, so none is marked.
	 */
	public void setFontsAsUsed()
	{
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
