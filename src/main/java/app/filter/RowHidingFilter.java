package app.filter;

import core.LocaleSettings;

import R.Worksheet;
import R.CellRect;
import R.FormulaParseException;
import R.CellRange;

import com.mirafen.CellException;

/**
 * The engine to collect filtered data with all information remaining in their original
 * table.
 */
public class RowHidingFilter extends DatabaseFilter {

    /** The show rows flag that determines whether to show or hide the filtered rows. */
    private boolean showRows;

    /**
     * Sets the show rows flag.
     * 
     * @param showRows determines whether to show the rows or hide the rows.
     */
    protected void setShowRows(boolean showRows) {
        this.showRows = showRows;
    }

    /**
     * @see app.filter.DatabaseFilter#getFilterInfo(boolean, boolean) 
     */
    @Override
    public FilterInfo getFilterInfo(boolean needFuncCri, boolean needTopLimit) {

        FilterInfo filterInfo = getExtract();

        // The extract region is the database region itself, so results stay in place and rows are
        // hidden rather than copied.
        filterInfo.initRegions(this, getDatabaseRegion(), getCriteriaRegion(), getDatabaseRegion(),
            needFuncCri, needTopLimit);
        return filterInfo;
    }

    /**
     * @see app.filter.DatabaseFilter#checkRegions(app.filter.FilterInfo) 
     */
    @Override
    protected void checkRegions(FilterInfo filterInfo) throws FormulaParseException {

        // Unlike the base class, this marks data as extracted before checking, and the flag stays
        // set when the check throws.
        setDataExtracted(true);

        CellRect db = filterInfo.getDBRegion();
        CellRect cr = filterInfo.getCriteriaRegion();

        LocaleSettings group = (db.m_sheet == null) ? null : db.m_sheet.m_book.getGroup();
        if ((db.m_sheet == null) || (cr.m_sheet == null) || (group == null)
            || (group != cr.m_sheet.m_book.getGroup())) {
            throw new FormulaParseException(FormulaParseException.eGeneric);
        }
    }

    /**
     * Hides the rows of the database that were not extracted.
     * 
     * @see app.filter.DatabaseFilter#done(int, int[]) 
     */
    @Override
    public void done(int count, int[] uniqueRows) throws CellException {

        Worksheet sheet = getDatabaseRegion().m_sheet;

        // range==current datarange
        CellRange range = getDatabaseRegion().getArea(0);

        int row1 = range.getRow1();
        // last line displayed (or header)
        int lastVisibleRow = row1;

        int lastToBeHidden;

        // Extracted rows must be ascending and below the header. Example: header 0, rows [3,4,7]
        // and last row 9 hide 1-2, 5-6 and 8-9.
        for (int r = 0; r < count; r++) {
            lastToBeHidden = uniqueRows[r];

            // hide rows between the last visible row and the next extracted row
            if (lastToBeHidden != (lastVisibleRow + 1)) {
                sheet.setRowHidden(lastVisibleRow + 1, lastToBeHidden - 1, true);
            }
            lastVisibleRow = lastToBeHidden;

            // extend over consecutive extracted rows
            while (((r + 1) < count) && lastToBeHidden + 1 == uniqueRows[r + 1]) {
                lastToBeHidden++;
                r++;
            }
            // show the run of extracted rows
            if (showRows) {
                // Rows are unhidden only when showRows is set; otherwise extracted rows keep their
                // current state. setRowHidden would not unhide while the sheet is hiding data,
                // which an earlier filter may still be doing.
                sheet.setRowHiddenDirect(lastVisibleRow, lastToBeHidden, false);
            }
            lastVisibleRow = lastToBeHidden;

        }
        // hide rest if necessary
        if (lastVisibleRow != range.getRow2()) {
            sheet.setRowHidden(lastVisibleRow + 1, range.getRow2(), true);
        }

        setLastRow(count);
        // True only when some data row, out of all rows except the header, did not match and so
        // was hidden.
        setDataExtracted(count < (range.getNrRows() - 1));
    }
}
