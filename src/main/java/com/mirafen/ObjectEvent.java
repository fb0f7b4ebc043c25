package com.mirafen;

import java.util.EventObject;

/** Something happened to a drawing object of the sheet. */
public class ObjectEvent extends EventObject
{
	private final GRObject object;

	/**
	 * The object is the drawing object the event is about, stored as given.
	 */
	public ObjectEvent(View source, GRObject object)
	{
		super(source);
		this.object = object;
	}

	public GRObject getObject()
	{
		return object;
	}
}
