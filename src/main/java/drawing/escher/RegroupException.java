package drawing.escher;

import com.mirafen.CellException;

/** The shapes of an ungrouped group cannot be grouped again. */
public class RegroupException extends CellException
{
	/**
	 * This is the same code as eNotSupportedByGroupedShape; the class tells them apart.
	 */
	public static final CellException.EType eRegroupUnavailable =
		new CellException.EType(RegroupException.class, 1073741824);

	public RegroupException(CellException.EType type)
	{
		super(type);
	}
}
