package R;

/**
 * The rows or the columns that one pane shows: for each visible one its number and pixel extent,
 * the extents of the header, outline and data areas, and the scroll state. Positions are pixels
 * of the device the pane paints on.
 */
public class RowColumnList
{
	/** Where the rows or columns come from; told when the list scrolls. */
	public static class RCModel
	{
		private int count;

		/** The number of rows or columns there are. */
		int getCount()
		{
			return count;
		}

		/** The list now starts at row or column pos; subclasses pass the scroll on to the view. */
		void onScroll(int pos)
		{
		}
	}

	/** A run of rows or columns. */
	public static class Span
	{
		int start;

		public int getStart()
		{
			return start;
		}
	}

	public final RCModel model;
	/** True for the rows, false for the columns. */
	public boolean isRows;

	/** The visible entries; entryCount of them are used. */
	public HeaderEntry[] entries;
	/** The numbers of the visible rows or columns, in the order of entries. */
	public int[] rcNumbers;
	/** The rows or columns that were laid out last. */
	public final Span span = new Span();

	/** Pixel extents of the parts of the pane, and indices and row or column numbers that the layout found. */
	public int headerStart;
	public int headerEnd;
	public int outlineStart;
	public int outlineEnd;
	public int dataOrigin;
	public int dataEnd;
	public int visibleStart;
	public int visibleEnd;
	public int startPos;
	public int endPos;
	public int clipStart;
	public int clipEnd;
	public int splitIndex;
	public int frozenCount;
	public int maxIndex;
	public int firstRC;
	public int lastRC;
	public int lastCell;
	public int maxFirst;
	public int scrollTarget;
	public int scrollStart;
	public int scrollCount;
	public int outlineLevels;
	public int lastDrawn;
	public int rangeStartPos;
	public int rangeEndPos;
	public int fixedCount;
	public int firstVisible;
	public int lastVisible;
	public int dirtyTop;
	public int dirtyBottom;
	public int entryCount;

	public boolean hasFixedCount;
	public boolean scrollToStart;
	public boolean scrollToEnd;
	public boolean positionDirty;
	public boolean layoutDirty;

	public RowColumnList(RCModel model)
	{
		this.model = model;
	}

	/** The painter whose pane the list lays out. */
	private GridPainter painter;
	/** Whether the list lays out a page for printing, with the print layout. */
	private boolean antialiased;
	/** The rows or columns that the pane may show, the first one that it shows and the last one that it lays out. */
	private int minRC;
	private int maxRC;
	private int first;
	private int lastLimit;

	/** Binds the list to the painter of its pane; maxIndex is the last row or column number there may be. */
	public void init(GridPainter painter, boolean rows, boolean defChanged, int maxIndex, boolean appending)
	{
		this.painter = painter;
		isRows = rows;
		antialiased = defChanged;
		this.maxIndex = maxIndex;
		// Numbers run from 0 to maxIndex, so there are maxIndex + 1 of them.
		model.count = maxIndex + 1;
		minRC = 0;
		maxRC = lastLimit = maxIndex;
		first = 0;
		entries = new HeaderEntry[0];
		rcNumbers = new int[0];
		entryCount = 0;
		lastCell = rows ? painter.sheetBook.getLastRow() : painter.sheetBook.getLastCol();
		reset();
	}

	public void setMinRC(int rc)
	{
		minRC = rc;
		layoutDirty = true;
	}

	public void setMaxRC(int rc)
	{
		// A new last one also sets maxFirst and the layout limit, so a limit set earlier by
		// setLast does not outlast it.
		maxRC = maxFirst = lastLimit = rc;
		layoutDirty = true;
	}

	/** The row or column that the pane starts with when it is laid out. */
	public void setFirstRC(int rc)
	{
		// Clamped to minRC..maxRC. Should minRC exceed maxRC, minRC wins, because Math.max is
		// applied last.
		first = Math.max(minRC, Math.min(rc, maxRC));
		layoutDirty = true;
	}

	/** The first row or column that the pane shows. */
	public int getFirst()
	{
		return first;
	}

