package core;

import com.mirafen.CellException;

/**
 * An argument is outside the values that the method accepts.
 */
public class BadArgumentException extends CellException
{
	public BadArgumentException(CellException.EType type)
	{
		// The type says which kind of cell error this is.
		super(type);
	}
}
