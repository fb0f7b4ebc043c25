/*
 * Paints one pane of a worksheet view onto a DeviceContext and maps between cell ranges and pixel
 * positions for drawing objects. It paints headings, outline brackets, cell backgrounds, values,
 * borders, selection marks and the copy marquee. attach binds the painter to a sheet and view, and
 * beginPaint and endPaint bracket each paint pass. updateMetrics turns resolution and zoom into
 * pen widths and layout caches. paintGrid trims the row and column entry lists to the damaged
 * area, then runs paintRow through clipPaint once per quadrant, collecting cell edges in two
 * BorderGrid arrays that are stroked after the rows. Calls that test isChartSheet are handed to
 * the inner ChartSheetPainter for chart sheets.
 */
package R;

import device.DeviceAdapter;
import drawing.escher.ClientAnchor;
import drawing.escher.DrawingView;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import app.gfx.Border;
import app.gfx.BorderGrid;
import app.gfx.Bounds;
import app.gfx.DeviceContext;
import app.gfx.Extent;
import app.gfx.Font;
import gfx.IndexedColor;
import app.gfx.JustifiedText;
import app.gfx.Justification;
import app.gfx.Palette;
import app.gfx.Point;
import app.gfx.Rect;
import app.gfx.RectD;
import app.gfx.Region;
import app.gfx.TextLayout;
import pivot.PivotRange;
import scroll.ScrollInfo;
import core.JustifiedRun;
import core.NumericValue;
import core.TextRun;
import core.ValueFormat;
import ui.FontCheckingContext;
import ui.SelectionStyle;
import util.Numbers;

public class GridPainter implements DrawingView
{
	/**
	 * Logical resolution of the current context, read in updateMetrics; the values stay from the
	 * last pass after endPaint drops the context.
	 */
	public int				pixelsPerInchX;
	public int				pixelsPerInchY;

	/**
	 * Hold the logical resolution scaled by the zoom percent and rounded: 96 at zoom 150 gives
	 * (14400 + 50) / 100 = 144. attach sets the column value to 0, so the next beginPaint sees a
	 * mismatch and reruns updateMetrics.
	 */
	int				twipsPerColUnit;
	int				twipsPerRowUnit;

	/**
	 * Stroke widths of vertical and horizontal lines, and how far cell content sits inside them.
	 * All four are 1 unless the row list is antialiased, in which case updateMetrics derives them
	 * from the scaled resolution.
	 */
	int				colPenWidth;
	int				rowPenWidth;
	int				colInset;
	int				rowInset;

	Workbook		book;
	Worksheet			sheetBook;
	SheetViewInfo	sheetViewInfo;
	BookViewInfo	bookViewInfo;
	SheetView2		sheetView;
	Palette			palette;
	/**
	 * When set, paintCell, paintCellBackground and paintFill skip pattern fills, and text and
	 * headings use colour index 4. attach clears it.
	 */
	boolean			printing;
	/**
	 * Set by markRowsDirty and cleared by invalidateDrawingExtent; refreshRowsOrCols and the
	 * needsRedraw checks read it.
	 */
	boolean			rowsDirty;
	boolean			showGridLines;
	boolean			showColHeadings;
	boolean			showRowHeadings;
	/**
	 * Chosen in attach; when true, beginPaint reads the grid and heading switches from the sheet's
	 * print options instead of the view options.
	 */
	boolean			appending;
	/**
	 * Tested between columns in paintRow, between rows in clipPaint and between row headings in
	 * paintGrid, so a pass can stop partway and leave the rest unpainted.
	 */
	boolean			cancelled;
	/**
	 * Zoom percent copied from the view info in attach; it scales the resolution, the fonts passed
	 * to applyFont and the header font in drawHeaders.
	 */
	int				zoomScale;
	Rect			bounds;
	/**
	 * Scratch rectangle and region shared by the selection frame, the copy marquee and
	 * invertDropRange; each use overwrites them.
	 */
	Rect			markRect;
	Region			clipRegion;
	DatabaseRegion	databaseRegion;
	/**
	 * Per sheet row or column size caches, rebuilt by updateMetrics. A size of 0 is treated as a
	 * hidden row or column by the neighbour searches and the border lookups.
	 */
	LayoutCache		colsLayout;
	LayoutCache		rowsLayout;

	/**
	 * Ordered pane entries, each with a sheet index (rc) and pixel start and end. The constructor
	 * gives each list a model whose onScroll writes the pane's scroll position back to the view.
	 */
	public RowColumnList	m_rowList;
	public RowColumnList	m_colList;

	/**
	 * Only valid between beginPaint and endPaint; every drawing and measuring method here
	 * dereferences it.
	 */
	DeviceContext	graphics;
	JustifiedRun	justifiedRun;
	RangeHolder		visibleRange;
	/**
	 * Per entry edge styles and colours for the painted range. borderGrid holds cell borders and
	 * default grid lines. clipGrid holds page breaks, frozen lines and pivot frames and is stroked
	 * after borderGrid.
	 */
	BorderGrid		borderGrid;
	BorderGrid		clipGrid;
	TextLayout		textLayout;
	/**
	 * The pane this painter draws. Bit 1 and bit 2 select the side of the split, as used by
	 * isPaneVisible, paintGrid and invalidateDrawingExtent; the default constructor uses 3.
	 */
	int				paneIndex;
	boolean			isActivePane;

	/**
	 * Singly linked list of formula cells recorded by invalidateFormulaRows, kept between passes
	 * so the next pass can compare against it. cellTail is the last node written this pass and
	 * cellCursor is the next node to reuse.
	 */
	CellNode		cellHead;
	CellNode		cellTail;
	CellNode		cellCursor;

	public Rect getRect()
	{
		return bounds;
	}

	/**
	 * Uses the list's fixed count when it has one, otherwise asks its model.
	 */
	int rowCount()
	{
		return m_rowList.hasFixedCount ? m_rowList.fixedCount : m_rowList.model.getCount();
	}

	int colCount()
	{
		return m_colList.hasFixedCount ? m_colList.fixedCount : m_colList.model.getCount();
	}

	/**
	 * Pushes new bounds into the row and column lists only when an edge differs, so repeated calls
	 * with the same area keep the cached layout. The lists' start and end positions always mirror
	 * the bounds.
	 */
	void setBounds(Bounds pz)
	{
		int xRight = pz.right();
		int yBottom = pz.bottom();
		if ( bounds.left != pz.x || bounds.right != xRight
				|| bounds.top != pz.y || bounds.bottom != yBottom )
		{
			m_colList.startPos = bounds.left = pz.x;
			m_colList.endPos = bounds.right = xRight;

			m_rowList.startPos = bounds.top = pz.y;
			m_rowList.endPos = bounds.bottom = yBottom;

			updateLayout();
		}
	}

	/**
	 * Marks the chart sheet layout as changed and invalidates the row and
	 * column layout.
	 */
	void updateLayout()
	{
		chartSheetPainter.markScrollChanged();

		m_rowList.invalidate();
		m_colList.invalidate();
	}

	/**
	 * Pane index 3 has both bits set, so isPaneVisible needs no split for it.
	 */
	GridPainter()
	{
		this(3);
	}

	GridPainter(int index)
	{
		super();
		borderGrid = new BorderGrid();
		clipGrid = new BorderGrid();
		paneIndex = index;
		colsLayout = new LayoutCache(index);
		rowsLayout = new LayoutCache(index);

		// After the base call, the row model stores the new top row in the view info for this pane
		// and lets the view sync the other panes inside an update batch. It returns early when no
		// view is attached or the stored top row already equals the new one, so a repeat
		// notification with the same row changes nothing.
		m_rowList = new RowColumnList(new RowColumnList.RCModel()
		{
			@Override
			void onScroll(int topRowPos)
			{
				super.onScroll(topRowPos);
				if (sheetView == null)
				{
					return;
				}
				SheetViewInfo viewInfo = sheetView.getSheetViewInfo();
				if (viewInfo.getTopRowInPane(paneIndex) == topRowPos)
				{
					return;
				}
				sheetView.updateBatch.begin();
				viewInfo.setTopRowInPane(paneIndex, topRowPos);
				sheetView.syncPanes();
				sheetView.updateBatch.end();
			}
		});
		// Column counterpart of the row hook above: it stores the leftmost column for this pane
		// and syncs the other panes the same way.
		m_colList = new RowColumnList(new RowColumnList.RCModel()
		{
			@Override
			void onScroll(int leftColPos)
			{
				super.onScroll(leftColPos);
				if (sheetView == null)
				{
					return;
				}
				SheetViewInfo viewInfo = sheetView.getSheetViewInfo();
				if (sheetView == null
						|| viewInfo.getLeftColInPane(paneIndex) == leftColPos)
				{
					return;
				}
				sheetView.updateBatch.begin();
				viewInfo.setLeftColInPane(paneIndex, leftColPos);
				sheetView.syncPanes();
				sheetView.updateBatch.end();
			}
		});

		bounds = new Rect();
		markRect = new Rect();
		clipRegion = new Region();
		databaseRegion = new DatabaseRegion();
		justifiedRun = new JustifiedRun();
		visibleRange = new RangeHolder();
	}

	/**
	 * The book-wide clipboard state; paintGrid reads it to decide whether to draw the copy marquee
	 * on this sheet.
	 */
	BookCache.Clipboard getClipboard()
	{
		return book.m_cache.clipboard;
	}

	/**
	 * Must run before beginPaint, since later methods read sheetBook, sheetViewInfo and the lists.
	 * A device adapter that implements SelectionStyle replaces the selection frame width and fill
	 * colour defaults of 3 and 76.
	 */
	void attach(Worksheet pSheet, BookViewInfo bvi, SheetView2 sv,
			DeviceAdapter adapter, boolean bDefChanged, boolean appending)
	{

		sheetBook = pSheet;
		book = pSheet.m_book;
		bookViewInfo = bvi;
		sheetViewInfo = sheetBook.findViewInfo(bookViewInfo);
		sheetView = sv;
		deviceAdapter = adapter;

		if ( adapter instanceof SelectionStyle )
		{
			selLineWidth = ((SelectionStyle) adapter).getSelLineWidth();
			selFillColor = ((SelectionStyle) adapter).getSelFillColor();
		}
		palette = book.getPalette();

		// Chart sheets skip list setup; their layout comes from ChartSheetPainter.
		if ( !isChartSheet() )
		{
			// The last-index limits 0x000FFFFF and 0x00003FFF equal the 1048575 and 16383 bounds
			// this class uses when walking rows and columns.
			m_rowList.init(this, true, bDefChanged, 0x000FFFFF, appending);
			m_colList.init(this, false, bDefChanged, 0x00003FFF, appending);

			this.appending = appending;

			colPenWidth = 1;
			rowPenWidth = 1;
			colInset = 1;
			rowInset = 1;

			rowsDirty = false;
			printing = false;

			// Min, max and first visible row and column come from this pane's view info, so each
			// pane keeps its own scroll position.
			m_colList.setMinRC( sheetViewInfo.getMinCol(paneIndex));
			m_rowList.setMinRC( sheetViewInfo.getMinRow(paneIndex));
			m_colList.setMaxRC( sheetViewInfo.getMaxCol(paneIndex));
			m_rowList.setMaxRC( sheetViewInfo.getMaxRow(paneIndex));
			m_colList.setFirstRC( sheetViewInfo.getLeftColInPane(paneIndex));
			m_rowList.setFirstRC( sheetViewInfo.getTopRowInPane(paneIndex));

			zoomScale = sheetViewInfo.getScale();
			// Zero makes the comparison in beginPaint fail on the first paint after attaching,
			// which forces updateMetrics.
			twipsPerColUnit = 0;
		}
	}

	/**
	 * Starts a paint pass. It keeps the context and recomputes metrics when twipsPerColUnit
	 * differs from the context's x resolution. At zoom 100 the scaled value equals the resolution,
	 * so repaints on the same device skip updateMetrics. At zoom 150 on a 96 resolution the values
	 * are 144 and 96, so every pass reruns it.
	 */
	void beginPaint(DeviceContext context)
	{
		SheetOptions info = appending ? sheetBook.getPrintInfo() : sheetViewInfo;
		showGridLines = info.isShowGridLines();
		showRowHeadings = info.isShowRowHeading(paneIndex);
		showColHeadings = info.isShowColHeading(paneIndex);

		graphics = context;

		if ( twipsPerColUnit != context.getLogPixelsX() )
		{
			updateMetrics();
		}
	}

	/**
	 * Ends a paint pass. After this, graphics is null and any drawing call here would fail until
	 * the next beginPaint.
	 */
	void endPaint()
	{
		graphics.setFont(null);
		graphics = null;
	}

	/**
	 * Recomputes everything that depends on the device resolution and zoom: scaled resolution, pen
	 * widths and insets, the width of '0' in the default font, and both layout caches. Only
	 * worksheet panes are measured.
	 */
	void updateMetrics()
	{
		if ( !isChartSheet() )
		{
			pixelsPerInchX = graphics.getLogPixelsX();
			pixelsPerInchY = graphics.getLogPixelsY();

			twipsPerColUnit = (pixelsPerInchX * zoomScale + 50) / 100;
			twipsPerRowUnit = (pixelsPerInchY * zoomScale + 50) / 100;

			colPenWidth = colInset = rowPenWidth = rowInset = 1;

			if ( isAntialiased() )
			{
				// Rounds the scaled resolution to the nearest 72nd, with a floor of 1: 144 gives
				// (144 + 36) / 72 = 2. Insets use 144ths, so 144 gives (144 + 72) / 144 = 1, and
				// 300 gives 2.
				colPenWidth = (twipsPerColUnit + 36) / 72;
				if ( colPenWidth == 0 )
					colPenWidth++;
				rowPenWidth = (twipsPerRowUnit + 36) / 72;
				if ( rowPenWidth == 0 )
					rowPenWidth++;

				colInset = (twipsPerColUnit + 72) / 144;
				if ( colInset == 0 )
					colInset++;
				rowInset = (twipsPerRowUnit + 72) / 144;
				if ( rowInset == 0 )
					rowInset++;
			}

			// The default font must be selected before the '0' measurement, because charWidth
			// feeds both the sheet sizing info and the layout caches.
			applyFont(book.getDefaultFont());

			int charWidth = graphics.getTextExtentX('0');
			// The sheet turns column widths into twips and back with the same width of '0' as the
			// screen lays them out with.
			if ( !isAntialiased() )
				sheetBook.setSizingInfo(charWidth, twipsPerColUnit, sheetBook.sizingMode);

			// Antialiased output lays out sizes with the sheet's print options; other output uses
			// the view options.
			SheetOptions pInfo = (isAntialiased()) ? sheetBook.getPrintInfo() : sheetViewInfo;

			colsLayout.init(sheetBook, sheetViewInfo, pInfo,
					twipsPerColUnit, twipsPerRowUnit, charWidth, true, this.isAntialiased());
			rowsLayout.init(sheetBook, sheetViewInfo, pInfo,
					twipsPerColUnit, twipsPerRowUnit, charWidth, false, this.isAntialiased());
		}
	}

	/**
	 * Every font change in this class goes through here, so each font is selected with the current
	 * zoom and scaled row resolution.
	 */
	private void applyFont(Font font)
	{
		graphics.setFont(font, zoomScale, twipsPerRowUnit);
	}

	/**
	 * Only runs that use high-byte characters are checked, and only when the context implements
	 * FontCheckingContext.
	 */
	private void checkTextFont(Font font, TextRun text)
	{
		if ( text != null && text.usesHiByte() )
		{
			String str = text.toString();
			if ( graphics instanceof FontCheckingContext )
			{
				((FontCheckingContext) graphics).checkFontSupporting(str);
			}
		}
	}

	/**
	 * Stores one formula cell in the reused list. If the cursor has run past the end, a new node
	 * is appended after the tail, or becomes the head when the list is empty. Later passes
	 * overwrite nodes in place.
	 */
	private void recordFormulaCell(int row, int col, Cell pCell)
	{
		if ( cellCursor == null )
		{
			cellCursor = new CellNode();
			if ( cellTail != null )
				cellTail.next = cellCursor;
			else
				cellHead = cellCursor;
		}
		// When formulas are shown at this position, only the cell's change count is kept, and
		// invalidateFormulaRows compares formulas by it. Otherwise the cell value is copied for an
		// equality test.
		if ( paneState.showsFormulaAt(row, col) && pCell.isFormula() )
			cellCursor.changeCount = pCell.getLastChangeCount();
		else
			cellCursor.data.copy(pCell);
		// The tail marks the last node written in this pass. Nodes after it stay linked for reuse
		// but are not compared.
		cellTail = cellCursor;
		cellCursor = cellCursor.next;
	}

	/**
	 * Returns the cell itself, or the top-left cell of its merged area when its format merges
	 * cells; null when the sheet has no cell there.
	 */
	private Cell getCellOrMerged(int rowNr, int colNr)
	{
		Cell dataCell;

		dataCell = sheetBook.getCell(rowNr, colNr);
		if ( dataCell != null && dataCell.m_format.m_bMergeCells )
		{
			CellRange mergedArea = sheetBook.getMergedCell(rowNr, colNr);
			dataCell = sheetBook.getCell(mergedArea.getRow1(), mergedArea
					.getCol1());
		}
		return dataCell;
	}

