package ui;

import java.util.ArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A control that edits one text, with a caret and a selection given as character offsets.
 */
public class TextEdit extends Widget
{
	private final ArrayList<CellEditorListener> listeners = new ArrayList<>();
	/** Set while setCheckedText replaces the text, which the listeners do not hear of. */
	private boolean checking;
	/** The length of the text when the listeners last heard of it. */
	private int length;

	protected TextEdit(JTextComponent text)
	{
		super(text);
		text.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				changed();
			}

			public void removeUpdate(DocumentEvent e)
			{
				changed();
			}

			// Changes of attributes leave the text as it was and are not reported.
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
	}

	/** The text component that the text is edited in. */
	protected JTextComponent getTextComponent()
	{
		return (JTextComponent) component;
	}

	/** Tells the listeners that the text changed, unless setCheckedText changed it. */
	protected void changed()
	{
		// The length is kept up to date even while checking, so the next change reports its old
		// length from the replaced text.
		int oldLength = length;
		length = getTextComponent().getDocument().getLength();
		if (checking)
			return;
		// Listeners are called on a copy, so they may add or remove listeners while being told.
		for (CellEditorListener listener : new ArrayList<>(listeners))
		{
			listener.update(this, oldLength, length, getSelectionEnd());
			listener.textValueChanged(this);
		}
	}

	public String getText()
	{
		return getTextComponent().getText();
	}

	/** Replaces the text without telling the listeners. */
	public void setCheckedText(String text)
	{
		// The flag is cleared in finally, so a failing setText does not leave the listeners deaf.
		checking = true;
		try
		{
			getTextComponent().setText(text);
		}
		finally
		{
			checking = false;
		}
	}

	public int getSelectionStart()
	{
		return getTextComponent().getSelectionStart();
	}

	public int getSelectionEnd()
	{
		return getTextComponent().getSelectionEnd();
	}

	public void select(int start, int end)
	{
		getTextComponent().select(start, end);
	}

	public void setCaretPosition(int position)
	{
		getTextComponent().setCaretPosition(position);
	}

	/** Puts text in place of the selection, leaving the caret after it. */
	public void replaceSelection(String text)
	{
		getTextComponent().replaceSelection(text);
	}

	public void addListener(CellEditorListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(CellEditorListener listener)
	{
		listeners.remove(listener);
	}
}
