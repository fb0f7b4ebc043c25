package core;

import R.Workbook;

import client.UndoAction;

/**
 * The action that undoes the last change of a book; name, if not null, names the change.
 */
public class BookUndoAction extends UndoAction
{
	private final Workbook book;
	private final String name;

	public BookUndoAction(Workbook book)
	{
		this(book, null);
	}

	public BookUndoAction(Workbook book, String name)
	{
		this.book = book;
		this.name = name;
	}
}