	/** Makes the pane start with rc from its next layout on. */
	public void setFirst(int rc)
	{
		first = Math.max(minRC, Math.min(rc, maxRC));
		layoutDirty = true;
	}

	/** The last row or column that the pane shows. */
	public int getLast()
	{
		refreshIfNeeded();
		return lastRC;
	}

	/** The last row or column that the layout goes to, at most. */
	public void setLast(int rc)
	{
		lastLimit = Math.min(rc, maxRC);
		layoutDirty = true;
	}

	/** The first row or column that the pane may show. */
	public int getMin()
	{
		return minRC;
	}

	/** The last row or column that the pane may show. */
	public int getMaxRC()
	{
		return maxRC;
	}

	/** The last row or column that is wholly visible. */
	public int getLastVisible()
	{
		refreshIfNeeded();
		return lastVisible;
	}

	public int getFirstVisibleRC()
	{
		refreshIfNeeded();
		return firstVisible;
	}

	public int getLastVisibleRC()
	{
		refreshIfNeeded();
		return lastRC;
	}

	/** Whether row or column rc is visible. */
	public boolean isVisible(int rc)
	{
		return indexOf(rc, true) >= 0 || indexOf(rc, false) >= 0;
	}

	/** The index of rc among the entries that follow the titles (def), or among the titles, or -1. */
	private int indexOf(int rc, boolean def)
	{
		// Binary search works because each part of entries holds increasing numbers, as layout
		// adds them in order. The unsigned shift keeps the midpoint right even when low + high
		// overflows.
		int low = def ? splitIndex : 0;
		int high = def ? entryCount - 1 : splitIndex - 1;
		while (low <= high)
		{
			int mid = (low + high) >>> 1;
			if (entries[mid].rc < rc)
				low = mid + 1;
			else if (entries[mid].rc > rc)
				high = mid - 1;
			else
				return mid;
		}
		return -1;
	}

	/** The sizes of the rows or columns at the zoom of the pane. */
	public LayoutCache getLayout()
	{
		return isRows ? painter.rowsLayout : painter.colsLayout;
	}

	/** Whether the antialiased (print) layout is used. */
	public boolean isAntialiased()
	{
		return antialiased;
	}

	/** Whether the layout must be worked out again before painting. */
	public boolean needsRefresh()
	{
		return layoutDirty || isScrollPending();
	}

	/** Applies a pending scroll and works out the layout again; the model hears of a new first row or column. */
	public void refresh()
	{
		int oldFirst = first;
		// The scroll flags are cleared before layout, so it runs with no scroll pending. The model
		// is told only when the first one changed.
		if (isScrollPending())
			first = pendingFirst();
		scrollToStart = scrollToEnd = false;
		layout();
		if (first != oldFirst)
			model.onScroll(first);
	}

	/** Refreshes when the layout is out of date and the painter has worked out its sizes. */
	private void refreshIfNeeded()
	{
		// A twipsPerColUnit of 0 means the sizes are not known yet. The getters then give the
		// values of the last layout.
		if (needsRefresh() && painter.twipsPerColUnit != 0)
			refresh();
	}

	/** Drops the layout, so that the next refresh works it out again. */
	public void invalidate()
	{
		layoutDirty = true;
	}

