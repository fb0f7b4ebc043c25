package R;

/** A run of visible entries of a row or column list and the pixels they cover. */
public class RangeHolder
{
	public int firstIndex;
	public int lastIndex;
	public int startPos;
	public int endPos;
}
