package ui;

import M.Mouser;
import app.gfx.Bounds;
import app.gfx.DeviceContext;
import app.gfx.Point;
import app.gfx.Rect;
import client.ViewBase;
import core.ComponentFactory;
import com.mirafen.CellException;
import core.CloneContext;
import core.LockFlag;
import device.DeviceAdapter;
import drawing.escher.DrawingView;
import mvc.ModelInterface;
import widget.Scrollbar;

/**
 * A view with up to four panes that show its content, sheet tabs, a vertical and a horizontal
 * pair of scrollbars, splitters and overlays painted over the panes.
 */
public abstract class RichText extends client.ViewBase
{
	/** The sheet tabs and the scrollbars and splitters beside them, as the view shows them. */
	public interface TabModel
	{
		int getCurrentTab();

		void setCurrentTab(int pos);

		int getTabCount();

		boolean isTabHidden(int pos);

		/** Puts the text of tab pos into text; false for a tab that is not shown. */
		boolean getTabText(int pos, core.TextRun text);

		app.gfx.Icon getTabIcon(int pos);

		boolean isTabSelected(int pos);

		void setTabSelected(int pos, boolean selected);

		int getFirstShownTab();

		void setFirstShownTab(int pos);

		boolean isShowVScrollbar();

		boolean isShowHScrollbar();

		boolean isShowSplitters();

		boolean isActiveSplitters();

		boolean isShowNewTab();

		boolean isDraggableTabs();

		/** Where the view is split, in pixels of the view; 0 for no split. */
		Point getClientSplit();

		void setClientSplit(int clientX, int clientY);

		/** The share of the width of the view that the tabs take, 0 to 1. */
		double getTabRatio();

		void setTabRatio(double ratio);

		/** Where the tabs show: 0 nowhere, 1 below the panes, 2 above them. */
		short getShowTabs();

		/** The palette index of the colour of tab pos; 0 for a tab without one. */
		int getTabColor(int pos);
	}

	/** The device of the view. */
	protected DeviceAdapter environment;
	/** The leading and the trailing scrollbar of each direction. */
	protected Scrollbar[] vScrollbars = { new Scrollbar(), new Scrollbar() };
	protected Scrollbar[] hScrollbars = { new Scrollbar(), new Scrollbar() };
	/** The rows that the vertical scrollbars cover, by scrollbar. */
	public int[] scrollRowCounts = new int[2];
	/** Set while a change of several steps is made; the view is updated once at its end. */
	public final LockFlag updateBatch = new LockFlag();
	/** Set when the whole view must be painted again. */
	protected boolean forceRepaint;
	/** While set, typed characters do not start an edit of the active cell. */
	public boolean suppressKeyTyping;
	/** Whether the mouse can resize, fill and drag through the handles of the selection. */
	public boolean handlesEnabled = true;

	private TabModel tabModel;
	private ViewBase[] overlays = new ViewBase[0];

	/** The width of a vertical scrollbar and the height of the strip of the tabs and the horizontal scrollbar, in pixels. */
	protected static final int SCROLLBAR_SIZE = 16;
	/** The width of the bar between split panes, in pixels. */
	private static final int SPLITTER_SIZE = 7;
	/** Where layoutView put the vertical scrollbars, the strip below the client area, the tabs in it and the box right of the strip. */
	private final Bounds vScrollBounds = new Bounds();
	private final Bounds stripBounds = new Bounds();
	private final Bounds tabBounds = new Bounds();
	private final Bounds boxBounds = new Bounds();
	/** The font of the sheet tabs, made on first use. */
	private app.gfx.Font tabFont;

	protected RichText(ModelInterface model, DeviceAdapter adapter)
	{
		super(model, adapter);
		environment = adapter;
	}

	protected RichText(RichText src, CloneContext context)
	{
		super(src, context);
		environment = src.environment;
	}

	public TabModel getTabModel()
	{
		return tabModel;
	}

	public void setTabModel(TabModel tabModel)
	{
		this.tabModel = tabModel;
	}