	/**
	 * Finds visible cells whose formula results changed since the last pass and invalidates the
	 * horizontal span each change may cover in the view. It walks visible rows and columns, looks
	 * past an empty first or last column for a neighbouring cell whose text runs into view, and
	 * compares each formula cell with the next node of the previous pass's list while recording
	 * the new one. Text changes open a span that stays open until a cell that does not extend
	 * right.
	 */
	void invalidateFormulaRows(
			SheetView2 view,
			boolean bDefChanged,
			boolean bDefRowsChanged,
			boolean bDefColsChanged)
	{
		if ( !isChartSheet() )
		{
			// Nothing is compared when the pane state is invalid or the pane has no width or
			// height.
			if ( !paneState.isValid()
					|| m_rowList.startPos >= m_rowList.endPos
					|| m_colList.startPos >= m_colList.endPos )
				return;
			// pStartCell walks the previous pass's records while cellCursor rewrites the same
			// nodes from the head; pLastCell bounds the old records.
			CellNode pStartCell = cellHead;

			cellCursor = cellHead;
			CellNode pLastCell = cellTail;
			// With the tail cleared, recordFormulaCell makes a new node the head if the old list
			// was empty, or appends after the last node written in this pass.
			cellTail = null;

			m_rowList.getVisibleRange(visibleRange, 0, 1048575, bDefRowsChanged);
			int rowStart = visibleRange.firstIndex;
			int rowEnd = visibleRange.lastIndex;
			int lastRow = sheetBook.getLastRow();

			m_colList.getVisibleRange(visibleRange, 0, 1048575, bDefColsChanged);
			int leftOffs = visibleRange.startPos;
			int rightOffs = visibleRange.endPos;
			int colStart = visibleRange.firstIndex;
			int colEnd = visibleRange.lastIndex;

			// The walk ends at the first visible row past the sheet's last used row, and rows with
			// no cells are skipped.
			for ( int r = rowStart; r <= rowEnd; r++ )
			{
				int rowNr = m_rowList.entries[r].rc;
				if ( rowNr > lastRow )
					return; // no more rows to paint

				int lastColumn = sheetBook.getLastColForRow(rowNr);

				if ( lastColumn < 0 )
					continue;

				// bInval records that part of this row must be invalidated. bLong records that a
				// changed run is still open to the right. left starts at the pane's left offset,
				// so a run that began off screen reaches the pane's edge.
				boolean bInval = false;
				boolean bLong = false;
				int left = leftOffs, right = 0;

				for ( int c = colStart; c <= colEnd; c++ )
				{
					int colNr = m_colList.entries[c].rc;
					int iCol = colNr;
					Cell pCell = getCellOrMerged(rowNr, colNr);

					// an empty first cell may show the text of a cell to its left
					searchLeft:
					if ( (pCell == null || pCell.isEmpty()
							&& !pCell.isExtendedCell()
							&& !pCell.m_format.m_bMergeCells)
							&& c == colStart )
					{
						pCell = null;

						// Starting just past the row's last used column avoids probing empty
						// columns beyond it. At column 100 with last column 12, the search starts
						// at 13 and first tests 12.
						if ( iCol > lastColumn + 1 )
							iCol = lastColumn + 1;

						Cell pCellData;
						do
						{
							if ( --iCol < 0 )
								break searchLeft;
							pCellData = getCellOrMerged(rowNr, iCol);
						}
						// Empty cells that do not extend, and zero-width (hidden) columns, are
						// passed over. The nearest remaining cell is used only if its format
						// extends right.
						while ( pCellData == null
								|| pCellData.isEmpty() && !pCellData.isExtendedCell()
								|| colsLayout.getSize(iCol) == 0 );
						if ( pCellData.getFormat().extendsRight() )
							pCell = pCellData;
					}

					// an empty last cell may show the text of a cell to its right
					searchRight:
					if ( (pCell == null || pCell.isEmpty()
							&& !pCell.isExtendedCell()
							&& !pCell.m_format.m_bMergeCells)
							&& c == colEnd )
					{
						pCell = null;

						iCol = colNr;
						Cell pCellData;
						do
						{
							// The rightward search stops at the row's last used column; the
							// nearest shown cell is used only if its format extends left.
							if ( ++iCol > lastColumn )
								break searchRight;
							pCellData = getCellOrMerged(rowNr, iCol);
						}
						while ( pCellData == null
								|| pCellData.isEmpty() && !pCellData.isExtendedCell()
								|| colsLayout.getSize(iCol) == 0 );
						if ( pCellData.getFormat().extendsLeft() )
							pCell = pCellData;
					}

					if ( pCell != null )
					{
						// Only formula cells are recorded and compared; other cells only affect
						// where a span starts or ends.
						Cell pRecData = pCell.isFormula() ? pCell : null;

						// Without bDefChanged, the pass only records the current formula cells for
						// the next comparison and invalidates nothing.
						if ( !bDefChanged )
						{
							if ( pRecData != null )
								recordFormulaCell(r, c, pRecData);
						}
						else
						{
							CellFormat pCellFormat = pCell.getFormat();
							boolean bInvalidate = false;

							if ( pRecData != null )
							{
								// A cell counts as changed when there is no previous record, or
								// when its change count (formulas shown) or its copied value
								// (results shown) differs from the record.
								if ( pStartCell == null || (paneState.showsFormulaAt(r, c)
										? pStartCell.changeCount != pCell.getLastChangeCount()
										: !pStartCell.data.equals(pRecData)) )
								{
									// A changed non-text result with alignment other than 6 stays
									// inside its own cell. It is invalidated only when the cell
									// found belongs to this column, not a neighbour found by the
									// searches. Any other change opens a run.
									if ( pStartCell != null && !pStartCell.data.isText()
											&& !pRecData.isText()
											&& pCellFormat.getHorizontalAlignment() != 6 )
									{
										if ( iCol == colNr )
										{
											bInvalidate = true;
											bLong = false;
										}
									}
									else
									{
										bLong = true;
										bInvalidate = true;
									}
								}

								// The previous-pass list advances once for every formula cell,
								// matching recordFormulaCell below.
								pStartCell = (pStartCell == null || pStartCell == pLastCell) ? null
										: pStartCell.next;
								recordFormulaCell(r, c, pRecData);
							}

							if ( bInvalidate )
							{
								// An open run starts at this cell unless the format extends left
								// or a span is already open. It closes here only when the format
								// does not extend right.
								if ( bLong )
								{
									if ( !bInval && !pCellFormat.extendsLeft() )
										left = m_colList.entries[c].start;
									if ( !pCellFormat.extendsRight() )
									{
										right = m_colList.entries[c].end + 1;
										bLong = false;
									}
								}
								else
								{
									if ( !bInval )
										left = m_colList.entries[c].start;
									right = m_colList.entries[c].end + 1;
								}
								bInval = true;
							}
							else if ( !pCell.isEmpty() )
							{
								// cell is not empty but has not changed
								if ( bLong )
								{
									right = m_colList.entries[c].start;
									bLong = false;
								}
								else if ( !bInval )
								{
									left = m_colList.entries[c].end + 1;
								}
							}
						}
					}

					// Columns after the row's last used column hold nothing to compare.
					if ( colNr >= lastColumn )
						break; // no more Cells to paint in this row
				}

				// A run still open at the end of the row reaches the right edge of the visible
				// range.
				if ( bLong )
					right = rightOffs + 1;

				if ( bInval )
				{
					int top = m_rowList.entries[r].start;

					// Width and height include the end pixels: a span from 100 with right 164 (end
					// 163 plus 1) gives width 65, and a row from 40 to 59 gives height 21.
					view.invalidate(left, top, (right - left + 1),
							(m_rowList.entries[r].end - top + 2));
				}
			}
		}
	}

	/**
	 * refreshFlags bit 1 refreshes rows, bit 2 columns, and bit 4 handles dirty rows; paintGrid
	 * passes 71, which sets all three. For chart sheets only the pending scroll layout is applied.
	 * Returns whether any list or chart layout was redone.
	 */
	boolean refreshRowsOrCols(int refreshFlags)
	{
		boolean refreshed = false;
		if ( isChartSheet() )
		{
			refreshed = chartSheetPainter.applyPendingScroll();
		}
		else
		{
			if ( m_rowList.needsRefresh()
					&& (refreshFlags & 1) != 0 )
			{
				m_rowList.refresh();
				refreshed = true;
			}
			if ( m_colList.needsRefresh()
					&& (refreshFlags & 2) != 0 )
			{
				m_colList.refresh();
				refreshed = true;
			}
			if ( (refreshFlags & 4) != 0 )
			{
				invalidateIfRowsDirty();
			}
		}
		return refreshed;
	}

	/**
	 * Adds the part of entry num's size given by offset, in 256ths for rows and 1024ths for
	 * columns, rounded. A 20 pixel row with offset 128 adds 10; a 64 pixel column with offset 512
	 * adds 32.
	 */
	private int addRowOffset(
			RowColumnList rowCol,
			int num,
			short offset,
			int result)
	{
		return result
				+ (int) ((double) rowCol.getLayout().getSize(num)
						* (double) offset
						/ (rowCol.isRows ? 256.0 : 1024.0) + 0.5);
	}

	/**
	 * Same rule as addRowOffset, in long arithmetic for positions beyond the int range.
	 */
	private long addRowOffsetLong(
			RowColumnList rowCol,
			int num,
			short offset,
			long result)
	{
		return result
				+ (long) ((double) rowCol.getLayout().getSize(num)
						* (double) offset
						/ (rowCol.isRows ? 256.0 : 1024.0) + 0.5);
	}

	/**
	 * Moves an end position back to the offset point inside the last entry. A right edge at 500 on
	 * a 64 pixel column with offset 256 becomes 500 - 64 + 16 = 452.
	 */
	private int addColOffset(
			RowColumnList rowCol,
			int num,
			short offset,
			int result)
	{
		int nSize = rowCol.getLayout().getSize(num);
		return result
				- nSize
				+ (int) (((double) nSize) * ((double) offset)
						/ (rowCol.isRows ? 256.0 : 1024.0) + 0.5);
	}

	/**
	 * Same rule as addColOffset, in long arithmetic.
	 */
	private long addColOffsetLong(
			RowColumnList rowCol,
			int num,
			short offset,
			long result)
	{
		int nSize = rowCol.getLayout().getSize(num);
		return result
				- nSize
				+ (long) (((double) nSize) * ((double) offset)
						/ (rowCol.isRows ? 256.0 : 1024.0) + 0.5);
	}

	/**
	 * Converts a range of cells to a rectangle in pixels using offsets inside
	 * the cells.
	 * 
	 * @return 0 if the range is outside the visible area, 2 if it is only
	 *         partly visible, 1 otherwise.
	 */
	public int rangeToPos(
			int row1,
			short nR1,
			int col1,
			short nC1,
			int row2,
			short nR2,
			int col2,
			short nC2,
			Rect rect)
	{
		// computeRangeRect has already moved top and left back by one, and the in-cell offsets are
		// applied on top of that.
		int result = computeRangeRect(row1, col1, row2, col2, rect, true,
				true);
		rect.top = addRowOffset(m_rowList, row1, nR1, rect.top);
		rect.bottom = addColOffset(m_rowList, row2, nR2, rect.bottom);
		rect.left = addRowOffset(m_colList, col1, nC1, rect.left);
		rect.right = addColOffset(m_colList, col2, nC2, rect.right);
		return result;
	}

	/**
	 * Converts a range of cells to a rectangle in pixels using offsets inside
	 * the cells.
	 * 
	 * @return 0 if the range is outside the visible area, 2 if it is only
	 *         partly visible, 1 otherwise.
	 */
	public int rangeToPos(
			int row1,
			short nR1,
			int col1,
			short nC1,
			int row2,
			short nR2,
			int col2,
			short nC2,
			RectD rect)
	{
		// The long rectangle keeps positions of far-off ranges that would overflow an int.
		int result = computeRangeRectD(row1, col1, row2, col2, rect, true,
				true);
		rect.top = addRowOffsetLong(m_rowList, row1, nR1, rect.top);
		rect.bottom = addColOffsetLong(m_rowList, row2, nR2, rect.bottom);
		rect.left = addRowOffsetLong(m_colList, col1, nC1, rect.left);
		rect.right = addColOffsetLong(m_colList, col2, nC2, rect.right);
		return result;
	}

	/**
	 * Unpacks a CellRange, including its in-cell offsets, into the int rangeToPos.
	 */
	public int rangeToPos(CellRange range, Rect rect)
	{
		return rangeToPos(
				range.getRow1(),
				range.m_nR1,
				range.getCol1(),
				range.m_nC1,
				range.getRow2(),
				range.m_nR2,
				range.getCol2(),
				range.m_nC2,
				rect);
	}

	/**
	 * Unpacks a CellRange into the long rangeToPos; drawing anchors and the active cell use this
	 * path.
	 */
	int cellRangeToRectD(CellRange range, RectD rect)
	{
		return rangeToPos(
				range.getRow1(),
				range.m_nR1,
				range.getCol1(),
				range.m_nC1,
				range.getRow2(),
				range.m_nR2,
				range.getCol2(),
				range.m_nC2,
				rect);
	}

	/**
	 * Puts the pixel edges of the row and column range into rect and classifies its visibility.
	 * bDefRows and bDefCols are passed to calcRange.
	 */
	int computeRangeRect(
			int row1,
			int col1,
			int row2,
			int col2,
			Rect rect,
			boolean bDefRows,
			boolean bDefCols)
	{
		m_rowList.calcRange(row1, row2, bDefRows);

		int top = (int) m_rowList.getStartPos();
		rect.top = top;
		int bottom = (int) m_rowList.getEndPos();
		rect.bottom = bottom;

		m_colList.calcRange(col1, col2, bDefCols);

		int left = (int) m_colList.getStartPos();
		rect.left = left;
		int right = (int) m_colList.getEndPos();
		rect.right = right;

		int bResult = 1;
		// Partly visible when any edge passes the visible area, or the right or bottom edge
		// reaches the list's end position.
		if ( left < m_colList.visibleStart
				|| right > m_colList.visibleEnd
				|| right >= m_colList.endPos
				|| top < m_rowList.visibleStart
				|| bottom > m_rowList.visibleEnd
				|| bottom >= m_rowList.endPos )
			bResult = 2;
		// Fully outside when the range ends at or before the visible start, or begins after the
		// visible end; this test runs last so it wins over the partly-visible one.
		if ( right <= m_colList.visibleStart
				|| left > m_colList.visibleEnd
				|| bottom <= m_rowList.visibleStart
				|| top > m_rowList.visibleEnd )
			bResult = 0;

		// The visibility tests use the original edges; only the returned top and left are moved
		// back by one.
		rect.top--;
		rect.left--;

		return bResult;
	}

	/**
	 * Same visibility rules as computeRangeRect, kept in long so far-off ranges are not truncated.
	 */
	int computeRangeRectD(
			int row1,
			int col1,
			int row2,
			int col2,
			RectD rect,
			boolean bDefRows,
			boolean bDefCols)
	{
		m_rowList.calcRange(row1, row2, bDefRows);

		long top = m_rowList.getStartPos();
		rect.top = top;
		long bottom = m_rowList.getEndPos();
		rect.bottom = bottom;

		m_colList.calcRange(col1, col2, bDefCols);

		long left = m_colList.getStartPos();
		rect.left = left;
		long right = m_colList.getEndPos();
		rect.right = right;

		int bResult = 1;
		if ( left < m_colList.visibleStart
				|| right > m_colList.visibleEnd
				|| right >= m_colList.endPos
				|| top < m_rowList.visibleStart
				|| bottom > m_rowList.visibleEnd
				|| bottom >= m_rowList.endPos )
			bResult = 2;
		if ( right <= m_colList.visibleStart
				|| left > m_colList.visibleEnd
				|| bottom <= m_rowList.visibleStart
				|| top > m_rowList.visibleEnd )
			bResult = 0;

		rect.top--;
		rect.left--;

		return bResult;
	}

	/**
	 * The inverse of rangeToPos: each logical position becomes a row or column plus the offset
	 * inside it, as reported by the list after calcRCFromLPos.
	 */
	public void posToRange(CellRange cellRange, long left, long top, long right, long bottom)
	{

		m_rowList.calcRCFromLPos(top);
		cellRange.setRow1(m_rowList.getRCFromLPosRC());
		cellRange.m_nR1 = m_rowList.getRCFromLPosOffset();

		m_rowList.calcRCFromLPos(bottom);
		cellRange.setRow2(m_rowList.getRCFromLPosRC());
		cellRange.m_nR2 = m_rowList.getRCFromLPosOffset();

		m_colList.calcRCFromLPos(left);
		cellRange.setCol1(m_colList.getRCFromLPosRC());
		cellRange.m_nC1 = m_colList.getRCFromLPosOffset();

		m_colList.calcRCFromLPos(right);
		cellRange.setCol2(m_colList.getRCFromLPosRC());
		cellRange.m_nC2 = m_colList.getRCFromLPosOffset();

	}

	/**
	 * Recomputes how many rows the vertical scroll range covers. It takes the larger of the
	 * sheet's and the pane's row count, adds 40, extends to the lowest anchor row of any live
	 * shape, and caps at the list's maximum. The view is told only when that count changes.
	 */
	void invalidateDrawingExtent()
	{
		int row2;
		row2 = sheetBook.getRowCount();

		if ( sheetView != null
				&& row2 < sheetView.getRowCountInPane(paneIndex) )
			row2 = sheetView.getRowCountInPane(paneIndex);

		// The extra 40 rows let scrolling reach past the last used row.
		row2 += 40;

		if ( sheetBook.hasDrawing() )
		{
			ShapeContainer d = sheetBook.getDrawingImpl();
			ShapeImpl pShape;
			for ( int i = 0, n = d.getShapeCount(); i < n; i++ )
			{
				pShape = d.getShapeImpl(i);
				if ( pShape.m_cd != null
						&& !pShape.isDeleted() )
				{
					ClientData cd = pShape.m_cd;
					// A shape anchored below the counted rows extends the range so it can be
					// scrolled to.
					if ( cd.getAnchor().getRow2() > row2 )
						row2 = cd.getAnchor().getRow2();
				}
			}
		}

		if ( sheetView != null )
		{
			if ( row2 > m_rowList.getMaxRC() )
				row2 = m_rowList.getMaxRC();

			sheetView.invalidateSelection();
			// Pane 3 and pane 1 write index 0; pane 2 and pane 0 write index 1.
			if ( sheetView.scrollRowCounts[(paneIndex & 1) ^ 1] != row2 )
			{
				sheetView.scrollRowCounts[(paneIndex & 1) ^ 1] = row2;
				sheetView.invalidateScrollPos(false);
			}
		}
		// Clearing the flag here means hasDirtyRows stays false until markRowsDirty is called
		// again.
		rowsDirty = false;
	}

	/**
	 * Null and empty values count as no content, so both skip drawing and let neighbouring text
	 * run in.
	 */
	final boolean hasContent(NumericValue data)
	{
		return data != null && !data.isEmpty();
	}

	/**
	 * Copies a cell into a slot and records its merged area, or null when its format does not
	 * merge.
	 */
	private static void copyCell(Cell pCell, int row, int col,
			CellSlot pSlot)
	{

		pSlot.copy(pCell);
		pSlot.mergedArea = pCell.m_format.m_bMergeCells ? pCell.m_sheet
				.getMergedCell(row, col) : null;
	}

	/**
	 * Scratch geometry shared by paintRow and its helpers; every cell overwrites these.
	 */
	private Rect	cellRect	= new Rect(), textRect = new Rect(), drawRect = new Rect(),
			clipRect = new Rect(), layoutRect = new Rect();
	private Extent	textExtent	= new Extent(), charExtent = new Extent();
	/**
	 * Holds a merged area's top-left cell while it is drawn, so the pane state's slots are left as
	 * they were.
	 */
	CellSlot		cellBuf		= new CellSlot();
	Rect			clipBounds	= new Rect();
	Rect			frameRect	= new Rect();
	Rect			headerRect	= new Rect();
	/**
	 * Per-pane snapshot from the view, replaced by updatePaintInfo before each paint: slots for
	 * each visible row, selection flags and where formulas are shown.
	 */
	PaintInfo		paneState	= new PaintInfo();
	private Rect	areaRect	= new Rect();
	private CellArea	drawRange;

