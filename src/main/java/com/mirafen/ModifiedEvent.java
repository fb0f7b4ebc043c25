package com.mirafen;

import java.util.EventObject;

/** The book has changed. */
public class ModifiedEvent extends EventObject
{
	/**
	 * Carries only the view that saw the change, as source, and no detail of it.
	 */
	public ModifiedEvent(View source)
	{
		super(source);
	}
}