	/** Puts overlay into slot index; the overlays are painted in the order of their slots. */
	public void addOverlay(int index, ViewBase overlay)
	{
		// Slots past the end are added as nulls up to index, so the array is always at least as
		// long as the highest slot used. A negative index throws.
		if (index >= overlays.length)
			overlays = java.util.Arrays.copyOf(overlays, index + 1);
		overlays[index] = overlay;
	}

	/** The overlays by slot; a free slot holds null. */
	public ViewBase[] getOverlays()
	{
		return overlays;
	}

	public void removeOverlay(int index)
	{
		if (index < overlays.length)
			overlays[index] = null;
	}

	/** Throws the error of code error. */
	protected void throwSXException(short error) throws CellException
	{
		throw new CellException(error);
	}


	/** Paints the overlays, such as the drawing layer, over the part rect of the pane that painter paints. */
	public void paintOverlays(DeviceContext dc, DrawingView painter, Rect rect)
	{
		// The clip keeps the overlays inside rect and is restored after them. With a painter,
		// drawing views print through it instead of painting themselves.
		dc.saveClip(rect);
		for (ViewBase overlay : overlays)
		{
			if (painter != null && overlay instanceof drawing.DrawingView)
				((drawing.DrawingView) overlay).print(dc, painter);
			else if (overlay != null)
				overlay.paint(dc, rect.left, rect.top, rect.getWidth(), rect.getHeight());
		}
		dc.restoreClip();
	}

	/** Marks the overlays for repainting. */
	public void invalidateOverlays()
	{
		for (ViewBase overlay : overlays)
		{
			if (overlay != null)
			{
				// One invalidation of the whole client area covers every overlay, so the loop
				// stops at the first one there is. Without any overlay nothing is marked.
				Bounds client = new Bounds();
				getClientRect(client);
				invalidate(client);
				return;
			}
		}
	}

	/** Makes the overlays that printing paints. */
	public abstract void createOverlaysForPrinter();

	/** Locks the model of the view against other threads. */
	public abstract void getLock();

	public abstract void releaseLock();

	/** Marks the sheet tabs for repainting. */
	public void invalidateTabs()
	{
		invalidate(tabBounds);
	}

	/** Marks the area of the tabs and scrollbars for repainting. */
	public void invalidateTabView()
	{
		invalidateLayout();
		invalidate(stripBounds);
		invalidate(vScrollBounds);
		invalidate(tabBounds);
	}

	/** Marks an area, in pixels of the view, for repainting. */
	public void invalidate(int x, int y, int width, int height)
	{
		// Empty or negative areas never reach the device.
		if (width > 0 && height > 0)
			getAdapter().invalidate(x, y, width, height);
	}