	/**
	 * Paints the cells of one row entry from colStart to colEnd and records their borders in
	 * borderGrid. An empty cell may take the text of a neighbour that runs into it, a merged area
	 * is drawn once at its last visible cell, and unwrapped text spills over following empty
	 * cells. The flags pass through to calcRange and the border helpers.
	 */
	void paintRow(int rowStart, int rowEnd, int colStart, int colEnd,
			boolean bDefChangedRows, boolean bDefChangedCols)
	{
		int penSize = colPenWidth;
		int offsetLeft = colInset;
		int offsetTop = rowInset;

		cellRect.top = m_rowList.entries[rowStart].start;
		cellRect.bottom = m_rowList.entries[rowStart].end;
		int rowNr = m_rowList.entries[rowStart].rc;
		SlotRow pRow = paneState.rows[rowStart];

		// The last sheet column that overflowing text may reach: the list's maximum, or the last
		// scrolled column.
		int columnEnd = (bDefChangedCols) ? m_colList.getMaxRC()
				: (m_colList.scrollStart + m_colList.scrollCount - 1);

		// Text colour index, replaced per cell unless a hyperlink colour was chosen.
		int color = 4;
		// Ensures the leftward search for text that runs into the first column happens at most
		// once per row.
		boolean bExpandedLeft = false;
		// With formulas shown, no overflow searches are made.
		boolean bCachedFormulas = sheetViewInfo.isShowFormulas();
		boolean bHyperlink = false;

		CellSlot[] slots = pRow.slots;
		columns:
		for ( int col = colStart; col <= colEnd; col++ )
		{
			if ( cancelled )
				return;
			textRect.set(
					m_colList.entries[col].start,
					cellRect.top,
					m_colList.entries[col].end,
					cellRect.bottom);
			int colNr = m_colList.entries[col].rc;
			int nExpandCol = colNr;

			CellSlot pSlot = slots[col];
			drawRect.copy(textRect);
			CellFormat pCellFormat = pSlot.format;
			boolean bSetBorder = true;

			// The first column's left edge takes the right border of the sheet column before it.
			if ( col == colStart )
				markLeftBorder(
						rowStart,
						rowNr,
						col,
						bDefChangedCols);
			if ( pSlot.mergedArea != null )
			{
				CellRange mergedArea = pSlot.mergedArea;
				int tmpRow = mergedArea.getRow1();
				int tmpCol = mergedArea.getCol1();

				Cell pDataCell = sheetBook.getCell(tmpRow, tmpCol);

				// Narrows the merged area to its visible rows and columns, so interior and
				// exterior edges are judged against what is shown.
				int pTop = mergedArea.getRow1();
				while ( pTop < mergedArea.getRow2() )
				{
					if ( m_rowList.isVisible(pTop) )
						break;
					pTop++;
				}
				int pBottom = mergedArea.getRow2();
				while ( pBottom > pTop
						&& !m_rowList.isVisible(pBottom) )
					pBottom--;
				int pLeft = mergedArea.getCol1();
				while ( pLeft < mergedArea.getCol2()
						&& !m_colList.isVisible(pLeft) )
					pLeft++;
				int pRight = mergedArea.getCol2();
				while ( pRight > pLeft && !m_colList.isVisible(pRight) )
					pRight--;
				Border border = pCellFormat.m_border;
				// A filled top-left cell hides the default grid line on each outer edge that has
				// no border of its own.
				int option = (pDataCell.m_format.m_nFillPattern) != 0 ? 1 : 0;

				// Edges inside the merged area are set to style 0, so no grid line crosses it.
				if ( colNr > pLeft )
					borderGrid.m_borderStylesX[rowStart][col] = 0;
				else if ( border.m_nLeftStyle != 0 )
					borderGrid.setX(
							col,
							rowStart,
							border.m_nLeftStyle,
							border.m_nLeftColor);
				else if ( option != 0 )
					borderGrid.clearDefaultX(
							col,
							rowStart);

				if ( rowNr > pTop )
					borderGrid.m_borderStylesY[rowStart][col] = 0;
				else if ( border.m_nTopStyle != 0 )
					borderGrid.setY(
							col,
							rowStart,
							border.m_nTopStyle,
							border.m_nTopColor);
				else if ( option != 0 )
					borderGrid.clearDefaultY(
							col,
							rowStart);

				if ( colNr < pRight )
					borderGrid.m_borderStylesX[rowStart][col + 1] = 0;
				else if ( border.m_nRightStyle != 0 )
					borderGrid.setX(
							col + 1,
							rowStart,
							border.m_nRightStyle,
							border.m_nRightColor);
				else if ( option != 0 )
					borderGrid.clearDefaultX(
							col + 1,
							rowStart);

				if ( rowNr < pBottom )
					borderGrid.m_borderStylesY[rowStart
							+ 1][col] = 0;
				else if ( border.m_nBottomStyle != 0 )
					borderGrid.setY(
							col,
							rowStart + 1,
							border.m_nBottomStyle,
							border.m_nBottomColor);
				else if ( option != 0 )
					borderGrid.clearDefaultY(
							col,
							rowStart + 1);

				// the content of a merged area is drawn with its last visible cell
				if ( (pBottom != rowNr && rowStart != rowEnd)
						|| (pRight != colNr && col != colEnd) )
				{
					continue;
				}

				// From here the merged area is treated as one cell: its text uses the top-left
				// column and textRect covers the whole area.
				colNr = nExpandCol = mergedArea.getCol1();
				int tmpRow0 = mergedArea.getRow1();

				computeRangeRect(
						mergedArea.getRow1(),
						mergedArea.getCol1(),
						mergedArea.getRow2(),
						mergedArea.getCol2(),
						textRect,
						bDefChangedRows,
						bDefChangedCols);

				pSlot = cellBuf;
				copyCell(pDataCell, tmpRow0, colNr, cellBuf);

				// When formulas are shown here, the top-left cell's formula is turned back into
				// text with the book's locale info.
				if ( pDataCell.isFormula() && paneState.showsFormulaAt(rowStart, col) )
				{
					TextRun v = sheetBook.unparse(pDataCell,
							tmpRow,
							tmpCol,
							sheetBook.m_book.getGroup().getBasicLocaleInfo());
					pSlot.setValue(v);
				}
				pSlot.formula = pDataCell.isFormula();
				pSlot.matrix = pDataCell.isMatrix();

				// The resolved format replaces the copied one, so alignment, font and fill come
				// from the top-left cell as seen at its own position.
				pCellFormat = pSlot.format = sheetBook.resolveFormat(pDataCell, tmpRow0, colNr,
						pSlot.format);
				drawRect.copy(textRect);
				textRect.left += offsetLeft;
				textRect.top += offsetTop;

				// Its edges were already set above, so the border set at the end of the loop is
				// skipped.
				bSetBorder = false;
			}
			else
			{
				if ( col == colStart && !hasContent(pSlot) )
				{
					pSlot = null;
					// Skipped when the row has already expanded a left cell, and when formulas are
					// shown.
					if ( !bExpandedLeft && !bCachedFormulas )
					{
						// look for a cell on the left whose text runs into this one
						int tempCol = col;
						while ( true )
						{
							int prevCol = tempCol;
							tempCol = prevCol - 1;
							CellSlot pCellSlot;
							int nExpandLeft;
							// Scans left through the visible slots, then the row's slot before the
							// pane (leftSlot), and stops at the first value or merged cell. The
							// step after leftSlot breaks out.
							if ( prevCol > 0 )
							{
								pCellSlot = slots[tempCol];
								nExpandLeft = m_colList.entries[tempCol].rc;
							}
							else
							{
								if ( tempCol != -1 )
									break;
								pCellSlot = pRow.leftSlot;
								nExpandLeft = pRow.leftCol;
							}

							CellFormat pFormatTmp = pCellSlot.format;
							boolean bMerge = (pFormatTmp == null) ? false
									: pFormatTmp.m_bMergeCells;
							if ( !bMerge && !pCellSlot.isValue() )
								continue;
							// Text must extend right; any other value needs horizontal alignment
							// 6.
							if ( !bMerge
									&& (pCellSlot.isText() ? pFormatTmp.extendsRight()
											: pFormatTmp.getHorizontalAlignment() == 6) )
							{
								m_colList.calcRange(nExpandLeft,
										nExpandLeft,
										bDefChangedCols);
								// A start further left than -30000 is not used.
								if ( m_colList.getStartPos() >= -30000L )
								{
									drawRect.left = (int) m_colList
											.getStartPos();
									drawRect.right = (int) m_colList
											.getEndPos();
									pSlot = pCellSlot;
									nExpandCol = nExpandLeft;
									bExpandedLeft = true;
								}
							}
							break;
						}
					}
				}

				// When there is still no content, the search looks right for a cell whose text
				// runs back into this column.
				if ( !hasContent(pSlot) && !bCachedFormulas )
				{
					// look for a cell on the right whose text runs into this one
					pSlot = null;
					int tempCol = col;
					CellSlot pCellSlot;
					CellFormat pFormatTmp;
					boolean bMerge;
					do
					{
						tempCol++;
						if ( tempCol < m_colList.entryCount )
						{
							pCellSlot = slots[tempCol];
							nExpandCol = m_colList.entries[tempCol].rc;
						}
						else
						{
							// Past even the row's slot after the pane, nothing on the right has a
							// value: the rest of the row is painted as empty cells and the row
							// ends.
							if ( tempCol != m_colList.entryCount )
							{
								while ( true )
								{
									CellFormat pEmptyFormat = slots[col].format;
									paintCellBackground(
											rowStart,
											col,
											textRect.left,
											textRect.top,
											textRect.right,
											textRect.bottom,
											pEmptyFormat);
									borderGrid.set(
											col,
											rowStart,
											pEmptyFormat.m_border);
									if ( col == colEnd )
										break columns;
									col++;
									textRect.left = m_colList.entries[col].start;
									textRect.right = m_colList.entries[col].end;
								}
							}
							pCellSlot = pRow.rightSlot;
							nExpandCol = pRow.rightCol;
						}
						pFormatTmp = pCellSlot.format;
						bMerge = (pFormatTmp == null) ? false
								: pFormatTmp.m_bMergeCells;
					}
					while ( !bMerge && !pCellSlot.isValue() );

					// Text must extend left; any other value needs alignment 6. Its end must not
					// pass 30000.
					if ( !bMerge
							&& (pCellSlot.isText() ? pFormatTmp.extendsLeft()
									: pFormatTmp.getHorizontalAlignment() == 6) )
					{
						m_colList.calcRange(nExpandCol, nExpandCol,
								bDefChangedCols);
						if ( m_colList.getEndPos() <= 30000L )
						{
							drawRect.left = (int) m_colList.getStartPos();
							drawRect.right = (int) m_colList.getEndPos();
							pSlot = pCellSlot;
						}
					}

					// Until the column of the cell found is reached, each column is painted empty
					// with its own border. A merged column steps col back and returns to the
					// column loop, so it is handled as a merged area.
					while ( pSlot == null )
					{
						paintCellBackground(
								rowStart,
								col,
								textRect.left,
								textRect.top,
								textRect.right,
								textRect.bottom,
								pCellFormat);

						borderGrid.set(
								col,
								rowStart,
								pCellFormat.m_border);

						if ( col == colEnd )
							break columns;
						col++;
						textRect.left = m_colList.entries[col].start;
						textRect.right = m_colList.entries[col].end;
						colNr = m_colList.entries[col].rc;

						CellSlot pNextSlot = slots[col];
						pCellFormat = pNextSlot.format;
						if ( pCellFormat.m_bMergeCells )
						{
							col--;
							continue columns;
						}
						// Reaching the cell found means it draws in its own column from here.
						if ( colNr == nExpandCol )
						{
							drawRect.left = textRect.left;
							drawRect.right = textRect.right;
							pSlot = pNextSlot;
						}
					}
				}
			}

			boolean bTypeText = false;
			CellFormat pFormat2;
			boolean bFill;
			boolean bText;
			boolean bNumber;
			if ( pSlot != null )
			{
				pFormat2 = pSlot.format;

				// At positions that show formulas, formulas are shown with a leading '=' and
				// matrix cells with a leading '#'. Other cells are formatted normally, and fills
				// are drawn only when the view does not show formulas.
				if ( paneState.showsFormulaAt(rowStart, col) )
				{
					bFill = !sheetViewInfo.isShowFormulas();
					bText = true;
					bNumber = false;

					if ( pSlot.isFormula() )
					{
						justifiedRun.resetFormat();
						justifiedRun.append('=');
						justifiedRun.append(pSlot.m_text);
					}
					else if ( pSlot.isMatrix() )
					{
						justifiedRun.resetFormat();
						justifiedRun.append('#');
						justifiedRun.append(pSlot.m_text);
					}
					else
					{
						ValueFormat vf = pFormat2.m_valueFormat;
						// A value format of type 8 sets bTypeText, which keeps general alignment
						// from placing the value as a number.
						bTypeText = vf.getType() == 8;
						vf.format(book.getGroup(), pSlot, justifiedRun);
					}
				}
				else
				{
					// hyperlinks in the default link color are shown in the followed-link color
					if ( bHyperlink = pSlot.hyperlink )
					{
						// A followed-link format is built once and cached on the cell format. It
						// copies the link's font in the palette entry nearest RGB 128, 0, 128. A
						// link not in the entry nearest palette colour 64, or any exception here,
						// uses the cell's own format.
						try
						{
							if ( pSlot.format.m_font.getColor().getIndex() == palette
									.getNearestPaletteIndex(palette.getRGB(64), 8) )
							{
								int nFollowedColor = palette.getNearestPaletteIndex(
										Palette.RGB(128, 0, 128), 8);
								if ( pSlot.format.m_hyperlinkFollowedFormat == null
										|| pSlot.format.m_hyperlinkFollowedFormat.m_font.getColor()
												.getIndex() != nFollowedColor )
								{
									Font followedFont = pSlot.format.m_font
											.clone(book.getNullCopyInfo());
									CellFormat followedFormat = pSlot.format
											.clone(book.getNullCopyInfo());
									followedFont.setColor(new IndexedColor(nFollowedColor));
									followedFormat.m_font = sheetBook.m_book.newFont(followedFont);
									pSlot.format.m_hyperlinkFollowedFormat = sheetBook.m_book
											.newFormat(followedFormat);
								}
							}
							else
							{
								pSlot.format.m_hyperlinkFollowedFormat = pSlot.format;
							}
						}
						catch ( Exception e )
						{
							pSlot.format.m_hyperlinkFollowedFormat = pSlot.format;
						}
						if ( pSlot.format.m_hyperlinkFollowedFormat != null )
						{
							color = pSlot.format.m_hyperlinkFollowedFormat.m_font.getColor()
									.getIndex();
						}
					}

					bFill = true;
					bText = pSlot.isText();

					bNumber = pSlot.isNumber()
							|| (pSlot.isLogical() && sheetBook
									.isLotusEvaluation());
					// With zero values hidden, a zero number is shown as empty text.
					if ( bNumber
							&& !sheetViewInfo.isShowZeroValues()
							&& pSlot.isZero() )
					{
						bText = true;
						bNumber = false;
						justifiedRun.resetFormat();
					}
					else
					{
						ValueFormat vf = pFormat2.m_valueFormat;
						bTypeText = vf.getType() == 8;
						vf.format(book.getGroup(), pSlot, justifiedRun);
						// A data bar may be shown without the value.
						ConditionalFormatInfo barInfo;
						// The data bar rule is looked up at the column whose value is drawn, which
						// may be a neighbour whose text runs in.
						if ( bNumber && (barInfo = dataBarInfoAt(rowNr, nExpandCol)) != null
								&& !barInfo.getDataBarRule().getDatabar().getShowValue() )
							justifiedRun.resetFormat();
					}
				}
			}
			else
			{
				// No cell to draw: the text stays empty and the cell is painted as background
				// only.
				pFormat2 = pCellFormat;
				bFill = false;
				bText = true;
				bNumber = false;
				justifiedRun.resetFormat();
			}

			// Text is drawn when the run has characters or a fill character is set.
			if ( justifiedRun.getLength() != 0 || justifiedRun.m_cFillChar != '\0' )
			{
				Font pFont = pFormat2.m_font;
				applyFont(pFont);
				checkTextFont(pFont, justifiedRun);

				long optionL = 0L;
				int nTextLeft = drawRect.left;
				int nTextRight = drawRect.right;
				short orientation = pFormat2.m_eOrientation;
				Justification jtText = (pSlot == null) ? null
						: pSlot.justification;

				// optionL collects drawing flags. The placement code below treats bit 4 as
				// placement from the right edge, bit 2 as centred, and anything else as placement
				// from the left.
				switch ( pFormat2.getEffectiveAlignment() )
				{
					case 0:
						// General alignment places numbers right and other non-text values
						// centred; text follows the reading order.
						if ( !bText && !bTypeText )
						{
							if ( bNumber )
							{
								optionL |= 4L;
								break;
							}
							optionL |= 2L;
							break;
						}
						switch ( pFormat2.m_eReadingOrder )
						{
							case 0:
							{
								// context reading order: decided by the first character
								char ch = justifiedRun.m_chars[0];
								// A first character that is a digit, an ASCII letter or a letter
								// from 0xC0 to 0xFF other than 0xF7 places the text left without
								// consulting the text layout. Any other first character asks
								// getTextLayout, and only a result of 2 places it right.
								optionL |= (ch <= '9' && ch >= '0')
										|| (ch <= 'Z' && ch >= 'A')
										|| (ch <= 'z' && ch >= 'a')
										|| (ch <= '\u00ff' && ch >= '\u00c0' && ch != '\u00f7')
										|| getTextLayout().resolveContextReadingOrder(justifiedRun) != 2
												? 1L : 4L;
								break;
							}
							case 1:
								optionL |= 1L;
								break;
							case 2:
								optionL |= 4L;
								break;
							default:
								break;
						}
						break;
					case 1:
						optionL |= 1L | DeviceContext
								.getIndentValue(pFormat2.getIndent());
						break;
					case 2:
						optionL |= 2L;
						break;
					case 3:
						optionL |= 4L | DeviceContext
								.getIndentValue(pFormat2.getIndent());
						break;
					case 4:
						optionL |= 2L;
						break;
					case 5:
						optionL |= 8L;
						break;
					case 6:
					{
						// repeated text runs over the following cells that also repeat
						int nEnd;
						// Spreads over following cells while they are empty and also aligned 6, up
						// to column 16383. The text is then centred over the whole span.
						for ( nEnd = nExpandCol; nEnd < 16383; nEnd++ )
						{
							Cell pNextCell = sheetBook.getCell(rowNr, nEnd + 1);
							if ( hasContent(pNextCell)
									|| (pNextCell == null ? sheetBook.getTmpFormat(rowNr, nEnd + 1, 1)
											: pNextCell.m_format).getHorizontalAlignment() != 6 )
								break;
						}

						if ( nEnd > nExpandCol )
						{
							m_colList.calcRange(nExpandCol, nEnd, bDefChangedCols);
							nTextLeft = (int) m_colList.getStartPos();
							nTextRight = (int) m_colList.getEndPos();
						}

						optionL |= 2L;
						break;
					}
					default:
						break;
				}

				// Reading order adds 0x10000000 or 0x20000000, the same bits paintCell uses.
				switch ( pFormat2.m_eReadingOrder )
				{
					case 1:
						optionL |= 0x10000000L;
						break;
					case 2:
						optionL |= 0x20000000L;
						break;
					default:
						break;
				}

				if ( orientation != 0 )
				{
					optionL |= DeviceContext.getRotationValue(orientation);
				}

				// Room for the text: span width capped at 30000, plus 1, less four pen widths and
				// one space. A 100 pixel span, pen 1 and a 4 pixel space give 93.
				int nWidth = (nTextRight - nTextLeft <= 30000 ? nTextRight - nTextLeft : 30000)
						+ 1 - penSize * 4 - graphics.getTextExtentX(' ');
				int lineLength = justifiedRun.getLength();
				int countSpaces = justifiedRun.m_nSpaceChars;
				// cxBlank holds the width of one copy for fill alignment. Shrinking is allowed
				// only for general-format runs and stops once the text fits.
				int cxBlank = -1;
				boolean bCanShrink = justifiedRun.m_bIsGeneral;

				// Measures the run and, where allowed, reshapes it and measures again: shrink when
				// too wide, add fill characters or repeat the text when there is room. Each
				// reshaping continues the loop.
				while ( true )
				{
					int lastStringPos = 0;

					Extent squeezeRect = textExtent;
					textExtent.cy = 0;
					squeezeRect.cx = 0;

					if ( orientation == 0 && jtText == null )
					{
						// Horizontal runs without justification are measured in pieces around
						// their space characters. Each space's char width and the width of the
						// piece before it are stored on the run.
						for ( int i = 0; i < justifiedRun.m_nSpaceChars; i++ )
						{
							int thisSpacePos = justifiedRun.m_spaceChars[i].m_nPos;
							if ( thisSpacePos > lastStringPos )
							{
								graphics.getTextExtent(
										justifiedRun,
										lastStringPos,
										thisSpacePos - lastStringPos,
										charExtent);
								justifiedRun.m_spaceChars[i].m_nWidthOfStringBefore = charExtent.cx;

								textExtent.cx += charExtent.cx;
								textExtent.cy = charExtent.cy;
							}
							else
							{
								justifiedRun.m_spaceChars[i].m_nWidthOfStringBefore = 0;
							}
							textExtent.cx += justifiedRun.m_spaceChars[i].m_nCharWidth = graphics
									.getTextExtentX(
											justifiedRun.m_spaceChars[i].m_cChar);

							lastStringPos = justifiedRun.m_spaceChars[i].m_nPos;
						}
						if ( justifiedRun.getLength() > lastStringPos )
						{
							graphics.getTextExtent(
									justifiedRun,
									lastStringPos,
									justifiedRun.getLength()
											- lastStringPos,
									charExtent);
							textExtent.cy = charExtent.cy;
							textExtent.cx += charExtent.cx;
						}
						if ( textExtent.cx > nWidth )
						{
							if ( bCanShrink
									&& justifiedRun
											.shrinkGeneralFormattedString() )
								continue;

						}
						else
						{
							bCanShrink = false;
							if ( jtText == null
									&& pFormat2.m_eReadingOrder == 0 )
							{
								int nBlankWidth = graphics
										.getTextExtentX(justifiedRun.m_cFillChar);
								if ( nBlankWidth < 1 )
									nBlankWidth = 1;
								int nBlanksToFill;
								// Adds as many fill characters as the spare width holds: 93 minus
								// 60 over a 5 pixel fill character inserts 6. Runs of 255 or more
								// characters are not filled.
								if ( justifiedRun.m_cFillChar != '\0'
										&& justifiedRun.getLength() < 255
										&& (nBlanksToFill = ((nWidth - textExtent.cx)
												/ nBlankWidth)) > 0 )
								{
									justifiedRun
											.insertFillChar(nBlanksToFill);
									continue;
								}
								// Fill alignment repeats the original text while another copy
								// fits. At 20 pixels per copy in 93 pixels, copies stop at 80,
								// since 80 + 20 exceeds 93. Each repeat copies the space records,
								// shifted by the added length.
								if ( pFormat2
										.getHorizontalAlignment() == 4
										&& justifiedRun.getLength() != 0
										&& justifiedRun.getLength()
												+ lineLength <= 255 )
								{
									// fill alignment repeats the text as long as it fits
									if ( cxBlank == -1 )
										cxBlank = textExtent.cx;
									if ( (textExtent.cx + cxBlank) <= nWidth )
									{
										justifiedRun.appendFromSelf(
												0,
												lineLength);
										for ( int j = 0; j < countSpaces; j++ )
										{
											justifiedRun
													.addSpaceChar(
															justifiedRun.m_spaceChars[j].m_cChar,
															justifiedRun.m_spaceChars[j].m_nPos
																	+ (justifiedRun
																			.getLength() - lineLength));
										}
										continue;
									}
								}
							}
						}
					}
					else
					{
						// Rotated or justified runs are measured by drawText into layoutRect, with
						// 0x200 and 0x800 added to the flags.
						graphics.drawText(
								justifiedRun,
								layoutRect,
								optionL | 0x200L | 0x800L,
								jtText);

						textExtent.cx = layoutRect.getWidth();
						textExtent.cy = layoutRect.getHeight();

						// A measured block as tall as the cell, or wider than the room, shrinks a
						// general-format run and measures again.
						if ( (textExtent.cy >= textRect.getHeight() || textExtent.cx > nWidth)
								&& bCanShrink
								&& justifiedRun.shrinkGeneralFormattedString() )
							continue;
					}
					break;
				}

				// Case 1 centres the top, then falls through to the default to set the bottom from
				// it. Rows 10 to 30 with 12 pixel text give top 20 - 6 = 14 and bottom 26.
				switch ( pFormat2.m_eVAlignment )
				{
					case 1:
						drawRect.top = (textRect.top + textRect.bottom) / 2
								- textExtent.cy / 2;
					default:
						drawRect.bottom = drawRect.top + textExtent.cy;
						break;
					case 2:
						drawRect.top = drawRect.bottom - textExtent.cy;
						break;
				}

				int nTargetRight;
				int nTargetLeft;

				switch ( (int) (optionL & 7L) )
				{
					case 2:
						// Alignment 6 centres over the whole spread span. Where the text is wider
						// than the span, the target range widens to the text.
						if ( pFormat2.getHorizontalAlignment() == 6 )
						{
							nTargetLeft = nTextLeft;
							nTargetRight = nTextRight;
							int nCenterLeft = nTextLeft + ((nTextRight - nTextLeft + 1)
									/ 2
									- textExtent.cx
									/ 2);
							drawRect.left = nCenterLeft;
							drawRect.right = nCenterLeft
									+ textExtent.cx;
							if ( drawRect.left < nTargetLeft )
								nTargetLeft = drawRect.left;

							if ( drawRect.right - 1 > nTargetRight )
								nTargetRight = drawRect.right - 1;
							break;
						}
						// Centres in the draw rectangle: 100 to 199 with 40 pixel text gives left
						// 100 + 50 - 20 = 130 and right 170.
						nTargetLeft = drawRect.left = drawRect.left
								+ (drawRect.right - drawRect.left + 1) / 2 - textExtent.cx / 2;
						nTargetRight = drawRect.right = drawRect.left
								+ textExtent.cx;
						// For alignment 4 the target is the whole cell, not just the measured
						// text.
						if ( pFormat2.getHorizontalAlignment() == 4 )
						{
							nTargetLeft = textRect.left;
							nTargetRight = textRect.right - 1;
						}
						break;
					case 4:
						// Right placement: alignment 3 with an indent first moves the right edge
						// in by average character widths; the text then sits two pen widths from
						// the edge.
						if ( pFormat2.getHorizontalAlignment() == 3
								&& pFormat2.getIndent() != 0 )
						{
							drawRect.right -= graphics.getAverageCharWidth()
									* pFormat2.getIndent();
						}
						nTargetLeft = drawRect.left = drawRect.right
								- textExtent.cx - penSize * 2;
						nTargetRight = (drawRect.right = drawRect.left
								+ textExtent.cx) - 1;
						break;
					default:
						// Left placement: alignment 1 with an indent moves in by average character
						// widths, then two pen widths more.
						if ( pFormat2.getHorizontalAlignment() == 1
								&& pFormat2.getIndent() != 0 )
						{
							drawRect.left += graphics.getAverageCharWidth()
									* pFormat2.getIndent();
						}
						nTargetLeft = drawRect.left += penSize * 2;
						nTargetRight = (drawRect.right = drawRect.left
								+ textExtent.cx) - 1;
						break;
				}

				// Hyperlinks keep the followed-link colour set above. Printing uses 4; otherwise
				// the run's own colour index or the font colour is used.
				if ( !bHyperlink )
				{
					color = printing ? 4
							: justifiedRun.m_bIsColorIndex ? justifiedRun.m_iColor
									: (int) pFont.getColor().getIndex();
				}

				// skip the cells left of the text
				while ( nTargetLeft > textRect.right )
				{
					paintCellBackground(
							rowStart,
							col,
							textRect.left,
							textRect.top,
							textRect.right,
							textRect.bottom,
							pCellFormat);
					borderGrid.set(col, rowStart, pCellFormat.m_border);

					if ( col == colEnd )
						break columns;
					col++;
					textRect.left = m_colList.entries[col].start;
					textRect.right = m_colList.entries[col].end;
					colNr = m_colList.entries[col].rc;
					pCellFormat = slots[col].format;
				}

				// Text with line breaks is drawn only in its own column, never from a neighbour.
				boolean bInsertedCRLF = bText
						&& justifiedRun.findCRLF(0) >= 0;

				// Draws only when the text reaches this cell, and multi-line text only in its own
				// column.
				if ( nTargetRight >= textRect.left
						&& (!bInsertedCRLF || nExpandCol == colNr) )
				{
					// Horizontal, single-line, unjustified text in reading order 0 that fits this
					// cell, or that has no fill, is painted over the background and clipped to the
					// cell less its insets.
					if ( ((nTargetLeft >= textRect.left && nTargetRight <= textRect.right) || !bFill)
							&& !bInsertedCRLF
							&& orientation == 0
							&& pFormat2.m_eReadingOrder == 0
							&& jtText == null )
					{
						paintCellBackground(
								rowStart,
								col,
								textRect.left,
								textRect.top,
								textRect.right,
								textRect.bottom,
								pCellFormat);

						graphics.setTextColor(color);

						layoutRect.set(
								textRect.left,
								textRect.top,
								textRect.right - offsetLeft + 1,
								textRect.bottom - offsetTop + 1);
						graphics.textOut(
								justifiedRun,
								drawRect,
								layoutRect);
					}
					else if ( !bText
							&& (nTargetLeft < nTextLeft || nTargetRight > nTextRight)
							&& orientation == 0
							&& pFormat2.m_eReadingOrder == 0
							&& jtText == null )
					{
						// a value that does not fit is shown as ###
						justifiedRun.resetFormat();
						// A value too wide for its span is shown as a centred row of '#'. One is
						// added until the row is within 4 pixels of the cell width or 255 long,
						// and the last is dropped if that overshoots by 4 or more. With 7 pixel
						// marks in 50 pixels, seven marks of 49 pixels remain.
						for ( ;; )
						{
							justifiedRun.append('#');
							if ( justifiedRun.getLength() == 255 )
								break;

							int width64 = graphics
									.getTextExtentX(justifiedRun);
							if ( width64 + 4 < textRect.right
									- textRect.left )
								continue;

							if ( width64 - 4 >= textRect.right
									- textRect.left )
								justifiedRun.deleteLastChar();
							break;
						}

						paintCellBackground(
								rowStart,
								col,
								textRect.left,
								textRect.top,
								textRect.right,
								textRect.bottom,
								pCellFormat);

						graphics.setTextColor(color);

						int cxText1 = graphics
								.getTextExtentX(justifiedRun);
						graphics.textOut(
								(textRect.left + textRect.right) / 2
										- cxText1 / 2,
								drawRect.top,
								true,
								textRect,
								justifiedRun);
					}
					else
					{
						// Wrapping applies when the format wraps, the text has line breaks, or the
						// alignment is 5.
						boolean bWrapped = pFormat2.m_bWrap
								|| bInsertedCRLF
								|| pFormat2.getHorizontalAlignment() == 5;

						if ( !bWrapped && orientation == 0 )
						{
							// the text overflows into the following empty cells
							clipRect.set(
									textRect.left,
									textRect.top,
									textRect.right - offsetLeft + 1,
									textRect.bottom - offsetTop + 1);

							// Walks right from this column, painting each background. The clip
							// grows over every following column while the text still runs past it,
							// the sheet's overflow limit is not reached, the format does not
							// merge, and the next slot is empty and not merged.
							int prevColNr = colNr;
							HeaderEntry pNext = null;
							int nextCol = col + 1;
							while ( true )
							{
								paintCellBackground(
										rowStart,
										nextCol - 1,
										textRect.left,
										textRect.top,
										textRect.right,
										textRect.bottom,
										pCellFormat);

								CellSlot pNextSlot = null;
								// The walk stops once the text ends inside the current column, at
								// columnEnd, or for a merged source format.
								boolean bStop = !(nTargetRight > textRect.right
										&& prevColNr != columnEnd
										&& !pFormat2.m_bMergeCells);

								if ( !bStop )
								{
									if ( nextCol < m_colList.entryCount )
									{
										pNext = m_colList.entries[nextCol];
										pNextSlot = slots[nextCol];
									}
									else
									{
										pNextSlot = pRow.rightSlot;
									}
									// An occupied or merged next cell stops the overflow so its
									// own content is not covered.
									if ( pNextSlot != null
											&& pNextSlot != pSlot
											&& (pNextSlot.mergedArea != null || !pNextSlot
													.isEmpty()) )
										bStop = true;
								}
								if ( bSetBorder )
								{
									borderGrid.set(
											nextCol - 1,
											rowStart,
											pCellFormat.m_border);
								}
								// Text that began left of this column hides the grid line on its
								// left edge.
								if ( nTargetLeft < textRect.left )
									borderGrid.m_borderStylesX[rowStart][nextCol - 1] = 0;

								// The clip widens by the inset, and the grid line on the right
								// edge is removed because the text continues over it.
								if ( !bStop )
								{
									clipRect.right += offsetLeft;
									borderGrid.m_borderStylesX[rowStart][nextCol] = 0;
								}
								if ( bStop || nextCol > colEnd )
									break;

								textRect.left = pNext.start;
								clipRect.right = (textRect.right = pNext.end)
										- offsetLeft
										+ 1;
								// A column without a slot takes the sheet's temporary format at
								// that position.
								pCellFormat = (pNextSlot == null) ? sheetBook
										.getTmpFormat(rowNr, pNext.rc, 0)
										: pNextSlot.format;
								prevColNr = pNext.rc;
								nextCol++;
							}

							graphics.setTextColor(color);
							if ( pFormat2.m_eReadingOrder == 0 )
							{
								graphics.textOut(justifiedRun, drawRect, clipRect, jtText);
							}
							else
							{
								graphics.textOut(drawRect.left, drawRect.top, true, clipRect,
										justifiedRun, 0, justifiedRun.m_nLength, jtText,
										optionL & 0x30000000L);
							}
							// Column processing resumes after the columns the text covered. When
							// the walk ran past the last painted column and the text still goes
							// further, the row ends at once.
							col = nextCol - 1;
							if ( nextCol <= colEnd )
								continue columns;
							if ( nTargetRight > textRect.right )
								return;
							break columns;
						}

						// Wrapped or rotated text: the cell is filled first, then text is drawn
						// into the cell less its insets, with vertical flags 0x20 for centre, 0x40
						// for bottom, 0x10 otherwise, and 0x100 for wrapping.
						paintCellBackground(
								rowStart,
								col,
								textRect.left,
								textRect.top,
								textRect.right,
								textRect.bottom,
								pCellFormat);

						long outFlags;
						switch ( pFormat2.m_eVAlignment )
						{
							case 1:
								outFlags = optionL | 0x20L;
								break;
							case 2:
								outFlags = optionL | 0x40L;
								break;
							default:
								outFlags = optionL | 0x10L;
								break;
						}

						graphics.setTextColor(color);

						// An indent moved drawRect.left above; that position is kept after
						// drawRect is reset to the cell.
						int nIndentLeft = drawRect.left;
						drawRect.copy(textRect);
						if ( pFormat2.getIndent() != 0 )
							drawRect.left = nIndentLeft;
						drawRect.left += penSize * 2;
						drawRect.right -= penSize;

						if ( bWrapped )
							outFlags |= 0x100L;
						graphics.drawText(justifiedRun, drawRect, outFlags,
								jtText);
					}
				}
				else
				{ // target is left of the current position
					// Text from a cell further left did not reach here, so col steps back and this
					// column is handled again as its own cell; bExpandedLeft keeps the left search
					// from repeating.
					if ( nExpandCol < colNr )
					{
						col--;
						continue columns;
					}

					paintCellBackground(
							rowStart,
							col,
							textRect.left,
							textRect.top,
							textRect.right,
							textRect.bottom,
							pCellFormat);
				}
			}
			else
			{
				paintCellBackground(
						rowStart,
						col,
						textRect.left,
						textRect.top,
						textRect.right,
						textRect.bottom,
						pCellFormat);
			}

			// Merged areas skip this because their edges were set earlier.
			if ( bSetBorder )
				borderGrid.set(
						col,
						rowStart,
						pCellFormat.m_border);
		}

		// The last column's right edge takes the left border of the next sheet column.
		markRightBorder(rowStart, rowNr, colEnd, bDefChangedCols);

		// mark cells that contain a formula or a value
		if ( bookViewInfo.isShowTypeMarkers() )
		{
			CellSlot[] markerSlots = slots;
			// Type markers are drawn one pixel inside each cell, so they sit inside the grid
			// lines.
			cellRect.top++;
			cellRect.bottom--;
			for ( int col = colStart; col <= colEnd; col++ )
			{
				textRect.set(
						m_colList.entries[col].start + 1,
						cellRect.top,
						m_colList.entries[col].end - 1,
						cellRect.bottom);
				int colNr = m_colList.entries[col].rc;
				CellSlot pCellSlot = markerSlots[col];
				if ( !pCellSlot.hidden )
				{
					if ( pCellSlot.mergedArea != null )
					{
						CellRange mergedArea = pCellSlot.mergedArea;
						if ( (mergedArea.getRow2() != rowNr && rowStart != rowEnd)
								|| (mergedArea.getCol2() != colNr && col != colEnd) )
							continue;
						computeRangeRect(
								mergedArea.getRow1(),
								mergedArea.getCol1(),
								mergedArea.getRow2(),
								mergedArea.getCol2(),
								textRect,
								bDefChangedRows,
								bDefChangedCols);
						textRect.left += offsetLeft;
						textRect.top += offsetTop;
					}
					// Marker colour by content: 6 for formulas, 70 for matrix cells, 7 for other
					// values, 64 for empty cells. Merged areas are framed once at their last
					// visible cell.
					int markerColor = 64;
					if ( pCellSlot.isFormula() )
						markerColor = 6;
					else if ( pCellSlot.isMatrix() )
						markerColor = 70;
					else if ( !pCellSlot.isEmpty() )
						markerColor = 7;

					graphics.setPen(1, markerColor);

					graphics.moveTo(
							textRect.left,
							textRect.top);
					graphics.lineTo(
							textRect.right,
							textRect.top);
					graphics.lineTo(
							textRect.right,
							textRect.bottom);
					graphics.lineTo(
							textRect.left,
							textRect.bottom);
					graphics.lineTo(
							textRect.left,
							textRect.top);
				}
			}
		}
	}

