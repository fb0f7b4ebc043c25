package R;

import app.gfx.Justification;

import com.mirafen.CellException;

import core.TextRun;

/**
 * A range of the selected sheets of a view as the view edits it: the entry of its active cell is
 * read and set through it, with the undo and the sheets that the view gives.
 */
public class RangeRef
{
	/** The entry of the active cell as the user types it: a formula with its '=', or the value as text. */
	public String getEntry() throws CellException
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Enters text into the active cell, with runs as its fonts if not null; bit 16 of the result asks for the runs of the cell to be dropped. */
	public int setEntry(TextRun text, Justification runs) throws CellException
	{
		throw new UnsupportedOperationException("#8");
	}
}
