package M;

import client.ViewBase;

/**
 * One way of handling the mouse on a view (click, drag, resize...): the controller hands the mouse
 * to the mouser that it hits.
 */
public abstract class Mouser
{
	/** The controller that the mouser works for. */
	protected ClientController environment;
	/** The cursor shown while the mouse is over what the mouser handles. */
	private short cursor;
	/** Whether the view scrolls when the mouser drags past its edge. */
	private final boolean scroll;
	/** Whether the mouse has left the pane to the side, in x and in y, during a drag. */
	protected boolean xHint, yHint;
	/** Whether a drag that leaves the pane stops at the last row, and at the last column, shown. */
	protected boolean clampRow, clampCol;

	/**
	 * The cursor can change later through setCursor. The scroll setting is fixed for the life of
	 * the mouser.
	 */
	protected Mouser(ClientController environment, short cursor, boolean scroll)
	{
		this.environment = environment;
		this.cursor = cursor;
		this.scroll = scroll;
	}

	/** The mouse button went down on what the mouser hit; true if the mouser took it. */
	public abstract boolean down();

	/**
	 * Called for each mouse move while the mouser has the mouse after down().
	 */
	public abstract boolean move();

	public abstract boolean up();

	/** Whether the mouse is over what the mouser handles. */
	public abstract boolean hit();

	public ViewBase getView()
	{
		return environment.getView();
	}

	/** The mouse position, in pixels from the top left of the view. */
	public int getX()
	{
		// The position is read again on every call, not captured at down(), so it follows the
		// mouse during a drag.
		return environment.getAdapter().getMouseX();
	}

	public int getY()
	{
		return environment.getAdapter().getMouseY();
	}

	/** The button of the mouse event: 1 left, 2 middle, 3 right. */
	public int getButton()
	{
		return environment.getAdapter().getButton();
	}

	/** Whether the mouse event asks for a context menu. */
	public boolean isPopupTrigger()
	{
		return environment.getAdapter().isPopupTrigger();
	}

	public void setCursor(short cursor)
	{
		this.cursor = cursor;
	}

	/** Whether the mouse has not moved since its button went down. */
	public boolean isClick()
	{
		return environment.getAdapter().isClick();
	}

	/** Whether the view scrolls sideways when the mouser drags past its edge. */
	public boolean isScrollX()
	{
		// Both directions answer from the one scroll flag; a subclass that overrides only one of
		// them scrolls on that axis alone.
		return scroll;
	}

	/** Whether the view scrolls up or down when the mouser drags past its edge. */
	public boolean isScrollY()
	{
		return scroll;
	}

	/** Moves what the mouser has drawn inverted by dx, dy, as the view scrolled under it. */
	public void offsetInvert(int dx, int dy)
	{
		// The mousers here change the selection and draw nothing inverted of their own.
	}
}
