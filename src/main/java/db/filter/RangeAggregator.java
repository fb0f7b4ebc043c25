package db.filter;

import core.LocaleSettings;
import core.NumericValue;

/** Collects the values of a function's arguments, ranges included, into one result. */
public abstract class RangeAggregator
{
	public abstract void init();

	public abstract void enumerate(LocaleSettings group, NumericValue value);

	/**
	 * Takes a value of the evaluator's stack, which may still be a reference.
	 */
	public abstract void enumerate(FormulaEvaluator evaluator, StackValue value);

	/**
	 * Called after the last value, to write the result into result.
	 */
	public abstract void finish(StackValue result);
}
