/*
 * Exception for shape operations that cannot be done; its type names the case.
 */
package drawing.escher;

import com.mirafen.CellException;

/** An operation that the shape does not support. */
public class ShapeOperationException extends CellException
{
	/**
	 * ShapeRange.group throws this for a shape not directly in the patriarch group.
	 */
	public static final CellException.EType eNotSupportedByGroupedShape =
		new CellException.EType(ShapeOperationException.class, 1073741824);

	/**
	 * ShapeRange.group throws this when given fewer than two shapes.
	 */
	public static final CellException.EType eNotSupportedByObject =
		new CellException.EType(ShapeOperationException.class, 1073741825);

	public ShapeOperationException(CellException.EType type)
	{
		super(type);
	}
}
