/*
 * Keeps a worksheet's auto filter state. That state is a list of per-column AutoFilterCriteria, an
 * Anchor covering the header row, and a cached trimmed copy of the database range. startAutoFilter
 * names the database range, creates one criteria object per column and places the anchor and
 * dropdowns, and stopAutoFilter/disableFilters take this down again. extract checks an extract
 * range against the database header and then runs a DatabaseFilter through applyExtract. When the
 * anchor moves, run is queued on the workbook's thread pool, and it re-applies all filters while
 * holding the sheet lock.
 */
package app.filter;

import core.ApiException;
import core.ArrayUtil;
import core.CloneContext;
import core.CellState;
import R.CopyUtil;
import core.CellCopyable;
import base.CopyableObject;
import core.TextRun;
import core.ThreadPool;

import R.RangeAnchor;
import R.Cell;
import R.MergedRange;
import R.CellRange;
import R.ComboBox;
import R.ComboBoxListener;
import R.ItemHandler;
import R.CellRect;
import drawing.escher.FormControl;
import R.OnlyOneAreaException;
import model.Persistent;
import model.RecordReader;
import model.RecordWriter;
import R.RefFormatter;
import R.Worksheet;
import R.ViewContext;
import model.SheetRange;
import R.Workbook;

import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;

import com.mirafen.CellException;
import com.mirafen.AutoFilter;
import com.mirafen.RangeRef;

/**
 * Data filter of a sheet: the auto filters of its database range and
 * criteria/extract filtering.
 */
public class DataFilter extends CopyableObject implements Runnable, Persistent
{
	/**
	 * Trimmed database range cached by updateExtractRange; getCurrentRangeDirect hands out this
	 * same instance.
	 */
	private final CellRange currentRange = new CellRange();
	/** The database range from which currentRange was made. */
	private final transient CellRange sourceRange = new CellRange();
	/**
	 * Merged range over the filter header row; its onRangeMoved and onDetached callbacks drive
	 * re-application and teardown here.
	 */
	private final Anchor anchor;
	/**
	 * Filter i belongs to column col1 + i of the filtered range, as applyActiveRange and
	 * attachFilterControls index them.
	 */
	private final AutoFilterCriteria.Array filters = new AutoFilterCriteria.Array();
	/**
	 * Set from the extract result; isHidingData only returns it when there are no auto filters.
	 */
	private boolean hidingData = false;
	/**
	 * Recorded by applyExtract from its two flags and carried along by copyFrom.
	 */
	private boolean extracting = true;
	private boolean finding = false;
	/**
	 * Dropped to null whenever hiding state changes or a non-extracting applyExtract runs.
	 */
	private CellRange formatCache;
	/**
	 * While true, the next updateExtractRange recomputes currentRange instead of returning the
	 * cache.
	 */
	private boolean updateRequired = true;
	// row that's currently active
	private int activeRow;

	/**
	 * Scratch objects reused across calls; copyFrom does not copy them.
	 */
	private final transient CellRect tempRegion = new CellRect();
	private final transient CellRange scratchRange = new CellRange();

	/**
	 * Created lazily by getExtractFilter and getTempFilter, and reset to null by copyFrom.
	 */
	private transient DatabaseFilter extractFilter;
	private transient RowHidingFilter clearFilter;
	private transient UniqueRowFilter tempFilter;
	/**
	 * Stored by extract; when null, applyExtract falls back to the sheet's own regions.
	 */
	private transient SheetRange criteriaRange;
	private transient SheetRange databaseRange;
	/**
	 * extractDone marks work for run, and runPending keeps scheduleRun from queueing run twice.
	 */
	private transient boolean extractDone;
	private transient boolean runPending;
	private final transient Worksheet sheet;
	private transient API api;

	/**
	 * Only sheet and anchor are set here; copyFrom carries over the rest of the state.
	 */
	protected DataFilter(DataFilter src, CloneContext aDM)
	{
		super(src, aDM);
		// Maps the source sheet to its copy in the clone context, so the copy belongs to the
		// destination sheet.
		sheet = (Worksheet) CopyUtil.getDstCopy(src.sheet, aDM);
		anchor = new Anchor();
	}

	public DataFilter(Worksheet sheet)
	{
		this.sheet = sheet;
		anchor = new Anchor();
	}