	/**
	 * A missing cell takes the sheet's temporary format at that position, so borders of
	 * never-written cells are still found.
	 */
	CellFormat getFormatAt(int r, int c)
	{
		Cell data = sheetBook.getCell(r, c);
		return data == null ? sheetBook.getTmpFormat(r, c, 0) : data
				.getFormat();
	}

	/**
	 * Copies the right border of the sheet column before entry col onto that entry's left edge in
	 * row entry r. When col is the first entry of its part of the list, the neighbour is found by
	 * walking back over zero-width sheet columns; column 0 has none.
	 */
	void markLeftBorder(int r, int rowNr, int col, boolean bDefChangedCols)
	{
		int col0;

		if ( col > (bDefChangedCols ? m_rowList.splitIndex : 0) )
		{
			col0 = m_colList.entries[col - 1].rc;
		}
		else
		{
			// previous visible column of the sheet
			col0 = m_colList.entries[col].rc;
			do
			{
				if ( col0 == 0 )
					return;
			}
			while ( colsLayout.getSize(--col0) == 0 );
		}

		Border border = getFormatAt(rowNr, col0).m_border;
		if ( border.m_nRightStyle != 0 )
		{
			borderGrid.m_borderStylesX[r][col] = border.m_nRightStyle;
			borderGrid.m_borderColorsX[r][col] = border.m_nRightColor.getIndex();
		}
	}

	/**
	 * Copies the left border of the sheet column after entry col onto its right edge. Past the
	 * last entry of this part of the list, the walk skips zero-width columns and stops at column
	 * 16383.
	 */
	void markRightBorder(int r, int rowNr, int col, boolean bDefChangedCols)
	{
		int col0;

		if ( col + 1 < (bDefChangedCols ? m_colList.entryCount : m_colList.splitIndex) )
		{
			col0 = m_colList.entries[col + 1].rc;
		}
		else
		{
			// next visible column of the sheet
			col0 = m_colList.entries[col].rc;
			do
			{
				if ( col0 == 16383 )
					return;
			}
			while ( colsLayout.getSize(++col0) == 0 );
		}

		Border border = getFormatAt(rowNr, col0).m_border;
		if ( border.m_nLeftStyle != 0 )
		{
			borderGrid.m_borderStylesX[r][col + 1] =
					border.m_nLeftStyle;
			borderGrid.m_borderColorsX[r][col + 1] = border.m_nLeftColor
					.getIndex();
		}
	}

	/**
	 * Copies the bottom borders of the row above entry r onto that entry's top edges, walking back
	 * over zero-height rows at the start of the list.
	 */
	void markBottomBorders(int r, int colStart, int colEnd,
			boolean bDefChangedRows)
	{
		int row0;

		if ( r > (bDefChangedRows ? m_rowList.splitIndex : 0) )
		{
			row0 = m_rowList.entries[r - 1].rc;
		}
		else
		{
			// previous visible row of the sheet
			row0 = m_rowList.entries[r].rc;
			do
			{
				if ( row0 == 0 )
					return;
			}
			while ( rowsLayout.getSize(--row0) == 0 );
		}

		for ( int col = colStart; col <= colEnd; col++ )
		{
			Border border = getFormatAt(row0, m_colList.entries[col].rc).m_border;
			if ( border.m_nBottomStyle != 0 )
			{
				borderGrid.m_borderStylesY[r][col] = border.m_nBottomStyle;
				borderGrid.m_borderColorsY[r][col] = border.m_nBottomColor
						.getIndex();
			}
		}
	}

