package com.mirafen;

import java.util.EventObject;

/** The view has scrolled, zoomed or otherwise changed its display. */
public class ViewChangedEvent extends EventObject
{
	/**
	 * Carries only the view as source, with no detail of the change.
	 */
	public ViewChangedEvent(View source)
	{
		super(source);
	}
}
