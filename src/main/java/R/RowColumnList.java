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
		/** The number of rows or columns there are. */
		int getCount()
		{
			throw new UnsupportedOperationException("#10");
		}

		/** The list now starts at row or column pos. */
		void onScroll(int pos)
		{
			throw new UnsupportedOperationException("#10");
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

	/** Binds the list to the painter of its pane; maxIndex is the last row or column number there may be. */
	public void init(GridPainter painter, boolean rows, boolean defChanged, int maxIndex, boolean appending)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setMinRC(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setMaxRC(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The row or column that the pane starts with when it is laid out. */
	public void setFirstRC(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The first row or column that the pane shows. */
	public int getFirst()
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setFirst(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The last row or column that the pane shows. */
	public int getLast()
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setLast(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The first row or column that the pane may show. */
	public int getMin()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The last row or column that the pane may show. */
	public int getMaxRC()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The last row or column that is wholly visible. */
	public int getLastVisible()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getFirstVisibleRC()
	{
		throw new UnsupportedOperationException("#10");
	}

	public int getLastVisibleRC()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether row or column rc is visible. */
	public boolean isVisible(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The sizes of the rows or columns at the zoom of the pane. */
	public LayoutCache getLayout()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the antialiased (print) layout is used. */
	public boolean isAntialiased()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the layout must be worked out again before painting. */
	public boolean needsRefresh()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Works out the layout again. */
	public void refresh()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Drops the layout, so that the next refresh works it out again. */
	public void invalidate()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Lays out the rows or columns from the first one to the last one. */
	public void layout()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Drops the layout and the scroll state. */
	public void reset()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether a scroll has been asked for that the layout has not applied yet. */
	public boolean isScrollPending()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Puts into delta the pixels that a pending scroll moves by and into range the pixels it moves; true when all of them move. */
	public boolean getScrollInfo(int[] delta, int[] range)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Scrolls so that rc is visible; true when the list scrolled. */
	public boolean ensureVisible(int rc)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Scrolls so that rc1 to rc2 are visible, as far as they fit. */
	public void locate(int rc1, int rc2, boolean partial)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The row or column that moving from rc by delta arrives at, skipping hidden ones. */
	public int adjust(int rc, int delta)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Moves pos to the nearest edge between rows or columns, within tolerance pixels. */
	public int adjustPos(int pos, int tolerance)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the start and end positions to those of rows or columns rc1 to rc2. */
	public void calcRange(int rc1, int rc2, boolean def)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets rangeStartPos and rangeEndPos to the visible part of rc1 to rc2; false when none of it is visible. */
	public boolean calcVisibleRange(int rc1, int rc2, boolean def)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The start position that calcRange found. */
	public long getStartPos()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The end position that calcRange found. */
	public long getEndPos()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Puts into range the visible entries of rc1 to rc2 and their pixels. */
	public void getVisibleRange(RangeHolder range, int rc1, int rc2, boolean def)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets dirtyTop and dirtyBottom to the pixels of rc1 to rc2 that must be painted again; false when none are visible. */
	public boolean getDirtyRange(int rc1, int rc2, boolean firstPass)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Finds the row or column at logical position pos and the offset into it. */
	public void calcRCFromLPos(int pos)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void calcRCFromLPos(long pos)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The row or column that calcRCFromLPos found. */
	public int getRCFromLPosRC()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The offset into it that calcRCFromLPos found. */
	public short getRCFromLPosOffset()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Puts the row or column at pixel pos into cell; false when pos is outside the data area. */
	public boolean posToRC(int pos, CellRef cell, boolean nearest)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Sets the pixels of row or column rc into key. */
	public void setRange(int rc, RangeKey key, boolean def)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Lays out only the rows or columns between pixels start and end. */
	public void setPixelRange(int start, int end)
	{
		throw new UnsupportedOperationException("#10");
	}
}
