package com.mirafen;

import java.util.EventObject;

/** The selection of the view has changed. */
public class SelectionChangedEvent extends EventObject
{
	/**
	 * Carries only the view as source, with no detail of the new selection.
	 */
	public SelectionChangedEvent(View source)
	{
		super(source);
	}
}
