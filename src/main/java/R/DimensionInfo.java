package R;

/**
 * The rows or the columns of one sheet, as a linked list of runs that covers index 0 up to the
 * last lastRC with no gaps. A change splits the runs at its edges, changes the runs inside, then
 * joins neighbours that have become equal.
 */
public class DimensionInfo implements core.CellCopyable
{
	/** The sheet whose rows (or columns) these are. */
	private final Worksheet sheet;
	private final boolean cols;

	/** The size of a row or column that has no size of its own, and whether it follows its content. */
	public int defaultSize;
	public boolean defaultAutoSize;

	/** Whether rows or columns without a size of their own count as sized by hand. */
	public boolean customDefault;

	/** Whether the summary row (or column) of an outline group comes before the group. */
	public boolean summaryAbove;
	/** The index of the last outline group. */
	public int lastGroup;

	/** The entry that moveFirst and moveNext have come to. */
	public DimensionEntry current;

	public DimensionInfo(Worksheet sheet, boolean cols)
	{
		this.sheet = sheet;
		this.cols = cols;
	}

	/** The runs of rows (or columns), from the first to the last one, each holding the next. */
	private DimensionEntry first;

	/** The size of the row (or column) headers. */
	private int headerSize;

	/** The entry that holds the size, format and hidden state of row or column index. */
	public DimensionEntry getInfo(int index)
	{
		DimensionEntry entry = first;
		// index must lie within the runs, because the loop does not check for the end of the list.
		// The cost grows with the number of runs.
		while (entry.lastRC < index)
			entry = entry.next;
		return entry;
	}

	public int getDefaultSize()
	{
		return defaultSize;
	}

	/**
	 * The index of the outline group that rc belongs to: the innermost group whose summary rc is,
	 * else the innermost group that holds rc; more than lastGroup when it is in none.
	 */
	public int findGroup(int rc)
	{
		// The groups are worked out again from the runs on every call.
		java.util.ArrayList<DimensionEntry> groups = groups();
		// groups.size() means nothing found yet. It is also the result when rc is in no group.
		int found = groups.size();
		for (int i = 0; i < groups.size(); i++)
		{
			DimensionEntry group = groups.get(i);
			// A group whose summary is rc wins, the deepest one when several match. The second
			// pass runs only when no group has rc as its summary.
			if ((summaryAbove ? group.startRC : group.nextRC) == rc && (found == groups.size() || group.level > groups.get(found).level))
				found = i;
		}
		if (found < groups.size())
			return found;
		for (int i = 0; i < groups.size(); i++)
		{
			DimensionEntry group = groups.get(i);
			// startRC itself is the row before the group, not a row inside it.
			if (group.startRC < rc && rc <= group.lastRC && (found == groups.size() || group.level > groups.get(found).level))
				found = i;
		}
		return found;
	}

	/** The index of the innermost outline group whose last row or column is rc, or -1. */
	public int findGroupEnd(int rc)
	{
		java.util.ArrayList<DimensionEntry> groups = groups();
		int found = -1;
		for (int i = 0; i < groups.size(); i++)
			if (groups.get(i).lastRC == rc && (found < 0 || groups.get(i).level > groups.get(found).level))
				found = i;
		return found;
	}

	/** The outline level of group index: the level of the rows or columns that it groups. */
	public int getLevel(int index)
	{
		// Example: a group opened at depth 0 groups rows of level 1.
		return groups().get(index).level + 1;
	}

	/**
	 * Outline group index: it holds the rows or columns after startRC up to lastRC, nextRC is the
	 * one after them, and level is the level of its summary, one less than getLevel.
	 */
	public DimensionEntry getGroup(int index)
	{
		return groups().get(index);
	}

	/**
	 * The outline groups, worked out from the levels, outer groups before those inside them: each
	 * longest run of rows or columns deeper than a level is a group; lastGroup is the last index.
	 */
	private java.util.ArrayList<DimensionEntry> groups()
	{
		java.util.ArrayList<DimensionEntry> groups = new java.util.ArrayList<>();
		// Open groups are kept by depth. Levels must not exceed 8, since a deeper level would
		// index past these slots.
		DimensionEntry[] open = new DimensionEntry[8];
		int depth = 0;
		int start = 0;
		for (DimensionEntry entry = first; entry != null; start = entry.lastRC + 1, entry = entry.next)
		{
			// Groups deeper than this run end at the row before it.
			for (; depth > entry.level; depth--)
				closeGroup(open[depth - 1], start - 1);
			for (; depth < entry.level; depth++)
			{
				DimensionEntry group = new DimensionEntry();
				group.level = depth;
				// A group starts one before its first deeper row. Example: rows 3 to 5 at level 1
				// give startRC 2, lastRC 5 and nextRC 6.
				group.startRC = start - 1;
				open[depth] = group;
				groups.add(group);
			}
		}
		// Groups still open run to the last row.
		for (; depth > 0; depth--)
			closeGroup(open[depth - 1], start - 1);
		// This is reset on every call, and is -1 when nothing is grouped.
		lastGroup = groups.size() - 1;
		return groups;
	}

