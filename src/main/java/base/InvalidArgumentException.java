package base;

import com.mirafen.CellException;

/** A bad argument: an index, a flag or a value out of its range. */
public class InvalidArgumentException extends CellException
{
	public InvalidArgumentException()
	{
		// Every instance is made with the fixed code 2.
		super((short) 2);
	}
}
