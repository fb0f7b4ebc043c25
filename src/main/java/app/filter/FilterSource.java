package app.filter;

import com.mirafen.CellException;

/** Receives the rows of the records that a FilterProducer found. */
public interface FilterSource
{
	/**
	 * num counts the records found; rows holds their rows.
	 */
	void done(int num, int[] rows) throws CellException;
}