	private static void closeGroup(DimensionEntry group, int last)
	{
		group.lastRC = last;
		group.nextRC = last + 1;
	}

	/** How many levels the outline shows: one more than the deepest level, 0 when nothing is grouped. */
	public int getOutlineLevels()
	{
		int deepest = 0;
		for (DimensionEntry entry = first; entry != null; entry = entry.next)
			deepest = Math.max(deepest, entry.level);
		// Example: a deepest level of 2 gives 3 levels. An outline with no groups gives 0, not 1.
		return deepest > 0 ? deepest + 1 : 0;
	}

	/**
	 * The outline button that row or column rc shows: 0 none, 1 when it is the summary of a group,
	 * 2 when the rows or columns of that group are all hidden.
	 */
	public int getButtonState(int rc)
	{
		for (DimensionEntry group : groups())
			if ((summaryAbove ? group.startRC : group.nextRC) == rc)
			{
				// The loop steps one run at a time; hidden belongs to the whole run, so one look
				// covers it.
				for (int detail = group.startRC + 1; detail <= group.lastRC; detail = getInfo(detail).lastRC + 1)
					if (!getInfo(detail).hidden)
						return 1;
				return 2;
			}
		return 0;
	}

	/** Sets the outline level of first to last to level; with ungroup it lowers their levels by level instead, not below 0. */
	public void setLevel(int first, int last, int level, boolean ungroup)
	{
		// Example with ungroup and level 2: levels 3 and 1 become 1 and 0.
		change(first, last, entry -> entry.level = ungroup ? Math.max(0, entry.level - level) : level);
	}

	public DimensionEntry getFirstEntry()
	{
		return first;
	}

	/** Sets current to the first entry. */
	public void moveFirst()
	{
		current = first;
	}

	/** Sets current to the next entry; false when there is none. */
	public boolean moveNext()
	{
		// current must be set first, by moveFirst or by any call that resets it.
		if (current.next == null)
			return false;
		current = current.next;
		return true;
	}

	/** Makes one entry up to lastRC with the default size and the given header size. */
	public void initDefaults(int lastRC, int size, int headerSize, boolean autoSize)
	{
		DimensionEntry entry = new DimensionEntry();
		entry.lastRC = lastRC;
		entry.size = size;
		entry.autoSize = autoSize;
		entry.custom = autoSize;
		entry.format = sheet.getBook().getDefaultFormat();
		first = current = entry;
		// Kept so that finish can tell which runs a file left as they were.
		initialSize = size;
		defaultSize = size;
		defaultAutoSize = autoSize;
		customDefault = false;
		this.headerSize = headerSize;
	}

	/** Drops every entry; initDefaults or a copy gives the info its entries again. */
	public void clear()
	{
		// Until initDefaults or copy gives entries back, getInfo and the position methods have no
		// runs to walk.
		first = current = null;
	}

	/** Gives row or column index the default size and format again. */
	public void reset(int index)
	{
		change(index, index, entry -> {
			entry.format = sheet.getBook().getDefaultFormat();
			entry.size = defaultSize;
			entry.autoSize = defaultAutoSize;
			entry.custom = defaultAutoSize;
			entry.hidden = false;
			entry.level = 0;
		});
	}

	/** The size of the row or column headers. */
	public int getHeaderSize()
	{
		return headerSize;
	}

	public void setHeaderSize(int size)
	{
		headerSize = size;
	}

	/** The rows or columns that have the default size take size; custom marks the default as set by hand. */
	public void setDefaultSize(int size, boolean custom)
	{
		for (DimensionEntry entry = first; entry != null; entry = entry.next)
			if (entry.size == defaultSize)
				entry.size = size;
		defaultSize = size;
		customDefault = custom;
		// Runs already at the new size may now equal their neighbours.
		coalesce();
	}

