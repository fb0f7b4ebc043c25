package control;

import client.ViewBase;
import com.mirafen.ContextMenu;

/**
 * A controller of a view with sheet tabs: it also acts on the clicks and drags on the tabs.
 */
public abstract class BaseController extends M.ClientController implements drawing.DrawingClientController
{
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

	/** Whether a and b hold the same values. */
	protected boolean equals(boolean[] a, boolean[] b)
	{
		return java.util.Arrays.equals(a, b);
	}
}
