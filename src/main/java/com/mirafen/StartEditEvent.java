package com.mirafen;

import core.TextRun;

import java.util.EventObject;

/** The user starts to edit a cell; a listener may cancel the edit. */
public class StartEditEvent extends EventObject
{
	private final TextRun text;
	/**
	 * Starts false, so the edit goes ahead unless a listener cancels it.
	 */
	private boolean canceled;

	public StartEditEvent(View source, TextRun text)
	{
		super(source);
		this.text = text;
	}

	/** The text of the cell being edited. */
	public String getText()
	{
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
