/*
 * Builds a table of CriteriaCell objects from either fixed selection values or a criteria range on
 * a sheet, then scans the database range and records the rows that pass. Rows of the table are
 * OR'ed and the cells within a row are AND'ed, each row ending at a cell left at mode -1. extract
 * runs buildCriteria before collectMatches and hands the matching row numbers to the sink. The
 * table and the match buffer are kept between calls and only grow, so stale cells beyond a row's
 * terminator are ignored rather than cleared.
 */
package db.filter;

import core.ArrayUtil;
import app.core.FilterException;
import core.LocaleInfo;
import core.NumericValue;
import base.QueryException;
import base.RecordKeyComparator;
import core.TextRun;
import base.UniqueSet;

import R.Cell;
import R.CellRange;
import R.CellRect;
import model.ErrorCodes;
import R.Formula;
import R.Worksheet;

import app.filter.DatabaseFilter;
import app.filter.FilterProducer;
import app.filter.FilterInfo;
import app.filter.FilterSource;

import com.mirafen.CellException;

public class CriteriaFilter extends ArrayUtil implements FilterProducer {
    /**
     * Rows of criteria; each row can hold one more cell than the widest criteria range so a
     * terminator always fits.
     */
    private CriteriaCell[][] m_ppCriteria;
    /**
     * Number of criteria rows in use for the current build; m_nMaxRows is the allocated count and
     * may be larger.
     */
    private int m_nFixedRows;
    private int m_nMaxRows;
    private int m_nMaxColumns;
    /**
     * Sheet row numbers of matching records; only the first m_nNrMatches entries are valid.
     */
    private int[] m_pMatches;
    private int m_nMaxMatches;
    private int m_nNrMatches;

    public CriteriaFilter() {
    }

    /**
     * The comparator count is saved and restored because buildCriteria resets it to 0 and each
     * text criterion claims a slot, leaving the DatabaseFilter as it was for the caller.
     */
    public void extract(FilterSource sink, FilterInfo cond) throws CellException {
        DatabaseFilter db = cond.getDB();
        int nSaveComparators = db.getNumComparatorsUsed();
        this.buildCriteria(cond);
        this.collectMatches(cond);
        sink.done(this.m_nNrMatches, this.m_pMatches);
        db.setNumComparatorsUsed(nSaveComparators);
    }

    private boolean isBlank(NumericValue value) {
        return value == null || value.isEmpty() || value.isText() && value.m_text.isEmpty();
    }

    /**
     * Grows the jagged criteria array to at least the given size, creating FormulaCriteriaCell
     * objects when the filter is a function and CriteriaCell otherwise. Existing cells are kept,
     * so their state survives until the next clear.
     */
    private void ensureCapacity(FilterInfo cond, int nNewRows, int nNewColumns) {
        int nNewMaxColumns = Math.max(nNewColumns, this.m_nMaxColumns);
        CriteriaCell[] pColumns;
        int j;
        if (nNewRows > this.m_nMaxRows) {
            CriteriaCell[][] ppNewData = new CriteriaCell[nNewRows][];
            if (this.m_nMaxRows > 0) {
                System.arraycopy(this.m_ppCriteria, 0, ppNewData, 0, this.m_nMaxRows);
            }

            // New rows take the larger of the old and requested widths, so they already fit the
            // column step below.
            for(int i = this.m_nMaxRows; i < nNewRows; ++i) {
                pColumns = new CriteriaCell[nNewMaxColumns];
                ppNewData[i] = pColumns;

                for(j = 0; j < nNewMaxColumns; ++j) {
                    if (cond.isFunction()) {
                        pColumns[j] = new FormulaCriteriaCell(cond.getDB(), cond.getDBRegion().m_sheet.m_book.getGroup());
                    } else {
                        pColumns[j] = new CriteriaCell(cond.getDB(), cond.getDBRegion().m_sheet.m_book.getGroup());
                    }
                }
            }

            this.m_ppCriteria = ppNewData;
        }

        if (nNewColumns > this.m_nMaxColumns) {
            // Only rows that existed before this call are widened, since m_nMaxRows is still the
            // old count; rows added above already have the new width.
            for(j = 0; j < this.m_nMaxRows; ++j) {
                CriteriaCell[] pNewRow = new CriteriaCell[nNewColumns];
                if (this.m_nMaxColumns > 0) {
                    System.arraycopy(this.m_ppCriteria[j], 0, pNewRow, 0, this.m_nMaxColumns);
                }

                for(int i = this.m_nMaxColumns; i < nNewColumns; ++i) {
                    if (cond.isFunction()) {
                        pNewRow[i] = new FormulaCriteriaCell(cond.getDB(), cond.getDBRegion().m_sheet.m_book.getGroup());
                    } else {
                        pNewRow[i] = new CriteriaCell(cond.getDB(), cond.getDBRegion().m_sheet.m_book.getGroup());
                    }
                }

                this.m_ppCriteria[j] = pNewRow;
            }

            this.m_nMaxColumns = nNewColumns;
        }

        // Updated last so the column step above does not rebuild the rows just added.
        if (nNewRows > this.m_nMaxRows) {
            this.m_nMaxRows = nNewRows;
        }

    }

