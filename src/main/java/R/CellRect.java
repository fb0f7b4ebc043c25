package R;

import java.util.ArrayList;

/** A region: the areas of cells that a reference names, all on one sheet. */
public class CellRect
{
	/** The sheet of the areas; null when nothing is named. */
	public Worksheet m_sheet;
	/**
	 * Areas may overlap or repeat, as add checks nothing; only coalesce joins them.
	 */
	private final ArrayList<CellRange> areas = new ArrayList<>();

	public CellRect()
	{
	}

	/** A region of the one area. */
	public CellRect(ConstCellRange area)
	{
		add(area);
	}

	/** Empties the region. */
	public void clear()
	{
		m_sheet = null;
		areas.clear();
	}

	public void add(ConstCellRange area)
	{
		// A new CellRange is stored, not area itself.
		areas.add(new CellRange(area));
	}

	/** Takes the cells of range out of the region. */
	public void subtract(CellRange range)
	{
		// The pieces are gathered apart and swapped in, as areas cannot change while it is walked.
		ArrayList<CellRange> rest = new ArrayList<>();
		for (CellRange area : areas)
			for (CellRange piece : area.subtract(range))
				rest.add(piece);
		areas.clear();
		areas.addAll(rest);
	}

	/** Whether one of the areas is range. */
	public boolean containsArea(ConstCellRange range)
	{
		for (CellRange area : areas)
			if (area.equals(range))
				return true;
		return false;
	}

	/** Takes the area out of the region; all takes out every area equal to it. */
	public void removeArea(CellRange area, boolean all)
	{
		for (int i = 0; i < areas.size(); i++)
			if (areas.get(i).equals(area))
			{
				// i-- keeps the index on the area that moved into the freed slot.
				areas.remove(i--);
				if (!all)
					return;
			}
	}

	/** Joins areas that together make one rectangle. */
	public void coalesce()
	{
		boolean joined;
		// After each join the scan starts again, as the grown area may now join areas passed
		// before.
		do
		{
			joined = false;
			for (int i = 0; i < areas.size() && !joined; i++)
				for (int j = i + 1; j < areas.size() && !joined; j++)
				{
					CellRange a = areas.get(i);
					CellRange b = areas.get(j);
					// Two areas make one rectangle when one holds the other, or when they meet
					// side by side over the same rows or one above the other over the same columns.
					boolean sameRows = a.getRow1() == b.getRow1() && a.getRow2() == b.getRow2();
					boolean sameCols = a.getCol1() == b.getCol1() && a.getCol2() == b.getCol2();
					if (a.contains(b) || b.contains(a)
							|| sameRows && a.getCol2() + 1 >= b.getCol1() && b.getCol2() + 1 >= a.getCol1()
							|| sameCols && a.getRow2() + 1 >= b.getRow1() && b.getRow2() + 1 >= a.getRow1())
					{
						a.union(b);
						areas.remove(j);
						joined = true;
					}
				}
		}
		while (joined);
	}

	/** The same region, on the sheet that the context copies the sheet of this one to. */
	public CellRect clone(core.CloneContext context)
	{
		CellRect copy = new CellRect();
		copy.copy(this);
		// The areas are taken as they are; only the sheet is mapped to its copy.
		copy.m_sheet = (Worksheet) CopyUtil.getDstCopy(m_sheet, context);
		return copy;
	}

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
