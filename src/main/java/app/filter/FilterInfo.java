package app.filter;

import core.ArrayUtil;
import core.NumericValue;

import R.CellRect;

/**
 * The wrappers for extracting some known pieces of information of the filter.
 */
public class FilterInfo extends ArrayUtil {

    /*
    *******************************************************************************
    * Members
    *******************************************************************************
    */

    /** Whether the criteria contain a function. */
    private boolean function;

    /** Create unique records. */
    private boolean uniqueRecords;

    /** Whether the two fixed values are joined. */
    private boolean join;

    /** The column number for fixed values. */
    private int column;

    /** Serve the filter helper to get the information. */
    private DatabaseFilter db;

    /** The database region. */
    private CellRect dbRegion;

    /** The criteria region. */
    private CellRect criteriaRegion;

    /** The extract region. */
    private CellRect extractRegion;

    /** Fixed value1. */
    private NumericValue value1;

    /** Fixed value2. */
    private NumericValue value2;

    /** Fixed values. */
    private boolean fixedValues;

    /** The selection type. */
    private int selType = 0;

    /** The values used for the select condition. */
    private NumericValue[] selConditionValues;

    /*
    *******************************************************************************
    * Construction
    *******************************************************************************
    */

    /**
     * Instantiates something that knows some same information of the filter.
     */
    FilterInfo() {
        // Holds its own region and value objects so the init methods copy into them; later changes
        // to the caller's objects do not reach this info.
        dbRegion = new CellRect();
        criteriaRegion = new CellRect();
        extractRegion = new CellRect();
        value1 = new NumericValue();
        value2 = new NumericValue();
    }

    /**
     * Inits the filter with database, criteria and extract regions.
     *
     * @param owner
     *            of the filter.
     * @param databaseRegion
     *            region of the database to filter.
     * @param criteriaRegion
     *            region to filter with.
     * @param extractRegion
     *            region to filter into.
     * @param function
     *            filter.
     * @param uniqueRecords
     *            within a row.
     */
    protected void initRegions(DatabaseFilter owner, CellRect databaseRegion,
        CellRect criteriaRegion, CellRect extractRegion, boolean function,
        boolean uniqueRecords) {
        // Leaves value1, value2, column and join as an earlier fixed-value init set them; only the
        // flag marks them as not in use.
        this.fixedValues = false;
        this.dbRegion.copy(databaseRegion);
        this.criteriaRegion.copy(criteriaRegion);
        this.extractRegion.copy(extractRegion);
        this.function = function;
        this.uniqueRecords = uniqueRecords;
        this.db = owner;
    }

    /**
     * Inits fixed values in the extractions.
     * 
     * @param owner
     *            of the filter.
     * @param databaseRegion
     *            region of the database to filter.
     * @param value1
     *            first criteria value.
     * @param value2
     *            second criteria value.
     * @param column
     *            of the extract.
     * @param join
     *            whether the two values are joined.
     */
    protected void initFixedValues(DatabaseFilter owner, CellRect databaseRegion,
        NumericValue value1, NumericValue value2, int column, boolean join) {

        // Every region becomes the database region, and the function and unique flags are cleared.
        this.fixedValues = true;
        this.dbRegion.copy(databaseRegion);
        this.criteriaRegion.copy(databaseRegion);
        this.extractRegion.copy(databaseRegion);
        this.value1.copy(value1);
        this.value2.copy(value2);
        this.column = column;
        this.join = join;
        this.function = false;
        this.uniqueRecords = false;
        this.db = owner;
    }

    /**
     * Is the extract to calculate the result using a filter.
     * 
     * @return true if the extract is a function and not direct data.
     */
    public final boolean isFunction() {
        return function;
    }

    /**
     * Whether only unique records are extracted.
     * 
     * @return true if the number of unique records.
     */
    public final boolean isUniqueRecords() {
        return uniqueRecords;
    }

    /**
     * Is the extract done with the join between the two fixed values?
     * 
     * @return true if the fixed values are joined.
     */
    public final boolean isJoin() {
        return join;
    }

    /**
     * Which column/field is used in the extract (fixed attribute)
     * 
     * @return the column selected in the sheet.
     */
    public final int getColumn() {
        return column;
    }

    /**
     * Gets the database in this filter.
     * 
     * @return the database.
     */
    public final DatabaseFilter getDB() {
        return db;
    }

    /**
     * Gets the database region reference.
     * 
     * @return the database region
     */
    public final CellRect getDBRegion() {
        return dbRegion;
    }

    /**
     * Gets criteria region in the used extraction.
     * 
     * @return the criteria region
     */
    public final CellRect getCriteriaRegion() {
        return criteriaRegion;
    }

    /**
     * Gets the extraction region this job is extracted.
     * 
     * @return the extract region
     */
    public final CellRect getExtractRegion() {
        return extractRegion;
    }

    /**
     * Criteria first used value in the sheet filter.
     * 
     * @return the value1
     */
    public final NumericValue getValue1() {
        return value1;
    }

    /**
     * Criteria second used value in the sheet filter.
     * 
     * @return the value2
     */
    public final NumericValue getValue2() {
        return value2;
    }

    /**
     * Are there fixed values in this kind of filter?
     * 
     * @return true if there are fixed values (known).
     */
    public final boolean isFixedValues() {
        return fixedValues;
    }

    /**
     * Only type 2 counts as multi-selection and only 4 or 8 as colour selection. The default 0
     * reports neither.
     */
    public boolean isMultiSels() {
        return selType == 2;
    }

    public boolean isColorSels() {
        return (selType == 4) || (selType == 8);
    }

    public void setSelType(int type) {
        this.selType = type;
    }

    public int getSelType() {
        return this.selType;
    }

    /**
     * Returns the array as last set, without copying, or null if it was never set.
     */
    public NumericValue[] getSelConditionValues() {
        return selConditionValues;
    }

    public void setSelConditionValues(NumericValue[] values) {
        this.selConditionValues = values;
    }
}
