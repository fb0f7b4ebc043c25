package app.gfx;

/** A rectangle in long coordinates; left and top are inside it, right and bottom are just outside. */
public class RectD
{
	public long left;
	public long top;
	public long right;
	public long bottom;
}
