package app.gfx;

/** How lines are drawn. */
public abstract class Pen
{
	/** A null pen draws nothing. */
	public abstract boolean isNull();
}
