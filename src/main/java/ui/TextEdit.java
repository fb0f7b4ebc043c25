package ui;

/**
 * A control that edits one text, with a caret and a selection given as character offsets.
 */
public class TextEdit extends Widget
{
	public String getText()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Replaces the text without telling the listeners. */
	public void setCheckedText(String text)
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getSelectionStart()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getSelectionEnd()
	{
		throw new UnsupportedOperationException("#10");
	}

	public void select(int start, int end)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setCaretPosition(int position)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Puts text in place of the selection, leaving the caret after it. */
	public void replaceSelection(String text)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void addListener(CellEditorListener listener)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void removeListener(CellEditorListener listener)
	{
		throw new UnsupportedOperationException("#10");
	}
}