	/**
	 * With compact the rows or columns take the default size instead of size. autoSize makes their
	 * size follow their content: the view fits them again when they change (custom says the same).
	 */
	public void setSize(int first, int last, int size, boolean compact, boolean autoSize)
	{
		change(first, last, entry -> {
			entry.size = compact ? defaultSize : size;
			entry.autoSize = autoSize;
			entry.custom = autoSize;
		});
	}

	public void setHidden(int first, int last, boolean hidden)
	{
		change(first, last, entry -> entry.hidden = hidden);
	}

	public void setFormat(int first, int last, CellFormat format)
	{
		split(first);
		// Splitting at last + 1 keeps the run after the range out of the change. The runs are not
		// joined here.
		split(last + 1);
		int start = 0;
		for (DimensionEntry entry = this.first; entry != null && start <= last; start = entry.lastRC + 1, entry = entry.next)
			if (start >= first)
				entry.format = format;
	}

	/**
	 * Sets what a file says of the rows or columns first to last: whether their size follows their
	 * content, whether it is the default, the size, format, outline level and hidden state. Whether
	 * their group is collapsed needs no keeping: its hidden rows or columns say so.
	 */
	public void setInfo(int first, int last, boolean autoSize, boolean defaultSize, int size, CellFormat format, int level,
			boolean collapsed, boolean hidden)
	{
		change(first, last, entry -> {
			entry.autoSize = autoSize;
			entry.custom = autoSize;
			entry.size = defaultSize ? this.defaultSize : size;
			entry.format = format;
			entry.level = level;
			entry.hidden = hidden;
		});
	}

	// Applies change to the entries of first to last, split so that they hold just those rows or
	// columns, then joins the entries that have come to hold the same.
	private void change(int first, int last, java.util.function.Consumer<DimensionEntry> change)
	{
		// Example: with one run 0 to 99, changing 10 to 19 gives runs 0 to 9, 10 to 19 and 20 to
		// 99.
		split(first);
		split(last + 1);
		int start = 0;
		// start comes from the previous lastRC as the loop walks.
		for (DimensionEntry entry = this.first; entry != null && start <= last; start = entry.lastRC + 1, entry = entry.next)
			if (start >= first)
				change.accept(entry);
		// The change can make neighbouring runs equal; joining them keeps the list short.
		coalesce();
	}

	// Joins each entry with the next one while they hold the same.
	private void coalesce()
	{
		for (DimensionEntry entry = first; entry != null && entry.next != null;)
		{
			DimensionEntry next = entry.next;
			// Formats are compared by identity.
			if (entry.format == next.format && entry.size == next.size && entry.autoSize == next.autoSize && entry.custom == next.custom
					&& entry.hidden == next.hidden && entry.level == next.level)
			{
				entry.lastRC = next.lastRC;
				entry.next = next.next;
			}
			else
				entry = next;
		}
		// Joining can drop the run that current pointed to.
		current = first;
	}

	/** Moves count entries from src to dst; the rows or columns they leave take the defaults. */
	public void moveRange(int dst, int src, int count)
	{
		int shift = dst - src;
		if (shift == 0 || count <= 0)
			return;
		// These four splits put every run wholly inside or wholly outside both the source and the
		// target range.
		split(src);
		split(src + count);
		split(dst);
		split(dst + count);
		java.util.ArrayList<DimensionEntry> entries = new java.util.ArrayList<>();
		int end = 0;
		int start = 0;
		for (DimensionEntry entry = first; entry != null; start = entry.lastRC + 1, entry = entry.next)
		{
			// end is the old last index, and the list still ends there after the move.
			end = entry.lastRC;
			// Source runs move by shift and the runs they land on are dropped; all other runs stay
			// where they are.
			if (start >= src && entry.lastRC < src + count)
				entries.add(copyOf(entry, start + shift, entry.lastRC + shift));
			else if (start < dst || entry.lastRC >= dst + count)
				entries.add(copyOf(entry, start, entry.lastRC));
		}
		// Example: src 10, count 5 and dst 20 leave 10 to 14 empty; with dst 12 only 10 and 11 are
		// left empty.
		int vacated1 = shift > 0 ? src : Math.max(src, dst + count);
		int vacated2 = shift > 0 ? Math.min(src + count, dst) - 1 : src + count - 1;
		if (vacated1 <= vacated2)
		{
			DimensionEntry entry = new DimensionEntry();
			entry.format = sheet.getBook().getDefaultFormat();
			entry.size = defaultSize;
			entry.autoSize = defaultAutoSize;
			entry.custom = defaultAutoSize;
			entry.startRC = vacated1;
			entry.lastRC = vacated2;
			entries.add(entry);
		}
		// The copies were given startRC above, so this sort puts the list back in order.
		entries.sort((a, b) -> Integer.compare(a.startRC, b.startRC));
		// The rows or columns moved past the last one are gone.
		DimensionEntry last = null;
		for (DimensionEntry entry : entries)
		{
			// Runs moved wholly past end are dropped, and a run that crosses end is cut there.
			if (entry.startRC > end)
				break;
			entry.lastRC = Math.min(entry.lastRC, end);
			entry.next = null;
			if (last == null)
				first = entry;
			else
				last.next = entry;
			last = entry;
		}
		current = first;
	}

