package app.filter;

import com.mirafen.CellException;

/** Finds the records of a database region that meet a request and hands their rows to the sink. */
public interface FilterProducer
{
	/**
	 * Failures come out as CellException; found rows go to the sink.
	 */
	void extract(FilterSource sink, FilterInfo cond) throws CellException;
}
