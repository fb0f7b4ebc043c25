package app.sheet;

import app.event.ActionTypes;
import app.gfx.Rect;

import java.util.EventObject;

/** An action on the view (what was done, where, in which context); a listener may consume it. */
public abstract class ViewEvent extends EventObject
{
	/**
	 * Actions are told apart by identity, as isActionRBtnDown compares with ==.
	 */
	public static final ActionTypes.EAction eActionLBtnDown = new ActionTypes.EAction();
	public static final ActionTypes.EAction eActionRBtnDown = new ActionTypes.EAction();
	public static final ActionTypes.EContext eContextAutoFilterCustom = new ActionTypes.EContext();

	/** The index of the item the action is on, such as the column of an autofilter. */
	public int m_iIndex;

	private final ActionTypes.EAction action;
	private final ActionTypes.EContext context;
	private final int x;
	private final int y;
	/**
	 * Kept as given, not copied; getBounds hands out this same object.
	 */
	private final Rect bounds;
	private boolean consumed;

	protected ViewEvent(Object source, ActionTypes.EAction action, ActionTypes.EContext context, int x, int y, Rect bounds)
	{
		super(source);
		this.action = action;
		this.context = context;
		this.x = x;
		this.y = y;
		this.bounds = bounds;
	}

	public ActionTypes.EAction getAction()
	{
		return action;
	}

	public ActionTypes.EContext getContext()
	{
		return context;
	}

	/** Whether the action is the right mouse button going down. */
	public boolean isActionRBtnDown()
	{
		return action == eActionRBtnDown;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public Rect getBounds()
	{
		return bounds;
	}

	public void consume()
	{
		// Nothing in this class resets the flag once it is set.
		consumed = true;
	}

	public boolean isConsumed()
	{
		return consumed;
	}
}
