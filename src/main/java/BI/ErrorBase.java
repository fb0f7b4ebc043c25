package BI;

import com.mirafen.CellException;

/** An error that one of the predefined error types describes. */
public class ErrorBase extends CellException
{
	/**
	 * Only the type is passed on; this class adds no state of its own.
	 */
	public ErrorBase(CellException.EType type)
	{
		super(type);
	}
}
