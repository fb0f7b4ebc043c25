package R;

import com.mirafen.CellException;

/** An edit of the cells that the sheet cannot take. */
public class SheetEditException extends CellException
{
	/** Inserting would push cells that are not empty off the end of the sheet. */
	public static final CellException.EType eInsertShiftOffWorkbook =
		new CellException.EType(SheetEditException.class, 1073741824);

	public SheetEditException(CellException.EType type)
	{
		super(type);
	}
}
