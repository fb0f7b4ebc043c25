package core;

import com.mirafen.CellException;

/** An error of an operation that the model does not allow. */
public class ModelException extends CellException
{
	/**
	 * The one type this class defines, for the typed constructor.
	 */
	public static final CellException.EType eGeneric =
		new CellException.EType(ModelException.class, 1073741824);

	public ModelException()
	{
	}

	public ModelException(CellException.EType type)
	{
		super(type);
	}
}