	public void invalidate(Bounds bounds)
	{
		invalidate(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public void invalidate(Rect rect)
	{
		invalidate(rect.left, rect.top, rect.getWidth(), rect.getHeight());
	}

	/** Brings the view up to date with its model. */
	public void updateGUI()
	{
		// The layout comes first: layoutView marks the whole view and places the scrollbars that
		// are updated below.
		checkLayout();
		if (forceRepaint)
		{
			forceRepaint = false;
			invalidate();
		}
		for (Scrollbar sb : vScrollbars)
			sb.update();
		for (Scrollbar sb : hScrollbars)
			sb.update();
	}

	/** Whether an updateGUI that updateGUILater asked for is still to run. */
	private boolean updateGUIPending;

	/** Has updateGUI run once the current event is done. */
	public void updateGUILater()
	{
		// Calls made while a run is pending add no second one.
		if (updateGUIPending)
			return;
		updateGUIPending = true;
		java.awt.EventQueue.invokeLater(() -> {
			// A view destroyed meanwhile has no device any more and nothing to update.
			if (getAdapter() == null)
				return;
			getLock();
			try
			{
				// The flag is cleared before updateGUI, so a call made during updateGUI asks for
				// one more run.
				updateGUIPending = false;
				updateGUI();
			}
			finally
			{
				releaseLock();
			}
		});
	}

	/** Paints now what was marked for repainting. */
	public void updateView()
	{
		refresh();
	}

	/** Whether the view is the active one of its device. */
	public boolean isActive()
	{
		return getAdapter().getView() == this;
	}

	/** Whether the view is on a device that is showing. */
	public boolean isShowing()
	{
		return getAdapter().isShowing();
	}

	/** Whether the view paints; false while painting is held back. */
	private boolean repaint;

	public boolean isRepaint()
	{
		return repaint;
	}

	public void setRepaint(boolean repaint)
	{
		this.repaint = repaint;
	}

	/** A context for drawing on the device outside a paint; give it back through release. */
	public DeviceContext getDC()
	{
		return getAdapter().getDC();
	}

	public void release(DeviceContext dc)
	{
		getAdapter().release(dc);
	}

	/** Whether the layout of the view is to be done again before it is next used. */
	private boolean layoutInvalid = true;

	/** Lays the view out again if its layout was invalidated. */
	public void checkLayout()
	{
		if (layoutInvalid)
		{
			// The flag is cleared before layoutView, so an invalidateLayout during the layout is
			// kept for the next check.
			layoutInvalid = false;
			layoutView();
		}
	}

	/** Marks the layout of the view for doing again. */
	public void invalidateLayout()
	{
		layoutInvalid = true;
	}

	/** Places the client area, the tabs, the scrollbars and the splitters. */
	public void layoutView()
	{
		Bounds client = new Bounds();
		getClientRect(client);
		TabModel tabs = getTabModel();
		boolean vShown = tabs != null && tabs.isShowVScrollbar();
		boolean hShown = tabs != null && tabs.isShowHScrollbar();
		boolean tabsBelow = tabs != null && tabs.getShowTabs() == 1;
		boolean tabsAbove = tabs != null && tabs.getShowTabs() == 2;
		int right = client.right();
		int bottom = client.bottom();
		// The scrollbars and strip sit just outside the client area that getClientRect has already
		// shrunk. For a client area of 0,0,500,300 the vertical scrollbars take 500,0,16,300 and
		// the strip 0,300,500,16.
		vScrollBounds.setBounds(right, client.y, vShown ? SCROLLBAR_SIZE : 0, client.height);
		stripBounds.setBounds(client.x, bottom, hShown || tabsBelow ? client.width : 0, SCROLLBAR_SIZE);
		// The box at the corner shows only when both the vertical scrollbar and the strip show,
		// here 500,300,16,16.
		boxBounds.setBounds(right, bottom, vShown && stripBounds.width > 0 ? SCROLLBAR_SIZE : 0, SCROLLBAR_SIZE);
		// Below the panes the tabs take their share of the strip from the left, all of it without
		// a scrollbar; above them they have a strip of their own.
		int tabWidth = !tabsBelow ? 0 : hShown ? (int) (stripBounds.width * tabs.getTabRatio()) : stripBounds.width;
		if (tabsAbove)
			tabBounds.setBounds(client.x, client.y - SCROLLBAR_SIZE, client.width + vScrollBounds.width, SCROLLBAR_SIZE);
		else
			tabBounds.setBounds(stripBounds.x, bottom, tabWidth, stripBounds.width > 0 ? SCROLLBAR_SIZE : 0);
		Bounds vLeading = vShown ? new Bounds(vScrollBounds.x, vScrollBounds.y, vScrollBounds.width, vScrollBounds.height) : null;
		Bounds hLeading = hShown ? new Bounds(stripBounds.x + tabWidth, bottom, stripBounds.width - tabWidth, SCROLLBAR_SIZE) : null;
		Bounds vTrailing = null;
		Bounds hTrailing = null;
		// Split panes scroll each on its own, with a scrollbar beside each band; frozen panes
		// have one for the panes that scroll.
		R.SheetViewInfo info = getSheetViewInfo();
		if (tabs != null && info != null && !info.isFrozenPanes())
		{
			Point split = tabs.getClientSplit();
			if (vLeading != null && split.y > 0)
			{
				// Example: with client.y 0 and split.y 120, the upper scrollbar is 120 high. The
				// lower one starts at 127, below the 7-pixel bar.
				vLeading.height = split.y - client.y;
				vTrailing = new Bounds(right, split.y + SPLITTER_SIZE, SCROLLBAR_SIZE, bottom - split.y - SPLITTER_SIZE);
			}
			if (hLeading != null && split.x > 0)
			{
				// The leading horizontal scrollbar starts after the tabs, so its width runs from
				// there to the split.
				hLeading.width = split.x - hLeading.x;
				hTrailing = new Bounds(split.x + SPLITTER_SIZE, bottom, right - split.x - SPLITTER_SIZE, SCROLLBAR_SIZE);
			}
		}
		placeScrollbar(vScrollbars[0], true, vLeading);
		placeScrollbar(vScrollbars[1], true, vTrailing);
		placeScrollbar(hScrollbars[0], false, hLeading);
		placeScrollbar(hScrollbars[1], false, hTrailing);
		invalidate();
	}

	/** Shows sb at bounds, or hides it for null or empty bounds. */
	private void placeScrollbar(Scrollbar sb, boolean vertical, Bounds bounds)
	{
		boolean shown = bounds != null && bounds.width > 0 && bounds.height > 0;
		// A device scrollbar is made only the first time it must show; a scrollbar that never
		// shows has no peer. The device of the view must be a ComponentFactory.
		if (sb.getPeer() == null)
		{
			if (!shown)
				return;
			sb.setPeer(((ComponentFactory) environment).createScrollbar(vertical));
		}
		if (shown)
			sb.getPeer().setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		sb.getPeer().setVisible(shown);
		// A newly placed peer takes the values of the model at once.
		sb.update();
	}

	/** The area in which the view shows its content. */
	public void getClientRect(Bounds bounds)
	{
		getOuterRect(bounds);
		Rect insets = new Rect();
		getInsets(insets);
		// The border takes one pixel on each side.
		int border = isBorder() ? 1 : 0;
		bounds.x += insets.left + border;
		bounds.y += insets.top + border;
		bounds.width -= insets.left + insets.right + 2 * border;
		bounds.height -= insets.top + insets.bottom + 2 * border;
		TabModel tabs = getTabModel();
		if (tabs != null)
		{
			// These reductions must match the room that layoutView gives the scrollbars, strip and
			// tabs. Example: 600x400 with a border, no insets and both scrollbars gives
			// 1,1,582,382.
			if (tabs.isShowVScrollbar())
				bounds.width -= SCROLLBAR_SIZE;
			if (tabs.isShowHScrollbar() || tabs.getShowTabs() == 1)
				bounds.height -= SCROLLBAR_SIZE;
			if (tabs.getShowTabs() == 2)
			{
				bounds.y += SCROLLBAR_SIZE;
				bounds.height -= SCROLLBAR_SIZE;
			}
		}
		// A view too small for its scrollbars gets an empty client area, not a negative one.
		bounds.width = Math.max(bounds.width, 0);
		bounds.height = Math.max(bounds.height, 0);
	}

	/** The whole area of the view, with tabs and scrollbars. */
	public void getOuterRect(Bounds bounds)
	{
		bounds.setBounds(0, 0, getAdapter().getWidth(), getAdapter().getHeight());
	}

	/** Takes from parent the room of the borders around the client area. */
	protected abstract void getInsets(Rect parent);

	/** Whether a border is drawn around the view. */
	public abstract boolean isBorder();

	/** The area within which the view may be split. */
	public abstract Bounds getSplittableRect();

	/** Moves pt to the nearest place where the view may be split. */
	public abstract void snapToGrid(Point pt);

	/** Splits the view in the middle, vertically, horizontally or both. */
	public abstract void autoSplit(boolean splitY, boolean splitX) throws CellException;

	/** Puts a child view, such as the edit bar, on the device of the view. */
	public void add(ViewBase child, boolean validate)
	{
		// The device of child must be a swing.AreaSet.
		add(((swing.AreaSet) child.getAdapter()).getContainer(), validate);
	}

	/** Shows a message and returns the button that closed it; style chooses the buttons and the icon. */
	public int messageBox(String message, String caption, short style)
	{
		return getAdapter().messageBox(message, caption, style);
	}

	public void showError(Exception error)
	{
		// The call goes to the base class, so it does not come back to the override below.
		if (error instanceof CellException)
			super.showError((CellException) error);
		else
			showError(error.getLocalizedMessage());
	}

	/** Errors of cells go where the view shows its other errors, which may know their messages. */
	@Override
	public void showError(CellException error)
	{
		showError((Exception) error);
	}

	public void showError(String message)
	{
		// 513: the OK button and the icon of an error.
		messageBox(message, null, (short) 513);
	}

	public void showError(Throwable error)
	{
		// Throwables other than exceptions show their toString.
		if (error instanceof Exception)
			showError((Exception) error);
		else
			showError(error.toString());
	}

	/**
	 * Puts a Swing component, such as an in-cell editor, on layer of the device of the view: the
	 * device keeps its components over what it paints, the one put there last on top.
	 */
	public void add(java.awt.Component component, boolean validate, int layer)
	{
		add(component, validate);
	}

	/** Asks for the keyboard focus for the view. */
	public void requestFocus()
	{
		getAdapter().requestFocus();
	}

	/** Whether the view has the keyboard focus: the device that shows it has. */
	public boolean isFocus()
	{
		return getAdapter().isFocus();
	}

	/** How the view scrolls; bit 0 set scrolls the upper panes rather than the lower ones. */
	public int getScrollFlags()
	{
		// The lower panes scroll; the upper ones only when one of them is active.
		return (getActivePane() & 1) != 0 ? 1 : 0;
	}

	/** The pane that has the active cell. */
	public abstract int getActivePane();

	/** Gets the view ready for the edit of a cell to start, such as by ending the edit of a drawing object. */
	public void prepareCellEdit()
	{
		// Only a controller that edits text boxes has an edit to end.
		if (getController() instanceof R.CellEditController)
			((R.CellEditController) getController()).endEditTextbox(true);
	}

	/**
	 * Tells the view that the format painter was turned on or off, or that the font of the edited
	 * text changed: its next update shows the new state and tells its listeners.
	 */
	public void updateFormatState()
	{
		updateGUILater();
	}

	/** The size of the view changed. */
	public void onResize()
	{
		invalidateLayout();
		checkLayout();
	}

	/** The view moved on its device. */
	public void onMove()
	{
		invalidate();
	}

	/**
	 * Scrollbar sb was moved; msg tells how: 0 and 1 a step forward and back, 2 and 3 a page, 4
	 * and 5 to its value. The base view scrolls nothing with it, so sb shows its model again.
	 */
	public void scrollbarChanged(Scrollbar sb, int msg)
	{
		sb.update();
	}

	/** The user let go of scrollbar source. */
	public abstract void scrollbarReleased(Scrollbar source);

	/**
	 * A pane scrolled by dx and dy pixels over rect: the scrollbars show where it is now. The
	 * subclass moves the pixels and marks what came into view for repainting.
	 */
	protected void scrollArea(int pane, int dx, int dy, Rect rect)
	{
		for (Scrollbar sb : vScrollbars)
			sb.update();
		for (Scrollbar sb : hScrollbars)
			sb.update();
	}

	/** Works out again where dragging scrolls the view. */
	public abstract void invalidateCheckScroll();

	/** Scrolls the view when mouser drags at mx, my near or beyond its edges. */
	public abstract void checkScroll(Mouser mouser, int mx, int my);

	/** The handler that takes the edits of cells in the view. */
	protected abstract CellEditHandler createCellEditHandler();

	/** The font of the sheet tabs. */
	public app.gfx.Font getTabFont()
	{
		if (tabFont == null)
			tabFont = new app.gfx.Font(getGroup(), "SansSerif", 160, false, false);
		return tabFont;
	}

	/** Paints the border, the strip of the tabs and the box between the scrollbars; the subclass paints the panes. */
	@Override
	public void paint(DeviceContext dc, int x, int y, int w, int h)
	{
		if (isBorder())
		{
			Bounds outer = new Bounds();
			getOuterRect(outer);
			Rect insets = new Rect();
			getInsets(insets);
			int left = outer.x + insets.left;
			int top = outer.y + insets.top;
			int width = outer.width - insets.left - insets.right;
			int height = outer.height - insets.top - insets.bottom;
			// A one-pixel frame is drawn just inside the insets, on the same rectangle that
			// getClientRect starts from before it takes off the border.
			dc.fillWithColor(left, top, width, 1, 72);
			dc.fillWithColor(left, top + height - 1, width, 1, 72);
			dc.fillWithColor(left, top, 1, height, 72);
			dc.fillWithColor(left + width - 1, top, 1, height, 72);
		}
		if (stripBounds.width > 0)
			dc.fillWithColor(stripBounds.x, stripBounds.y, stripBounds.width, stripBounds.height, 2);
		if (boxBounds.width > 0)
			dc.fillWithColor(boxBounds.x, boxBounds.y, boxBounds.width, boxBounds.height, 2);
		if (tabBounds.width > 0)
			paintTabs(dc);
		paintSplitters(dc);
	}

	/** Paints the bars between split panes; frozen panes lie against each other without one. */
	private void paintSplitters(DeviceContext dc)
	{
		R.SheetViewInfo info = getSheetViewInfo();
		if (getTabModel() == null || info == null || info.isFrozenPanes())
			return;
		Point split = getTabModel().getClientSplit();
		Bounds client = new Bounds();
		getClientRect(client);
		if (split.x > 0)
		{
			dc.fillWithColor(split.x, client.y, SPLITTER_SIZE, client.height, 2);
			dc.fillWithColor(split.x, client.y, 1, client.height, 72);
			dc.fillWithColor(split.x + SPLITTER_SIZE - 1, client.y, 1, client.height, 72);
		}
		if (split.y > 0)
		{
			// The bar runs on between the vertical scrollbars of the two bands.
			int width = client.width + vScrollBounds.width;
			dc.fillWithColor(client.x, split.y, width, SPLITTER_SIZE, 2);
			dc.fillWithColor(client.x, split.y, width, 1, 72);
			dc.fillWithColor(client.x, split.y + SPLITTER_SIZE - 1, width, 1, 72);
		}
	}

	/** Paints a tab for each sheet that shows, from the first shown one; the current tab is white and open toward the panes. */
	private void paintTabs(DeviceContext dc)
	{
		TabModel tabs = getTabModel();
		dc.saveClip(tabBounds.x, tabBounds.y, tabBounds.width, tabBounds.height);
		dc.fillWithColor(tabBounds.x, tabBounds.y, tabBounds.width, tabBounds.height, 2);
		dc.setFont(getTabFont());
		core.TextRun text = new core.TextRun();
		// Each tab is its text plus two space widths of padding on each side, and the first one
		// starts one padding in from the left.
		int pad = dc.getTextExtentX(' ') * 2;
		int top = tabBounds.y;
		int bottom = tabBounds.y + tabBounds.height - 2;
		int textTop = top + (tabBounds.height - dc.getTextHeight()) / 2;
		// The current tab is open toward the panes: at its top below them, at its bottom above them.
		boolean above = tabs.getShowTabs() == 2;
		int inner = above ? bottom : top;
		int outer = above ? top : bottom;
		int left = tabBounds.x + pad;
		// The loop stops once a tab starts past the right edge; the clip cuts off the part of the
		// last tab that sticks out.
		for (int i = tabs.getFirstShownTab(); i < tabs.getTabCount() && left < tabBounds.right(); i++)
		{
			if (tabs.isTabHidden(i) || !tabs.getTabText(i, text))
				continue;
			int width = dc.getTextExtentX(text) + 2 * pad;
			boolean current = i == tabs.getCurrentTab();
			dc.fillWithColor(left, top, width, bottom - top, current || tabs.isTabSelected(i) ? 1 : 2);
			// A sheet's own colour shows as a band along the outer edge of its tab.
			if (tabs.getTabColor(i) > 0)
				dc.fillWithColor(left + 1, above ? top + 1 : bottom - 4, width - 1, 4, tabs.getTabColor(i));
			// The current tab gets no line on the edge toward the panes.
			if (!current)
				dc.fillWithColor(left, inner, width + 1, 1, 72);
			dc.fillWithColor(left, top, 1, bottom - top + 1, 72);
			dc.fillWithColor(left + width, top, 1, bottom - top + 1, 72);
			dc.fillWithColor(left, outer, width + 1, 1, 72);
			dc.textOut(left + pad, textTop, false, null, text);
			left += width;
		}
		dc.restoreClip();
	}

	/** Scrolls the sheet tabs so that the tab of sheet index shows. */
	public void ensureVisibleTab(int index)
	{
		TabModel tabs = getTabModel();
		// The index is cut to the last tab. Without tabs, last is -1 and the first shown tab
		// becomes 0.
		int last = Math.min(index, tabs.getTabCount() - 1);
		// The view scrolls only when the tab starts before the first shown one or ends past the
		// right edge. It then becomes the first shown tab.
		if (last < tabs.getFirstShownTab() || tabRight(last) > tabBounds.right())
		{
			tabs.setFirstShownTab(Math.max(last, 0));
			invalidateTabs();
		}
	}

	/** The tab at x, y, in pixels of the view; -1 where there is none. */
	public int getTabAt(int x, int y)
	{
		TabModel tabs = getTabModel();
		if (tabs == null || !tabBounds.contains(x, y))
			return -1;
		DeviceContext dc = getDC();
		// Without a device context no tab is found; a context that was got is always released.
		if (dc == null)
			return -1;
		try
		{
			core.TextRun text = new core.TextRun();
			dc.setFont(getTabFont());
			int pad = dc.getTextExtentX(' ') * 2;
			int left = tabBounds.x + pad;
			// This walk must lay the tabs out as paintTabs does. A click in the padding left of
			// the first tab counts as that tab.
			for (int i = tabs.getFirstShownTab(); i < tabs.getTabCount() && left < tabBounds.right(); i++)
			{
				if (tabs.isTabHidden(i) || !tabs.getTabText(i, text))
					continue;
				left += dc.getTextExtentX(text) + 2 * pad;
				if (x < left)
					return i;
			}
			return -1;
		}
		finally
		{
			release(dc);
		}
	}

	/** Where the tab index ends, in pixels of the view, as the tabs are laid out from the first shown one. */
	private int tabRight(int index)
	{
		TabModel tabs = getTabModel();
		DeviceContext dc = getDC();
		// Without a device context the tab counts as ending at the left edge, so only an index
		// before the first shown tab makes ensureVisibleTab scroll.
		if (dc == null)
			return tabBounds.x;
		try
		{
			core.TextRun text = new core.TextRun();
			dc.setFont(getTabFont());
			int pad = dc.getTextExtentX(' ') * 2;
			int left = tabBounds.x + pad;
			// Unlike the painting, this walk does not stop at the right edge of the tabs.
			for (int i = tabs.getFirstShownTab(); i <= index; i++)
			{
				if (!tabs.isTabHidden(i) && tabs.getTabText(i, text))
					left += dc.getTextExtentX(text) + 2 * pad;
			}
			return left;
		}
		finally
		{
			release(dc);
		}
	}

	/** The number of rows that pane covers: those up to the last one it shows. */
	public int getRowCountInPane(int pane)
	{
		R.GridPainter painter = getPainter(pane, 0);
		// Rows up to and including the last one shown, so a pane whose last row is 9 covers 10. A
		// pane without a painter covers none.
		return painter == null ? 0 : painter.m_rowList.getLast() + 1;
	}

	/**
	 * Brings the scroll positions of the other panes in line with that of a pane that scrolled,
	 * which it put in the view information of the sheet: the views of the book take the first
	 * rows and columns of all their panes from there again.
	 */
	public void syncPanes()
	{
		getSheetViewInfo().commitScroll();
	}

	/** The view information of the sheet shown, and the painter of pane, prepared as reason asks; null without a sheet. */
	public abstract R.SheetViewInfo getSheetViewInfo();

	public abstract R.GridPainter getPainter(int pane, int reason);

	/** Marks the row heights for fitting again before the next paint. */
	public void markRowsDirty()
	{
		// Each pane fits its rows again; without a sheet there are none.
		for (int pane = 0; pane < 4; pane++)
		{
			R.GridPainter painter = getPainter(pane, 0);
			if (painter != null)
				painter.markRowsDirty();
		}
	}
}