	@Override
	public CellCopyable copy(CloneContext aDM)
	{
		return new DataFilter(this, aDM);
	}

	@Override
	public void copyFrom(CellState src, CloneContext aDM)
	{
		final DataFilter srcDM = (DataFilter) src;
		this.currentRange.copy(srcDM.currentRange);
		this.anchor.copy(srcDM.anchor, aDM);
		this.filters.copy(srcDM.filters, aDM);
		this.hidingData = srcDM.hidingData;
		this.extracting = srcDM.extracting;
		this.finding = srcDM.finding;
		this.formatCache = (CellRange) CopyUtil.clone(srcDM.formatCache, aDM);
		this.updateRequired = srcDM.updateRequired;
		this.activeRow = srcDM.activeRow;
		super.copyFrom(src, aDM);

		// Cached filters and saved SheetRanges are dropped so they are rebuilt lazily for this
		// copy instead of being shared with the source.
		clearFilter = null;
		extractFilter = null;
		tempFilter = null;
		criteriaRange = null;
		databaseRange = null;
	}

	protected final Worksheet getSheet()
	{
		return sheet;
	}

	protected final Workbook getBook()
	{
		return sheet.m_book;
	}

	/**
	 * With clearOnly true this returns the cached RowHidingFilter after setting its show-rows flag
	 * from autoReset; otherwise it returns the cached DatabaseFilter. Repeated calls return the
	 * same instance each time.
	 */
	protected DatabaseFilter getExtractFilter(boolean clearOnly, boolean autoReset)
	{
		DatabaseFilter aeFilter;
		if (clearOnly)
		{
			if (clearFilter == null)
				clearFilter = new RowHidingFilter();
			clearFilter.setShowRows(autoReset);
			aeFilter = clearFilter;
		}
		else
		{
			if (extractFilter == null)
				extractFilter = new DatabaseFilter(true);
			aeFilter = extractFilter;
		}
		return aeFilter;
	}

	protected void refreshFilters() throws CellException
	{
		// re-extract all with current settings: show every row and keep the filters, which
		// disableFilters would drop before the loop below
		showAll();
		// reenable autofilters
		if (!getDatabaseRange().isInvalid())
			for (int i = 0; i < getAutoFilterCount(); i++)
				getAutoFilter(i).applyToExtract();
	}

	/**
	 * SheetRanges stored by extract take precedence over the sheet's regions, and each is turned
	 * into address text on its own sheet. After extraction, hiding state follows dataWasExtracted
	 * only when doExtract is true.
	 */
	private void applyExtract(boolean doExtract, boolean showUniqueRows) throws CellException
	{
		extracting = doExtract;
		finding = showUniqueRows;
		DatabaseFilter filter = getExtractFilter(doExtract, true);
		if (criteriaRange == null)
			filter.setDatabase(sheet, databaseText());
		else {
			criteriaRange.getRange(scratchRange);
			filter.setDatabase(criteriaRange.get3dSheet(), scratchRange.toString());
		}
		if (databaseRange == null)
			filter.setCriteria(sheet, criteriaText());
		else {
			databaseRange.getRange(scratchRange);
			filter.setCriteria(databaseRange.get3dSheet(), scratchRange.toString());
		}
		filter.setExtract(sheet, extractRangeText());
		FilterInfo filterInfo = filter.getFilterInfo(false, showUniqueRows);
		filter.extract(filterInfo);
		if (doExtract)
			setHidingData(filter.dataWasExtracted());
		else
			formatCache = null;
	}

