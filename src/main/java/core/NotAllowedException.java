package core;

import com.mirafen.CellException;

/** An operation that the protection of the sheet or of the object does not allow. */
public class NotAllowedException extends ModelException
{
	/**
	 * Without a type; the typed constructor passes one to ModelException.
	 */
	public NotAllowedException() { }

	public NotAllowedException(CellException.EType type)
	{
		super(type);
	}
}
