package com.mirafen;

import R.ComboBox;
import core.EventContexts;
import R.ViewListener;

import app.sheet.ViewEvent;

import dialog.CustomAutoFilterDialog;

import app.filter.AutoFilterComboBox;
import app.filter.AutoFilterCriteria;
import app.filter.AutoFilterEvent;

import swing.PanelActionListener;

/**
 * Handles device events for a SpreadsheetPanel. A right-click on cells opens the context menu.
 */
public class ContextMenuListener extends PanelActionListener
{
	public ContextMenuListener (SpreadsheetPanel panel)
	{
		super (panel);
	}

	public void actionPerformed(ViewEvent evt)
	{
		app.event.ActionTypes.EContext context = evt.getContext();
		
		// Any exception while handling the event is swallowed so that it does not escape into
		// event dispatch.
		try
		{
			if (context == EventContexts.eContextCells)
			{
				// We handle right button click on the spreadsheet.
				if (evt.isActionRBtnDown())
				{
					// Show the composite menu whenever the right mouse button is pressed.
					new ContextMenu(getViewComponent()).showPopupMenu(evt.getX(),
						evt.getY());
				}
			}
			else if (context == EventContexts.eContextAutoFilterCustom)
			{
				// There is no button for autofilter anymore, so no action is chosen.
				int nAction = -1;

				if (nAction != -1)
				{
					if (nAction == 0)
					{
						// This should show a dialog for editing of custom autofilter
						ComboBox.View comboView = (ComboBox.View)((ComboBox.Controller)evt.getSource()).getView();

						ViewListener listener;
						listener = comboView.getListener();
						if (listener instanceof AutoFilterComboBox)
						{
							AutoFilterCriteria criteria;
							criteria = ((AutoFilterComboBox)listener).getFilter();
							new CustomAutoFilterDialog(
								getViewComponent(),
								criteria.getAPI()).show();
						}
						evt.consume();
					}
					else
					{
						AutoFilterEvent afEvent = (AutoFilterEvent)evt;
						// Show the default (sort) context menu for Autofilter
						new AutoFilterPopupMenu (
							getViewComponent(),
							afEvent.getFilter()).showPopupMenu(evt.getX(), evt.getY());
						afEvent.consume();
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The panel must be a View. Otherwise the cast fails and actionPerformed swallows the
	 * exception.
	 */
	private View getViewComponent ()
	{
		return (View)m_jPanel;
}

}
