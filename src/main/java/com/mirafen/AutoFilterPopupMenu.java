package com.mirafen;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import dialog.CustomAutoFilterDialog;

/**
 * The menu of an autofilter button: sorting and the choices of the filter of the column.
 */
public class AutoFilterPopupMenu
{
	private final View view;
	private final AutoFilter filter;
	private final JPopupMenu menu = new JPopupMenu();

	/** What a choice of the menu does to the filter. */
	private interface Choice
	{
		void apply() throws CellException;
	}

	public AutoFilterPopupMenu(View view, AutoFilter filter)
	{
		this.view = view;
		this.filter = filter;
		add("Sort Ascending", () -> filter.sort(true));
		add("Sort Descending", () -> filter.sort(false));
		menu.addSeparator();
		add("(All)", filter::showAll);
		// The dialog takes the lock itself when it sets the filter.
		JMenuItem custom = new JMenuItem("(Custom...)");
		custom.addActionListener(e -> new CustomAutoFilterDialog(view, filter).setVisible(true));
		menu.add(custom);
		menu.addSeparator();
		// One item for each value of the column; picking it shows the rows of that value alone.
		for (int i = 0, count = filter.getNumUniqueValues(); i < count; i++)
		{
			// The lambda cannot capture the changing i, so each item gets its own one-element
			// array with its index.
			int[] item = { i };
			add(filter.getUniqueValue(i), () -> filter.setShowItems(item));
		}
	}

	private void add(String text, Choice choice)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> {
			// The lock is taken before the filter changes and is released in finally, even when
			// the choice throws.
			view.getLock();
			try
			{
				choice.apply();
			}
			catch (CellException ex)
			{
				view.showError(ex);
			}
			finally
			{
				view.releaseLock();
			}
		});
		menu.add(item);
	}

	/** Shows the menu at x, y, in pixels of the view. */
	public void showPopupMenu(int x, int y)
	{
		menu.show(view, x, y);
	}
}
