package app.filter;

import core.LocaleInfo;
import core.LocaleSettings;
import core.NumericValue;
import app.core.FilterException;
import app.core.FilterComparator;
import core.TextRun;

import R.Cell;
import R.Worksheet;
import R.CellRect;
import R.CellRange;
import R.ShiftException;
import db.filter.StackValue;

import com.mirafen.CellException;

/**
 * For advanced filter, filter by ranges and filter to ranges.
 */
public class DatabaseFilter implements FilterSource {

    /** The filter information handed out by this filter. */
    private FilterInfo filterInfo = new FilterInfo();

    /** The producer used to extract the data */
    private FilterProducer filterProducer;

    /** The range list database range */
    private String databaseRange = null;
    
    /** The range list criteria Range */
    private String criteriaRange = null;
    
    /** The extract range */
    private String extractRange = null;

    /** The database region. */
    private CellRect databaseRegion = new CellRect();
    /** The criteria region. */
    private CellRect criteriaRegion = new CellRect();
    /** The extract region. */
    private CellRect extractRegion = new CellRect();

    /* Private members */
    /** The number of comparators. */
    private int numComparatorsUsed;

    /** The col match count-based array. */
    private int[] colMatch = null;

    /** The number of possible capacity in colMatch, and colRunLength. */
    private int capacity = 0;

    /** The col run length array. */
    private int[] colRunLength = null;
    /** The compare range. */
    private final CellRange compareRange = new CellRange();
    /** The copy target. */
    private final CellRange copyTarget = new CellRange();

    /** The copy headers. */
    private boolean copyHeaders = false;

    /** The data extracted. */
    private boolean dataExtracted = false;

    /** The first row. */
    private int firstRow;

    /** The last row. */
    private int lastRow;

    /** The comparators. */
    private FilterComparator[] comparators = null;


    /*
    *******************************************************************************
    * Construction
    *******************************************************************************
    */

    /**
     * Creates a database filter.
     */
    public DatabaseFilter() {
    }

    public DatabaseFilter(boolean copyHeaders) {
        this();
        this.copyHeaders = copyHeaders;
    }

    /*
    *******************************************************************************
    * code
    *******************************************************************************
    */

    /**
     * Checks the extract criterion or database ranges
     * 
     * @param extract
     *            to check.
     * 
     * @exception FilterException
     *                thrown if a range is inconsistent.
     */
    protected void checkRegions(FilterInfo extract) throws FilterException {
        // Cleared before the checks, so a rejected region pair leaves the filter reporting no
        // extracted data. Both regions must lie on sheets whose books share the very same
        // LocaleSettings group, compared by identity; otherwise FilterException is thrown.
        dataExtracted = false;

        CellRect db = extract.getDBRegion();
        CellRect cr = extract.getCriteriaRegion();

        LocaleSettings group = (db.m_sheet == null) ? null : db.m_sheet.m_book.getGroup();
        if ((db.m_sheet == null) || (cr.m_sheet == null) || (group == null)
            || (group != cr.m_sheet.m_book.getGroup())) {
            throw new FilterException(FilterException.eGeneric);
        }
    }

    /**
     * Extracts data.
     * 
     * @param extract
     *            to extract.
     * 
     * @exception CellException
     *                thrown if extractions failed.
     */
    public void extract(FilterInfo extract) throws CellException {

        // Regions are checked before the producer runs, so an inconsistent pair never reaches
        // extraction.
        checkRegions(extract);

        // extraction consumes numComparatorsUsed,
        // so save this value and restore it afterwards
        int ncu = numComparatorsUsed;

        getFilterProducer().extract(this, extract);

        // Not reached when the producer throws, so the count then stays as the producer left it.
        numComparatorsUsed = ncu;
    }

    /**
     * Getter for used number of comparators.
     * 
     * @return number of comparators used.
     */
    public int getNumComparatorsUsed() {
        return numComparatorsUsed;
    }

    /**
     * Setter for number of comparators.
     * 
     * @param numComparatorsUsed
     *            to use.
     */
    public void setNumComparatorsUsed(int numComparatorsUsed) {
        this.numComparatorsUsed = numComparatorsUsed;
    }