	/**
	 * Header check for the extract range: once one extract header matches the database header,
	 * every following extract column must be non-empty and hold the text of the matching database
	 * header, in any case.
	 * A single-row range with no match must be as wide as the database.
	 */
	public void extract(SheetRange criteria, SheetRange database, SheetRange extract, boolean extractAll, boolean showUniqueOnly) throws CellException
	{
		// get rid of autofilters
		stopAutoFilter();

		// the first range must be on this sheet
		if (extractAll) {
			// With extractAll, the criteria range must lie on this sheet.
			if (sheet != criteria.get3dSheet())
				throw new OnlyOneAreaException();
		}
		criteriaRange = criteria;
		databaseRange = database;
		criteria.get3dSheet().setDefinedNameForFilter(13, criteria);
		// The database range is named only when it lies on this sheet.
		if (sheet == database.get3dSheet())
			database.get3dSheet().setDefinedNameForFilter(5, database);

		if (!extractAll) {
			// validate the extract range against the database header row
			CellRect extractRegion = new CellRect();
			// The extract reference is evaluated by the calc engine to find the actual region it
			// names.
			getBook().m_cache.getCalcEngine().evaluate(extract, sheet, 0, 0, false).getRegion(extractRegion);
			if (extractRegion.m_sheet != sheet)
				throw new FilterError(FilterError.eOnlyCopyToActiveSheet);

			Cell cellToCheck;
			Worksheet destSheet = extractRegion.m_sheet;
			CellRect region = new CellRect();
			criteria.get3dSheet().getDatabaseRegion(region);
			Worksheet dbSheet = region.m_sheet;
			CellRange srcArea = region.getArea(0);
			int dbRow1 = srcArea.getRow1();
			int dbCol1 = srcArea.getCol1();
			int dbCol2 = srcArea.getCol2();
			CellRange destArea = extractRegion.getArea(0);
			int extractRow1 = destArea.getRow1();
			int extractRow2 = destArea.getRow2();
			int extractCol1 = destArea.getCol1();
			int extractCol2 = destArea.getCol2();
			// Stays true until the first extract column whose header equals the database header at
			// the same offset. Example: database headers A1:C1 = Name, Age, City and extract E1:G1
			// = X, Age, City. E does not match A, F matches B, and G must then equal C or the
			// range is rejected.
			boolean loop = true;
			int srcCol = dbCol1;
			for (int destCol = extractCol1; destCol <= extractCol2; destCol++, srcCol++)
			{
				cellToCheck = destSheet.getCell(extractRow1, destCol);
				if (!loop && (cellToCheck == null || cellToCheck.isEmpty() || dbSheet.getCell(dbRow1, srcCol) == null
						|| cellToCheck.compare(getBook().getGroup(), dbSheet.getCell(dbRow1, srcCol), false, false) != 0))
					throw new FilterError(FilterError.eBadExtractRange);
				if (cellToCheck != null && dbSheet.getCell(dbRow1, srcCol) != null
						&& cellToCheck.compare(getBook().getGroup(), dbSheet.getCell(dbRow1, srcCol), false, false) == 0)
					loop = false;
			}
			// Only when no header matched: a single-row extract such as E1:F1 against database A:C
			// has width 2 against 3 and throws.
			if (loop && !destArea.isSingleCell() && extractRow1 == extractRow2 && (extractCol2 + 1 - extractCol1) != (dbCol2 + 1 - dbCol1))
				throw new FilterError(FilterError.eBadExtractRange);

			sheet.setDefinedNameForFilter(3, extract);
		}
		applyExtract(extractAll, showUniqueOnly);
	}

	public int getAutoFilterCount()
	{
		return filters.getSize();
	}

	public final AutoFilterCriteria getAutoFilter(int i)
	{
		return filters.getItem(i);
	}

	protected int indexOfFilter(AutoFilterCriteria filter)
	{
		return filters.find(filter);
	}

	protected void removeFilter(AutoFilterCriteria filter)
	{
		filters.remove(filter);
	}

	/**
	 * Passing -1 includes every filter, since no index equals it. A CellException from one filter
	 * is swallowed so the remaining filters still combine.
	 */
	protected UniqueRowFilter buildExtractFilter(int except)
	{
		UniqueRowFilter aeFilter = getTempFilter();
		// extract the new condition combined with all active data filters
		aeFilter.reset();
		int filterCount = getAutoFilterCount();
		for (int i = 0; i < filterCount; i++)
		{
			if (i != except)
			{
				AutoFilterCriteria filter = getAutoFilter(i);
				if (!filter.isShowAll())
				{
					try
					{
						filter.resolveRange(scratchRange);
						aeFilter.setDatabase(sheet, scratchRange.toString());

						FilterInfo filterInfo = aeFilter.getFilterInfo(filter.getFirstCriteria().resultText, filter.getSecondCriteria().resultText,
						                                                        filter.getFilterHandler().getItemOffset(), filter.isAnd());
						filter.setExtraConditionIfPossible(filterInfo);
						aeFilter.extract(filterInfo);
					}
					catch (CellException ce)
					{
						// ignored
					}
				}
			}
		}
		return aeFilter;
	}

