package com.mirafen;

import java.util.EventObject;

/** The user cancelled the edit of a cell. */
public class CancelEditEvent extends EventObject
{
	/**
	 * The source is the view whose cell edit was cancelled.
	 */
	public CancelEditEvent(View source)
	{
		super(source);
	}
}