    private void collectMatches(FilterInfo cond) {
        CellRange searchRegion = cond.getDBRegion().getArea(0);
        Worksheet sheet = cond.getDBRegion().m_sheet;
        int nRow1 = searchRegion.getRow1();
        int nRow2 = searchRegion.getRow2();
        int nColumn1 = searchRegion.getCol1();
        int nColumn2 = searchRegion.getCol2();
        // The header row is not a record, so at most nRow2 - nRow1 rows can match; e.g. rows 5 to
        // 15 give 10.
        int nNewMaxMatches = nRow2 - nRow1;
        UniqueSet uniqueSetP = null;
        this.m_nNrMatches = 0;
        if (nNewMaxMatches > this.m_nMaxMatches) {
            this.m_pMatches = new int[nNewMaxMatches];
            this.m_nMaxMatches = nNewMaxMatches;
        }

        // With unique records, each passing row is keyed on its cells from nColumn1 to nColumn2,
        // and a row whose key is already in the sorted set is dropped.
        if (cond.isUniqueRecords()) {
            uniqueSetP = new UniqueSet(RecordKey.class);
            uniqueSetP.setSorted(true, false, new RecordKeyComparator(sheet.m_book.getGroup()));
        }

        // A record matches when every criterion of at least one criteria row matches
        for(int ii = nRow1 + 1; ii <= nRow2; ++ii) {
            boolean recordOk = false;

            for(int criteria = 0; !recordOk && criteria < this.m_nFixedRows; ++criteria) {
                recordOk = true;
                CriteriaCell[] pCriteria = this.m_ppCriteria[criteria];

                // Relies on buildCriteria placing a mode -1 cell after the last criterion; a row
                // with no criteria at all matches every record.
                for(int j = 0; recordOk && pCriteria[j].getMode() != -1; ++j) {
                    recordOk = pCriteria[j].matches(ii, nColumn1, sheet);
                }

                if (recordOk) {
                    boolean bIsFree = true;
                    if (uniqueSetP != null) {
                        RecordKey record = new RecordKey(cond.getDBRegion().m_sheet, ii, nColumn1, nColumn2);
                        int nIndex = uniqueSetP.findItem(record);
                        if (nIndex == -1) {
                            uniqueSetP.addItem(record);
                        } else {
                            bIsFree = false;
                        }
                    }

                    if (bIsFree) {
                        this.m_pMatches[this.m_nNrMatches++] = ii;
                    }
                    // Stops at the first criteria row that passes, so a record is counted at most
                    // once.
                    break;
                }
            }
        }

    }

