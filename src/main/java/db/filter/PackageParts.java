package db.filter;

import core.CellCopyable;

/** The parts that a formula context hands to functions written outside the engine. */
public class PackageParts
{
	/** One argument of a function call. */
	public interface Argument
	{
	}

	/** A value that copies itself along with the book. */
	public interface CopyableValue extends CellCopyable
	{
	}
}
