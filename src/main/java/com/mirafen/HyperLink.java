package com.mirafen;

import model.HyperlinkImpl;

/** A hyperlink of a sheet, as the public interface shows it. */
public class HyperLink
{
	private final HyperlinkImpl impl;

	/**
	 * Made only within the package, from a hyperlink of the book.
	 */
	HyperLink(HyperlinkImpl impl)
	{
		this.impl = impl;
	}

	HyperlinkImpl getImpl()
	{
		return impl;
	}

	/** The address of the link, such as a web address or a file, without the place after #; null for a place in the book. */
	public String getAddress()
	{
		return HyperlinkImpl.getFileName(impl.getLinkString());
	}

	/** The place that the link goes to, after the # of its address, such as Sheet1!C3; null for none. */
	public String getAddressSub()
	{
		String link = impl.getLinkString();
		// Only the first # splits the link; a later # stays part of the place.
		int place = link.indexOf('#');
		// For "book.xlsx#Sheet1!C3" this gives "Sheet1!C3"; a link without # gives null.
		return place < 0 ? null : link.substring(place + 1);
	}

	/** The kind of address that the link was given, as addHyperlink takes it. */
	public int getAddressType()
	{
		return impl.getType();
	}

	/** The cells of the link on its sheet. */
	public RangeRef getRange()
	{
		return new RangeRef(impl.getBounds());
	}
}
