package ui;

/**
 * Hears of changes to the text of a text edit.
 */
public interface CellEditorListener
{
	/**
	 * Takes only the source; update also gives the lengths and the caret.
	 */
	void textValueChanged(TextEdit source);

	/** The text of source changed from oldLength to newLength characters; selectionEnd is where the caret now is. */
	void update(TextEdit source, int oldLength, int newLength, int selectionEnd);
}