	/**
	 * Copies the top borders of the row below entry r onto its bottom edges. Past the list, the
	 * walk jumps whole hidden spans through getLastRC until a row with height, and stops at row
	 * 1048575.
	 */
	void markTopBorders(int r, int colStart, int colEnd, boolean bDefChangedRows)
	{
		int rowEnd;

		if ( r + 1 >= (bDefChangedRows ? m_rowList.entryCount : m_rowList.splitIndex) )
		{
			// next visible row of the sheet
			rowEnd = m_rowList.entries[r].rc;
			while ( true )
			{
				if ( rowEnd == 1048575 )
					return;
				DimensionEntry cSpan = rowsLayout.getEntry(++rowEnd);

				if ( cSpan.getSize() != 0 )
					break;
				rowEnd = cSpan.getLastRC();
			}
		}
		else
		{
			rowEnd = m_rowList.entries[r + 1].rc;
		}

		for ( int col = colStart; col <= colEnd; col++ )
		{
			Border border = getFormatAt(
					rowEnd,
					m_colList.entries[col].rc).m_border;
			if ( border.m_nTopStyle != 0 )
			{
				borderGrid.m_borderStylesY[r + 1][col] =
						border.m_nTopStyle;
				borderGrid.m_borderColorsY[r + 1][col] =
						border.m_nTopColor.getIndex();
			}
		}
	}

	/**
	 * Paints one quadrant of the cell area, clipped. splitIndex divides each list into the part
	 * before the split and the part after it. bCollectOnly picks the rows after the split, and
	 * bSwapHeader picks the columns after it. paintGrid passes edge positions, not sizes, as x, y,
	 * width and height.
	 */
	void clipPaint(
			int x,
			int y,
			int width,
			int height,
			int rowStart,
			int rowEnd,
			int colStart,
			int colEnd,
			boolean bCollectOnly,
			boolean bSwapHeader,
			boolean bOverrideClipStyle)
	{
		// With a row split at 3, the lower quadrants paint rows from index 3 and the upper ones
		// rows 0 to 2.
		if ( bCollectOnly )
		{
			if ( rowStart < m_rowList.splitIndex )
				rowStart = m_rowList.splitIndex;
		}
		else if ( rowEnd > m_rowList.splitIndex - 1 )
		{
			rowEnd = m_rowList.splitIndex - 1;
		}

		if ( bSwapHeader )
		{
			if ( colStart < m_colList.splitIndex )
				colStart = m_colList.splitIndex;
		}
		else if ( colEnd > m_colList.splitIndex - 1 )
		{
			colEnd = m_colList.splitIndex - 1;
		}

		if ( rowStart > rowEnd || colStart > colEnd )
			return; // nothing to do

		clipBounds.set(
				x,
				y,
				width + 1,
				height + 1);

		// Antialiased lines are wider than a pixel, so the clip grows to take them in. Pen 2 and
		// inset 1 move the right edge out by 2, and the left edge out by 4 at column 0 when no row
		// headings are shown.
		if ( isAntialiased() )
		{
			int penWidth = colPenWidth;
			int rowPenSize = rowPenWidth;

			if ( colStart == 0 && !showsRowHeadings() )
				clipBounds.left = clipBounds.left - penWidth
						+ (penWidth - colInset) / 2 - penWidth;

			if ( rowStart == 0 && !showsColHeadings() )
				clipBounds.top = clipBounds.top - rowPenSize
						+ (rowPenSize - rowInset) / 2 - rowPenSize;

			clipBounds.right = clipBounds.right
					- penWidth
					+ (penWidth - colInset) / 2
					+ penWidth * 2;
			clipBounds.bottom = clipBounds.bottom
					- rowPenSize
					+ (rowPenSize - rowInset) / 2
					+ rowPenSize * 2;
		}

		graphics.saveClip();

		// Painting is skipped when clipEx reports 2 for this rectangle. Otherwise the edges above
		// the first row are collected, the rows are painted, the edges below the last row are
		// collected, and both grids are stroked once.
		if ( graphics.clipEx(clipBounds) != 2 )
		{
			markBottomBorders(rowStart, colStart, colEnd, bCollectOnly);
			int rowNr = rowStart;
			do
			{
				paintRow(rowNr, rowEnd, colStart, colEnd, bCollectOnly,
						bSwapHeader);
			}
			while ( !cancelled && ++rowNr <= rowEnd );

			markTopBorders(rowEnd, colStart, colEnd, bCollectOnly);

			boolean bPaintClipGrid = bOverrideClipStyle | pivotSelectionsChanged();
			borderGrid.paint(
					graphics,
					palette,
					colStart,
					rowStart,
					colEnd + 1,
					rowEnd + 1);
			if ( bPaintClipGrid )
				clipGrid.paint(
						graphics,
						palette,
						colStart,
						rowStart,
						colEnd + 1,
						rowEnd + 1);
		}

		graphics.restoreClip();
	}

	boolean pivotSelectionsChanged()
	{
		// Antialiased output and empty lists never draw pivot selection frames.
		if ( isAntialiased() || m_rowList.entryCount == 0
				|| m_colList.entryCount == 0 )
			return false;

		boolean bInvalidate = false;
		if ( false && sheetView.getSheet().isAllowed(8192) )
		{
			PivotRange range = sheetView.hasPivotRangeView() ? sheetView
					.getPivotRangeView().getSelectedPivotRange() : null;

			if ( range != null )
			{
				int selections = range.getAreaCount();
				while ( selections-- > 0 )
				{
					bInvalidate |= drawRangeBorders(range.getArea(selections)
							.getSelectionArea());
				}
			}
		}

		return bInvalidate;
	}

	/**
	 * Removes default grid lines inside each pivot range that hides them and overlaps the painted
	 * sheet area. The overlap test uses the painted range, but the clearing covers the whole pivot
	 * range.
	 */
	private void hideGridlinesForPivots(int row1, int col1, int row2, int col2)
	{
		int nConsolidations = sheetBook.getPivotRangeCount();
		for ( int i = 0; i < nConsolidations; i++ )
		{
			PivotRange range = sheetBook.getPivotRangeImpl(i);
			if ( range.isHidingGridlines() )
			{
				CellArea bounds = range.getBounds();
				if ( drawRange == null )
					drawRange = new CellArea();
				drawRange.set(
						row1,
						col1,
						row2,
						col2);
				if ( drawRange.intersects(bounds) )
				{
					drawRange.copy(bounds);
					clearPivotBorders(drawRange);
				}
			}
		}
	}

	/**
	 * Finds the entry indexes whose sheet rows and columns fall inside the area, assuming
	 * ascending rcNumbers. Default grid lines (negative styles) between those entries are cleared.
	 * Returns early when no entry reaches the area.
	 */
	void clearPivotBorders(CellArea area)
	{
		int[] rows = m_rowList.rcNumbers;
		int[] cols = m_colList.rcNumbers;
		int rowCount = m_rowList.entryCount;
		int colCount = m_colList.entryCount;

		int colsBegin;
		for ( colsBegin = 0; colsBegin < colCount
				&& cols[colsBegin] < area.getCol1(); colsBegin++ )
			;
		if ( colsBegin >= colCount )
			return;

		int colsEnd = colsBegin - 1;
		for ( int col0 = colsBegin; col0 < colCount
				&& cols[col0] <= area.getCol2(); col0++ )
			colsEnd++;

		int rowsBegin;
		for ( rowsBegin = 0; rowsBegin < rowCount
				&& rows[rowsBegin] < area.getRow1(); rowsBegin++ )
			;
		if ( rowsBegin >= rowCount )
			return;

		int rowsEnd = rowsBegin - 1;
		for ( int row0 = rowsBegin; row0 < rowCount
				&& rows[row0] <= area.getRow2(); row0++ )
			rowsEnd++;

		// remove the default grid lines inside the area
		for ( int rowNr = rowsBegin; rowNr <= rowsEnd; rowNr++ )
		{
			byte[] stylesX = borderGrid.m_borderStylesX[rowNr];
			byte[] stylesY = borderGrid.m_borderStylesY[rowNr];
			for ( int col = colsBegin; col <= colsEnd; col++ )
			{
				// The first row and column of the area keep their outer edges, so only inner lines
				// disappear.
				if ( col > colsBegin && stylesX[col] < 0 )
				{
					stylesX[col] = 0;
				}
				if ( rowNr > rowsBegin && stylesY[col] < 0 )
				{
					stylesY[col] = 0;
				}
			}
		}
	}

	/**
	 * Puts a frame of style 2 and colour 75 in clipGrid around the visible part of a sheet area.
	 * Side edges are drawn only when the area's first or last column is visible, and top and
	 * bottom edges likewise. Returns whether anything was set.
	 */
	boolean drawRangeBorders(CellArea draw)
	{
		boolean bInvalidate = false;
		int rowIndex;
		int[] rows = m_rowList.rcNumbers;
		int[] cols = m_colList.rcNumbers;
		int rowCount = m_rowList.entryCount;
		int colCount = m_colList.entryCount;
		int firstColumn = -1, lastColumn = -1;

		int colIndex = 0;
		// determine columns to draw borders upon
		if ( cols[0] <= draw.getCol1() )
			for ( ; colIndex < colCount; colIndex++ )
				if ( cols[colIndex] >= draw.getCol1() )
				{
					firstColumn = colIndex;
					break;
				}
		if ( cols[0] <= draw.getCol2() )
			for ( ; colIndex < colCount; colIndex++ )
				if ( cols[colIndex] > draw.getCol2() && colIndex > 0 )
				{
					lastColumn = colIndex - 1;
					break;
				}
		// determine rows to draw borders upon
		int firstRow = -1, lastRow = -1;
		rowIndex = 0;
		if ( rows[0] <= draw.getRow1() )
			for ( ; rowIndex < rowCount; rowIndex++ )
				if ( rows[rowIndex] >= draw.getRow1() )
				{
					firstRow = rowIndex;
					break;
				}
		if ( rows[0] <= draw.getRow2() )
			for ( ; rowIndex < rowCount; rowIndex++ )
				if ( rows[rowIndex] > draw.getRow2() && rowIndex > 0 )
				{
					lastRow = rowIndex - 1;
					break;
				}

		// Vertical edges need an edge column in view and some row overlap; with no edge row in
		// view they run over every entry.
		if ( (firstColumn >= 0 || lastColumn >= 0)
				&& rows[0] <= draw.getRow2()
				&& rows[rowCount - 1] >= draw.getRow1() )
		{
			bInvalidate = true;
			fillColumnBorders(
					clipGrid,
					firstColumn,
					lastColumn,
					(firstRow >= 0) ? firstRow : 0,
					(lastRow >= 0) ? lastRow : (rowCount - 1),
					(byte) 2,
					(byte) 75);
		}

		if ( (firstRow >= 0 || lastRow >= 0)
				&& cols[0] <= draw.getCol2()
				&& cols[colCount - 1] >= draw.getCol1() )
		{
			bInvalidate = true;
			fillRowBorders(
					clipGrid,
					firstRow,
					lastRow,
					(firstColumn >= 0) ? firstColumn : 0,
					(lastColumn >= 0) ? lastColumn : (colCount - 1),
					(byte) 2, (byte) 75);
		}
		return bInvalidate;
	}

	/**
	 * Sets the vertical edge at firstColumn and the one after lastColumn in each row entry; a
	 * negative index skips that side.
	 */
	void fillColumnBorders(
			BorderGrid option,
			int firstColumn,
			int lastColumn,
			int rowStartIndex,
			int rowEndIndex,
			byte styleX,
			byte colorX)
	{
		int rowIndex = rowStartIndex;
		byte[] rowStyles;
		byte[] rowColors;
		while ( rowIndex <= rowEndIndex )
		{
			rowStyles = option.m_borderStylesX[rowIndex];
			rowColors = option.m_borderColorsX[rowIndex];
			if ( firstColumn >= 0 )
			{
				rowStyles[firstColumn] = styleX;
				rowColors[firstColumn] = colorX;
			}
			if ( lastColumn >= 0 )
			{
				rowStyles[lastColumn + 1] = styleX;
				rowColors[lastColumn + 1] = colorX;
			}
			rowIndex++;
		}
	}

	/**
	 * Sets the horizontal edge above firstRow and the one below lastRow across the column entries;
	 * a negative index skips that side.
	 */
	void fillRowBorders(
			BorderGrid option,
			int firstRow,
			int lastRow,
			int colStartIndex,
			int colEndIndex,
			byte styleY,
			byte colorY)
	{
		int colorIndex;
		byte[] rowStyles;
		byte[] rowColors;
		if ( firstRow >= 0 )
		{
			rowStyles = option.m_borderStylesY[firstRow];
			rowColors = option.m_borderColorsY[firstRow];
			colorIndex = colStartIndex;
			while ( colorIndex <= colEndIndex )
			{
				rowStyles[colorIndex] = styleY;
				rowColors[colorIndex] = colorY;
				colorIndex++;
			}
		}
		if ( lastRow >= 0 )
		{
			rowStyles = option.m_borderStylesY[lastRow + 1];
			rowColors = option.m_borderColorsY[lastRow + 1];
			colorIndex = colStartIndex;
			while ( colorIndex <= colEndIndex )
			{
				rowStyles[colorIndex] = styleY;
				rowColors[colorIndex] = colorY;
				colorIndex++;
			}
		}
	}

	/**
	 * Refreshes the per-pane snapshot paintRow reads, keyed by the sheet rows and columns
	 * currently in the lists.
	 */
	void updatePaintInfo()
	{
		if ( isChartSheet() )
			return;
		paneState = sheetView.getPaintInfo(
				paneState,
				m_rowList.rcNumbers,
				m_colList.rcNumbers,
				showsRowHeadings(),
				showsColHeadings(),
				sheetViewInfo.isShowFormulas());
	}

	/**
	 * Draws an outline bracket in colours 67 and 71, each one pixel wide and side by side. For row
	 * use, the shape depends on whether the extent is wider than tall: a line along the top with a
	 * closing tick on the right, or a line along the bottom with a tick on the left. Otherwise it
	 * is a top line with a left tick.
	 */
	void drawHeaderEdge(int nLeft, int nTop, int nWeight, int nHeight,
			boolean bRow)
	{
		if ( bRow )
		{
			if ( nWeight > nHeight )
			{
				if ( nWeight > 2 )
				{
					graphics.fillWithColor(nLeft, nTop, nWeight, 1, 67);
					graphics.fillWithColor(nLeft, nTop + 1, nWeight, 1, 71);
					nTop++;
					nHeight--;
				}
				if ( nHeight > 0 )
				{
					graphics.fillWithColor(nLeft + nWeight - 1, nTop, 1, nHeight, 67);
					graphics.fillWithColor(
							nLeft + nWeight - 2,
							nTop,
							1,
							nHeight,
							71);
				}
			}
			else
			{
				if ( nWeight > 2 )
				{
					graphics.fillWithColor(nLeft, nTop + nHeight - 1,
							nWeight, 1, 67);
					graphics.fillWithColor(
							nLeft,
							nTop + nHeight - 2,
							nWeight,
							1,
							71);
					nHeight--;
				}
				if ( nHeight > 0 )
				{
					graphics
							.fillWithColor(nLeft, nTop, 1, nHeight, 67);
					graphics.fillWithColor(
							nLeft + 1,
							nTop,
							1,
							nHeight,
							71);
				}
			}
		}
		else
		{
			if ( nWeight > 2 )
			{
				graphics.fillWithColor(nLeft, nTop, nWeight, 1, 67);
				graphics.fillWithColor(nLeft, nTop + 1, nWeight, 1, 71);
				nTop++;
				nHeight--;
			}
			if ( nHeight > 0 )
			{
				graphics.fillWithColor(nLeft, nTop, 1, nHeight, 67);
				graphics.fillWithColor(nLeft + 1, nTop, 1, nHeight, 71);
			}
		}
	}

	/**
	 * Button state 0 draws only a small dot for levels above 0. Other states draw a 13 pixel
	 * heading cell, then a horizontal bar, with a vertical bar added for state 2. States other
	 * than 1 and 2 stop after the cell.
	 */
	void drawOutlineButton(
			int nLeft,
			int nTop,
			HeaderEntry pEntry,
			CellFormat pCellFormat)
	{
		int nWidth = 6;
		int nHeight = 6;
		int nCenterX = nLeft + nWidth - 1;
		int nCenterY = nTop + nHeight - 1;

		if ( pEntry.buttonState == 0 )
		{
			if ( pEntry.level > 0 )
			{
				graphics.fillWithColor(nCenterX - 1, nCenterY - 1, 3, 3, 67);
				graphics.fillWithColor(nCenterX, nCenterY, 2, 2, 71);
			}
		}
		else
		{

			justifiedRun.clear();
			paintCell(
					pCellFormat,
					justifiedRun,
					nLeft,
					nTop,
					nLeft + 13 - 1,
					nTop + 13 - 1,
					false,
					false,
					0);
			switch ( pEntry.buttonState )
			{
				case 1:
					break;
				case 2:
					// vertical bar of the plus sign
					graphics.fillWithColor(nCenterX, nCenterY - 2, 2, 6, 3);
					break;
				default:
					return;
			}
			graphics.fillWithColor(nCenterX - 2, nCenterY, 6, 2, 3);
		}
	}

