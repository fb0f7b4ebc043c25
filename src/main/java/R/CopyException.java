/*
 * Declares two copy error types, each built with its own number, which a CopyException takes
 * through its constructor with a type.
 */
package R;

import com.mirafen.CellException;

/** An error of a copy, cut or paste. */
public class CopyException extends ShiftException
{
	public static final CellException.EType eOnlyOneArea =
		new CellException.EType(CopyException.class, 1073741824);

	public static final CellException.EType eCopyPasteOverlap =
		new CellException.EType(CopyException.class, 1073741825);

	public CopyException() { }

	public CopyException(CellException.EType type)
	{
		super(type);
	}
}
