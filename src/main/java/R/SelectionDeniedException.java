package R;

import BI.ErrorMessages;

import com.mirafen.CellException;

import core.ModelException;

/** An error of a selection that is not allowed, such as of an object on a protected sheet. */
public class SelectionDeniedException extends ModelException
{
	/**
	 * The error of a selection on a protected sheet, with its message from ErrorMessages.
	 */
	public static final CellException.EType eSheetIsProtected =
		new CellException.EType(ErrorMessages.class, 1073741905, (short) 71);

	public SelectionDeniedException(CellException.EType type)
	{
		super(type);
	}
}
