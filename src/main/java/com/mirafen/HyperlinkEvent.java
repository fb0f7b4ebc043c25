package com.mirafen;

import java.util.EventObject;

/** The user clicked a hyperlink. */
public class HyperlinkEvent extends EventObject
{
	private final String url;
	private final int targetWindow;

	/**
	 * The source is always a View, so listeners can cast getSource to View.
	 */
	public HyperlinkEvent(View source, String url, int targetWindow)
	{
		super(source);
		this.url = url;
		this.targetWindow = targetWindow;
	}

	public String getURL()
	{
		return url;
	}

	/** 0 for a link within the book, otherwise where the link opens. */
	public int getTargetWindow()
	{
		return targetWindow;
	}
}
