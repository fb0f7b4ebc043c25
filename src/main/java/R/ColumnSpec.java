package R;

/** A selection of areas of cells. */
public class ColumnSpec
{
	private final java.util.ArrayList<ConstCellRange> areas = new java.util.ArrayList<>();

	public int getAreaCount()
	{
		return areas.size();
	}

	public ConstCellRange getAreaConst(int index)
	{
		return areas.get(index);
	}
}
