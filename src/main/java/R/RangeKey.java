package R;

/** The pixels of a cell in a view, as the lists of its rows and columns set them. */
public class RangeKey
{
	public int left, top, right, bottom;
}