	/**
	 * Draws the outline level buttons and brackets for rows (bVertical) or columns, one level at a
	 * time from the deepest. The bracket side depends on the outline's summaryAbove setting.
	 * Brackets are drawn only over entries nFirstRC to nLastRC, and button labels only when
	 * bDrawText is set.
	 */
	void drawHeaders(boolean bVertical, boolean bDrawText, int nFirstRC,
			int nLastRC)
	{

		CellFormat pCellFormat = (bVertical) ? sheetBook.getRowHeaderFormat()
				: sheetBook.getColHeaderFormat();
		RowColumnList pRCH = (bVertical) ? m_rowList : m_colList;
		DimensionInfo pOutline = (bVertical) ? sheetBook.m_rowInfo : sheetBook.m_colInfo;

		Font font = defaultFont;
		// The header font height is divided by the zoom, rounded: 140 at zoom 200 gives 70, and at
		// zoom 50 gives 280.
		if ( zoomScale != 100 )
		{
			font = new Font(
					book.getGroup(),
					font.m_name,
					((font.m_nHeight * 100) + zoomScale / 2) / zoomScale,
					font.m_bBold,
					font.m_bItalic);
		}

		applyFont(font);

		graphics.setTextColor(3);

		// Places the level buttons centred in the heading band, 6 pixels up and left of its
		// middle.
		int y = (m_rowList.headerStart + m_rowList.headerEnd) / 2 - 6;
		int x = (m_colList.headerStart + m_colList.headerEnd) / 2 - 6;

		int nLevel = (bVertical) ? m_colList.outlineLevels : m_rowList.outlineLevels;

		boolean bInLevel;
		int nRDR = 0;
		int nStart = 0;
		HeaderEntry pEntry;
		DimensionEntry pGroup;
		int out;

		// Each level sits 13 pixels further in from the outline band's start plus 2.
		while ( --nLevel >= 0 )
		{

			// calculate left/top
			if ( bVertical )
			{
				x = m_colList.outlineStart + 2 + nLevel * 13;
			}
			else
			{
				y = m_rowList.outlineStart + 2 + nLevel * 13;
			}
			if ( nFirstRC <= nLastRC )
			{
				pEntry = pRCH.entries[nFirstRC];
				// The first entry may already be inside a group of this level; the group chain is
				// followed up until a group at or below this level decides bInLevel.
				if ( pOutline.summaryAbove )
				{
					bInLevel = false;
					nStart = pEntry.start;
					// the first entry may already be inside a group of this level
					if ( pEntry.level > nLevel )
					{
						for ( int nItem = pEntry.rc; (out = pOutline
								.findGroupEnd(nItem)) >= 0; )
						{
							pGroup = pOutline.getGroup(out);
							if ( pGroup.level <= nLevel )
							{
								if ( pGroup.level == nLevel )
									bInLevel = true;
								break;
							}
							nItem = pGroup.nextRC;
						}
					}

					for ( int nRC = nFirstRC; nRC <= nLastRC; nRC++ )
					{
						pEntry = pRCH.entries[nRC];
						nRDR = pEntry.level;

						if ( (out = pOutline.findGroup(pEntry.rc)) <= pOutline.lastGroup )
						{
							nRDR = pOutline.getLevel(out);
						}

						if ( !bInLevel && pEntry.level == nLevel && nRDR > nLevel )
						{
							bInLevel = true;
							nStart = (pEntry.start + pEntry.end)
									/ 2;
						}
						// draw a border if an outline mark is set on this or previous levels
						if ( (nRDR <= nLevel || nRC == nLastRC)
								&& bInLevel )
						{
							int nWidth = 0;
							int nHeight = 0;
							int nX = x + 2;
							int nY = y + 2;
							if ( bVertical )
							{
								nY = nStart;
								int nEnd = pEntry.end;
								if ( nRDR <= nLevel )
								{
									nWidth = 8;
									nEnd = pEntry.end - 2;
								}
								nHeight = nEnd - nY + 1;
							}
							else
							{
								nX = nStart;
								int nEnd = pEntry.end;
								if ( nRDR <= nLevel )
								{
									nHeight = 8;
									nEnd = pEntry.end - 2;
								}
								nWidth = nEnd - nX + 1;
							}
							drawHeaderEdge(nX, nY, nWidth, nHeight, true);
							bInLevel = false;
						}
					}
				}
				else
				{
					// The summary is below or right: a bracket starts at the first deeper entry
					// and ends where the level returns, with a tick (bPlus) when the group ends at
					// this level.
					bInLevel = pEntry.level > nLevel;

					boolean bPlus = (out = pOutline.findGroupEnd(pEntry.rc)) >= 0
							&& pOutline.getLevel(out) <= nLevel;

					nStart = pEntry.start;

					for ( int nRC = nFirstRC; nRC <= nLastRC; nRC++ )
					{
						pEntry = pRCH.entries[nRC];
						if ( !bInLevel && pEntry.level > nLevel )
						{
							bInLevel = true;
							bPlus = true;
							nStart = pEntry.start;
						}
						// draw a border if an outline mark is set on this or previous levels
						if ( (pEntry.level == nLevel || nRC == nLastRC)
								&& bInLevel )
						{
							int nWidth = 0;
							int nHeight = 0;
							int nX = x + 2;
							int nY = y + 2;
							int nOff;
							nRDR = pEntry.level;
							nOff = pEntry.rc;
							while ( nRDR > nLevel
									&& (out = pOutline.findGroup(nOff)) <= pOutline.lastGroup )
							{
								pGroup = pOutline.getGroup(out);
								nRDR = pGroup.level;
								nOff = pGroup.startRC;
							}
							if ( nRDR == nLevel )
							{
								if ( bVertical )
								{
									nY = nStart;
									if ( bPlus )
									{
										nWidth = 8;
									}
									// only up to the center of the last entry
									nHeight = (pEntry.level != nLevel ? pEntry.end
											: (pEntry.start + pEntry.end) / 2) - nY + 1;
								}
								else
								{
									nX = nStart;
									if ( bPlus )
									{
										nHeight = 8;
									}
									nWidth = (pEntry.level != nLevel ? pEntry.end
											: (pEntry.start + pEntry.end) / 2) - nX + 1;
								}
								drawHeaderEdge(nX, nY, nWidth, nHeight, false);
							}
							bInLevel = false;
						}
					}
				}
			}

			// draw outline header
			if ( bDrawText )
			{
				// The level's button is labelled with nLevel formatted as a row number.
				justifiedRun.clear();
				CellAddress.formatRowNr(nLevel, justifiedRun);
				paintCell(
						pCellFormat,
						justifiedRun,
						x,
						y,
						x + 13 - 2,
						y + 13 - 2,
						false,
						true,
						0);
			}
		}
	}

	/**
	 * Paints the pane's damaged area x, y, width, height. In order: refresh the lists, snapshot
	 * the pane state, fill the area past the last row and column, draw outline bands, the corner,
	 * level buttons and headings. Then fill the cell area, set up grid and overlay edges, paint
	 * the four quadrants, and finally invert selection frames and the copy marquee. Chart sheets
	 * are painted by ChartSheetPainter instead.
	 */
	void paintGrid(int x, int y, int width, int height)
	{
		if( isChartSheet() )
		{
			chartSheetPainter.paintChartSheet(x,y,width,height);
			return;
		}

		// 71 sets bits 1, 2 and 4, so rows, columns and dirty rows are all refreshed before
		// painting.
		refreshRowsOrCols(71);

		updatePaintInfo();

		isActivePane = (sheetView.getActivePane() == paneIndex);

		int nRight = x + width;
		int nBottom = y + height;
		int rowStart, colStart, rowEnd, colEnd;

		if ( !isAntialiased() )
		{
			// Space past the last column and last row is filled with the view's extra colour;
			// antialiased output leaves it alone.
			if ( m_colList.visibleEnd + 1 < bounds.right )
			{
				graphics.fillWithColor(
						m_colList.visibleEnd + 1,
						bounds.top,
						bounds.right - m_colList.visibleEnd,
						bounds.bottom - bounds.top + 1,
						sheetViewInfo.getExtraColor());
			}
			if ( m_rowList.visibleEnd + 1 < bounds.bottom )
			{
				graphics.fillWithColor(
						bounds.left,
						m_rowList.visibleEnd + 1,
						m_colList.visibleEnd - bounds.left + 3,
						bounds.bottom
								- m_rowList.visibleEnd,
						sheetViewInfo.getExtraColor());
			}
		}

		// Column outline bands belong to panes with bit 2 set and row outline bands to panes with
		// bit 1 set, and each is drawn only when the damaged area reaches it.
		boolean bColHeaders = m_colList.outlineLevels > 0 && x < m_colList.outlineEnd
				&& (paneIndex & 2) != 0;
		boolean bRowHeaders = m_rowList.outlineLevels > 0 && y < m_rowList.outlineEnd
				&& (paneIndex & 1) != 0;
		boolean bColText = showsRowHeadings() && x <= m_colList.headerEnd;
		boolean bRowText = showsColHeadings() && y <= m_rowList.headerEnd;

		rowStart = 0;
		colStart = 0;
		rowEnd = m_rowList.entryCount - 1;
		colEnd = m_colList.entryCount - 1;

		// Each grid gets one more entry than the pane in each direction, for the right and bottom
		// edges of the last cells.
		borderGrid.allocBorders(
				colEnd + 2, // one column at right (outside of drawing area)
				rowEnd + 2); // and one row at bottom (outside of drawing area)

		clipGrid.allocBorders(
				colEnd + 2,
				rowEnd + 2);

		// Trims the entry ranges to the damaged area: with rows ending at 20, 40 and 60 and y of
		// 45, painting starts at index 2.
		while ( (rowStart <= rowEnd)
				&& (y > m_rowList.entries[rowStart].end) )
			rowStart++;

		while ( (rowEnd >= rowStart)
				&& (nBottom <= m_rowList.entries[rowEnd].start) )
			rowEnd--;

		while ( (colStart <= colEnd)
				&& (x > m_colList.entries[colStart].end) )
			colStart++;

		while ( (colEnd >= colStart)
				&& (nRight <= m_colList.entries[colEnd].start) )
			colEnd--;

		int offsetLeft = colPenWidth;
		int offsetTop = rowPenWidth;
		int nHeaderBottom = m_rowList.headerEnd;
		int nHeaderRight = m_colList.headerEnd;

		if ( bColHeaders )
		{
			graphics.fillWithColor(
					m_colList.outlineStart,
					m_rowList.outlineStart,
					m_colList.outlineEnd - m_colList.outlineStart - 1,
					m_rowList.endPos - m_rowList.outlineStart + 1,
					2);
			graphics
					.fillWithColor(
							m_colList.outlineEnd - 1,
							m_rowList.outlineStart,
							1,
							m_rowList.endPos - m_rowList.outlineStart + 1,
							72);
			graphics.fillWithColor(
					m_colList.outlineStart,
					m_rowList.headerEnd,
					m_colList.outlineEnd - m_colList.outlineStart,
					1,
					72);
		}

		if ( bRowHeaders )
		{
			graphics.fillWithColor(
					m_colList.outlineEnd,
					m_rowList.outlineStart,
					m_colList.endPos - m_colList.outlineEnd + 1,
					m_rowList.outlineEnd - m_rowList.outlineStart - 1,
					2);
			graphics
					.fillWithColor(
							m_colList.outlineStart,
							m_rowList.outlineEnd - 1,
							m_colList.endPos - m_colList.outlineStart + 1,
							1,
							72);
			graphics.fillWithColor(
					m_colList.headerEnd,
					m_rowList.outlineStart,
					1,
					m_rowList.outlineEnd - m_rowList.outlineStart,
					72);
		}

		// Draws the corner cell where the column and row headings meet, with the sheet's corner
		// text when it has one.
		if ( bRowText && bColText )
		{
			// upper left corner of the table
			justifiedRun.clear();

			CellFormat pCF = sheetBook.getTopLeftHeaderFormat();
			String strText = sheetBook.getTopLeftText();
			if ( strText != null )
			{
				justifiedRun.init(strText);
				Font font = pCF.m_font;
				applyFont(font);
				graphics.setTextColor(printing ? 4 : (int) font.getColor().getIndex());
			}

			paintCell(
					pCF,
					justifiedRun,
					m_colList.headerStart,
					m_rowList.headerStart,
					nHeaderRight,
					nHeaderBottom,
					true,
					false,
					paneState.getCornerState());
		}

		// Half the difference between pen width and inset, used to shift heading cells so they
		// meet the antialiased grid lines.
		int offsetDLeft = (offsetLeft - colInset) / 2;
		int offsetDTop = (offsetTop - rowInset) / 2;

		if ( bRowHeaders )
		{
			drawHeaders(
					false,
					bColText,
					colStart,
					colEnd);
		}

		if ( bColHeaders )
		{
			drawHeaders(
					true,
					bRowText,
					rowStart,
					rowEnd);
		}

		if ( bRowText || bRowHeaders )
		{
			// column headings
			CellFormat pCF = sheetBook.getColHeaderFormat();
			if ( bRowText )
			{
				Font font = pCF.m_font;
				applyFont(font);
				graphics.setTextColor(printing ? 4 : (int) font.getColor().getIndex());
			}

			// Each column heading shows the sheet's column text, or the formatted column number
			// when there is none, with the selection state for that entry.
			for ( int i = colStart; i <= colEnd; i++ )
			{
				HeaderEntry pCur = m_colList.entries[i];

				headerRect.set(
						pCur.start,
						m_rowList.headerStart,
						pCur.end,
						m_rowList.headerEnd);
				// A heading's right edge reaches the half-pen shift past the column's end.
				int nCell = pCur.end + offsetDLeft;

				// no inner left border
				if ( i != 0 )
				{
					headerRect.left += offsetDLeft;
				}

				if ( bRowText )
				{
					String strText = sheetBook.getColText(pCur.rc);
					if ( strText != null )
						justifiedRun.init(strText);
					else
					{
						justifiedRun.clear();
						CellAddress.formatColNr(pCur.rc,
								justifiedRun);
					}
					paintCell(
							pCF,
							justifiedRun,
							headerRect.left,
							headerRect.top,
							nCell,
							nHeaderBottom,
							true,
							strText == null,
							paneState.getColHeaderState(i));
				}

				if ( bRowHeaders )
				{
					drawOutlineButton( (headerRect.left + headerRect.right) / 2 - 6,
							m_rowList.outlineStart + 2 + pCur.level * 13,
							pCur, pCF );
				}
			}
		}

		if ( bColText || bColHeaders )
		{
			// row headings
			CellFormat pCF = sheetBook.getRowHeaderFormat();
			if ( bColText )
			{
				Font font = pCF.m_font;
				applyFont(font);
				byte color = printing ? (byte) 4
						: font.getColor()
								.getIndex();
				graphics.setTextColor(color);
			}

			// Row headings follow the same rules as column headings and stop when the pass is
			// cancelled.
			for ( int i = rowStart; i <= rowEnd; i++ )
			{
				if ( cancelled )
					return;

				HeaderEntry pCur = m_rowList.entries[i];
				headerRect.set(
						m_colList.headerStart,
						pCur.start,
						m_colList.headerEnd,
						pCur.end);

				int nCell = pCur.end + offsetDTop;

				// no inner top border
				if ( i != 0 )
					headerRect.top += offsetDTop;
				if ( bColText )
				{
					String strText = sheetBook.getRowText(pCur.rc);
					if ( strText != null )
						justifiedRun.init(strText);
					else
					{
						justifiedRun.clear();
						CellAddress.formatRowNr(pCur.rc, justifiedRun);
					}
					paintCell(
							pCF,
							justifiedRun,
							headerRect.left,
							headerRect.top,
							nHeaderRight,
							nCell,
							true,
							strText == null,
							paneState.getRowHeaderState(i));
				}

				if ( bColHeaders )
				{
					drawOutlineButton(
							m_colList.outlineStart + 2 + pCur.level * 13, (headerRect.top + headerRect.bottom) / 2 - 6, pCur, pCF);

				}
			}
		}

		// draw the values
		if ( colStart <= colEnd && rowStart <= rowEnd )
		{
			// Cell-area bounds of the trimmed range; the background fill uses them.
			int nAreaLeft = m_colList.entries[colStart].start;
			int nAreaRight = m_colList.entries[colEnd].end;
			int nAreaTop = m_rowList.entries[rowStart].start;
			int nAreaBottom = m_rowList.entries[rowEnd].end;

			// The cell background is filled except for antialiased output whose back colour is 1,
			// and for printing.
			if ( !isAntialiased()
					|| !printing && sheetViewInfo.getBackColor() != 1 )
			{
				graphics.fillWithColor(
						nAreaLeft,
						nAreaTop,
						nAreaRight - nAreaLeft + 1,
						nAreaBottom - nAreaTop + 1,
						sheetViewInfo.getBackColor());
			}

			boolean bGrid = isGridLinesShown();

			// With frozen panes, the frozen line is drawn at the last entry edge of panes on the
			// split's far side; other panes use edge 0.
			int frozenRowEndRC = -1, frozenColEndRC = -1;

			if ( sheetViewInfo.isFrozenPanes() )
			{
				if ( sheetViewInfo.isSplitX() )
				{
					frozenColEndRC = (paneIndex & 2) != 0 ? m_colList.entryCount : 0;
				}

				if ( sheetViewInfo.isSplitY() )
				{
					frozenRowEndRC = (paneIndex & 1) != 0 ? m_rowList.entryCount : 0;
				}
			}

			byte gridColor = (byte) (isAntialiased() ? 65 : 66);
			// Default grid lines are stored with style -1 so clearPivotBorders and clearDefaultX
			// and clearDefaultY can tell them from real borders; 0 means no line.
			int gridStyle = bGrid ? -1 : 0;
			int frozenStyle = -1;
			int maxRow = sheetViewInfo.getMaxRow();
			int maxCol = sheetViewInfo.getMaxCol();
			boolean bClipLines = false;

			// Entry count plus one edges: edge col lies at the end of entry col - 1, and edge 0
			// one pixel before the first entry.
			for ( int col = colStart; col <= colEnd + 1; col++ )
			{
				HeaderEntry pColumn = col <= 0 ? null : m_colList.entries[col - 1];
				borderGrid.initY(
						col,
						rowStart,
						rowEnd,
						col != 0 ? pColumn.end : m_colList.entries[0].start - 1,
						(short) gridStyle,
						gridColor);

				// page breaks and frozen panes are drawn on top
				boolean bPageBreak = col > 0 && pColumn.rc < maxCol
						&& pColumn.pageBreak && !isAntialiased();
				// Page breaks (style 3) and frozen lines go into clipGrid so they are stroked over
				// cell borders; bClipLines tells clipPaint to stroke it.
				boolean bFrozen = col == frozenColEndRC;
				bClipLines |= bPageBreak | bFrozen;

				clipGrid.initY(
						col,
						rowStart,
						rowEnd,
						col != 0 ? pColumn.end : m_colList.entries[0].start - 1,
						bPageBreak ? (short) 3 : bFrozen ? (short) frozenStyle : (short) 0,
						(byte) (!bPageBreak && !bFrozen ? 0 : 0));
			}

			for ( int row = rowStart; row <= rowEnd + 1; row++ )
			{
				HeaderEntry pRow = row <= 0 ? null : m_rowList.entries[row - 1];
				borderGrid.initX(
						row,
						colStart,
						colEnd,
						row != 0 ? pRow.end : m_rowList.entries[0].start - 1,
						(short) gridStyle,
						gridColor);

				boolean bPageBreak = row > 0 && pRow.rc < maxRow
						&& pRow.pageBreak && !isAntialiased();
				boolean bFrozen = row == frozenRowEndRC;
				bClipLines |= bPageBreak | bFrozen;

				clipGrid.initX(
						row,
						colStart,
						colEnd,
						row != 0 ? pRow.end : m_rowList.entries[0].start - 1,
						bPageBreak ? (short) 3 : bFrozen ? (short) frozenStyle : (short) 0,
						(byte) (!bPageBreak && !bFrozen ? 0 : 0));
			}

			// Pivot ranges clear grid lines before any row paints, so fills and borders set during
			// painting are kept.
			hideGridlinesForPivots(m_rowList.entries[rowStart].rc, m_colList.entries[colStart].rc,
					m_rowList.entries[rowEnd].rc, m_colList.entries[colEnd].rc);

			// Upper left
			clipPaint(
					m_colList.headerEnd + 1,
					m_rowList.headerEnd + 1,
					m_colList.visibleStart,
					m_rowList.visibleStart,
					rowStart,
					rowEnd,
					colStart,
					colEnd,
					false,
					false,
					bClipLines);

			// Upper right
			clipPaint(
					m_colList.visibleStart + 1,
					m_rowList.headerEnd + 1,
					m_colList.visibleEnd,
					m_rowList.visibleStart,
					rowStart,
					rowEnd,
					colStart,
					colEnd,
					false,
					true,
					bClipLines);

			// Bottom left
			clipPaint(
					m_colList.headerEnd + 1,
					m_rowList.visibleStart + 1,
					m_colList.visibleStart,
					m_rowList.visibleEnd,
					rowStart,
					rowEnd,
					colStart,
					colEnd,
					true,
					false,
					bClipLines);

			// Bottom right
			clipPaint(
					m_colList.visibleStart + 1,
					m_rowList.visibleStart + 1,
					m_colList.visibleEnd,
					m_rowList.visibleEnd,
					rowStart,
					rowEnd,
					colStart,
					colEnd,
					true,
					true,
					bClipLines);

			// Selection marks are inverted on top of the painted cells; antialiased output draws
			// none.
			if ( !isAntialiased() )
			{
				Selection pSelection = sheetView.getSelection();
				if ( pSelection.isShowableSelection() )
				{
					if ( pSelection.getAreaCount() == 1 )
					{
						// draw range selection borders
						ConstCellRange area = pSelection.getAreaConst(0);

						// A single selected area gets a frame selLineWidth wide, formed by the
						// rectangle grown by that width minus the rectangle itself.
						if ( getRangeRect(
								area.getRow1(),
								area.getCol1(),
								area.getRow2(),
								area.getCol2(),
								markRect,
								true,
								true) )
						{
							nRight = markRect.right;
							nBottom = markRect.bottom;
							{
								int selWidth = selLineWidth;

								markRect.inflate(
										selWidth,
										selWidth);

								clipRegion.setRectRgn(markRect);

								markRect.inflate(
										-selWidth,
										-selWidth);

								clipRegion.subtract(markRect);

							}

							// The fill handle is an 8 pixel square cut out of the frame at the
							// bottom right, with its inner 6 pixel square added back, leaving a
							// gap around a solid handle.
							if ( sheetViewInfo.isAllowFillRange() )
							{
								// fill handle at the bottom right corner
								markRect.set(
										nRight - 2, nBottom - 2,
										nRight + 5, nBottom + 5);
								clipRegion.subtract(markRect);
								markRect.inflate(
										-1,
										-1);
								clipRegion.add(markRect);
							}

							// Heading bands are removed so the inverted frame never covers them.
							clipRegion.subtract(
									m_colList.headerStart,
									m_rowList.headerStart,
									m_colList.endPos + 1,
									m_rowList.headerEnd + 1);
							clipRegion.subtract(
									m_colList.headerStart,
									m_rowList.headerStart,
									m_colList.headerEnd + 1,
									m_rowList.endPos + 1);

							graphics.setSolidFill();
							graphics.invert(clipRegion);
						}
					}
					else if ( pSelection.getAreaCount() > 0 )
					{
						// With several areas selected, only the active pane frames the active
						// cell, one pixel wide.
						if ( isActivePane )
						{
							// frame the active cell of a multiple selection
							ConstCellRef cur = pSelection.getActiveCellConst();
							if ( getRangeRect(
									cur.getRow(),
									cur.getCol(),
									cur.getRow(),
									cur.getCol(),
									markRect,
									true,
									true) )
							{

								clipRegion.setRectRgn(markRect);

								markRect.inflate(
										-1,
										-1);
								clipRegion.subtract(markRect);

								graphics.invert(clipRegion);
							}
						}
					}
				}

				// The copy marquee is drawn when the clipboard state is 8 or more and its source
				// is this sheet.
				BookCache.Clipboard cpMarked = getClipboard();

				if ( cpMarked != null
						&& cpMarked.getState() >= 8
						&& cpMarked.getSheet() == sheetBook
						&& getRangeRect(
								cpMarked.getRow1(),
								cpMarked.getCol1(),
								cpMarked.getRow2(),
								cpMarked.getCol2(),
								markRect,
								true,
								true) )
				{
					// dashed border around copy source
					markRect
							.inflate(
									2,
									2);
					markRect.left++;
					markRect.top++;

					// Pen width is 1440 over the x resolution, times 2: at 96 that is 15 times 2,
					// so 30.
					graphics.setPen(
							3,
							(1440 / graphics
									.getLogPixelsX() * 2),
							4);
					graphics.setXORMode();
					// Limits the frame to coordinates from -5000 to 10000, so a far-off source
					// still yields a drawable rectangle.
					markRect.intersect(
							-5000, -5000,
							10000, 10000);
					graphics.frameRect(
							markRect.left,
							markRect.top,
							markRect.getWidth(),
							markRect.getHeight());
					graphics
							.setPaintMode();

					// State bit 1 adds an inverted band 2 pixels wide inside the marquee, again
					// kept off the headings.
					if ( (cpMarked.getState() & 1) != 0 )
					{
						markRect.left--;
						markRect.top--;
						clipRegion.setRectRgn(markRect);
						markRect.inflate(
								-2,
								-2);
						clipRegion.subtract(markRect);
						clipRegion
								.subtract(
										m_colList.headerStart,
										m_rowList.headerStart,
										m_colList.endPos + 1,
										m_rowList.headerEnd + 1);
						clipRegion
								.subtract(
										m_colList.headerStart,
										m_rowList.headerStart,
										m_colList.headerEnd + 1,
										m_rowList.endPos + 1);
						graphics.setSolidFill();

						graphics.invert(clipRegion);
					}
				}
			}
		}
	}