	// Makes index the first row or column of an entry, splitting the entry that holds it.
	private void split(int index)
	{
		int start = 0;
		for (DimensionEntry entry = first; entry != null; start = entry.lastRC + 1, entry = entry.next)
			if (start < index && index <= entry.lastRC)
			{
				DimensionEntry rest = copyOf(entry, index, entry.lastRC);
				rest.next = entry.next;
				entry.lastRC = index - 1;
				entry.next = rest;
				return;
			}
	}

	// A copy of entry for the rows or columns first to last.
	private static DimensionEntry copyOf(DimensionEntry entry, int first, int last)
	{
		DimensionEntry copy = new DimensionEntry();
		copy.format = entry.format;
		copy.autoSize = entry.autoSize;
		copy.nextRC = entry.nextRC;
		copy.size = entry.size;
		copy.custom = entry.custom;
		copy.hidden = entry.hidden;
		copy.level = entry.level;
		copy.startRC = first;
		copy.lastRC = last;
		return copy;
	}

	/** An info of the same kind for the sheet that the context copies the sheet of this one to. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		// The sheet is mapped through the context, so the new info belongs to the copied sheet.
		return new DimensionInfo((Worksheet) CopyUtil.getDstCopy(sheet, context), cols);
	}

	public void copy(core.CellState state, core.CloneContext context)
	{
		copy((DimensionInfo) state, context);
	}

	/** Takes the settings and the entries of src, with the formats of the book the context copies to. */
	public void copy(DimensionInfo src, core.CloneContext context)
	{
		initCopy(src);
		DimensionEntry last = null;
		for (DimensionEntry entry = src.first; entry != null; entry = entry.next)
		{
			DimensionEntry copy = new DimensionEntry();
			// Formats come from the book the context copies to, and one already copied is reused.
			copy.format = (CellFormat) CopyUtil.getDstCopy(entry.format, context);
			copy.lastRC = entry.lastRC;
			copy.autoSize = entry.autoSize;
			copy.startRC = entry.startRC;
			copy.nextRC = entry.nextRC;
			copy.size = entry.size;
			copy.custom = entry.custom;
			copy.hidden = entry.hidden;
			copy.level = entry.level;
			if (last == null)
				first = copy;
			else
				last.next = copy;
			last = copy;
		}
		current = first;
	}

	/** Copies count entries of src from srcFirst to dstFirst, repeated over dstCount entries. */
	public void copyFrom(int dstFirst, int dstCount, int srcFirst, int srcCount, DimensionInfo src, boolean formatsOnly,
			core.CloneContext context)
	{
		// Example: srcCount 3 and dstCount 7 at dstFirst 10 give tiles 10 to 12, 13 to 15, then 16
		// alone.
		for (int tile = dstFirst; tile < dstFirst + dstCount; tile += srcCount)
		{
			int count = Math.min(srcCount, dstFirst + dstCount - tile);
			// The entries of the tile are cut where those of the source end.
			split(tile);
			split(tile + count);
			for (DimensionEntry entry = src.first; entry != null; entry = entry.next)
				if (entry.lastRC >= srcFirst && entry.lastRC < srcFirst + count - 1)
					split(entry.lastRC + 1 - srcFirst + tile);
			int start = 0;
			for (DimensionEntry entry = first; entry != null && start < tile + count; start = entry.lastRC + 1, entry = entry.next)
			{
				if (start < tile)
					continue;
				// Looking up the source by the run's first index is enough, because the splits
				// above line the two lists up.
				DimensionEntry from = src.getInfo(start - tile + srcFirst);
				entry.format = (CellFormat) CopyUtil.getDstCopy(from.format, context);
				// With formatsOnly, size, autoSize, custom, hidden and level keep the values they
				// had.
				if (!formatsOnly)
				{
					entry.size = from.size;
					entry.autoSize = from.autoSize;
					entry.custom = from.custom;
					entry.hidden = from.hidden;
					entry.level = from.level;
				}
			}
		}
	}