	/**
	 * Lays out the rows or columns that reach into the pane: first the outline area and the
	 * header, then one entry for each title row or column that is not hidden, then one for each
	 * from the first one on. An entry covers its cells and, at its end, the grid line after them.
	 * The pane of a view ends at endPos, where the last entry may be cut off; a printed page ends
	 * at the clipEnd that its painter sets, and only whole entries go on it.
	 */
	public void layout()
	{
		LayoutCache sizes = getLayout();
		// A view clips where its pane ends; a page keeps the clipEnd its painter set.
		if (!antialiased)
			clipEnd = endPos;
		// The outline of the other rows or columns takes room along this axis on the screen, where
		// the view shows its buttons: a band of 13 pixels for each of its levels, above the column
		// headings of the top panes and left of the row headings of the left panes.
		DimensionInfo outline = isRows ? painter.sheetBook.m_colInfo : painter.sheetBook.m_rowInfo;
		boolean outlineShown = !antialiased && (painter.paneIndex & (isRows ? 1 : 2)) != 0
				&& painter.sheetViewInfo.isShowOutlineSymbols();
		outlineLevels = outlineShown ? outline.getOutlineLevels() : 0;
		outlineStart = startPos;
		// 4 pixels are added to the bands: 3 levels take 3 * 13 + 4 = 43 pixels, and no levels
		// take none.
		outlineEnd = startPos + (outlineLevels > 0 ? outlineLevels * 13 + 4 : 0);
		boolean heading = isRows ? painter.showsColHeadings() : painter.showsRowHeadings();
		headerStart = outlineEnd;
		// headerEnd is the last pixel of the header. With no heading it is headerStart - 1, and
		// the entries start at headerStart.
		headerEnd = headerStart + (heading ? sizes.headerSize : 0) - 1;
		dataOrigin = headerEnd;
		PageBreaks breaks = isRows ? painter.sheetBook.getPrintInfo().getRowBreaks() : painter.sheetBook.getPrintInfo().getColBreaks();
		entryCount = 0;
		int pos = headerEnd + 1;
		for (int rc = titleFirst; rc < titleFirst + titleCount && pos < clipEnd; rc++)
			pos = addEntry(sizes, breaks, rc, pos, true);
		// splitIndex is the index of the first entry that is not a title; the title entries lie
		// before it.
		splitIndex = frozenCount = entryCount;
		// visibleStart is the last pixel of the titles, or the header end when there are none.
		visibleStart = pos - 1;
		clipStart = visibleStart + 1;
		span.start = firstRC = first;
		lastVisible = lastDrawn = first;
		for (int rc = first; rc <= lastLimit && pos < clipEnd; rc++)
			pos = addEntry(sizes, breaks, rc, pos, false);
		// The array is made anew only when the count changes.
		if (rcNumbers.length != entryCount)
			rcNumbers = new int[entryCount];
		for (int i = 0; i < entryCount; i++)
			rcNumbers[i] = entries[i].rc;
		// With no entries after the titles, first stands in for firstVisible and lastRC, so
		// scrollCount is then 1.
		boolean scrolled = entryCount > splitIndex;
		firstVisible = scrolled ? entries[splitIndex].rc : first;
		lastRC = scrolled ? entries[entryCount - 1].rc : first;
		scrollStart = first;
		// First 10 and lastRC 24 give 15.
		scrollCount = lastRC - first + 1;
		dataEnd = entryCount > 0 ? entries[entryCount - 1].end : headerEnd;
		visibleEnd = Math.min(dataEnd, clipEnd - 1);
		lastCell = isRows ? painter.sheetBook.getLastRow() : painter.sheetBook.getLastCol();
		layoutDirty = false;
		positionDirty = false;
	}

	/**
	 * Adds the entry of rc, a title or not, at pos unless rc is hidden, and returns the position
	 * after it; a page takes no entry cut off at its end.
	 */
	private int addEntry(LayoutCache sizes, PageBreaks breaks, int rc, int pos, boolean title)
	{
		int size = sizes.getSize(rc);
		// A hidden one takes no entry and no room. On a page, one that would pass clipEnd returns
		// clipEnd, which ends both loops of layout. An entry ending at clipEnd - 1 still fits.
		if (size == 0 || antialiased && pos + size > clipEnd)
			return size == 0 ? pos : clipEnd;
		if (entryCount == entries.length)
			entries = java.util.Arrays.copyOf(entries, Math.max(16, 2 * entryCount));
		HeaderEntry entry = entries[entryCount];
		if (entry == null)
			entry = entries[entryCount] = new HeaderEntry();
		entry.rc = rc;
		entry.start = pos;
		entry.end = pos + size - 1;
		DimensionInfo own = isRows ? painter.sheetBook.m_rowInfo : painter.sheetBook.m_colInfo;
		entry.level = own.getInfo(rc).level;
		entry.buttonState = own.getButtonState(rc);
		entry.pageBreak = breaks.isPageBreak(rc + 1);
		// Only non-title entries that end before clipEnd count. Layout starts both at first, so
		// when the first one is cut off they stay at first.
		if (!title && entry.end < clipEnd)
			lastVisible = lastDrawn = rc;
		entryCount++;
		return pos + size;
	}