	/**
	 * outputs a cell in the current graphics context.
	 * 
	 * @param format
	 *        the format of the cell to be drawn.
	 * @param justifiedRun
	 *        the text to be drawn.
	 * @param left
	 *        the position of the left side of the cell.
	 * @param top
	 *        the position of the top side of the cell.
	 * @param right
	 *        the position of the right side of the cell.
	 * @param bottom
	 *        the position of the bottom side of the cell.
	 * @param fillCell
	 *        specifies if the cell is drawn with its fill and border.
	 * @param drawText
	 *        specifies if the text is drawn left to right instead of using
	 *        the reading order of the format.
	 * @param selFlags
	 *        the selection state of the cell:
	 *        <ul>
	 *        <li>non-zero: the cell is drawn as selected;
	 *        <li>bit 2: the cell is framed as the active cell.
	 *        </ul>
	 */
	void paintCell(CellFormat format,
			TextRun justifiedRun,
			int left, int top,
			int right, int bottom,
			boolean fillCell,
			boolean drawText,
			int selFlags)
	{
		long outFlags;
		boolean working;

		// Any non-zero selection state draws as selected; the original right and bottom are kept
		// for the active frame after they are moved in.
		boolean selected = (selFlags != 0);
		int xPointNew = right;
		int yPointNew = bottom;

		// Only filled heading cells use their pattern; others get the plain heading look.
		if ( fillCell && format.m_nFillPattern != 0 && !printing )
		{
			paintFill(
					left, top,
					right, bottom,
					format,
					selected);
		}
		else
		{
			if ( !isAntialiased() )
			{
				// Draws a one-pixel bottom and right edge, colour 74 when selected and 72
				// otherwise, then fills the rest with 81 when selected and 2 otherwise.
				byte color = (byte) ((selected) ? 74
						: 72);

				graphics.fillWithColor(
						left,
						bottom,
						(right - left + 1),
						1,
						color);
				graphics.fillWithColor(
						right,
						top,
						1,
						(bottom - top),
						color);

				right--;
				bottom--;

				graphics
						.fillWithColor(
								left,
								top,
								(right - left + 1),
								(bottom - top + 1),
								(selected) ? 81 : 2);
			}
			else
			{

				// Antialiased output draws the bottom and right edges pen-width thick in colour 4
				// and shrinks the cell inside them.
				int penWidth = colPenWidth;
				int rowPenSize = rowPenWidth;

				graphics
						.fillWithColor(
								left,
								bottom - rowPenSize + 1,
								right - left + 1,
								rowPenSize,
								4);
				graphics
						.fillWithColor(
								right - penWidth + 1,
								top,
								penWidth,
								bottom
										- top - rowPenSize + 1,
								4);
				right -= penWidth;
				bottom -= rowPenSize;
			}
		}

		if ( fillCell )
			format.m_border.draw(
					graphics,
					left,
					top,
					right,
					bottom,
					true,
					true);

		if ( justifiedRun.getLength() > 0 )
		{

			// Horizontal alignments 0, 2, 4 and 6 centre the text, alignment 3 places it right,
			// and others place it left.
			long alignFlags = 1L;
			switch ( format.getHorizontalAlignment() )
			{
				case 0:
				case 2:
				case 4:
				case 6:
					alignFlags = 2L;
					break;
				case 3:
					alignFlags = 4L;
					break;
				default:
					break;
			}

			switch ( format.m_eVAlignment )
			{
				case 1:
					outFlags = alignFlags | 0x20L;
					break;
				case 2:
					outFlags = alignFlags | 0x40L;
					break;
				default:
					outFlags = alignFlags | 0x10L;
					break;
			}

			if ( drawText )
			{
				outFlags |= 0x10000000L;
			}
			else
			{
				switch ( format.m_eReadingOrder )
				{
					case 1:
						outFlags |= 0x10000000L;
						break;
					case 2:
						outFlags |= 0x20000000L;
						break;
					default:
						break;
				}
			}

			// Wrapping applies when the format wraps or the text holds a line break.
			working = format.m_bWrap || justifiedRun.findCRLF(0) != -1;

			if ( working )
				outFlags |= 0x100L;

			areaRect.set(
					left + 1,
					top + 1,
					right,
					bottom);
			graphics.drawText(
					justifiedRun,
					areaRect,
					outFlags);
		}

		// Bit 2 inverts a frame one pixel outside the original cell on each side, three pixels
		// larger than its size.
		if ( (selFlags & 2) != 0 )
		{
			// active cell in selection
			graphics
					.setPen(5);
			graphics
					.setFill(
							5);
			graphics
					.invert(left - 1,
							top - 1,
							xPointNew - left + 3,
							yPointNew - top
									+ 3);
		}
	}

	/**
	 * Paints one cell's background: the pattern fill, a data bar for numbers, a selection shade
	 * and a pivot button bevel. The rectangle is widened up and left by the insets to cover the
	 * grid line. paintRow calls it for every cell it passes, including cells that only carry
	 * overflowing text.
	 */
	void paintCellBackground(
			int rowStart,
			int col,
			int left,
			int top,
			int right,
			int bottom,
			CellFormat format)
	{
		int nLeft;
		int nTop;

		nLeft = left - colInset;
		nTop = top - rowInset;

		if ( format.m_nFillPattern != 0 )
		{
			// A filled cell hides the default grid lines on its four edges. Merged areas handle
			// their edges in paintRow.
			if ( !format.m_bMergeCells )
			{
				// a filled cell hides the default grid lines around it
				borderGrid.clearDefaultX(col, rowStart);
				borderGrid.clearDefaultY(col, rowStart);
				borderGrid.clearDefaultX(col + 1, rowStart);
				borderGrid.clearDefaultY(col, rowStart + 1);
			}

			if ( !printing )
			{
				graphics
						.setFill(
								format.m_nFillPattern,
								format.m_nFGColor
										.getIndex(),
								format.m_nBGColor
										.getIndex());

				graphics.patCopy(
						nLeft,
						nTop,
						right - nLeft + 1,
						bottom - nTop + 1);
			}
		}

		// The data bar of a number lies over the fill and under the selection.
		CellSlot barSlot = paneState.rows[rowStart].slots[col];
		// The data bar is drawn after the fill and before the selection shade, so it shows through
		// the shade.
		if ( barSlot.isNumber() )
			paintDataBar(m_rowList.entries[rowStart].rc, m_colList.entries[col].rc,
					barSlot.getNumber(), left, top, right, bottom);

		if ( !isAntialiased() )
		{
			// Selection flags tell which edges of the cell lie on the selection's outline: bits 2,
			// 4, 8 and 16 for top, left, bottom and right. Bit 32 selects a translucent overlay.
			int nSel = paneState.getSelectionFlags(rowStart, col, isActivePane);

			if ( nSel != 0 )
			{
				boolean bFG = (nSel & 32) != 0;
				// An outline edge is inset by nInset, one pixel normally and two for overlays or
				// selection mode 1. Inner edges extend by one pixel (nAllow -1), or stay flush for
				// overlays.
				byte nAllow = (byte) (bFG ? 0 : -1);
				byte nInset = (byte) (!bFG && paneState.selectionMode != 1 ? 1
						: 2);

				// Without the left-edge bit the shade starts nInset + 1 pixels in. The following
				// values are width and height, not right and bottom.
				int nLeftMinus = nLeft + ((nSel & 4) != 0 ? 0 : nInset + 1);
				int nTopMinus = nTop + ((nSel & 2) != 0 ? 0 : nInset + 1);
				int nRightMinus = right - nLeftMinus
						- ((nSel & 16) == 0 ? nInset : nAllow);
				int nBottomMinus = bottom - nTopMinus
						- ((nSel & 8) == 0 ? nInset : nAllow);

				if ( bFG )
				{
					float fOpacity = graphics.setOpacity(0.35f);
					graphics.fillWithColor(
							nLeftMinus,
							nTopMinus,
							nRightMinus,
							nBottomMinus,
							65);
					graphics.setOpacity(fOpacity);
				}
				else if ( format.m_nFillPattern == 0
						&& sheetViewInfo.getBackColor() == 1 )
				{
					graphics.fillWithColor(
							nLeftMinus,
							nTopMinus,
							nRightMinus,
							nBottomMinus,
							selFillColor);
				}
				else
				{
					float fOpacity = graphics.setOpacity(0.35f);
					graphics.fillWithColor(
							nLeftMinus,
							nTopMinus,
							nRightMinus,
							nBottomMinus,
							80);
					graphics.setOpacity(fOpacity);
				}
			}
			// A pivot button cell gets a fill with a two-tone bevel, colour 67 on the top and left
			// and 72 on the bottom and right.
			if ( format.m_isPivotRangeButton
					&& paneState.isPivotButtonAt(rowStart, col) )
			{
				graphics.setFill(
						2);
				graphics
						.fillRect(
								nLeft,
								nTop,
								right
										- nLeft + 1,
								bottom - nTop + 1);
				graphics.setPen(67);
				graphics.drawLine(
						nLeft,
						nTop,
						right - 1,
						nTop);
				graphics.drawLine(
						nLeft,
						nTop,
						nLeft,
						bottom - 1);
				graphics
						.setPen(72);
				graphics.drawLine(
						nLeft,
						bottom - 1,
						right - 1,
						bottom - 1);
				graphics.drawLine(
						right - 1,
						nTop,
						right - 1,
						bottom - 1);
			}
		}
	}

	/**
	 * The conditional formats that hold the cell at row, col and have a data-bar rule, the last
	 * added first as when formats are applied; null when none has.
	 */
	private ConditionalFormatInfo dataBarInfoAt(int row, int col)
	{
		// Searches from the highest index down, so the formats added last are tested first.
		for ( int i = sheetBook.getConditionalFormatInfoCount(); i-- > 0; )
		{
			ConditionalFormatInfo info = sheetBook.getConditionalFormatInfo(i);
			if ( info.mayContain(row, col) && info.getDataBarRule() != null )
				return info;
		}
		return null;
	}

	/**
	 * Draws the data bar of the cell at row, col that holds value, inside left, top, right,
	 * bottom: from the rule's shortest length at its min point to its longest at its max point, in
	 * the palette colour nearest the bar colour, as opaque as that colour.
	 */
	private void paintDataBar(int row, int col, double value, int left, int top, int right, int bottom)
	{
		ConditionalFormatInfo info = dataBarInfoAt(row, col);
		if ( info == null )
			return;
		ConditionalFormat rule = info.getDataBarRule();
		DataBarFormat bar = rule.getDatabar();
		double ratio;
		try
		{
			// getBarRatio places the value between the rule's min and max points; a NaN result
			// also draws nothing.
			ratio = rule.getBarRatio(value, info);
		}
		catch ( com.mirafen.CellException e )
		{
			// a point whose formula does not read draws no bar
			return;
		}
		if ( Double.isNaN(ratio) )
			return;
		// Interpolates the bar length between the shortest and longest percentages: min 10, max 90
		// and ratio 0.5 give 50 percent, and an 81 pixel cell gets round(40.5) = 41 pixels.
		double percent = bar.getPercentMin() + ratio * (bar.getPercentMax() - bar.getPercentMin());
		int width = (int) Math.round((right - left + 1) * percent / 100);
		java.awt.Color color = bar.getBarColor();
		// The bar colour's alpha sets the opacity for this fill only; the previous opacity comes
		// back afterwards.
		float opacity = graphics.setOpacity(color.getAlpha() / 255f);
		// One pixel is left free above and below the bar.
		graphics.fillWithColor(left, top + 1, width, bottom - top - 1,
				palette.getNearestPaletteIndex(color.getRGB() & 0xFFFFFF, 8));
		graphics.setOpacity(opacity);
	}

	/**
	 * Fills a rectangle with the format's pattern, or with the view's back colour when there is
	 * none; nothing is filled while printing.
	 */
	void paintFill(int left, int top, int right, int bottom, CellFormat format,
			boolean selected)
	{

		int width = right - left + 1;
		int height = bottom - top + 1;

		if ( !printing )
		{
			if ( format.m_nFillPattern != 0 )
			{
				graphics.setFill(
						format.m_nFillPattern,
						format.m_nFGColor
								.getIndex(),
						format.m_nBGColor
								.getIndex());
				graphics
						.patCopy(
								left,
								top,
								width,
								height);
			}
			else
			{

				graphics
						.fillWithColor(
								left,
								top,
								width,
								height,
								sheetViewInfo.getBackColor());
			}
		}
	}

	/**
	 * Pane 3 is visible whenever view info exists. Without bit 1 a pane needs a vertical split
	 * (isSplitY), and without bit 2 a horizontal split (isSplitX).
	 */
	boolean isPaneVisible()
	{
		return sheetViewInfo != null
				&& ((paneIndex & 1) != 0 || sheetViewInfo
						.isSplitY())
				&& ((paneIndex & 2) != 0 || sheetViewInfo.isSplitX());
	}

	/**
	 * True when the visible pane has a list needing refresh or dirty rows.
	 */
	boolean needsRedrawForPane()
	{
		return isPaneVisible() &&
				(m_rowList.needsRefresh() || m_colList.needsRefresh() || hasDirtyRows());
	}

	/**
	 * Uses the same bits as refreshRowsOrCols: 1 for rows, 2 for columns and 4 for dirty rows.
	 */
	boolean needsRedrawFor(int invalidateFlags)
	{
		return isPaneVisible() && (m_rowList.needsRefresh()
				&& (invalidateFlags & 1) != 0
				|| m_colList.needsRefresh()
				&& (invalidateFlags & 2) != 0
				|| hasDirtyRows() && (invalidateFlags & 4) != 0);
	}

	void invalidateIfRowsDirty()
	{
		if ( hasDirtyRows() )
		{
			invalidateDrawingExtent();
		}
	}

	public void markRowsDirty()
	{
		rowsDirty = true;
	}

	boolean hasDirtyRows()
	{
		return rowsDirty;
	}

	/**
	 * Flags both lists' layouts as dirty.
	 */
	void markAllDirty()
	{
		m_colList.layoutDirty = m_rowList.layoutDirty = true;
	}

	boolean isGridLinesShown()
	{
		return showGridLines;
	}

	boolean showsRowHeadings()
	{
		return showRowHeadings;
	}

	boolean showsColHeadings()
	{
		return showColHeadings;
	}

	/**
	 * The row list decides antialiasing for the whole painter.
	 */
	boolean isAntialiased()
	{
		return m_rowList.isAntialiased();
	}

	/**
	 * Sets rect one pixel inside the pixel edges of the range. It returns true whether or not the
	 * range is visible, so callers get a rectangle even for far-off ranges.
	 */
	boolean getRangeRect(int row1, int col1, int row2, int col2, Rect rect,
			boolean bDefRows, boolean bDefCols)
	{
		m_rowList.calcRange(row1, row2, bDefRows);
		m_colList.calcRange(col1, col2, bDefCols);
		rect.set(
				((int) m_colList.getStartPos()) + 1,
				((int) m_rowList.getStartPos()) + 1,
				(((int) m_colList.getEndPos())) - 1,
				(((int) m_rowList.getEndPos())) - 1);
		return true;
	}

	/**
	 * Returns false when either list finds no visible part of its range; otherwise rect holds the
	 * visible part.
	 */
	boolean getVisibleRangeRect(int row1, int col1, int row2, int col2,
			Rect rect, boolean bDefRows, boolean bDefCols)
	{
		if ( !m_rowList.calcVisibleRange(row1, row2, bDefRows)
				|| !m_colList.calcVisibleRange(col1, col2, bDefCols))
			return false;
		rect.set(
				m_colList.rangeStartPos,
				m_rowList.rangeStartPos,
				m_colList.rangeEndPos,
				m_rowList.rangeEndPos);
		return true;
	}

	/**
	 * Puts the cell at pixel x, y into cell; nearestX and nearestY take the nearest column and row
	 * for a point outside the cells. False if there is no cell there.
	 */
	boolean getCellAt(int x, int y, CellRef cell, boolean nearestX, boolean nearestY)
	{
		// Columns are resolved first; the row lookup runs only when the column lookup succeeds.
		return m_colList.posToRC(x, cell, nearestX) && m_rowList.posToRC(y, cell, nearestY);
	}

	/**
	 * Each list fills its own part of the key.
	 */
	void setRange(int col, int row, RangeKey key, boolean bDefRows,
			boolean bDefCols)
	{
		m_rowList.setRange(row, key, bDefRows);
		m_colList.setRange(col, key, bDefCols);
	}

	/**
	 * Stores a fresh layout from the view on every call, or the book group's layout info when no
	 * view is attached.
	 */
	TextLayout getTextLayout()
	{
		textLayout = (sheetView != null)
				? sheetView.createTextLayout()
				: TextLayout
						.getTextLayoutInfo(book
								.getGroup());
		return textLayout;
	}

	/**
	 * Inside the client area means right of and below the headings and within the last visible row
	 * and column.
	 */
	public boolean isInDrawingClient(int x, int y)
	{
		if ( isChartSheet() )
			return chartSheetPainter.isInDrawingClient(x, y);
		return (x > m_colList.headerEnd
				&& x <= m_colList.visibleEnd
				&& y > m_rowList.headerEnd && y <= m_rowList.visibleEnd);
	}

