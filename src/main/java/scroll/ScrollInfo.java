package scroll;

/** Something that shows a scroll position within a range, such as a scrollbar. */
public interface ScrollInfo
{
	/** The position, the part of the range shown at once, and the range from minimum to maximum. */
	void setValues(int value, int visibleAmount, int minimum, int maximum);
}
