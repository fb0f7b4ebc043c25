package BI;

import com.mirafen.CellException;

/** An error raised by a sheet operation. */
public class SheetException extends CellException
{
	public SheetException() { }

	public SheetException(CellException.EType type)
	{
		super(type);
	}
}
