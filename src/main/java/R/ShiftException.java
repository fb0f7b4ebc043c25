package R;

import com.mirafen.CellException;

/** An error of a shift of cells: an insert, delete, move or paste that does not fit. */
public class ShiftException extends CellException
{
	/**
	 * The codes of this class run up by one from 1073741824, one per type; a new type takes the
	 * next code.
	 */
	public static final CellException.EType ePasteOverflowsSheet =
		new CellException.EType(ShiftException.class, 1073741824);

	public static final CellException.EType eFreezePanesConflict =
		new CellException.EType(ShiftException.class, 1073741825);

	public static final CellException.EType ePartialArrayFormula =
		new CellException.EType(ShiftException.class, 1073741826);

	public static final CellException.EType eInsertShiftOffWorkbook =
		new CellException.EType(ShiftException.class, 1073741827);

	public static final CellException.EType eMergedCellPartial =
		new CellException.EType(ShiftException.class, 1073741828);

	public ShiftException()
	{
	}

	public ShiftException(CellException.EType type)
	{
		super(type);
	}
}
