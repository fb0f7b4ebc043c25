package R;

import com.mirafen.CellException;

/** An entry that the data validation of the cell does not allow. */
public class ValidationException extends CellException
{
	/**
	 * The codes of this class run up by one from 1073741824, each paired with this class.
	 */
	public static final CellException.EType eBadValidationRule =
		new CellException.EType(ValidationException.class, 1073741824);

	public static final CellException.EType eNoFormulaWithRule =
		new CellException.EType(ValidationException.class, 1073741825);

	public ValidationException()
	{
	}

	public ValidationException(CellException.EType type)
	{
		super(type);
	}
}
