/*
 * Keeps cell areas in the order they were added, duplicates included, and gives them one by one,
 * as the list itself, or bounded by one area.
 */
package R;

import java.util.ArrayList;

public class DatabaseRegion
{
	private final ArrayList<CellArea> m_areas = new ArrayList<CellArea>();

	public void add(CellArea area)
	{
		m_areas.add(area);
	}

	public ArrayList<CellArea> getAreas()
	{
		// The live list is returned, so changes made through it change the region.
		return m_areas;
	}

	/**
	 * The smallest range that holds every area, or null for an empty region.
	 */
	public CellArea getBounds()
	{
		if (m_areas.isEmpty())
		{
			return null;
		}
		CellArea first = m_areas.get(0);
		// The bounds are a new area, so the first area stays unchanged; areas 1..2×1..1 and
		// 5..6×3..4 give 1..6×1..4.
		CellArea bounds = new CellArea(first.getRow1(), first.getCol1(), first.getRow2(), first.getCol2());
		for (CellArea area : m_areas)
		{
			bounds.set(Math.min(bounds.getRow1(), area.getRow1()), Math.min(bounds.getCol1(), area.getCol1()),
					Math.max(bounds.getRow2(), area.getRow2()), Math.max(bounds.getCol2(), area.getCol2()));
		}
		return bounds;
	}

	/** The sheet of the areas. */
	public Worksheet m_sheet;

	public void clear()
	{
		m_areas.clear();
	}

	public int getAreaCount()
	{
		return m_areas.size();
	}

	public CellArea getArea(int index)
	{
		return m_areas.get(index);
	}
}
