package R;

import app.gfx.RTree;

public interface RangeAnchor
{
	RTree.Item.EType eMergedCell = new RTree.Item.EType();
	RTree.Item.EType ePivotRange = new RTree.Item.EType();
	RTree.Item.EType eAutoFilter = new RTree.Item.EType();

	public static class Params
	{
	}
	public static abstract class Fragmenter
	{
	}
}
