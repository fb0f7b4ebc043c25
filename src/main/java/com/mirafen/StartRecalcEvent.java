package com.mirafen;

import java.util.EventObject;

/** The book starts to recalculate. */
public class StartRecalcEvent extends EventObject
{
	/**
	 * Carries only the view as source, with no detail of the recalculation.
	 */
	public StartRecalcEvent(View source)
	{
		super(source);
	}
}
