package app.filter;

import com.mirafen.CellException;

/** The public handle of the auto filters of a sheet. */
public interface DataFilterApi
{
	/**
	 * How many auto filters this handle holds.
	 */
	int getNumFilters();

	/** Turns the auto filters off and shows every row again. */
	void stop() throws CellException;
}