	/**
	 * Converts a logical rectangle into a cell anchor with in-cell offsets. dest is cloned when
	 * given, so the caller's anchor is not changed.
	 */
	public ClientAnchor getClientAnchor(
			ClientAnchor dest,
			long left,
			long top,
			long right,
			long bottom)
	{
		if ( isChartSheet() )
			return chartSheetPainter.getClientAnchor(dest, left, top, right, bottom);

		AnchoredObject anchor = (dest != null) ? (AnchoredObject) dest
				.clone(book.getNullCopyInfo()) : new AnchoredObject();
		posToRange(anchor, left, top, right, bottom);
		return anchor;
	}

	/**
	 * Shifts the anchor so its top-left cell lands on the top-left of the first selected area,
	 * keeping its size.
	 */
	public ClientAnchor getClientAnchorForEditPaste(ClientAnchor dest)
	{
		if ( isChartSheet() )
			return dest;

		Selection sel = sheetView.getSelection();
		AnchoredObject anchor = (AnchoredObject) dest;
		ConstCellRange area = sel.getAreaConst(0);
		anchor.add(
				area.getRow1() - anchor.getRow1(),
				area.getCol1() - anchor.getCol1());
		return dest;
	}

	/**
	 * Gives the pixel rectangle of the active cell, or an empty rectangle for chart sheets.
	 */
	public void getCurrentRect(RectD dest)
	{
		if ( isChartSheet() )
		{
			dest.set(0L, 0L, 0L, 0L);
		}
		else
		{
			Selection sel = sheetView.getSelection();
			CellRange range = new CellRange();
			range.set(sel.getActiveCellConst());
			cellRangeToRectD(range, dest);
		}
	}

	/**
	 * An anchor overlapping the visible rows and columns is in view. A rotated anchor is also
	 * tested against the pane bounds, widened to the square around its diagonal.
	 */
	public boolean isInView(ClientAnchor obj, int margin, double dRotation)
	{
		if ( isChartSheet() )
			return chartSheetPainter.isInView(obj, margin, dRotation);

		AnchoredObject anchor = (AnchoredObject) obj;
		boolean inRange;
		inRange = (anchor.getRow1() <= m_rowList.getLastVisibleRC()
				&& anchor.getRow2() >= m_rowList.getFirstVisibleRC()
				&& anchor.getCol1() <= m_colList.getLastVisibleRC()
				&& anchor.getCol2() >= m_colList.getFirstVisibleRC());
		if ( !inRange && dRotation != 0.0 )
		{
			// a rotated object may still be visible:
			// test the square around the circle that contains the rotated object
			m_colList.calcRange(anchor.getCol1(), anchor.getCol2() + 1, true);
			long lLeft = m_colList.getStartPos() - margin;
			long lRight = m_colList.getEndPos() + margin;
			m_rowList.calcRange(anchor.getRow1(), anchor.getRow2() + 1, true);
			long lTop = m_rowList.getStartPos() - margin;
			long lBottom = m_rowList.getEndPos() + margin;
			long lWidth = lRight - lLeft;
			long lHeight = lBottom - lTop;

			// The square is the diagonal plus one. A 30 by 40 box gives 50 + 1 = 51, so the sides
			// grow by 11 and 6.
			long lBound = (long) Math
					.sqrt((double) lWidth * lWidth + (double) lHeight * lHeight) + 1L;
			long dWidth = (lBound - lWidth) / 2L + 1L;
			long dHeight = (lBound - lHeight) / 2L + 1L;
			inRange = lLeft - dWidth <= this.bounds.right
					&& lRight + dWidth >= this.bounds.left
					&& lTop - dHeight <= this.bounds.bottom
					&& lBottom + dHeight >= this.bounds.top;
		}
		return inRange;
	}

	/**
	 * Drawing anchors are converted with their in-cell offsets through cellRangeToRectD.
	 */
	public void getRect(ClientAnchor obj, RectD dest)
	{
		if ( isChartSheet() )
			chartSheetPainter.getRect(obj, dest);
		else
		{
			AnchoredObject anchor = (AnchoredObject) obj;
			cellRangeToRectD(anchor, dest);
		}
	}

	/**
	 * Rows and columns are refreshed first, so the client rectangle matches the current layout; it
	 * starts past the headings and ends at the lists' end positions.
	 */
	public void getClientRect(Rect cliprect)
	{
		if ( isChartSheet() )
			chartSheetPainter.getClientRect(cliprect);
		else
		{
			refreshRowsOrCols(3);
			cliprect.top = m_rowList.headerEnd + 1;
			cliprect.bottom = m_rowList.endPos;
			cliprect.left = m_colList.headerEnd + 1;
			cliprect.right = m_colList.endPos;
		}
	}

	public void getDrawingClipRect(Rect cliprect)
	{
		getClientRect(cliprect);
	}

	public void getCellAreaClipRect(Rect cliprect)
	{
		getClientRect(cliprect);
	}

	/**
	 * The document spans from the lists' first to last row and column.
	 */
	public void getDocBounds(RectD dest)
	{
		if ( isChartSheet() )
		{
			chartSheetPainter.getDocBounds(dest);
		}
		else
		{
			m_colList.calcRange(m_colList.firstRC, m_colList.lastRC,
					true);
			dest.left = m_colList.getStartPos();
			dest.right = m_colList.getEndPos();

			m_rowList.calcRange(m_rowList.firstRC, m_rowList.lastRC,
					true);
			dest.top = m_rowList.getStartPos();
			dest.bottom = m_rowList.getEndPos();
		}
	}

	public void getDocBounds(Rect rect)
	{
		if ( isChartSheet() )
		{
			chartSheetPainter.getDocBounds(rect);
		}
		else
		{
			m_colList.calcRange(m_colList.firstRC, m_colList.lastRC,
					true);
			// Long positions are clamped to the int range before narrowing.
			rect.left = (int) Numbers.max(m_colList.getStartPos(), -2147483648L);
			rect.right = (int) Numbers.min(m_colList.getEndPos(), 2147483647L);

			m_rowList.calcRange(m_rowList.firstRC, m_rowList.lastRC,
					true);
			rect.top = (int) Numbers.max(m_rowList.getStartPos(), -2147483648L);
			rect.bottom = (int) Numbers.min(m_rowList.getEndPos(), 2147483647L);
		}
	}

	/**
	 * Snaps x to the nearer edge of the column holding it: with a 64 pixel column, an offset of 20
	 * gives its start and 40 gives its end.
	 */
	public int snapX(int x)
	{
		m_colList.calcRCFromLPos(x);
		int i = m_colList.getRCFromLPosRC();
		m_colList.calcRange(i, i, true);
		return (int) ((m_colList.getRCFromLPosOffset() < m_colList.getLayout().getSize(i) / 2) ? m_colList
				.getStartPos()
				: m_colList.getEndPos());
	}

	/**
	 * Snaps y the same way to the nearer edge of its row.
	 */
	public int snapY(int y)
	{
		m_rowList.calcRCFromLPos(y);
		int i = m_rowList.getRCFromLPosRC();
		m_rowList.calcRange(i, i, true);
		return (int) ((m_rowList.getRCFromLPosOffset() < m_rowList.getLayout().getSize(i) / 2) ? m_rowList
				.getStartPos()
				: m_rowList.getEndPos());
	}

	public void snapToGrid(Point point)
	{
		point.x = snapX(point.x);
		point.y = snapY(point.y);
	}

	public void snapToGrid(Rect drawingRect)
	{
	}

	/**
	 * Antialiasing is turned off for the text box and restored afterwards.
	 */
	public void paintTextbox(
			DeviceContext context,
			Textbox textbox,
			Rect boundingBox)
	{
		// text boxes are drawn without antialiasing
		short saveAntialias = context.getAntialiasing();
		context.setAntialiasing((short) 0);

		JustifiedText text = textbox.getMFText();
		context.drawText(text.getCharBuffer(), boundingBox, text.getStyle());
		context.setAntialiasing(saveAntialias);
	}

	/**
	 * Inverts a drop marker. A zero-column drop draws a thin bar with wide caps at the top and
	 * bottom, and a zero-row drop draws a thin bar with wide caps at both ends. Otherwise it
	 * frames the range with a band 2 pixels each side of its edge.
	 */
	public void invertDropRange(CellRange dropArea)
	{
		int thinMark = 2;
		int thickMark = 10;

		if ( dropArea.getNrCols() <= 0 )
		{
			// insertion between columns
			computeRangeRect(
					dropArea.getRow1(),
					dropArea.getCol1(),
					dropArea.getRow2(),
					dropArea.getCol1(),
					markRect,
					true,
					true);

			// At a left edge of 200 from 50 to 70, the bar covers 198 to 202 over 48 to 72, with
			// caps from 190 to 210 at each end.
			clipRegion
					.setRectRgn(markRect.left
							- thinMark,
							markRect.top
									- thinMark, markRect.left
									+ thinMark, markRect.bottom
									+ thinMark);

			clipRegion
					.add(markRect.left - thickMark,
							markRect.top - thinMark,
							markRect.left
									+ thickMark, markRect.top
									+ thinMark);

			clipRegion
					.add(markRect.left - thickMark,
							markRect.bottom - thinMark,
							markRect.left
									+ thickMark,
							markRect.bottom + thinMark);

		}
		else if ( dropArea.getNrRows() <= 0 )
		{
			// insertion between rows
			computeRangeRect(
					dropArea.getRow1(),
					dropArea.getCol1(),
					dropArea.getRow1(),
					dropArea.getCol2(),
					markRect,
					true,
					true);
			clipRegion.setRectRgn(
					markRect.left - thinMark,
					markRect.top - thinMark,
					markRect.right + thinMark,
					markRect.top + thinMark);

			clipRegion.add(
					markRect.left - thinMark,
					markRect.top - thickMark,
					markRect.left + thinMark,
					markRect.top + thickMark);

			clipRegion.add(
					markRect.right - thinMark,
					markRect.top - thickMark,
					markRect.right + thinMark,
					markRect.top + thickMark);

		}
		else
		{

			computeRangeRect(
					dropArea.getRow1(),
					dropArea.getCol1(),
					dropArea.getRow2(),
					dropArea.getCol2(),
					markRect,
					true,
					true);
			clipRegion.setRectRgn(
					markRect.left - thinMark,
					markRect.top - thinMark,
					markRect.right + thinMark,
					markRect.bottom + thinMark);

			clipRegion
					.subtract(markRect.left + thinMark,
							markRect.top + thinMark,
							markRect.right - thinMark,
							markRect.bottom
									- thinMark);
		}

		graphics
				.setFill(
						2,
						4,
						5);
		graphics.invert(clipRegion);
	}

	/**
	 * Font for outline level labels, scaled against the zoom in drawHeaders.
	 */
	static Font	defaultFont	= new Font(
												null,
												"SansSerif",
												140,
												false,
												false);

	private DeviceAdapter	deviceAdapter;

	/**
	 * Width of the selection frame; attach may replace it from a SelectionStyle adapter.
	 */
	private int				selLineWidth		= 3;

	/**
	 * Colour for selected cells with no fill on a back colour of 1; attach may replace it.
	 */
	private int				selFillColor		= 76;

	final boolean isChartSheet() {
		return sheetBook.isChartSheet();
	}

	/**
	 * Lays out and paints a chart sheet: one chart area inside the pane with a margin, centred
	 * when it fits and scrolled otherwise. The outer painter hands chart sheets here through
	 * isChartSheet checks. Layout is redone lazily, when scrollChanged is set and a context is
	 * present.
	 */
	class ChartSheetPainter {

		/**
		 * The chart area including its margins, in view coordinates.
		 */
		private Bounds visibleBounds;

		private int marginX, marginY;

		private boolean scrollChanged;

		private RectD scratchRect;

		ChartSheetPainter() {
			visibleBounds = new Bounds();
			scratchRect = new RectD();
			// Starts flagged, so the first paint lays out the chart.
			scrollChanged = true;
		}

		/**
		 * Layout the chart sheet when scroll info has changed
		 *
		 * @return true if layout was performed
		 */
		boolean applyPendingScroll()
		{
			// Layout needs a context for unit conversion, so flags raised outside a paint pass
			// wait for the next one.
			if ( graphics != null && scrollChanged )
			{
				layoutChartSheet();
				scrollChanged = false;
				return true;
			}
			return false;
		}

		/**
		 * Mark the current scroll position as dirty.
		 */
		void markScrollChanged() {
			// Overlays are invalidated at once; the layout itself waits for applyPendingScroll.
			scrollChanged = true;
			if ( sheetView != null )
			{
				sheetView.invalidateOverlays();
			}
		}

		/**
		 * Places the chart area inside the view.
		 */
		void layoutChartSheet()
		{
			// Nothing is laid out when the sheet has no chart.
			ChartImpl chartSheetFcChart = sheetBook.getChartSheetFcChartImpl();
			if ( chartSheetFcChart != null )
			{

				// Margins are 360 twips each side, converted by the current context.
				marginX = graphics.twips2DeviceX(360);
				marginY = graphics.twips2DeviceY(360);

				// A scale of -1 or 0 locks the aspect ratio: the scale is recomputed to fit the
				// view and rows are marked dirty afterwards.
				boolean bLockAspectRatio = sheetViewInfo.getScale() == -1 ||
						sheetViewInfo.getScale() == 0;
				// A chart that sizes with the window fills the view, with margins outside the
				// bounds.
				if ( chartSheetFcChart.isSizeWith() )
				{
					sheetViewInfo.fitToWindow();
					visibleBounds.set(bounds);
					visibleBounds.grow(marginX, marginY);
				}
				else
				{
					/*
					 *  - get the size of the chart from its twips size and the scale
					 *  - center it in the view if it fits, otherwise use the scroll position
					 */

					int nBorderWidth = bounds.left;
					int nBorderTop = bounds.top;
					int nViewWidth = bounds.getWidth();
					int nViewHeight = bounds.getHeight();

					Bounds zAnchor = chartSheetFcChart.getTwipsCoordinates();

					if( bLockAspectRatio )
					{
						Point zViewSize = new Point(nViewWidth, nViewHeight );
						sheetViewInfo.setScale((short) Bounds.getAspectDimensions(zViewSize,
								graphics.twips2DeviceY(zAnchor.width), graphics.twips2DeviceX(zAnchor.height)));
					}

					// Chart size in pixels from its twips size at the view's scale.
					int chartWidth = graphics.twips2DeviceX(zAnchor.width * sheetViewInfo.getScale() / 100);
					int chartHeight = graphics.twips2DeviceY(zAnchor.height * sheetViewInfo.getScale() / 100);

					int nWidth = chartWidth + marginX * 2;
					int nHeight = chartHeight + marginY * 2;

					// When chart and margins fit, the chart is centred and the scroll position
					// reset: a 600 pixel chart with 24 pixel margins in an 800 pixel view starts
					// 76 pixels in.
					int nRestWidth = (nViewWidth - nWidth) / 2;
					int nRestHeight = (nViewHeight - nHeight) / 2;

					int nOffsetX, nOffsetY;

					if ( nRestWidth >= 0 )
					{
						nOffsetX = nBorderWidth + nRestWidth;
						sheetViewInfo.setChartSheetHPosDirect(0, false);
					}
					else
					{
						int nHScrollPos = sheetViewInfo.getChartSheetHPos();
						// An unset position (-1) starts centred. A 600 pixel view, a 580 pixel
						// chart and 24 pixel margins give centre 10 and position 14, so the chart
						// starts 10 pixels inside the view.
						if ( nHScrollPos == -1 )
						{
							int nHCenter = (nViewWidth - chartWidth) / 2;
							nHScrollPos = nHCenter < 0 ? marginX : (marginX - nHCenter);
							sheetViewInfo.setChartSheetHPosDirect(nHScrollPos, false);
						}
						nOffsetX = nBorderWidth - nHScrollPos;
					}
					if ( nRestHeight >= 0 )
					{
						nOffsetY = nBorderTop + nRestHeight;
						sheetViewInfo.setChartSheetVPosDirect(0);
					}
					else
					{
						int nVScrollPos = sheetViewInfo.getChartSheetVPos();
						if ( nVScrollPos == -1 )
						{
							int nVCenter = (nViewHeight - chartHeight) / 2;
							nVScrollPos = nVCenter < 0 ? marginY : (marginY - nVCenter);
							sheetViewInfo.setChartSheetVPosDirect(nVScrollPos);
						}
						nOffsetY = nBorderTop - nVScrollPos;
					}

					visibleBounds.setBounds(nOffsetX, nOffsetY, nWidth, nHeight);
				}

				if( bLockAspectRatio )
					sheetView.markRowsDirty();
			}
		}

		/**
		 * Paints the view background in colour 72 and the chart area in colour 1, applying any
		 * pending layout first.
		 */
		void paintChartSheet(int nLeft, int nTop, int nWidth, int nHeight)
		{
			applyPendingScroll();

			// background of the view
			graphics.fillWithColor(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight(), 72);

			// the area that the chart is painted into
			getRect(null, scratchRect);

			graphics.fillWithColor((int)scratchRect.left, (int)scratchRect.top, (int)scratchRect.getWidth(), (int)scratchRect.getHeight(), 1);
		}

		/**
		 * Scroll type 0 moves forward and 1 back by nStep half-margins, and 4 jumps to nPos; other
		 * types change nothing. The result is bounded to nMin and nMax, the layout flagged, and
		 * the view invalidated.
		 */
		void scrollBy( boolean vertical, int nScrollType, int nPos, int nStep, int nMin, int nMax)
		{
			int nNewValue = -1;
			switch( nScrollType )
			{
				case 0:
					if( vertical )
					{
						nNewValue = sheetViewInfo.getChartSheetVPos() + nStep * (marginY/2);
						break;
					}
					nNewValue = sheetViewInfo.getChartSheetHPos() + nStep * (marginX/2);
					break;
				case 1:
					if( vertical )
					{
						nNewValue = sheetViewInfo.getChartSheetVPos() - nStep * (marginY/2);
						break;
					}
					nNewValue = sheetViewInfo.getChartSheetHPos() - nStep * (marginX/2);
					break;
				case 4:
					nNewValue = nPos;
					break;
				default:
					break;
			}

			if( nNewValue != -1 )
			{
				int nBounded = Numbers.bound(nMin, nNewValue, nMax);
				if( vertical )
					sheetViewInfo.setChartSheetVPosDirect(nBounded);
				else
					sheetViewInfo.setChartSheetHPosDirect(nBounded, false);

				markScrollChanged();
				sheetView.invalidate(bounds);
			}

		}

		/**
		 * Position, page size, and a range from 0 to the laid-out area's size, for each scroll
		 * bar.
		 */
		void updateScrollInfo(ScrollInfo horzInfo, ScrollInfo vertInfo)
		{
			horzInfo.setValues(sheetViewInfo.getChartSheetHPos(), bounds.getWidth(), 0, visibleBounds.width);
			vertInfo.setValues(sheetViewInfo.getChartSheetVPos(), bounds.getHeight(), 0, visibleBounds.height);
		}

		public boolean isInDrawingClient(int nX, int nY)
		{
			return bounds.contains(nX, nY);
		}

		public ClientAnchor getClientAnchor(
				ClientAnchor dest,
				long left,
				long top,
				long right,
				long bottom)
		{
			return new AnchoredObject();
		}

		public boolean isInView(ClientAnchor anchor, int margin, double dRotation)
		{
			return true;
		}

		/**
		 * The chart rectangle is the laid-out area less its margins; visibleBounds is shrunk for
		 * the copy and grown back after.
		 */
		public  void getRect(ClientAnchor obj, RectD dest )
		{
			visibleBounds.grow(-marginX, -marginY);
			dest.set(visibleBounds);
			visibleBounds.grow(marginX, marginY);
		}

		public void getClientRect(Rect cliprect)
		{
			cliprect.copy(bounds);
		}

		public void getDocBounds(RectD dest)
		{
			dest.set(visibleBounds);
		}

		public void getDocBounds(Rect rect)
		{
			rect.set(visibleBounds);
		}
	}

	/**
	 * Created with the painter, so chart calls work before attach.
	 */
	ChartSheetPainter chartSheetPainter = new ChartSheetPainter();
}
