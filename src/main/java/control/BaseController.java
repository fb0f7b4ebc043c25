package control;

import client.ViewBase;
import com.mirafen.ContextMenu;

/**
 * A controller of a view with sheet tabs: it also acts on the clicks and drags on the tabs.
 */
public abstract class BaseController extends M.ClientController implements drawing.DrawingClientController
{
	/**
	 * Passes the view on to the client controller.
	 */
	protected BaseController(ViewBase view)
	{
		super(view);
	}

	/** The sheet tab sheetNr was double-clicked. */
	protected abstract void onDblClickTab(int sheetNr);

	/** The selected sheets were dragged to the tab position insertAt. */
	protected abstract void onMoveTabs(int insertAt);

	/** The selected sheets were dragged to the tab position insertAt with the copy key held. */
	protected abstract void onCopyTabs(int insertAt);

	/** The tab that adds a sheet was clicked. */
	protected abstract void onNewTab();

	/** The tooltip of the tab that adds a sheet. */
	protected abstract String getTabTitle();

	/** The context that the context menu of the sheet tabs is opened in. */
	protected abstract ContextMenu.EContext getContext();

	/** The mouser of the sheet tabs: a click makes a tab current, a double click renames its sheet. */
	private final M.Mouser tabMouser = new M.Mouser(this, (short) 0, false)
	{
		public boolean hit()
		{
			// Hits only on a tab, and only when the view has tabs.
			return tabAt() >= 0;
		}

		public boolean down()
		{
			int tab = tabAt();
			ui.RichText.TabModel tabs = ((ui.RichText) getView()).getTabModel();
			if (getAdapter().getClickCount() == 2)
				onDblClickTab(tab);
			else if (isControlDown())
				tabs.setTabSelected(tab, !tabs.isTabSelected(tab) || tab == tabs.getCurrentTab());
			else
			{
				// Shift selects the tabs from the current one to this one; a plain click this one only.
				int current = tabs.getCurrentTab();
				for (int i = 0; i < tabs.getTabCount(); i++)
					tabs.setTabSelected(i, i == tab || isShiftDown() && i >= Math.min(tab, current) && i <= Math.max(tab, current));
				tabs.setCurrentTab(tab);
			}
			((ui.RichText) getView()).invalidateTabs();
			return true;
		}

		public boolean move()
		{
			// Drags and releases on the tabs do nothing.
			return true;
		}

		public boolean up()
		{
			return true;
		}

		private int tabAt()
		{
			return getView() instanceof ui.RichText ? ((ui.RichText) getView()).getTabAt(getX(), getY()) : -1;
		}
	};

	@Override
	protected boolean selectMouser(M.Mouser[] aMouser)
	{
		// The controller's own mousers come first; the tabs are tried only when none of them takes
		// the press.
		if (super.selectMouser(aMouser))
			return true;
		if (!tabMouser.hit())
			return false;
		aMouser[0] = tabMouser;
		return true;
	}

	/**
	 * A press of the right button on the view is told to the UI listeners, in the context of the
	 * sheet tabs or of the cells, which may open a context menu there.
	 */
	@Override
	public boolean mouseDown(ui.Widget source, int x, int y)
	{
		// Button 3 is the right button.
		if (source == null && getAdapter().getButton() == 3)
		{
			boolean onTab = view instanceof ui.RichText && ((ui.RichText) view).getTabAt(x, y) >= 0;
			getAdapter().fireUIEvent(new device.DeviceEvent(view, app.sheet.ViewEvent.eActionRBtnDown,
					onTab ? getContext() : core.EventContexts.eContextCells, x, y, null));
			return true;
		}
		return super.mouseDown(source, x, y);
	}

	/** Whether a and b hold the same values. */
	protected boolean equals(boolean[] a, boolean[] b)
	{
		// Two nulls are equal, and a null and an array are not.
		return java.util.Arrays.equals(a, b);
	}
}