    /**
     * Getter for number of allocated comparators.
     * 
     * @return number of comparators allocated.
     */
    public int getNumComparators() {
        // Reports 0 while no array is set, whereas getComparators() then returns null.
        return comparators == null ? 0 : comparators.length;
    }

    /**
     * Getter for a comparator by index.
     * 
     * @param index
     *            of comparator.
     * @return comparator in cell-filter.
     */
    public FilterComparator getComparator(int index) {
        // The index must be below getNumComparators(), and an array must have been set.
        return comparators[index];
    }

    /**
     * Getter for comparators.
     * 
     * @return comparators array.
     */
    public FilterComparator[] getComparators() {
        return comparators;
    }

    /**
     * Setter for comparators.
     * 
     * @param comparators
     *            to use.
     */
    public void setComparators(FilterComparator[] comparators) {
        // The array is stored as given, so later changes by the caller show through here and in
        // getComparators().
        this.comparators = comparators;
    }

    /**
     * Get the database range region
     * 
     * @return the database region.
     */
    protected final CellRect getDatabaseRegion() {
        return databaseRegion;
    }

    /**
     * Get the criteria range region
     * 
     * @return the criteria region.
     */
    protected final CellRect getCriteriaRegion() {
        return criteriaRegion;
    }

    /**
     * Gets the first row.
     * 
     * @return the first row.
     */
    protected final int getFirstRow() {
        return firstRow;
    }

    /**
     * Sets the first row.
     * 
     * @param firstRow
     *            The first row to set.
     * @return the set value.
     */
    protected final int setFirstRow(int firstRow) {
        this.firstRow = firstRow;
        // Returns the stored value so a call can sit inside an expression.
        return this.firstRow;
    }

    /**
     * Sets the criteria range text.
     * 
     * @param criteriaRange
     *            range reference (could also be a name).
     */
    protected final void setCriteriaRange(String criteriaRange) {
        this.criteriaRange = criteriaRange;
    }

    /**
     * Sets the database range text.
     * 
     * @param databaseRange
     *            range reference (could also be a name).
     */
    protected final void setDatabaseRange(String databaseRange) {
        this.databaseRange = databaseRange;
    }

    /**
     * Gets the filter info.
     * 
     * @return the filter info.
     */
    protected FilterInfo getExtract() {
        return filterInfo;
    }

    /**
     * Gets the filter info for the database, criteria and extract regions.
     * @param funcCriteria  - function in criteria range.
     * @param ignoreDuplicates - return unique records only.
     * @return the filter info.
     */
    public FilterInfo getFilterInfo(boolean funcCriteria, boolean ignoreDuplicates) {
        // The single FilterInfo of this filter is re-filled on each call, so a result held from an
        // earlier call changes too. The regions are copied at this moment, and later setDatabase,
        // setCriteria or setExtract calls do not reach it until the next call.
        filterInfo.initRegions(this, databaseRegion, criteriaRegion, extractRegion, 
            funcCriteria, ignoreDuplicates);
        return filterInfo;
    }

    /**
     * Gets the FilterProducer for the database filter.
     * 
     * @return FilterProducer used for extraction.
     */
    public FilterProducer getFilterProducer() {
        if (filterProducer == null) {
            // Created once from the calc engine of the database region's book, so the database
            // must be set before the first call. The producer is then kept even if the database
            // later moves to another book.
            filterProducer = databaseRegion.m_sheet.m_book.getCalcEngine().createFilterProducer();
        }
        return filterProducer;
    }

