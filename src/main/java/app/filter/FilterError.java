package app.filter;

import R.CopyException;

import com.mirafen.CellException;

/**
 * An error of the filter.
 */
public class FilterError extends CopyException {

    /** Error type: the extract can only be copied to the active sheet. */
    public final static CellException.EType eOnlyCopyToActiveSheet;

    /** Error type: the extract range is invalid. */
    public final static CellException.EType eBadExtractRange;

    /**
     * Instantiates a new filter error.
     */
    public FilterError() {
        super();
    }

    /**
     * Instantiates a new filter error event.
     * 
     * @param type    of the exception.
     */
    public FilterError(CellException.EType type) {
        super(type);
    }

    /**
     * Statically define the possible error types.
     */
    static {
        // Both types are registered under FilterErrorTypes and differ only in their numeric code.
        eOnlyCopyToActiveSheet =
         new CellException.EType(FilterErrorTypes.class, 1073741825);
        eBadExtractRange = new CellException.EType(FilterErrorTypes.class, 1073741824);
    }

}
