package R;

import app.gfx.Justification;
import app.gfx.RichTextValue;

import com.mirafen.CellException;

import core.TextRun;

/**
 * A range of the selected sheets of a view as the view edits it: the entry of its active cell is
 * read and set through it, with the undo and the sheets that the view gives.
 */
public class RangeRef
{
	private final SheetView2 m_view;

	public RangeRef(SheetView2 view)
	{
		m_view = view;
	}

	/** The entry of the active cell as the user types it: a formula with its '=', or the value as text. */
	public String getEntry() throws CellException
	{
		TextRun text = new TextRun();
		m_view.getSheet().getCellText(m_view.getActiveRow(), m_view.getActiveCol(), true, text);
		return text.toString();
	}

	/** Enters text into the active cell, with runs as its fonts if not null; bit 16 of the result asks for the runs of the cell to be dropped. */
	public int setEntry(TextRun text, Justification runs) throws CellException
	{
		Workbook book = m_view.getBook();
		// The runs travel with the text, so that a text entry keeps them and any other entry drops them.
		TextRun entry = runs != null ? new RichTextValue(text, runs) : text;
		// The entry goes to the active cell of every selected sheet, indexed by sheet position.
		boolean[] selected = m_view.getBookViewInfo().getSheetsSelected();
		int flags = 0;
		for (int i = 0; i < selected.length; i++)
		{
			if (selected[i])
				flags |= book.getSheet(i).enter(null, book.getGroup().getBasicLocaleInfo(), m_view.getActiveRow(), m_view.getActiveCol(), entry);
		}
		return flags;
	}
}
