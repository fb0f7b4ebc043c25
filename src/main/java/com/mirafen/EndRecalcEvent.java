package com.mirafen;

import java.util.EventObject;

/** The book has finished a recalculation. */
public class EndRecalcEvent extends EventObject
{
	private final boolean realTime;

	/**
	 * The source is the view of the book that recalculated.
	 */
	public EndRecalcEvent(View source, boolean realTime)
	{
		super(source);
		this.realTime = realTime;
	}

	/** Whether the recalculation ran at once after a change, rather than on request. */
	public boolean isRealTime()
	{
		return realTime;
	}
}