	/** Drops the layout and the scroll state. */
	public void reset()
	{
		scrollToStart = scrollToEnd = false;
		layoutDirty = true;
	}

	/** Whether a scroll has been asked for that the layout has not applied yet. */
	public boolean isScrollPending()
	{
		return scrollToStart || scrollToEnd;
	}

	/**
	 * The first row or column that the pending scroll leads to: scrollTarget itself, or, scrolling
	 * to the end, the one from which scrollTarget is the last that is wholly visible.
	 */
	private int pendingFirst()
	{
		int target = Math.max(minRC, Math.min(scrollTarget, maxRC));
		if (!scrollToEnd)
			return target;
		LayoutCache sizes = getLayout();
		// The room is the pixels after the titles. The walk goes back from target while the one
		// before still fits: with 20 pixels each and a room of 100, target 50 gives 46. Hidden
		// ones take 0 and are always passed.
		int room = clipEnd - clipStart;
		int rc = target;
		int used = sizes.getSize(rc);
		while (rc > minRC && used + sizes.getSize(rc - 1) <= room)
			used += sizes.getSize(--rc);
		return rc;
	}

	/** Puts into delta the pixels that a pending scroll moves by and into range the pixels it moves; true when all of them move. */
	public boolean getScrollInfo(int[] delta, int[] range)
	{
		range[0] = clipStart;
		range[1] = clipEnd;
		// A pane that was never laid out has no pixels to move.
		if (painter.twipsPerColUnit == 0)
		{
			delta[0] = 0;
			return false;
		}
		int newFirst = pendingFirst();
		// Long, as the pixels over many rows may pass the int range. A forward scroll moves the
		// pixels back, so the delta is then negative.
		long move = newFirst >= first ? -distance(first, newFirst) : distance(newFirst, first);
		// Kept within Integer.MAX_VALUE / 2 either way, so it fits an int.
		delta[0] = (int) Math.max(Math.min(move, Integer.MAX_VALUE / 2), Integer.MIN_VALUE / 2);
		// True only when the move is less than the room after the titles.
		return Math.abs(move) < clipEnd - clipStart;
	}

	/** The pixels that the rows or columns from rc1 up to, not with, rc2 take. */
	private long distance(int rc1, int rc2)
	{
		LayoutCache sizes = getLayout();
		long pixels = 0;
		for (int rc = rc1; rc < rc2;)
		{
			// The size of rc stands for every one up to getLastRC of its entry, so a run is added
			// at once: 20-pixel rows 10 to 29 give 400.
			int end = Math.min(sizes.getEntry(rc).getLastRC() + 1, rc2);
			pixels += (long) sizes.getSize(rc) * (end - rc);
			rc = end;
		}
		return pixels;
	}

	/** Scrolls so that rc is visible; true when the list scrolled. */
	public boolean ensureVisible(int rc)
	{
		refreshIfNeeded();
		rc = Math.max(minRC, Math.min(rc, maxRC));
		// A scroll back takes effect at once and tells the model; a scroll forward is left pending
		// for the next refresh.
		if (rc < first)
		{
			scrollToStart = scrollToEnd = false;
			setFirst(rc);
			model.onScroll(first);
			return true;
		}
		// There is no scroll when no entries follow the titles, or when rc is already the first
		// one after them.
		if (rc > lastVisible && entryCount > splitIndex && entries[splitIndex].rc != rc)
		{
			scrollTarget = rc;
			scrollToEnd = true;
			return true;
		}
		return false;
	}

	/** Finds the pixels of rc1 to rc2 as the pane lays them out, also where they lie outside it; partial is unused. */
	public void locate(int rc1, int rc2, boolean partial)
	{
		calcRange(rc1, rc2, true);
	}

