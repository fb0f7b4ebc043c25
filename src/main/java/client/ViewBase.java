package client;

import M.ClientController;
import app.gfx.DeviceContext;
import base.CopyableObject;
import com.mirafen.CellException;
import core.CellCopyable;
import core.CloneContext;
import core.LocaleSettings;
import device.DeviceAdapter;
import mvc.ModelInterface;

import java.awt.Component;

public abstract class ViewBase extends CopyableObject
{
	protected ClientController controller;
	private ModelInterface model;
	private DeviceAdapter adapter;

	/**
	 * adapter has no setter, so a view made this way throws NullPointerException from every method
	 * that uses its device.
	 */
	protected ViewBase()
	{
	}

	/** A view of model, shown on the device of adapter. */
	protected ViewBase(ModelInterface model, DeviceAdapter adapter)
	{
		this.model = model;
		this.adapter = adapter;
	}

	/** Starts the copy of src; copyFrom fills it. */
	protected ViewBase(ViewBase src, CloneContext context)
	{
		super(src, context);
	}

	/** A view that does not override this is not copied. */
	@Override
	protected CellCopyable copy(CloneContext context)
	{
		throw new UnsupportedOperationException();
	}

	public ModelInterface getModel()
	{
		return model;
	}

	public void setModel(ModelInterface model)
	{
		this.model = model;
	}

	/** The standard colours, made when a view with no palette of its own first paints. */
	private app.gfx.Palette palette;

	/** The colours that the view paints with. */
	public app.gfx.Palette getPalette()
	{
		// A view with no book of its own paints with the standard colours.
		if (palette == null)
			palette = new app.gfx.Palette();
		return palette;
	}

	public DeviceAdapter getAdapter()
	{
		return adapter;
	}

	/** The locale settings of the device that shows the view. */
	public LocaleSettings getGroup()
	{
		return adapter.getGroup();
	}

	public ClientController getController()
	{
		return controller;
	}

	public void setController(ClientController controller)
	{
		this.controller = controller;
	}

	/** Marks the whole view for repainting. */
	public void invalidate()
	{
		adapter.invalidate();
	}

	/** Repaints now what was invalidated. */
	public void refresh()
	{
		adapter.paintInvalid();
	}

	/**
	 * Paints the part x, y, w, h of the view, in pixels of the view, on dc. The base view has
	 * nothing of its own to paint; each subclass paints its content and then calls this.
	 */
	public void paint(DeviceContext dc, int x, int y, int w, int h)
	{
	}

	/** Takes the view off its device. */
	public void destroy()
	{
		// After this, getGroup, invalidate, refresh, add, remove and the lock methods throw
		// NullPointerException; model is kept.
		controller = null;
		adapter = null;
	}

	/** Puts a Swing component on the device of the view; validate lays the device out again. */
	public void add(Component component, boolean validate)
	{
		adapter.add(component);
		if (validate)
			adapter.validate();
	}

	public void remove(Component component, boolean validate)
	{
		adapter.remove(component);
		if (validate)
			adapter.validate();
		// What the component covered is painted again.
		adapter.invalidate();
	}

	/** Ends what the view is doing (such as editing a cell) before a control in it takes a click. */
	public void prepareForClick()
	{
		// A cell being edited is stored first, as when another cell is clicked.
		if (controller instanceof R.CellEditController)
			((R.CellEditController) controller).endEdit(true, false);
	}

	/** Tells the listeners of the view that source, a control of it, was operated. */
	public void actionPerformed(ViewBase source)
	{
		// A control lies on the cells and is operated with the left button, where the mouse is.
		adapter.fireUIEvent(new device.DeviceEvent(source, app.sheet.ViewEvent.eActionLBtnDown, core.EventContexts.eContextCells,
				adapter.getMouseX(), adapter.getMouseY(), null));
	}

	public void showError(CellException error)
	{
		// 513: the OK button and the icon of an error.
		adapter.messageBox(error.getLocalizedMessage(), error.getDescription(), (short) 513);
	}

	/** Takes the lock of the view's book count times, after unwindLock gave it up. */
	public void rewindLock(int count)
	{
		// count should be the value unwindLock returned, so the thread ends with the holds it had
		// before.
		for (int i = 0; i < count; i++)
			getGroup().getLock();
	}

	/** Gives up every hold of this thread on the lock of the view's book; returns how many there were. */
	public int unwindLock()
	{
		// Read once before releasing, so exactly the holds taken before the call are released. For
		// example, three nested holds give 3, and rewindLock(3) takes them back.
		LocaleSettings group = getGroup();
		int count = group.getLockCount();
		for (int i = 0; i < count; i++)
			group.releaseLock();
		return count;
	}
}
