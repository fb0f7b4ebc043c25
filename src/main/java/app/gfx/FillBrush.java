package app.gfx;

/** How areas are filled. */
public abstract class FillBrush
{
	/** A hollow brush fills nothing. */
	public abstract boolean isHollow();
}
