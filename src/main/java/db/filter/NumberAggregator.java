package db.filter;

/** Collects the numbers of a function's arguments, ranges included, into one result. */
public abstract class NumberAggregator
{
	public abstract void init();

	public abstract void enumerate(double number);

	/**
	 * Called after the last number, to write the collected result into result.
	 */
	public abstract void finish(StackValue result);
}
