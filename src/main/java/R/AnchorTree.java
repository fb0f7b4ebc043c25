package R;

import app.gfx.RTree;

/**
 * The anchors of a sheet in an RTree. A cell is one unit wide and high: column c spans c to c + 1
 * and row r spans r to r + 1.
 */
public class AnchorTree implements core.CellCopyable
{
	public interface Item extends RTree.Item
	{
		CellRange getRangeDirect();
	}

	public static long makeLeft(int col)
	{
		// Left and top are the cell indexes themselves; right and bottom are one past them.
		return col;
	}

	public static long makeTop(int row)
	{
		return row;
	}

	public static long makeRight(int col)
	{
		// The long keeps col + 1 from overflowing. For example, makeRight(16383) is 16384.
		return col + 1L;
	}

	public static long makeBottom(int row)
	{
		return row + 1L;
	}

	/**
	 * A plain list rather than an RTree, so every search walks all the anchors, in the order they
	 * were inserted.
	 */
	private final java.util.ArrayList<Item> items = new java.util.ArrayList<>();

	public void insert(Item anchor)
	{
		// Duplicates are not checked for; inserting an anchor twice keeps two entries.
		items.add(anchor);
	}

	public void delete(Item anchor)
	{
		// Only the first entry equal to the anchor is removed.
		items.remove(anchor);
	}

	public int getItemCount()
	{
		return items.size();
	}

	/** Walks all anchors. */
	public RTree.Iterator getIterator()
	{
		return getIterator(null);
	}

	/** Walks the anchors of the given type; null for any type. */
	public RTree.Iterator getIterator(Object type)
	{
		// The whole sheet: rows 0 to 1048575, columns 0 to 16383.
		return getIterator(type, 0, 0, 1048575, 16383);
	}

	/** Walks the anchors of the given type (null for any) that meet the range. */
	public RTree.Iterator getIterator(Object type, int row1, int col1, int row2, int col2)
	{
		// Items that are not RangeAnchor are never returned, whatever type is asked for.
		java.util.ArrayList<Item> found = new java.util.ArrayList<>();
		// The client anchors of shapes are in the tree too, but the walks are over range anchors.
		for (Item item : items)
			if (item instanceof RangeAnchor && (type == null || ((RangeAnchor) item).getType() == type)
					&& item.getRangeDirect().intersects(row1, col1, row2, col2))
				found.add(item);
		// The walk is over this snapshot, so inserts and deletes made meanwhile do not reach it.
		return walk(found);
	}

	public RTree.Iterator getIterator(Object type, ConstCellRange range)
	{
		return getIterator(type, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	/** Walks the anchors of the given type (null for any) that meet either range. */
	public RTree.Iterator getIterator(Object type, ConstCellRange range1, ConstCellRange range2)
	{
		java.util.ArrayList<Item> found = new java.util.ArrayList<>();
		// Hits in range1 come first, then those of range2 that are not already in the list.
		// contains is linear, so this takes time quadratic in the number of hits.
		RTree.Iterator iterator = getIterator(type, range1);
		while (iterator.next())
			found.add((Item) iterator.get());
		// Release clears the first walk's own list, not found, so found keeps what was collected.
		iterator.release();
		iterator = getIterator(type, range2);
		while (iterator.next())
			if (!found.contains(iterator.get()))
				found.add((Item) iterator.get());
		iterator.release();
		return walk(found);
	}

	/**
	 * Walks the anchors that meet the area from left, top to right, bottom, which may change meanwhile:
	 * the walk goes over the anchors that were there when it began.
	 */
	public RTree.VolatileIterator getVolatileIterator(Object type, int left, int top, long right, long bottom)
	{
		// The area comes in tree units (left, top first) and goes out as a cell range (row first).
		// right and bottom are clamped before the int cast, so a huge value cannot wrap around to
		// a negative one.
		RTree.Iterator iterator = getIterator(type, top, left, (int) Math.min(bottom, 1048575), (int) Math.min(right, 16383));
		return new RTree.VolatileIterator()
		{
			@Override
			public boolean next()
			{
				return iterator.next();
			}

			@Override
			public Object get()
			{
				return iterator.get();
			}
		};
	}

	/** The anchor of the type that holds the cell, or null. */
	public Object findItem(int row, int col, RTree.Item.EType type)
	{
		// The first match in insertion order wins; anchors that are not RangeAnchor are skipped.
		for (Item item : items)
			if (item instanceof RangeAnchor && ((RangeAnchor) item).getType() == type && item.getRangeDirect().contains(row, col))
				return item;
		return null;
	}

	/** The anchor of the type whose range equals range, or null. */
	public Object findItem(ConstCellRange range, RTree.Item.EType type)
	{
		for (Item item : items)
			if (item instanceof RangeAnchor && ((RangeAnchor) item).getType() == type && item.getRangeDirect().equals(range))
				return item;
		return null;
	}

	// An iterator over the anchors found.
	private static RTree.Iterator walk(java.util.ArrayList<Item> found)
	{
		return new RTree.Iterator()
		{
			// The index starts at -1, so the first next() moves to 0; get() before next() throws
			// IndexOutOfBoundsException.
			private int index = -1;

			@Override
			public boolean next()
			{
				// next() keeps counting past the end and stays false, since the index only grows.
				return ++index < found.size();
			}

			@Override
			public Object get()
			{
				return found.get(index);
			}

			@Override
			public Object getNext()
			{
				return next() ? get() : null;
			}

			@Override
			public void release()
			{
				// Release empties the snapshot, so later next() calls return false.
				found.clear();
			}
		};
	}

	/** Fills this tree with the copies of the anchors of src. */
	public void directCopy(AnchorTree src, core.CloneContext context)
	{
		// The old anchors go first, so only the copies of src remain.
		items.clear();
		// Merged ranges are cloned by their own method; every other anchor goes through CopyUtil
		// with the same context.
		for (Item item : src.items)
			items.add(item instanceof MergedRange ? (Item) ((MergedRange) item).getClonedAnchor(context)
					: (Item) CopyUtil.getDstCopy(item, context));
	}

	public core.CellCopyable newInstance(core.CloneContext context)
	{
		return new AnchorTree();
	}

	public void copy(core.CellState state, core.CloneContext context)
	{
		directCopy((AnchorTree) state, context);
	}

	/** Takes every anchor of the hit list that starts at first off the list. */
	public static void clearAnchorHits(RangeAnchor first)
	{
		while (first != null)
		{
			// next is read before clearHits, because clearHits sets nextHit to null and would cut
			// the walk short.
			RangeAnchor next = first.getNextHit();
			first.clearHits();
			first = next;
		}
	}
}