	private UniqueRowFilter getTempFilter()
	{
		if (tempFilter == null)
			tempFilter = new UniqueRowFilter();
		return tempFilter;
	}

	public ComboBoxListener getComboBoxListener(ComboBox.View comboBoxModel)
	{
		AutoFilterComboBox listener = null;
		// only the filter associated with the given combo box
		int count = getAutoFilterCount();
		// Scans from the last filter down and stops at the first whose dropdown is this combo box;
		// returns null if none is.
		for (int i = count - 1; i >= 0; i--)
		{
			AutoFilterCriteria aeFilter = getAutoFilter(i);
			if (aeFilter.getDropdownShape() == comboBoxModel.m_comboBox)
			{
				listener = new AutoFilterComboBox(aeFilter, comboBoxModel);
				break;
			}
		}
		return listener;
	}

	/**
	 * Each of these three helpers returns only the first area's address, or null when the region
	 * is empty.
	 */
	private String criteriaText()
	{
		String address = null;
		sheet.getCriteriaRegion(tempRegion);
		if (tempRegion.getAreaCount() > 0)
			address = tempRegion.getArea(0).toString();
		return address;
	}

	private String databaseText()
	{
		String address = null;
		sheet.getDatabaseRegion(tempRegion);
		if (tempRegion.getAreaCount() > 0)
			address = tempRegion.getArea(0).toString();
		return address;
	}

	private String extractRangeText()
	{
		String address = null;
		sheet.getExtractRegion(tempRegion);
		if (tempRegion.getAreaCount() > 0)
			address = tempRegion.getArea(0).toString();
		return address;
	}

	public CellRange getCurrentRangeDirect()
	{
		return currentRange;
	}

	/**
	 * Only the last row can be dropped, because row2 is read once before the loop. Example: A1:C10
	 * with a subtotal in B10 becomes A1:C9, and a one-row range is never trimmed.
	 */
	private void trimAnchor(CellRange toTrim)
	{
		if (toTrim.getNrRows() > 1)
		{
			int row2 = toTrim.getRow2();
			int col2 = toTrim.getCol2();
			int col = toTrim.getCol1();
			while (col <= col2)
			{
				// if this range ends in a cell with a subtotal, exclude it
				Cell cell = sheet.getCell(row2, col);
				if (cell != null && cell.hasSubtotal())
					toTrim.setRow2(row2 - 1);
				col++;
			}
		}
	}

	/**
	 * The first call after clearFilterState, or after the database range changed (rows put in, say),
	 * trims and caches that range. Every later call instead overwrites the argument with the
	 * cached range until the flag is set again.
	 */
	protected void updateExtractRange(CellRange range)
	{
		CellRange database = getDatabaseRange();
		// When there is no database range but the flag is set, the argument itself is trimmed and
		// cached as given.
		if (updateRequired || (database != null && !database.equals(sourceRange))) {
			if (database != null) {
				range.copy(database);
				sourceRange.copy(database);
			}
			trimAnchor(range);
			currentRange.copy(range);
			updateRequired = false;
		}
		else
			range.copy(currentRange);
	}

	/**
	 * Returns null when the sheet has no database region.
	 */
	protected CellRange getDatabaseRange()
	{
		CellRange range = null;
		sheet.getDatabaseRegion(tempRegion);
		if (tempRegion.getAreaCount() > 0)
			range = tempRegion.getArea(0);
		return range;
	}

	/**
	 * The header row comes from the database range, or else from the active selection, which also
	 * positions the anchor. Combo boxes are matched to filters by item offset minus the first
	 * column. For example, offset 5 with the range starting at column 3 selects filter 2. The scan
	 * stops once as many dropdowns as filters have been attached.
	 */
	public void attachFilterControls()
	{
		CellRange range = getDatabaseRange();
		if (range != null)
			activeRow = range.getRow1();
		else
		{
			// have to remember active row
			RangeRef selection = sheet.getActiveRange();
			activeRow = selection.getRow1();
			anchor.set(activeRow, selection.getCol1());
		}

		int count = getAutoFilterCount();
		if (count > 0)
		{
			ShapeContainer drawing = sheet.getDrawingImpl();
			for (int j = 0, n = drawing.getShapeCount(); n-- > 0;)
			{
				ShapeImpl shp = drawing.getShapeImpl(n);
				// form control shapes only
				if (shp.m_eType == 2)
				{
					FormControl form = (FormControl) shp;
					// combo box controls only
					if (form.m_eControl == 20)
					{
						ComboBox comboBox = (ComboBox) form;
						ComboBox.Model model = (ComboBox.Model) comboBox.getModel();
						ItemHandler propEx = model.getHandler();
						if (propEx instanceof AutoFilterListModel)
						{
							AutoFilterListModel autofilterWrapper = (AutoFilterListModel) propEx;
							int column = autofilterWrapper.getItemOffset() - (range != null ? range.getCol1() : anchor.getCol1());
							AutoFilterCriteria aeaf = getAutoFilter(column);
							aeaf.setFilterHandler(autofilterWrapper);
							aeaf.attachDropdown(comboBox);
							j++;
							if (j == count) // done
								break;
						}
					}
				}
			}
			updateAnchor();
		}
		try
		{
			if (!canExtract())
				setExtractAll(true);
		}
		catch (CellException ce)
		{
			// ignored
		}
	}

