package core;

import com.mirafen.CellException;

/**
 * Throws the errors shared by the API classes.
 */
public class Errors
{
	/**
	 * The two errors are told apart only by their codes under Errors.class.
	 */
	public static void throwBadArgument() throws BadArgumentException
	{
		throw new BadArgumentException(new CellException.EType(Errors.class, 1073741824));
	}

	public static void throwInvalidSelection() throws CellException
	{
		throw new CellException(new CellException.EType(Errors.class, 1073741825));
	}
}
