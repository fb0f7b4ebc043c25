package core;

import R.Workbook;

import client.UndoAction;

/**
 * The action that undoes the last change of a book; name, if not null, names the change. The
 * change is the last edit made in a view of the book when the action is made.
 */
public class BookUndoAction extends UndoAction
{
	private final Workbook book;
	private final String name;
	private final control.UndoableEdit edit;

	public BookUndoAction(Workbook book)
	{
		this(book, null);
	}

	public BookUndoAction(Workbook book, String name)
	{
		this.book = book;
		this.name = name;
		// The edit is taken once, here; later edits of the book do not change which one this
		// action undoes.
		edit = book.getLastEdit();
	}

	@Override
	public boolean canUndo()
	{
		// A book with no edit yet leaves edit null, and the action can then neither undo nor redo.
		return super.canUndo() && edit != null && edit.canUndo();
	}

	@Override
	public boolean canRedo()
	{
		return super.canRedo() && edit != null && edit.canRedo();
	}

	@Override
	public void undo()
	{
		if (!canUndo())
			throw new javax.swing.undo.CannotUndoException();
		// The base state changes before the edit is undone under the book's lock, which is always
		// released.
		super.undo();
		book.getLock();
		try
		{
			edit.undo();
		}
		finally
		{
			book.releaseLock();
		}
	}

	@Override
	public void redo()
	{
		if (!canRedo())
			throw new javax.swing.undo.CannotRedoException();
		super.redo();
		book.getLock();
		try
		{
			edit.redo();
		}
		finally
		{
			book.releaseLock();
		}
	}

	@Override
	public void die()
	{
		super.die();
		// The edit dies with the action and frees its state.
		if (edit != null)
			edit.die();
	}

	@Override
	public String getPresentationName()
	{
		// A given name comes first; with neither a name nor an edit the name is empty.
		return name != null ? name : edit != null ? edit.getName() : "";
	}
}
