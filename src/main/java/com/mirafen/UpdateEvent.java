package com.mirafen;

import java.util.EventObject;

/** The view has updated its display. */
public class UpdateEvent extends EventObject
{
	/**
	 * Carries only the view as source.
	 */
	public UpdateEvent(View source)
	{
		super(source);
	}
}
