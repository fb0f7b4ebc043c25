package R;

/** A set of cell areas, counted from 0. */
public interface AreaSet
{
	int getAreaCount();

	/**
	 * index runs from 0 to getAreaCount() - 1.
	 */
	ConstCellRange getAreaConst(int index);
}
