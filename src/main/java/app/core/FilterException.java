package app.core;

import com.mirafen.CellException;

/** An error of a database filter: its ranges do not fit together. */
public class FilterException extends CellException
{
	/**
	 * The type to pass to the constructor for any filter error.
	 */
	public static final CellException.EType eGeneric =
		new CellException.EType(FilterException.class, 1073741824);

	public FilterException(CellException.EType type)
	{
		super(type);
	}
}
