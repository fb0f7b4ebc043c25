package R;

import com.mirafen.CellException;

/** A command that works on one area was given a selection of more than one. */
public class OnlyOneAreaException extends CopyException
{
	/**
	 * Shares its number with FormulaParseException.eGeneric; each is built with its own class.
	 */
	public static final CellException.EType eOnlyOneArea =
		new CellException.EType(OnlyOneAreaException.class, 1073741824);

	public OnlyOneAreaException()
	{
		super(eOnlyOneArea);
	}

	public OnlyOneAreaException(CellException.EType type)
	{
		super(type);
	}
}