	/**
	 * The row or column that a move from rc to target arrives at: target within the rows or
	 * columns of the list, or where it is hidden the next one shown beyond it, else the last one
	 * shown before it.
	 */
	public int adjust(int rc, int target)
	{
		LayoutCache sizes = getLayout();
		target = Math.max(minRC, Math.min(target, maxRC));
		// The search goes first outward from target, away from rc. If all of those are hidden, it
		// goes back toward rc, stopping at rc even when rc is hidden.
		int step = target < rc ? -1 : 1;
		for (int next = target; next >= minRC && next <= maxRC; next += step)
		{
			if (sizes.getSize(next) != 0)
				return next;
		}
		int back = target;
		while (back != rc && sizes.getSize(back) == 0)
			back -= step;
		return back;
	}

	/**
	 * Moves pos to the nearest grid line between rows or columns within tolerance pixels: after
	 * pos for a positive tolerance, before it for a negative one.
	 */
	public int adjustPos(int pos, int tolerance)
	{
		refreshIfNeeded();
		int nearest = pos;
		for (int i = 0; i < entryCount; i++)
		{
			int line = entries[i].end;
			// Entries lie at increasing pixels. A positive tolerance keeps the first line in
			// reach; a negative one overwrites to the last.
			if (tolerance >= 0 ? line >= pos && line - pos <= tolerance && nearest == pos : line <= pos && pos - line <= -tolerance)
				nearest = line;
		}
		return nearest;
	}

	/**
	 * Sets the start and end positions to those of rows or columns rc1 to rc2: among the entries
	 * after the titles for def, among the titles otherwise, and where they would lie when they
	 * are not laid out.
	 */
	public void calcRange(int rc1, int rc2, boolean def)
	{
		refreshIfNeeded();
		int from = def ? first : titleFirst;
		int origin = def ? visibleStart + 1 : headerEnd + 1;
		int index = indexOf(rc1, def);
		// When rc1 is not laid out, its start is counted from origin by the sizes between: with
		// first 10, origin 100 and 20-pixel rows, rc1 5 starts at 0.
		rangeStart = index >= 0 ? entries[index].start : rc1 >= from ? origin + distance(from, rc1) : origin - distance(rc1, from);
		index = indexOf(rc2, def);
		// The end is the last pixel, one before where rc2 + 1 starts.
		rangeEnd = index >= 0 ? entries[index].end : rc2 >= from ? origin - 1 + distance(from, rc2 + 1) : origin - 1 - distance(rc2 + 1, from);
	}

	/** What calcRange found. */
	private long rangeStart;
	private long rangeEnd;

	/** Sets rangeStartPos and rangeEndPos to the visible part of rc1 to rc2; false when none of it is visible. */
	public boolean calcVisibleRange(int rc1, int rc2, boolean def)
	{
		calcRange(rc1, rc2, def);
		int low = def ? visibleStart + 1 : headerEnd + 1;
		// The titles end at visibleStart, and no further than visibleEnd.
		int high = def ? visibleEnd : Math.min(visibleStart, visibleEnd);
		if (rangeEnd < low || rangeStart > high || rangeEnd < rangeStart)
			return false;
		// The casts hold, since both values are clamped within low and high, which are ints.
		rangeStartPos = (int) Math.max(rangeStart, low);
		rangeEndPos = (int) Math.min(rangeEnd, high);
		return true;
	}

	/** The start position that calcRange found. */
	public long getStartPos()
	{
		return rangeStart;
	}

	/** The end position that calcRange found. */
	public long getEndPos()
	{
		return rangeEnd;
	}

	/** Puts into range the visible entries of rc1 to rc2 and their pixels, among those after the titles for def, among the titles otherwise. */
	public void getVisibleRange(RangeHolder range, int rc1, int rc2, boolean def)
	{
		refreshIfNeeded();
		int firstIndex = def ? splitIndex : 0;
		int lastIndex = def ? entryCount - 1 : splitIndex - 1;
		// Relies on the entries being in increasing order. With none in range, startPos is one
		// past endPos.
		while (firstIndex <= lastIndex && entries[firstIndex].rc < rc1)
			firstIndex++;
		while (lastIndex >= firstIndex && entries[lastIndex].rc > rc2)
			lastIndex--;
		range.firstIndex = firstIndex;
		range.lastIndex = lastIndex;
		range.startPos = firstIndex <= lastIndex ? entries[firstIndex].start : headerEnd + 1;
		range.endPos = firstIndex <= lastIndex ? entries[lastIndex].end : headerEnd;
	}