    /**
     * Sets the last row.
     * 
     * @param lastRow
     *            The last row to set.
     */
    protected void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }

    /**
     * Whether data was extracted.
     * 
     * @return true if data Has Been Extracted otherwise false.
     */
    public boolean dataWasExtracted() {
        return dataExtracted;
    }

    /**
     * Sets the data extracted.
     * 
     * @param dataExtracted
     *            The data extracted to set.
     */
    protected void setDataExtracted(boolean dataExtracted) {
        this.dataExtracted = dataExtracted;
    }

    /**
     * Sets the criteria range above. 
     * 
     * @param sheet
     *            worksheet reference.
     * @param range
     *            range reference (could also be a name).
     * 
     * @exception CellException
     *                thrown if the range isn't set.
     */
    public void setCriteria(Worksheet sheet, String range) throws CellException {

        LocaleInfo locale = sheet.getBook().getGroup().getBasicLocaleInfo(536870912);
        // The public setters for criteria, database and extract all resolve their text with the
        // same locale info from the sheet's book group.
        applyCriteria(sheet, range, locale);
    }

    /**
     * Sets the criteria range above.
     * 
     * @param sheet
     *            Worksheet object.
     * @param range
     *            to set.
     * @param locale
     *            to use.
     * 
     * @throws CellException
     *             thrown if the range can't be set.
     */
    private void applyCriteria(Worksheet sheet, String range, LocaleInfo locale)
        throws CellException {

        // Cleared first, so a null or empty range leaves no criteria, and a failed resolve leaves
        // the sheet null and the text empty.
        criteriaRegion.m_sheet = null;
        criteriaRange = "";

        if ((range != null) && (range.length() != 0)) {
            criteriaRegion = resolveRegion(sheet, range, locale);
            // A reference with several areas is rejected, but the region has already been replaced
            // while the text stays empty.
            if (criteriaRegion.getAreaCount() != 1) {
                throw new CellException((short) 14);
            }
            criteriaRange = range;
        }
    }

    /**
     * Sets the database range above.
     * 
     * @param sheet
     *            worksheet reference.
     * @param range
     *            to database.
     * 
     * @exception CellException
     *                thrown if range isn't set.
     */
    public void setDatabase(Worksheet sheet, String range) throws CellException {
        LocaleInfo locale = sheet.getBook().getGroup().getBasicLocaleInfo(536870912);
        resolveDatabase(sheet, range, locale);
    }

    /**
     * Sets the database range.
     * 
     * @param sheet
     *            worksheet reference.
     * @param range
     *            database range.
     * @param locale
     *            to use.
     * @exception CellException
     *                thrown when the database can't be set.
     */
    private void resolveDatabase(Worksheet sheet, String range, LocaleInfo locale)
        throws CellException {
        // Same clearing rule as for the criteria: a null or empty range only clears the database.
        databaseRegion.m_sheet = null;
        databaseRange = "";

        if ((range != null) && (range.length() != 0)) {
            databaseRegion = resolveRegion(sheet, range, locale);
            if (databaseRegion.getAreaCount() != 1) {
                throw new CellException((short) 14);
            }
            databaseRange = range;
        }
    }

    /**
     * Sets the extract above.
     * 
     * @param sheet
     *            worksheet reference
     * @param range
     *            to set.
     * 
     * @exception CellException
     *                thrown if can't be set.
     */
    public void setExtract(Worksheet sheet, String range) throws CellException {
        LocaleInfo locale = sheet.getBook().getGroup().getBasicLocaleInfo(536870912);
        resolveExtract(sheet, range, locale);
    }

    /**
     * Sets the extract above.
     * 
     * @param sheet
     *            to set.
     * @param range
     *            of cells.
     * @param locale
     *            to use.
     * @throws CellException
     *             thrown if the range can't be set.
     */
    private void resolveExtract(Worksheet sheet, String range, LocaleInfo locale) throws CellException {

        // Same clearing rule as for the criteria: a null or empty range only clears the extract.
        extractRegion.m_sheet = null;
        extractRange = "";

        if ((range != null) && (range.length() != 0)) {
            extractRegion = resolveRegion(sheet, range, locale);
            if (extractRegion.getAreaCount() != 1) {
                throw new CellException((short) 14);
            }
            extractRange = range;
        }
    }

    /**
     * Gets the resolved region reference.
     * 
     * @param sheet
     *            worksheet for parsing.
     * @param range
     *            to parse.
     * @param locale
     *            to use.
     * @return newly parsed rectangle of cells.
     * @throws CellException
     *             thrown if resolution goes bad.
     */
    CellRect resolveRegion(Worksheet sheet, String range, LocaleInfo locale)
        throws CellException {

        // The text is evaluated like a formula relative to cell (0,0) of the sheet, so both
        // references and names resolve. A result that is not a region, or that lies in another
        // book, fails with code 7.
        StackValue fr = sheet.m_book.getCalcEngine().evaluate(range, sheet, 0, 0, false, locale);
        CellRect region = new CellRect();
        if (!fr.getRegion(region)) {
            throw new CellException((short) 7);
        }

        // check sheet here
        if ((region.m_sheet == null) || (region.m_sheet.getBook() != sheet.getBook())) {
            throw new CellException((short) 7);
        }

        return region;
    }

    /**
     * Finds the first matching column by name, within a column range.
     * 
     * @param text
     *            to compare.
     * @param sheet
     *            worksheet reference.
     * @param cellRange
     *            header cells.
     * @return column number if found otherwise -1.
     */
    public static int match(TextRun text, Worksheet sheet, CellRange cellRange)

    {

        final int row = cellRange.getRow1(); // we only look at header row
        final int colEnd = cellRange.getCol2();
        Cell toTest;

        // Scans left to right and the first equal text wins. The result is the absolute sheet
        // column, not an offset into the range. Non-text and absent cells are skipped.
        for (int col = cellRange.getCol1(); col <= colEnd; col++) {
            toTest = sheet.getCell(row, col);
            if ((toTest != null) && toTest.isText()) {
                if (text.compare(sheet.getBook().getGroup(), toTest.m_text) == 0) {
                    return col;
                }
            }
        }
        return -1;
    }

    /**
     * Process the extracted data
     * 
     * @param num -  number of rows extracted
     * @param uniqueRows -  the extracted rows 
     * 
     * @exception CellException
     *                thrown when the done phase can not be finished
     */
    public void done(int num, int[] uniqueRows) throws CellException {

        int i;
        int rn;
        CellRange range;
        int row1;
        int row2;
        int colx2;
        int coly1;
        int coly2;
        CellRange dbrange = databaseRegion.getArea(0);
        Worksheet db = databaseRegion.m_sheet;
        final LocaleSettings group = (db == null) ? null : db.getBook().getGroup();

        int dbRow = dbrange.getRow1();
        int dbCol = dbrange.getCol1();
        // The database header row is dbRow, and its columns run from dbCol to dbColEnd.
        int dbColEnd = dbrange.getCol2();

        range = extractRegion.getArea(0);
        Worksheet ext = extractRegion.m_sheet;

        if ((db == null) || (ext == null) || (db.getBook().getGroup() == null)
            || (group != extractRegion.m_sheet.m_book.getGroup())) {
            throw new FilterException(FilterException.eGeneric);
        }

        // clean up previous extract
        row1 = range.getRow1();
        row2 = range.getRow2();
        coly1 = range.getCol1();
        coly2 = range.getCol2();
        // A single-cell extract takes the database's width. Example: database A1:D100 and extract
        // C5 give columns 2..5.
        if (range.isSingleCell()) {
            coly2 = coly1 + dbColEnd - dbCol;
        }
        // Width of the extract in columns. Both the header arrays and the run blocks below are
        // indexed 0..colx2-1.
        colx2 = coly2 + 1 - coly1;

        if (row2 == row1) {
            // A one-row extract has no output rows of its own, so its output may run down to row
            // 1048575.
            row2 = 1048575;
        }

        // Headers are taken from the database header row only when every header cell of the
        // extract is empty. Any existing header text is kept as is.
        if (copyHeaders) {
            boolean blank = true;
            for (i = coly1; i <= coly2; i++) {
                if (ext.getCell(row1, i) != null) {
                    blank = false;
                    break;
                }
            }
            if (blank) {
                compareRange.set(row1, coly1, row1, coly2);
                copyTarget.set(dbRow, dbCol, dbRow, dbColEnd);
                ext.copyRange(compareRange, db, copyTarget, null, (short) 0, false,
                    (short) 6, false);
            }
        }

        // Removes the previous output below the header, so rows from a longer earlier extract do
        // not remain.
        ext.clear(row1 + 1, coly1, row2, coly2, false, (short) 0,
            (short) 7, false);

        /* first row of the extract range is the headers, 
          rows below it are the output rows */

        if (colx2 > capacity) {
            // The arrays only grow and are kept between calls. Entries beyond colx2 hold stale
            // values.
            colMatch = new int[colx2];
            colRunLength = new int[colx2];
            capacity = colx2;
        }

        // read header row, and fill array
        Cell xCell;
        // colMatch holds the database column whose header equals the extract header, or -1 when
        // there is none or the cell is not text.
        for (i = coly1, rn = 0; i <= coly2; i++, rn++) {
            xCell = ext.getCell(row1, i);
            if ((xCell != null) && xCell.isText()) {
                colMatch[rn] = match(xCell.m_text, db, dbrange);
            } else {
                colMatch[rn] = -1; // undefined
            }
        }

        // calculate colRunLength: blocks of headers matching consecutive database columns
        int keepBlock;
        // Groups headers naming consecutive database columns so each group is copied as one range.
        // Only a block start keeps a length above 0, and the columns folded into a block are reset
        // to -1. Example: colMatch [3,4,5,-1,7,2] gives colRunLength [3,0,0,0,1,1] and colMatch
        // [3,-1,-1,-1,7,2].
        for (i = 0, keepBlock = 0; i < colx2; i++) {

            if (i == keepBlock) { // start of block
                if (colMatch[i] == -1) {
                    colRunLength[keepBlock] = 0;
                } else {
                    colRunLength[keepBlock] = 1;
                }
            } else {
                if ((colMatch[i] >= 0) && (colMatch[i - 1] >= 0)
                    && (colMatch[i] == (colMatch[i - 1] + 1))) {
                    colRunLength[keepBlock]++;
                    colRunLength[i] = 0; // counted in the block start
                } else if (colMatch[i] == -1) {
                    keepBlock++;

                    while (keepBlock <= i) { // clear up to and including this column
                        colRunLength[keepBlock] = 0;
                        colMatch[keepBlock] = -1;

                        keepBlock++;
                    }
                } else { // fill in rest of the block with -1
                    keepBlock++;
                    while (keepBlock < i) {
                        colRunLength[keepBlock] = 0;
                        colMatch[keepBlock] = -1;
                        keepBlock++;
                    }

                    colRunLength[keepBlock] = 1;
                }
            }
        }

        // now we have all info do the copy operation efficient
        // so only copy contiguous range
        rn = row1 + num;

        int colIndex;
        // Output rows are row1+1..row1+num. When they pass row2, only the first row2-row1
        // extracted rows are written. Example: row1=4, row2=9 and num=8 write 5 rows, to rows
        // 5..9.
        if (rn > row2) {
            i = num - (rn - row2);
            rn = row2;
        } else {
            i = num;
        }

        // Rows are filled bottom-up, so uniqueRows[k] lands on row row1+1+k.
        while (i-- > 0) { // for each row
            // Blocks are walked right to left, with colIndex kept at coly1 + keepBlock.
            for (colIndex = coly2, keepBlock = colx2 - 1; keepBlock >= 0; keepBlock--) {
                // allows copying from and to bigger ranges.
                if (colRunLength[keepBlock] > 0) {
                    // Extract columns colIndex.. of one block take database columns
                    // colMatch[keepBlock].. of the extracted row, block length wide.
                    compareRange.set(rn, colIndex, rn, colIndex + colRunLength[keepBlock] - 1);
                    copyTarget.set(uniqueRows[i], colMatch[keepBlock], uniqueRows[i],
                        colMatch[keepBlock] + colRunLength[keepBlock] - 1);
                    ext.copyRange(compareRange, db, copyTarget, null, (short) 0, false,
                        (short) 6, false);
                }

                colIndex--;
            }

            rn--;
        }

        // check vertical boundaries of target
        if (rn > row2) {
            throw new ShiftException(ShiftException.ePasteOverflowsSheet);
        }

        // Records num as given, even when fewer rows fitted.
        lastRow = num;
    }

    /**
     * Builds a simple FilterInfo
     * 
     * @param value1
     *            of comparison.
     * @param value2
     *            of comparison.
     * @param col
     *            column.
     * @param initialized
     *            whether the two values are joined.
     * @return
     *            FilterInfo in use.
     */
    public FilterInfo getFilterInfo(NumericValue value1, NumericValue value2, int col, boolean initialized) {
        // The fixed-value form uses the database region for all three regions.
        filterInfo.initFixedValues(this, databaseRegion, value1, value2, col, initialized);
        return filterInfo;
    }
}
