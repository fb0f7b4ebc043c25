package BI;

import core.NotAllowedException;
import com.mirafen.CellException;

/** An error raised by a sheet operation. */
public class SheetException extends NotAllowedException
{
	public SheetException() { }

	/**
	 * The type names the sheet error; the constructor without arguments passes none.
	 */
	public SheetException(CellException.EType type)
	{
		super(type);
	}
}