	/** Prepares the copy of the entries of src into this info: takes the settings that hold for all of them. */
	public void initCopy(DimensionInfo src)
	{
		defaultSize = src.defaultSize;
		defaultAutoSize = src.defaultAutoSize;
		customDefault = src.customDefault;
		summaryAbove = src.summaryAbove;
		// groups() sets this again on the next outline call.
		lastGroup = src.lastGroup;
		headerSize = src.headerSize;
	}

	/** The position in twips of the point offset (in twips) into row or column index. */
	public long getLPosTwips(int index, int offset)
	{
		long pos = 0;
		int start = 0;
		for (DimensionEntry entry = first; entry != null && start < index; start = entry.lastRC + 1, entry = entry.next)
			pos += twips(entry) * (Math.min(entry.lastRC + 1, index) - start);
		return pos + offset;
	}

	/** Finds the row or column at pos twips and the offset into it in twips: resultIndex and resultOffset. */
	public void calcRCFromLPosTwips(long pos)
	{
		// A negative position counts as 0.
		pos = Math.max(pos, 0);
		long at = 0;
		int start = 0;
		DimensionEntry last = null;
		for (DimensionEntry entry = first; entry != null; start = entry.lastRC + 1, entry = entry.next)
		{
			long size = twips(entry);
			long runSize = size * (entry.lastRC - start + 1);
			// A hidden run has size 0 and runSize 0, so it never matches, and the division below
			// never divides by 0.
			if (pos < at + runSize)
			{
				// Example: runs of 300 twips from 0 and pos 1250 give index 4 and offset 50.
				int count = (int) ((pos - at) / size);
				resultIndex = start + count;
				resultOffset = (int) (pos - at - count * size);
				return;
			}
			at += runSize;
			last = entry;
		}
		// Past the end: the end of the last row or column.
		resultIndex = last.lastRC;
		resultOffset = (int) twips(last);
	}

	// The size of each row or column of entry in twips; hidden ones take no room.
	private long twips(DimensionEntry entry)
	{
		if (entry.hidden)
			return 0;
		// Columns are converted from their stored width unless the book keeps widths in twips;
		// rows are used as they are.
		return cols && !sheet.m_book.twipsWidths ? sheet.convertColWidth(entry.size, true) : entry.size;
	}

	/** The size that initDefaults gave every row or column. */
	private int initialSize;

	/**
	 * Completes the sizes after a file has set them row by row or column by column: those that it
	 * left as initDefaults made them take the default size that it gave, and whether that follows
	 * the content.
	 */
	public void finish()
	{
		for (DimensionEntry entry = first; entry != null; entry = entry.next)
			if (entry.size == initialSize && entry.format == sheet.getBook().getDefaultFormat() && entry.level == 0 && !entry.hidden)
			{
				entry.size = defaultSize;
				entry.autoSize = defaultAutoSize;
				entry.custom = defaultAutoSize;
			}
		// This way a second finish treats the new default as the initial size.
		initialSize = defaultSize;
		coalesce();
	}

	/** Where the last calcRCFromLPos call found the position: the row or column and the offset into it. */
	public int resultIndex;
	public int resultOffset;

	/** The position in pixels of the point offset (in twips, as for getLPosTwips) into row or column index. */
	public long getLPosPixels(int index, int offset)
	{
		// There are 1440 twips to an inch. Example: at 96 dpi, 1440 twips are 96 pixels.
		return Math.round(getLPosTwips(index, offset) * sheet.horizontalDpi / 1440.0);
	}

	/** Finds the row or column at pos pixels and the offset into it in twips: resultIndex and resultOffset. */
	public void calcRCFromLPosPixels(long pos)
	{
		// This reverses getLPosPixels up to rounding; the offset found is still in twips.
		calcRCFromLPosTwips(Math.round(pos * 1440.0 / sheet.horizontalDpi));
	}

}