	/**
	 * Sets dirtyTop and dirtyBottom to the pixels of rc1 to rc2 that must be painted again, among
	 * the entries after the titles in the first pass and among the titles in the second; false
	 * when none are visible.
	 */
	public boolean getDirtyRange(int rc1, int rc2, boolean firstPass)
	{
		RangeHolder range = new RangeHolder();
		getVisibleRange(range, rc1, rc2, firstPass);
		if (range.firstIndex > range.lastIndex)
			return false;
		dirtyTop = range.startPos;
		dirtyBottom = range.endPos;
		return true;
	}

	/** What calcRCFromLPos found. */
	private int lposRC;
	private short lposOffset;

	/**
	 * Finds the row or column at logical position pos and the offset into it, in 1/256 of the
	 * height of a row or 1/1024 of the width of a column.
	 */
	public void calcRCFromLPos(int pos)
	{
		calcRCFromLPos((long) pos);
	}

	public void calcRCFromLPos(long pos)
	{
		refreshIfNeeded();
		LayoutCache sizes = getLayout();
		int rc = first;
		long start = clipStart;
		if (pos >= start)
		{
			// Going forward, the walk stops at maxRC, which then takes any pos beyond.
			while (rc < maxRC && start + sizes.getSize(rc) <= pos)
				start += sizes.getSize(rc++);
		}
		else
		{
			// Going back from clipStart, it counts the sizes of the ones before first, whether or
			// not they are titles.
			while (rc > minRC && start > pos)
				start -= sizes.getSize(--rc);
		}
		int size = sizes.getSize(rc);
		lposRC = rc;
		// A 20-pixel row with pos 5 pixels into it gives 5 * 256 / 20 = 64. The offset is at most
		// 255 or 1023, and 0 in a hidden one.
		lposOffset = (short) (size == 0 ? 0 : Math.max(0, Math.min((pos - start) * (isRows ? 256 : 1024) / size, isRows ? 255 : 1023)));
	}

	/** The row or column that calcRCFromLPos found. */
	public int getRCFromLPosRC()
	{
		return lposRC;
	}

	/** The offset into it that calcRCFromLPos found. */
	public short getRCFromLPosOffset()
	{
		return lposOffset;
	}

	/**
	 * Puts the row or column at pixel pos into cell; false when pos is outside the data area.
	 * With nearest, a position before or after the entries takes the first or the last one.
	 */
	public boolean posToRC(int pos, CellRef cell, boolean nearest)
	{
		refreshIfNeeded();
		if (entryCount == 0)
			return false;
		int rc;
		if (pos < entries[0].start)
		{
			if (!nearest)
				return false;
			rc = entries[0].rc;
		}
		else if (pos > entries[entryCount - 1].end || pos >= endPos)
		{
			if (!nearest)
				return false;
			rc = lastVisible;
		}
		else
		{
			int index = 0;
			// Finds the first entry ending at or after pos. Entries touch, with no gap between
			// them.
			while (entries[index].end < pos)
				index++;
			rc = entries[index].rc;
		}
		if (isRows)
			cell.row = rc;
		else
			cell.col = rc;
		return true;
	}

	/** Sets the pixels of row or column rc into key. */
	public void setRange(int rc, RangeKey key, boolean def)
	{
		calcRange(rc, rc, def);
		if (isRows)
		{
			key.top = (int) rangeStart;
			key.bottom = (int) rangeEnd;
		}
		else
		{
			key.left = (int) rangeStart;
			key.right = (int) rangeEnd;
		}
	}

	/** The rows or columns repeated before the others, as the titles of a printed page: the first one and how many. */
	private int titleFirst;
	private int titleCount;

	/** Repeats count rows or columns from first before the others, as the titles of a printed page. */
	public void setPixelRange(int first, int count)
	{
		// The parameter first hides the field of the same name here.
		titleFirst = first;
		titleCount = count;
		layoutDirty = true;
	}
}
