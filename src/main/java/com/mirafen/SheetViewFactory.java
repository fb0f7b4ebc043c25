/*
 * Supplies the Swing versions of the view's device parts: scrollbars, range adapters, combo-box
 * popups, edit-bar and in-cell text areas, new spreadsheet panels, and a modal text-edit dialog.
 * Being an AreaSet, the factory itself is passed as the owner of the components it creates. It
 * reaches the hosting View by casting its container.
 */
package com.mirafen;

import chart.ChartListener;

import M.ClientController;
import device.DeviceAdapter;
import client.DisplayZoom;
import client.ViewBase;

import R.ComboBox;
import core.ComponentFactory;
import core.EditBarView;
import R.Popup;
import R.SheetView2;

import device.BoundedRangeAdapter;
import device.DevicePanel;
import device.DeviceScrollbar;
import device.DeviceTextArea;
import device.RangeModel;

import swing.AreaSet;
import swing.ComboBoxPopupPanel;
import swing.EditBarTextArea;
import swing.MultiFontEditor;
import swing.SimpleTextArea;
import swing.SwingBoundedRangeAdapter;
import swing.SwingScrollbar;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

public class SheetViewFactory extends AreaSet implements ComponentFactory
{
	public DeviceScrollbar createScrollbar (boolean vertical)
	{
		return new SwingScrollbar (host, vertical);
	}
	public BoundedRangeAdapter createBoundedRangeAdapter (RangeModel model)
	{
		return new SwingBoundedRangeAdapter (model);
	}
	public Popup createComboBoxPopup (ComboBox.View comboBoxView)
	{
		// Returns the popup held by a new ComboBoxPopupPanel, not the panel itself.
		return new ComboBoxPopupPanel (comboBoxView).m_ssPopup;
	}
	public EditBarTextArea createEditBarTextArea (EditBarView sheetView)
	{
		return new EditBarTextArea (getGroup(), sheetView);
	}
	public DevicePanel createPanel (ViewBase viewBase, ClientController controller)
	{
		// Each new panel gets its own new factory as its adapter. That adapter is initialised with
		// the view and controller before the panel is returned.
		SpreadsheetPanel spreadsheetPanel = new com.mirafen.SpreadsheetPanel (new SheetViewFactory());
		spreadsheetPanel.getAdapter().init (viewBase, controller);
		return spreadsheetPanel;
	}
	public DeviceTextArea createInCellTextArea (final SheetView2 sheetView,
		DisplayZoom displayZoom, int type, boolean fullFeature)
	{
		// After normal event handling, any focus event, gained or lost, repaints the whole edit
		// bar if it is shown. This is done under the sheet view's lock, which the finally block
		// always releases.
		final SimpleTextArea pi = new SimpleTextArea (this, displayZoom, type)
		{
			protected void processEvent (AWTEvent evt)
			{
				super.processEvent (evt);
				//
				// Intercept focus to us and force update of the
				// edit bar.
				//
				if (evt instanceof FocusEvent && !isDestroyed())
				{
					try
					{
						sheetView.getLock();
						if (sheetView.getBookViewInfo().isShowEditBar())
						{
    						EditBarView editBar = sheetView.getEditBar();
                            DeviceAdapter parentAdapter = editBar.getAdapter();
                            editBar.invalidate (0, 0, 
                                parentAdapter.getWidth(), parentAdapter.getHeight());
						}
					}
					finally
					{
						sheetView.releaseLock();
					}
				}
			}
		};
					
		return new DeviceTextArea (this, pi, null);
	}
	public DeviceTextArea createMultiFontTextArea (DisplayZoom zoom, int type, boolean fullFeature)
	{
		// The full-feature case passes both the MultiFontEditor's text area and the editor itself.
		// The simple case has no editor, so it passes null.
		if (fullFeature)
		{
			MultiFontEditor zoomable = new MultiFontEditor (this, zoom, type);
			return new DeviceTextArea (this, zoomable.getMFTextArea(), zoomable);
		}
		else
		{
			SimpleTextArea simple = new SimpleTextArea (this, zoom, type);
			return new DeviceTextArea (this, simple, null);
		}
	}
	public String editText (String title, String text, int rows, int columns, int selStart, int selEnd)
	{
		// Must run on a thread that checkSafeThread accepts; otherwise an AssertionError is
		// thrown.
		if (! checkSafeThread())
			throw new AssertionError();

		String rc = null;
		try
		{
			// The dialog width is 60% of the column count, using integer division; 80 columns
			// gives 48.
			int editorWidth = (columns * 60) / 100;
			TextEditDialog editor = new TextEditDialog (getContainer(), title, text, rows, editorWidth);
			doModal (editor);
			// Null is returned if the dialog was cancelled, or if anything thrown while building
			// or showing the dialog was caught.
			if (! editor.wasCanceled())
				rc = editor.getText();			
        }
		catch (Throwable e)
		{
	    }
		return rc;
	}
	
	public ChartListener getChartViewListener()
	{
		// The hosting View acts as the chart listener, which requires the container to be a View.
		return getViewComponent();
	}

	private View getViewComponent()
	{
		return (View)getContainer();
	}
	
}
