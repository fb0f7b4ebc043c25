package app.filter;

import R.FormulaParseException;

import com.mirafen.CellException;

/** 
 * Collects the rows common to successive extractions.
 */
public class UniqueRowFilter extends DatabaseFilter {

    /** The uniques. */
    private int[] uniqueRows;
    /** The numUniques. */
    private int uniqueCount;
    /** The index. */
    private int index;

    /**
     * Instantiates a new unique row filter.
     */
    UniqueRowFilter() {
    }

    /**
     * No region check, so done() can collect rows without any regions set.
     */
    @Override
    protected void checkRegions(FilterInfo extract) throws FormulaParseException {
        // nothing
    }

    /**
     * Resets the collected rows.
     */
    protected void reset() {
        uniqueRows = null;
        uniqueCount = 0;
        index = 0;
    }

    /**
     * If there are more indices in the filter.
     * 
     * @return true if more rows false is absent.
     */
    protected boolean hasNext() {
        return index < uniqueCount;
    }

    /**
     * Getter for the next filter unique index in the database.
     * 
     * @return int data index in the database.
     */
    protected int next() {
        // Call only while hasNext() is true.
        return uniqueRows[index++];
    }

    /**
     * Getter for uninitialized unique rows.
     * 
     * @return true if not known.
     */
    protected boolean isUninitialized() {
        return uniqueRows == null;
    }

    /**
     * Keeps the extracted rows, or the rows they have in common with the rows kept before.
     * 
     * @param num -  number of rows extracted
     * @param dummy the extracted rows
     */
    @Override
    public void done(int num, int[] dummy) throws CellException {

        // The first call keeps a copy of the first num rows. Each later call keeps only the rows
        // also present in the new list. The merge walk needs both lists to be ascending. Example:
        // kept [2,5,7,9] and new [5,6,9] leave [5,9].
        if (uniqueRows == null) {
            uniqueRows = new int[num];
            uniqueCount = num;
            System.arraycopy(dummy, 0, uniqueRows, 0, num);

            return;
        } else {
            //the maximum number of possible uniques combined is nr of dbrows + uniqueRows	

            int[] result = new int[uniqueCount + num];
            int i = 0; // index counter current numbers
            int n = 0; // index in rowNum
            int j = 0; // index counter new un
            while ((i < uniqueCount) && (n < num)) {
                if (dummy[n] < uniqueRows[i]) { // a new number
                    n++;
                } else if (uniqueRows[i] < dummy[n]) {
                    i++;
                } else {
                    result[j++] = dummy[n++];
                    i++;
                }
            }

            uniqueCount = j;
            uniqueRows = new int[uniqueCount];
            System.arraycopy(result, 0, uniqueRows, 0, uniqueCount);
        }
    }
}
