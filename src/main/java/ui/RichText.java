package ui;

import M.Mouser;
import app.gfx.Bounds;
import app.gfx.DeviceContext;
import app.gfx.Point;
import app.gfx.Rect;
import client.ViewBase;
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

		/** Whether the tabs show: 0 no, 1 yes. */
		short getShowTabs();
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
		if (index >= overlays.length)
			overlays = java.util.Arrays.copyOf(overlays, index + 1);
		overlays[index] = overlay;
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
		throw new UnsupportedOperationException("#10");
	}

	/** Marks the overlays for repainting. */
	public void invalidateOverlays()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Makes the overlays that printing paints. */
	public void createOverlaysForPrinter()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Locks the model of the view against other threads. */
	public void getLock()
	{
		throw new UnsupportedOperationException("#10");
	}

	public void releaseLock()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Marks the sheet tabs for repainting. */
	public void invalidateTabs()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Marks the area of the tabs and scrollbars for repainting. */
	public void invalidateTabView()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Marks an area, in pixels of the view, for repainting. */
	public void invalidate(int x, int y, int width, int height)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void invalidate(Bounds bounds)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void invalidate(Rect rect)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Brings the view up to date with its model. */
	public void updateGUI()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether an updateGUI that updateGUILater asked for is still to run. */
	private boolean updateGUIPending;

	/** Has updateGUI run once the current event is done. */
	public void updateGUILater()
	{
		if (updateGUIPending)
			return;
		updateGUIPending = true;
		java.awt.EventQueue.invokeLater(() -> {
			getLock();
			try
			{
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
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the view is the active one of its device. */
	public boolean isActive()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the view is on a device that is showing. */
	public boolean isShowing()
	{
		throw new UnsupportedOperationException("#10");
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
		throw new UnsupportedOperationException("#10");
	}

	public void release(DeviceContext dc)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the layout of the view is to be done again before it is next used. */
	private boolean layoutInvalid = true;

	/** Lays the view out again if its layout was invalidated. */
	public void checkLayout()
	{
		if (layoutInvalid)
		{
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
		throw new UnsupportedOperationException("#10");
	}

	/** The area in which the view shows its content. */
	public void getClientRect(Bounds bounds)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The whole area of the view, with tabs and scrollbars. */
	public void getOuterRect(Bounds bounds)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Takes from parent the room of the borders around the client area. */
	protected void getInsets(Rect parent)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether a border is drawn around the view. */
	public boolean isBorder()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The area within which the view may be split. */
	public Bounds getSplittableRect()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Moves pt to the nearest place where the view may be split. */
	public void snapToGrid(Point pt)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Splits the view in the middle, vertically, horizontally or both. */
	public void autoSplit(boolean splitY, boolean splitX) throws CellException
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Puts a child view, such as the edit bar, on the device of the view. */
	public void add(ViewBase child, boolean validate)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Shows a message and returns the button that closed it; style chooses the buttons and the icon. */
	public int messageBox(String message, String caption, short style)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void showError(Exception error)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void showError(String message)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void showError(Throwable error)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Puts a Swing component, such as an in-cell editor, on layer of the device of the view. */
	public void add(java.awt.Component component, boolean validate, int layer)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Asks for the keyboard focus for the view. */
	public void requestFocus()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the view has the keyboard focus: the device that shows it has. */
	public boolean isFocus()
	{
		return getAdapter().isFocus();
	}

	/** How the view scrolls; bit 0 set scrolls all panes together rather than the scrolling pane only. */
	public int getScrollFlags()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Gets the view ready for the edit of a cell to start, such as by ending the edit of a drawing object. */
	public void prepareCellEdit()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Tells the view that the format painter was turned on or off, or that the font of the edited text changed. */
	public void updateFormatState()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The size of the view changed. */
	public void onResize()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The view moved on its device. */
	public void onMove()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Scrollbar sb was moved; msg tells how. */
	public void scrollbarChanged(Scrollbar sb, int msg)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The user let go of scrollbar source. */
	public void scrollbarReleased(Scrollbar source)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Moves the pixels of rect of a pane by dx and dy and marks what came into view for repainting. */
	protected void scrollArea(int pane, int dx, int dy, Rect rect)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Works out again where dragging scrolls the view. */
	public void invalidateCheckScroll()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Scrolls the view when mouser drags at mx, my near or beyond its edges. */
	public void checkScroll(Mouser mouser, int mx, int my)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The handler that takes the edits of cells in the view. */
	protected CellEditHandler createCellEditHandler()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The font of the sheet tabs. */
	public app.gfx.Font getTabFont()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Scrolls the sheet tabs so that the tab of sheet index shows. */
	public void ensureVisibleTab(int index)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The number of rows that pane covers when scrolled to its end. */
	public int getRowCountInPane(int pane)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Brings the scroll positions of the other panes in line with that of a pane that scrolled. */
	public void syncPanes()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Marks the row heights for fitting again before the next paint. */
	public void markRowsDirty()
	{
		throw new UnsupportedOperationException("#10");
	}
}
