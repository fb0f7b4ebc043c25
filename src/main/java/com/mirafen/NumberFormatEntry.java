package com.mirafen;

/** A number format of the book, as the list of formats shows it: its index in the book's number formats. */
public class NumberFormatEntry
{
	/**
	 * An index into the book's number formats, not a format code.
	 */
	public final int index;

	public NumberFormatEntry(int index)
	{
		this.index = index;
	}
}
