package com.mirafen;

import model.HyperlinkImpl;

/** A hyperlink of a sheet, as the public interface shows it. */
public class HyperLink
{
	private final HyperlinkImpl impl;

	HyperLink(HyperlinkImpl impl)
	{
		this.impl = impl;
	}

	HyperlinkImpl getImpl()
	{
		return impl;
	}
}
