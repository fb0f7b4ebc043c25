package com.mirafen;

import core.TextRun;

import java.util.EventObject;

/** The user ends the edit of a cell; a listener may refuse the entry, which keeps the edit open. */
public class EndEditEvent extends EventObject
{
	private final TextRun text;
	private boolean canceled;

	public EndEditEvent(View source, TextRun text)
	{
		super(source);
		this.text = text;
	}

	/** The text of the cell being edited. */
	public String getText()
	{
		// Read at each call, so it gives the TextRun as it stands at that moment.
		return text.toString();
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public void setCanceled(boolean canceled)
	{
		this.canceled = canceled;
	}
}
