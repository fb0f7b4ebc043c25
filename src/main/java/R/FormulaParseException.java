package R;

import app.core.FilterException;

import com.mirafen.CellException;

/** An error in the text of a formula, or in the ranges a filter resolves from formula text. */
public class FormulaParseException extends FilterException
{
	/**
	 * Codes count up from 1073741824, which is 2^30; each type of this class needs a code of its
	 * own.
	 */
	public static final CellException.EType eGeneric =
		new CellException.EType(FormulaParseException.class, 1073741824);

	public static final CellException.EType eBadFormula =
		new CellException.EType(FormulaParseException.class, 1073741825);

	public static final CellException.EType eStringTooLong =
		new CellException.EType(FormulaParseException.class, 1073741826);

	public FormulaParseException(CellException.EType type)
	{
		super(type);
	}
}