	/**
	 * A false return makes attachFilterControls and applyActiveRange call setExtractAll(true).
	 */
	boolean canExtract()
	{
		return true;
	}

	/**
	 * Marks every filter dirty and forces updateExtractRange to recompute on its next call.
	 */
	protected void clearFilterState()
	{
		int count = getAutoFilterCount();
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
				getAutoFilter(i).markDirty();
		}
		updateRequired = true;
	}

	/**
	 * With filters present, the result is true exactly when some filter is not show-all, and the
	 * hidingData field is ignored.
	 */
	public boolean isHidingData()
	{
		boolean result = hidingData;
		if (getAutoFilterCount() > 0)
		{
			int count = getAutoFilterCount();
			for (int i = 0; i < count; i++)
			{
				AutoFilterCriteria filter = getAutoFilter(i);
				result = !filter.isShowAll();
				if (result)
					break;
			}
		}
		return result;
	}

	/**
	 * The index read must refer to a filter that already exists, for example one made by
	 * addFilters.
	 */
	public void read(RecordReader rec) throws Exception
	{
		// the record starts with the index of the filter
		getAutoFilter(rec.getShort()).readRecord(rec);
	}

	/**
	 * Appends count new filters without removing the existing ones.
	 */
	public void addFilters(int count)
	{
		for (int i = 0; i < count; i++)
		{
			AutoFilterCriteria filter = new AutoFilterCriteria(this);
			filters.add(filter);
		}
	}

	/**
	 * Dropdowns are removed while the filters still exist; only then is the list cleared.
	 */
	protected void resetFilters() throws CellException
	{
		// turn off extraction on every filter
		setExtractAll(false);
		// get rid of the auto filters
		filters.clear();
	}

	/**
	 * The anchor covers only the header row of the trimmed range. For example, a database A1:C10
	 * gives an anchor on A1:C1, which is then inserted into the sheet.
	 */
	private void updateAnchor()
	{
		if (getAutoFilterCount() > 0)
		{
			CellRange range = getDatabaseRange();
			if (range != null)
			{
				scratchRange.copy(range);
				updateExtractRange(scratchRange);
				scratchRange.setRow2(scratchRange.getRow1());
				anchor.init(scratchRange);
				anchor.insertAnchor(sheet, false);
			}
		}
	}

	/**
	 * Filter i gets its dropdown at row aRow, column fCol + i.
	 */
	private void applyActiveRange(int aRow, int fCol)
	{
		int count = getAutoFilterCount();
		for (int i = 0; i < count; i++)
		{
			AutoFilterCriteria filter = getAutoFilter(i);
			filter.createDropdown(aRow, fCol + i);
		}
		try
		{
			if (!canExtract())
				setExtractAll(true);
		}
		catch (CellException ce)
		{
			// ignored
		}
	}

	/**
	 * Passes the flag to removeDropdown of each filter.
	 */
	private void setExtractAll(boolean enable) throws CellException
	{
		int count = getAutoFilterCount();
		for (int i = 0; i < count; i++)
		{
			AutoFilterCriteria filter = getAutoFilter(i);
			filter.removeDropdown(enable);
		}
	}

	public void setHidingData(boolean hidingData)
	{
		this.hidingData = hidingData;
		formatCache = null;
	}

	protected void showAll() throws CellException
	{
		showAll(false);
	}

	/**
	 * Database rows are unhidden first. With showAll true, each filter also has its selection
	 * cleared and is set to show all, and the rows are unhidden again after each filter.
	 */
	public void showAll(boolean showAll) throws CellException
	{
		sheet.getDatabaseRegion(tempRegion);
		setHidingData(false);
		// first make sure no rows are hidden
		if (tempRegion.getAreaCount() > 0)
		{
			CellRange range = tempRegion.getArea(0);
			sheet.setRowHiddenDirect(range.getRow1(), range.getRow2(), false);
		}

		if (showAll)
		{
			// and no data hiding for any filters
			int count = getAutoFilterCount();
			for (int i = 0; i < count; i++)
			{
				AutoFilterCriteria filter = getAutoFilter(i);
				// clear any selection
				filter.getFilterHandler().setSelection(1, false);
				filter.showAll();
				showAll(false);
			}
		}
	}

	/**
	 * Example: range B2:D20 gives three new filters, with dropdowns in row 2 at columns B, C and
	 * D.
	 */
	public void startAutoFilter(CellRange range) throws CellException
	{
		// set all rows visible
		showAll();
		// add/change database defined name
		formatRange(range);

		// build the filters
		int row = range.getRow1();
		activeRow = row;
		int fCol = range.getCol1();
		int lCol = range.getCol2();
		int colCount = lCol + 1 - fCol;
		addFilters(colCount);
		updateAnchor();
		applyActiveRange(row, fCol);
		isInvalidSpan(range.getRow1(), range.getCol1(), range.getRow1(), range.getCol2());

		// notify change to UI
		sheet.invalidateAll(false, false);
	}

	public void initDataRange()
	{
		CellRange range = getDatabaseRange();
		if (range != null)
		{
			scratchRange.copy(range);
			updateExtractRange(scratchRange);
		}
	}

	/**
	 * Rows are not checked; only c1 greater than c2 counts as invalid.
	 */
	private boolean isInvalidSpan(int r1, int c1, int r2, int c2)
	{
		boolean bad = false;
		if (c1 > c2)
			bad = true;
		return bad;
	}

	public void stopAutoFilter() throws CellException
	{
		disableFilters(true);
	}

	/**
	 * Does nothing when there are no filters. resetFilters empties the list before showAll(true)
	 * runs, so its per-filter loop finds no filters and only unhides rows. onDetached passes false
	 * and leaves the anchor alone.
	 */
	protected void disableFilters(boolean deleteAnchor) throws CellException
	{
		if (getAutoFilterCount() > 0)
		{
			resetFilters();
			showAll(true);
			// clears filter state and update flag
			clearFilterState();
			if (deleteAnchor)
				anchor.deleteAnchor(sheet, false);
		}
	}

	/**
	 * The database name is rewritten only when the range differs from the current database range.
	 */
	protected void formatRange(CellRange range) throws CellException
	{
		CellRange regionRange = getDatabaseRange();
		if (regionRange == null || !regionRange.equals(range))
		{
			TextRun refText = new TextRun();
			RefFormatter.formatArea(sheet, range.getRow1(), range.getCol1(), range.getRow2(),
							  range.getCol2(), true, true, true, true, false, refText);
			sheet.setDefinedNameForFilter(13, refText.toString());
		}
	}

	/**
	 * Runs on the thread pool while holding the sheet lock. runPending is cleared in finally, even
	 * after a swallowed exception, so a later anchor move can schedule work again.
	 */
	public void run()
	{
		sheet.getLock();
		try
		{
			if (extractDone)
			{
				applyAllFilters();
				extractDone = false;
			}
		}
		catch (CellException ce)
		{
			// ignored
		}
		finally
		{
			runPending = false;
			sheet.releaseLock();
		}
	}

	/**
	 * Queues at most one pending run. Without a thread pool nothing is queued, and extractDone
	 * stays set.
	 */
	private void scheduleRun()
	{
		if (!runPending)
		{
			ThreadPool pool = sheet.getBook().getGroup().getThreadPool();
			if (pool != null)
			{
				synchronized (this)
				{
					runPending = true;
				}
				pool.invokeLater(this);
			}
		}
	}

	private void markDataExtracted()
	{
		extractDone = true;
		scheduleRun();
	}

	/**
	 * Uses getAnchorRow as each filter's column. Only the first gap between neighbouring filters
	 * is counted, because added stops changing once it is non-zero. Example: columns 2, 3, 6 give
	 * added = 6 - 3 - 1 = 2 at i = 2, so two new filters are inserted at indices 2 and 3 before
	 * the dropdowns are placed again.
	 */
	private void applyAllFilters() throws CellException
	{
		// enable extraction on every filter
		setExtractAll(true);

		// then look for columns skipped between the filters
		int before = 0;
		int added = 0;
		int firstInserted = -1;
		int count = getAutoFilterCount();
		for (int i = 0; i < count; i++)
		{
			AutoFilterCriteria aeaf = getAutoFilter(i);
			int col = aeaf.getAnchorRow();
			// initialize the filter's value list for its column
			aeaf.getFilterHandler().setItemOffset(col);
			if (i > 0 && added == 0)
			{
				// how many columns were skipped since the last filter
				added += (col - before - 1);
				if (added > 0)
					firstInserted = i;
			}
			before = col;
		}
		// for new columns, create autofilter objects
		for (int i = 0; i < added; i++)
		{
			AutoFilterCriteria aeaf = new AutoFilterCriteria(this);
			filters.insert(aeaf, firstInserted + i);
		}
		// reposition the filters
		applyActiveRange(activeRow, anchor.getCol1());
		clearFilterState();
	}

	/**
	 * Writes nothing when there are no filters. Otherwise a header record holds the count, and one
	 * record per filter follows, each carrying the index that read expects.
	 */
	public void write(RecordWriter sav) throws Exception
	{
		int filterCount = getAutoFilterCount();
		if (filterCount > 0)
		{
			sav.start(157);
			sav.putShort((short)filterCount);
			sav.write();
			// each filter is written with its index
			for (int i = 0; i < filterCount; i++)
				getAutoFilter(i).writeRecord(sav, i);
		}
	}

	public void recalc()
	{
		clearFilterState();
	}

	/**
	 * Created on first use and reused afterwards.
	 */
	public DataFilterApi getAPI()
	{
		if (api == null)
			api = new API();
		return api;
	}

	public CellRange getAutoFilterRef()
	{
		return getDatabaseRange();
	}

	public class Anchor extends MergedRange
	{
		/**
		 * An undo clone keeps this anchor; any other clone uses the anchor of the destination
		 * sheet's data filter.
		 */
		@Override
		public RangeAnchor getClonedAnchor(CloneContext aDM)
		{
			Anchor result = this;
			if (!aDM.isUndo())
				result = ((ViewContext)aDM).getDstSheet().getDataFilter().anchor;
			return result;
		}

		/**
		 * The header row follows the anchor, and re-applying the filters is deferred to run via
		 * scheduleRun.
		 */
		@Override
		protected void onRangeMoved()
		{
			activeRow = getRow1();
			DataFilter.this.markDataExtracted();
		}

		@Override
		protected void onDetached()
		{
			try
			{
				disableFilters(false);
			}
			catch (CellException ce)
			{
				// ignored
			}
		}

		/**
		 * The anchor dies with its cells only when the base class agrees and bit 4 of the action
		 * is set.
		 */
		@Override
		public boolean diesWithCells(short action)
		{
			return super.diesWithCells(action) && (action & 4) != 0;
		}

		@Override
		public void addSize(int nrRowsDelta, int nrColsDelta)
		{
			// keep data filter from growing
		}

		/**
		 * Starts as an empty range at 0,0 until updateAnchor or set positions it.
		 */
		Anchor()
		{
			super(DataFilter.this.sheet, 0, 0, 0, 0, eAutoFilter, 124);
		}
	}

	protected class API extends ArrayUtil implements DataFilterApi
	{
		public int getNumFilters()
		{
			return getAutoFilterCount();
		}

		/**
		 * Any index outside 0 to count-1 raises ApiException.
		 */
		public AutoFilter getFilter(int col) throws ApiException
		{
			if (col < 0 || col >= getAutoFilterCount())
				throw new ApiException();
			return getAutoFilter(col).getAPI();
		}

		/**
		 * When no database region exists, scratchRange is passed on with whatever it last held.
		 */
		public RangeRef getRange()
		{
			CellRange range = getDatabaseRange();
			if (range != null)
				scratchRange.copy(range);
			updateExtractRange(scratchRange);
			return new RangeRef(scratchRange);
		}

		public void stop() throws CellException
		{
			stopAutoFilter();
		}
	}
}
