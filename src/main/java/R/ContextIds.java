package R;

import com.mirafen.ContextMenu;

/**
 * Where on a view a context menu was asked for.
 */
public class ContextIds
{
	/** On the sheet tabs. */
	public static final ContextMenu.EContext eContextSheetTabs = new ContextMenu.EContext();
}