    /**
     * Fills m_ppCriteria and m_nFixedRows from the condition, either from fixed selection values
     * or from a criteria range whose first row names database fields.
     */
    private void buildCriteria(FilterInfo cond) throws FilterException, QueryException {
        // Every build starts reusing comparator slots from index 0.
        cond.getDB().setNumComparatorsUsed(0);
        boolean bColumnsOr = cond.isJoin();
        CellRect pCriteriaRegion = cond.getCriteriaRegion();
        NumericValue value1 = cond.getValue1();
        NumericValue value2 = cond.getValue2();
        int nNewRows;
        int nFirstColumn;
        int ii;
        if (cond.isFixedValues()) {
            CriteriaCell criteria;
            // Each selected value becomes its own one-criterion row, so a record matches if it
            // equals any of them; column 1 is the terminator.
            if (cond.isMultiSels()) {
                NumericValue[] pMultiSelCriteria = cond.getSelConditionValues();
                nNewRows = pMultiSelCriteria.length;
                this.ensureCapacity(cond, nNewRows, 2);
                this.m_nFixedRows = nNewRows;

                for(ii = 0; ii < nNewRows; ++ii) {
                    criteria = this.m_ppCriteria[ii][0];
                    criteria.clear();
                    criteria.setCriteriaValue(pCriteriaRegion.m_sheet, pMultiSelCriteria[ii], (short)cond.getColumn(), true);
                    this.m_ppCriteria[ii][1].clear();
                }
            } else if (cond.isColorSels()) {
                NumericValue[] pColorSelCriteria = cond.getSelConditionValues();
                nNewRows = pColorSelCriteria.length;
                this.ensureCapacity(cond, nNewRows, 2);
                this.m_nFixedRows = nNewRows;
                NumericValue dummy = new NumericValue();

                for(ii = 0; ii < nNewRows; ++ii) {
                    criteria = this.m_ppCriteria[ii][0];
                    criteria.clear();
                    criteria.setCriteriaValue(pCriteriaRegion.m_sheet, pColorSelCriteria[ii], (short)cond.getColumn(), true);
                    this.m_ppCriteria[ii][1].clear();
                    // Applied after the value is set, so the colour mode replaces the operator
                    // mode.
                    criteria.setColorMode(cond.getSelType());
                }
            } else {
                // With a join, both values sit in one row and are AND'ed; otherwise they sit in
                // separate rows and are OR'ed. For example, a join of two values gives 1 row,
                // nFirstColumn 3, and the terminator at column 2; a joined value2 after a blank
                // value1 takes column 0.
                nNewRows = bColumnsOr ? 1 : (this.isBlank(value2) ? 1 : 2);
                nFirstColumn = (bColumnsOr && !this.isBlank(value1) && !this.isBlank(value2) ? 2 : 1) + 1;
                this.ensureCapacity(cond, nNewRows, nFirstColumn);
                this.m_nFixedRows = nNewRows;

                // Clears the terminator column on every allocated row, including rows beyond
                // m_nFixedRows.
                for(ii = 0; ii < this.m_ppCriteria.length; ++ii) {
                    this.m_ppCriteria[ii][nFirstColumn - 1].clear();
                }

                criteria = this.m_ppCriteria[0][0];
                criteria.clear();
                // A blank value1 leaves this cell at mode -1, so row 0 matches every record,
                // unless a joined value2 takes the cell.
                if (!this.isBlank(value1)) {
                    criteria.setCriteriaValue(pCriteriaRegion.m_sheet, value1, (short)cond.getColumn(), true);
                }

                if (!this.isBlank(value2)) {
                    // Joined, value2 goes next to value1 in row 0; otherwise it starts row 1.
                    CriteriaCell criteria2 = bColumnsOr ? this.m_ppCriteria[0][nFirstColumn - 2] : this.m_ppCriteria[1][0];
                    criteria2.clear();
                    criteria2.setCriteriaValue(pCriteriaRegion.m_sheet, value2, (short)cond.getColumn(), true);
                }
            }
        } else {
            CellRect dbRegion = cond.getDBRegion();
            CellRange searchRegion = pCriteriaRegion.getArea(0);
            CellRange dbArea = dbRegion.getArea(0);
            Worksheet sheet = pCriteriaRegion.m_sheet;
            Worksheet pDBSheet = dbRegion.m_sheet;
            int nRow1 = searchRegion.getRow1();
            int nRow2 = searchRegion.getRow2();
            int nColumn1 = searchRegion.getCol1();
            int nColumnn = searchRegion.getCol2();
            int nColumns = nColumnn + 1 - nColumn1;
            // The first criteria row holds field names, so only the rows below give criteria rows.
            nNewRows = nRow2 - nRow1;
            int nFirstDBRow = dbArea.getRow1();
            int nFirstDBColumn = dbArea.getCol1();
            // One spare column for the terminator cell.
            this.ensureCapacity(cond, nNewRows, nColumns + 1);

            // The first criteria row holds the field names, the rows below hold the conditions
            for(ii = nRow1 + 1; ii <= nRow2; ++ii) {
                // Criteria are packed to the left, so empty criteria-sheet cells leave no gap;
                // e.g. conditions under the first and third fields fill slots 0 and 1.
                int i = 0;

                for(int jj = nColumn1; jj <= nColumnn; ++jj) {
                    Cell cell = sheet.getCell(ii, jj);
                    if (cell != null) {
                        CriteriaCell criteria = this.m_ppCriteria[ii - (nRow1 + 1)][i];
                        boolean bNeedsParse = false;
                        int nDBColumn = -1;
                        Cell cell2 = sheet.getCell(nRow1, jj);
                        if (!cond.isFunction()) {
                            if (cell2 != null && cell2.isText()) {
                                // Finds the database column whose heading equals this field name,
                                // or -1.
                                nDBColumn = DatabaseFilter.match(cell2.m_text, pDBSheet, dbArea);
                                if (nDBColumn == -1) {
                                    // An unknown field name is only allowed when the database
                                    // region is also the extract region; the criterion is then an
                                    // empty operand on the sheet column.
                                    if (!dbRegion.equals(cond.getExtractRegion())) {
                                        throw new FilterException(ErrorCodes.eBadExtractRange);
                                    }

                                    criteria.setValue(sheet, null, (short)jj);
                                    ++i;
                                    continue;
                                } else {
                                    bNeedsParse = true;
                                }
                            } else {
                                // Without a text heading the criteria-sheet column number is used
                                // as the database column.
                                bNeedsParse = true;
                                nDBColumn = jj;
                            }
                        } else if (cell2 != null && cell2.isText()
                                && (nDBColumn = DatabaseFilter.match(cell2.m_text, pDBSheet, dbArea)) != -1) {
                            if (cell.isFormula() && pDBSheet.m_bLotusEvaluation) {
                                bNeedsParse = true;
                            }
                        } else {
                            // With no field name, a non-formula cell under non-Lotus evaluation
                            // becomes a blank criterion when it is text, zero, FALSE or an error,
                            // and is skipped otherwise; under Lotus evaluation it is always
                            // skipped.
                            if (!cell.isFormula()) {
                                if (!pDBSheet.m_bLotusEvaluation) {
                                    if (cell.isText() || (cell.isNumber() || cell.isLogical()) && cell.m_nNumber == 0.0 || cell.isError()) {
                                        criteria.clear();
                                        criteria.setBlankMode();
                                        ++i;
                                    }
                                }
                                continue;
                            }

                            bNeedsParse = true;
                        }

                        // The formula is turned back into text from the criteria sheet and parsed
                        // again against the database sheet, relative to the first data row and
                        // first column of the database range.
                        if (bNeedsParse && cell.isFormula()) {
                            criteria.clear();
                            LocaleInfo localeInfoP = pDBSheet.m_book.getGroup().getBasicLocaleInfo(536870912);
                            TextRun run = sheet.unparse(cell, ii, jj, localeInfoP);
                            Formula reference = pDBSheet.m_book.getCalcEngine().parse(run, pDBSheet.m_book, pDBSheet, nFirstDBRow + 1, nFirstDBColumn, 12288, null, localeInfoP);
                            criteria.setReference(reference, (short)nDBColumn);
                            ++i;
                        } else if (cell.isText() || cell.isNumber() || cell.isLogical() || cell.isError()) {
                            criteria.setValue(sheet, cell, (short)nDBColumn);
                            ++i;
                        }
                    }
                }

                // Terminates the criteria of this row
                this.m_ppCriteria[ii - (nRow1 + 1)][i].clear();
            }

            // Set only after every row is built and terminated.
            this.m_nFixedRows = nNewRows;
        }

    }
}
