package R;

import java.util.ArrayList;

/** A region: the areas of cells that a reference names, all on one sheet. */
public class CellRect
{
	/** The sheet of the areas; null when nothing is named. */
	public Worksheet m_sheet;
	private final ArrayList<CellRange> areas = new ArrayList<>();

	public int getAreaCount()
	{
		return areas.size();
	}

	public CellRange getArea(int index)
	{
		return areas.get(index);
	}

	/** Makes this the same region as src, with areas of its own. */
	public void copy(CellRect src)
	{
		m_sheet = src.m_sheet;
		areas.clear();
		for (CellRange area : src.areas)
			areas.add(new CellRange(area));
	}
}
