package com.mirafen;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The context menu of the cells of a view.
 */
public class ContextMenu
{
	/** Where a context menu was asked for. */
	public static class EContext extends app.event.ActionTypes.EContext
	{
	}

	/** What an item of the menu does to the view. */
	private interface Action
	{
		void run() throws CellException;
	}

	private final View view;
	private final JPopupMenu menu = new JPopupMenu();

	public ContextMenu(View view)
	{
		this.view = view;
		add("Cut", view::editCut, true);
		add("Copy", view::editCopy, true);
		// Enabled states are read once, when the menu is built; they do not follow later changes
		// to the view.
		add("Paste", view::editPaste, view.canEditPaste());
		menu.addSeparator();
		add("Insert Rows", () -> view.editInsert(View.ShiftRows), true);
		add("Delete Rows", () -> view.editDelete(View.ShiftRows), true);
		add("Clear Contents", () -> view.editClear(View.ClearCellValues), view.isAllowDelete());
	}

	/** Adds an item of the menu that does action; errors show as the view shows its errors. */
	private void add(String text, Action action, boolean enabled)
	{
		JMenuItem item = new JMenuItem(text);
		item.setEnabled(enabled);
		item.addActionListener(e -> {
			// Only CellException is caught and shown; other exceptions reach the Swing event
			// thread.
			try
			{
				action.run();
			}
			catch (CellException ex)
			{
				view.showError(ex);
			}
		});
		menu.add(item);
	}

	/** Shows the menu at x, y, in pixels of the view, where the view lets context menus show. */
	public void showPopupMenu(int x, int y)
	{
		// With context menus off the call does nothing and raises no error.
		if (view.isShowContextMenus())
			menu.show(view, x, y);
	}
}
